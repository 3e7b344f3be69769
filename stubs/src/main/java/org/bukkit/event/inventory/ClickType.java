// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.event.inventory;

/**
 * Bukkit has more click types than these four.
 */
public enum ClickType { LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT }
