// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
