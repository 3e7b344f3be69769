// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of the screen a player has open; slots past the screen's size are the player's own inventory. */
public class InventoryClickEvent {
    private final HumanEntity who;
    private final InventoryView view;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(HumanEntity who, InventoryView view, int slot, ClickType click) { this.who = who; this.view = view; this.slot = slot; this.click = click; }
    public HumanEntity getWhoClicked() { return who; }
    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    /**
     * Slots past the top screen give null here, where Bukkit returns the player's own inventory
     * and gives null only for a click outside the window.
     */
    public Inventory getClickedInventory() { return slot >= 0 && slot < view.getTopInventory().getSize() ? view.getTopInventory() : null; }
    public ItemStack getCurrentItem() { return getClickedInventory() == null ? null : view.getTopInventory().getItem(slot); }
    public ClickType getClick() { return click; }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT; }
    public boolean isRightClick() { return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT; }
    /** Nothing moves items on the stand-in server, so there is nothing to cancel. */
    public void setCancelled(boolean cancelled) {}
}
