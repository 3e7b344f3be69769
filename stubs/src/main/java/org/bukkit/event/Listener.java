// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.event;

public interface Listener {}
