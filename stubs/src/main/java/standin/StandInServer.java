// Stand-in for a Paper server, which is not rebuilt here: it loads the plug-in jars in plugins/ as a server does,
// and its console drives players, commands, screen clicks and time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import su.nightexpress.coinsengine.CoinsEnginePlugin;
import su.nightexpress.excellenteconomy.ExcellentEconomyPlugin;

public final class StandInServer implements Server {
    private final File dir;
    private final String minecraft;
    private final PluginManager plugins = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private boolean running = true;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print(message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    /**
     * Settings: the run folder, the Minecraft version it reports, the economy plug-ins it enables (comma separated:
     * ExcellentEconomy, CoinsEngine, or none), their currencies and each player's opening balance.
     */
    public StandInServer(File dir, String minecraft, String economies, Set<String> currencies, double balance) {
        this.dir = dir; this.minecraft = minecraft;
        Bukkit.setServer(this);
        for (String economy : economies.split(",")) {
            if (economy.trim().equals("ExcellentEconomy")) plugins.addPlugin(new ExcellentEconomyPlugin(new Ledger(currencies, balance)));
            if (economy.trim().equals("CoinsEngine")) plugins.addPlugin(new CoinsEnginePlugin(new Ledger(currencies, balance)));
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."),
                System.getProperty("standin.minecraft", "1.21.4"), System.getProperty("standin.economy", "ExcellentEconomy"),
                Set.of(System.getProperty("standin.currencies", "money").split(",")),
                Double.parseDouble(System.getProperty("standin.balance", "10000")));
        File[] jars = new File(server.dir, "plugins").listFiles((d, name) -> name.endsWith(".jar"));
        if (jars != null) Arrays.sort(jars);
        for (File jar : jars == null ? new File[0] : jars) {
            try { server.load(jar); } catch (Exception e) { server.print("[SEVERE] Could not load " + jar.getName() + ": " + e); e.printStackTrace(); }
        }
        server.print("Done. Console: <command> | as <player> <command> | op|deop <player> | click <player> <slot> [left|right|shift-left|shift-right] | tab <player> <command> | tick <n> | stop");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {}
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        // 20 ticks a second in real time; console lines run on this thread between ticks.
        long next = System.nanoTime();
        while (server.running) {
            long wait = next - System.nanoTime();
            String line = wait > 0 ? lines.poll(wait, TimeUnit.NANOSECONDS) : null;
            try { if (line != null) server.handle(line); else server.scheduler.tick(1); }
            catch (RuntimeException e) { server.print("[SEVERE] " + e); e.printStackTrace(); }
            if (line == null) next += 50_000_000L;
        }
    }

    /** Loads a plug-in jar (or classes folder) as a server does and enables it. */
    public JavaPlugin load(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException(jar + " has no plugin.yml");
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) { description = new PluginDescriptionFile(in); }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(new File(dir, "plugins"), description.getName()), description, loader, logger(description.getName()));
        plugins.addPlugin(plugin);
        print("[INFO] Enabling " + description.getName() + " v" + description.getVersion());
        // No onLoad call comes first here, and plugin.yml's depend and softdepend are ignored, so
        // jars enable in file-name order.
        plugin.setEnabled(true);
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** Runs one console line. */
    public void handle(String line) {
        String[] w = line.stripLeading().split(" +", 3);
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "" -> {}
            case "stop" -> stop();
            case "tick" -> scheduler.tick(Long.parseLong(w[1]));
            case "op", "deop" -> { player(w[1]).setOp(w[0].equalsIgnoreCase("op")); print((w[0].equalsIgnoreCase("op") ? "Opped " : "De-opped ") + w[1]); }
            case "as" -> dispatch(player(w[1]), w[2]);
            case "click" -> {
                String[] c = w[2].split(" +");
                click(player(w[1]), Integer.parseInt(c[0]), c.length > 1 ? ClickType.valueOf(c[1].toUpperCase(Locale.ROOT).replace('-', '_')) : ClickType.LEFT);
            }
            case "tab" -> print(String.join(", ", tab(player(w[1]), w.length > 2 ? w[2] : "")));
            default -> dispatch(console, line.trim());
        }
    }

    /** A player joins on first use. */
    public Player player(String name) { return players.computeIfAbsent(name, n -> new Player(this, n)); }

    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" +");
        // The executor runs with no permission check and its false return is ignored, where a
        // server first tests the command's permission and, on false, sends the usage text.
        PluginCommand command = command(words[0]);
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tab(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = command(words[0]);
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        // A command without a completer gives an empty list here, where Bukkit falls back to
        // matching online player names.
        return completer == null ? List.of() : completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void click(Player player, int slot, ClickType type) {
        if (player.getOpenInventory() == null) player.sendMessage("has no screen open");
        else plugins.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), slot, type));
    }

    private PluginCommand command(String label) {
        for (Plugin p : plugins.getPlugins()) {
            if (p instanceof JavaPlugin java && java.isEnabled() && java.getCommand(label) != null) return java.getCommand(label);
        }
        return null;
    }

    /** Disables the plug-ins, newest first, and ends the console loop. */
    public void stop() {
        List<Plugin> all = plugins.getPlugins();
        Collections.reverse(all);
        for (Plugin p : all) plugins.disablePlugin(p);
        print("Server stopped.");
        running = false;
    }

    /** A player's permission that a loaded plugin.yml declares with default: true. */
    public boolean grantsByDefault(String permission) {
        // Only default: true counts here; a server also applies default: op to ops and default:
        // not op to everyone else.
        for (Plugin p : plugins.getPlugins()) if (p instanceof JavaPlugin java && java.getDescription().grantsByDefault(permission)) return true;
        return false;
    }

    /** Prints a line with its colour codes stripped; tests read what was printed. */
    public void print(String line) {
        String plain = ChatColor.stripColor(line);
        output.add(plain);
        System.out.println(plain);
    }

    public List<String> output() { return output; }
    @Override public String getBukkitVersion() { return minecraft + "-R0.1-SNAPSHOT"; }
    @Override public String getVersion() { return "stand-in (MC: " + minecraft + ")"; }
    @Override public PluginManager getPluginManager() { return plugins; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * Only prints to the console and returns nothing, where Bukkit sends the message to every
     * online player and returns how many received it.
     */
    @Override public void broadcastMessage(String message) { print(message); }
}
