// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit;

/**
 * Only four sounds, where Bukkit defines many more.
 */
public enum Sound { BLOCK_ENDER_CHEST_OPEN, UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO }
