// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called once by the server that loaded the plug-in's jar, before it is enabled. */
    public final void init(Server server, File dataFolder, PluginDescriptionFile description, URLClassLoader loader, Logger logger) {
        this.server = server; this.dataFolder = dataFolder; this.description = description; this.loader = loader; this.logger = logger;
        for (String name : description.getCommands()) commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand());
    }

    public void onEnable() {}
    public void onDisable() {}

    /** Runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public String getName() { return description.getName(); }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public PluginDescriptionFile getDescription() { return description; }
    public Logger getLogger() { return logger; }
    /** Null when plugin.yml does not declare the command. */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
    /**
     * The bundled config.yml is not set as defaults here, unlike Bukkit, so a key missing from the
     * saved file reads as absent.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
    public void saveDefaultConfig() { if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false); }

    /** Copies a resource bundled in the plug-in's jar into the data folder; an existing file is kept unless replace is set. */
    public void saveResource(String name, boolean replace) {
        URL url = loader.findResource(name);
        if (url == null) throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
        File out = new File(dataFolder, name);
        // Keeps the file silently, where Bukkit logs a warning that it already exists.
        if (out.exists() && !replace) return;
        try (InputStream in = url.openStream()) {
            Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) { logger.severe("Could not save " + name + ": " + e.getMessage()); }
    }
}
