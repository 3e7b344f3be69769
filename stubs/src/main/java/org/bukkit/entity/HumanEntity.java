// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {}
