// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    private static Server server;
    private Bukkit() {}
    /**
     * Overwrites any earlier server; Bukkit itself refuses a second one.
     */
    public static void setServer(Server s) { server = s; }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
    public static void broadcastMessage(String message) { server.broadcastMessage(message); }
}
