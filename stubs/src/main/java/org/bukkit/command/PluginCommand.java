// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public CommandExecutor getExecutor() { return executor; }
    /**
     * Keeps null; Bukkit substitutes the owning plugin.
     */
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
