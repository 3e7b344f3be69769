// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Far fewer methods than Bukkit's Server.
 */
public interface Server {
    String getBukkitVersion();
    String getVersion();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    void broadcastMessage(String message);
}
