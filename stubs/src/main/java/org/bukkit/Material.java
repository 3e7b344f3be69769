// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit;

/**
 * Only these constants exist; Bukkit's Material has many more.
 */
public enum Material {
    AIR, PAPER, GRAY_STAINED_GLASS_PANE, ARROW, MAP, CHEST, SPYGLASS, BOOK, WRITABLE_BOOK, COMPASS, COMPARATOR, BARRIER,
    EMERALD, REDSTONE, HOPPER, GOLD_INGOT, NAME_TAG, ANVIL, LIME_DYE, RED_DYE, ENDER_PEARL, NETHER_STAR, CRAFTING_TABLE,
    BLAZE_POWDER, PRISMARINE_SHARD, DIAMOND_PICKAXE, AMETHYST_SHARD, FEATHER, WATER(false);

    private final boolean item;
    Material() { this(true); }
    Material(boolean item) { this.item = item; }
    public boolean isItem() { return item; }
}
