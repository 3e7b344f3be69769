/*
 * Base for the plugin tests. start() builds a StandInServer in a JUnit temporary folder, with a
 * Bukkit version, economy plugins, a currency and a 100000 starting balance, then loads the plugin
 * from target/classes. The helpers run console lines and return only the new output, act or click
 * as a player, and read or edit the plugin's YAML files. restart() reuses the same folder, so
 * saved state carries over.
 */
package net.jallavik.stockmarket;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Starts the stand-in server in a temporary folder and has it load the plug-in from target/classes, as it loads a jar. */
abstract class PluginHarness {
    @TempDir Path dir;
    StandInServer server;
    StockMarketPlugin plugin;

    StockMarketPlugin start() throws Exception { return start("1.21.4", "ExcellentEconomy", "money"); }

    StockMarketPlugin start(String version, String economy, String currency) throws Exception {
        server = new StandInServer(dir.toFile(), version, economy, Set.of(currency), 100000);
        return load();
    }

    StockMarketPlugin load() throws Exception { return plugin = (StockMarketPlugin) server.load(new File("target/classes")); }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception { server.stop(); start(); }

    /** Runs a console line and returns what it printed. */
    String run(String line) {
        // The output size is recorded first, so only lines printed by this command are returned.
        int from = server.output().size();
        server.handle(line);
        return String.join("\n", server.output().subList(from, server.output().size()));
    }

    String as(String player, String line) { return run("as " + player + " " + line); }
    String click(String player, int slot) { return run("click " + player + " " + slot); }
    Player player(String name) { return server.player(name); }
    double balance(String name) { return plugin.economy().balance(player(name)); }
    File data(String name) { return new File(dir.toFile(), "plugins/StockMarket/" + name); }
    YamlConfiguration file(String name) { return YamlConfiguration.loadConfiguration(data(name)); }

    /**
     * The plugin reloads its config right after the write, so the change applies without a
     * restart.
     */
    void config(String path, Object value) throws IOException { edit("config.yml", path, value); plugin.reloadConfig(); }

    /**
     * Loads, sets and saves a whole file without reloading the plugin, so the caller must reload
     * or restart.
     */
    void edit(String file, String path, Object value) throws IOException {
        YamlConfiguration y = file(file);
        y.set(path, value);
        y.save(data(file));
    }
}
