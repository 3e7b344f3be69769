// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.command;

/**
 * Only two of the methods of Bukkit's CommandSender.
 */
public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
}
