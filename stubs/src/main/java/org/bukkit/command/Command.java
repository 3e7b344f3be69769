// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.command;

/**
 * Empty, unlike Bukkit's Command, which holds a name.
 */
public abstract class Command {}
