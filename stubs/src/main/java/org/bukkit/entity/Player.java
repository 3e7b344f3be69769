// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

import standin.StandInServer;

/** A player of the stand-in server: what it is sent and the screens it opens are printed. */
public class Player implements HumanEntity {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private boolean op;
    private InventoryView view;

    /** The UUID is made from the name, as an offline-mode server makes it. */
    public Player(StandInServer server, String name) {
        this.server = server; this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return id; }
    public void setOp(boolean op) { this.op = op; }
    @Override public void sendMessage(String message) { server.print("[" + name + "] " + message); }
    @Override public boolean hasPermission(String permission) { return op || server.grantsByDefault(permission); }
    public Location getLocation() { return new Location(); }
    /**
     * Does nothing here, where Bukkit plays the sound to this player at the location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory inventory) {
        view = new InventoryView(inventory);
        // Sending the screen and its named items as chat lines is this stub's own; Bukkit opens
        // the screen without a message.
        sendMessage("opened screen: " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            String shown = item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
            if (shown == null || shown.isBlank()) continue;
            for (String line : item.getItemMeta().getLore()) if (!line.isBlank()) shown += " | " + line;
            sendMessage("  " + slot + ": " + shown);
        }
        return view;
    }

    public void closeInventory() {
        if (view != null) sendMessage("closed screen: " + view.getTitle());
        view = null;
    }
}
