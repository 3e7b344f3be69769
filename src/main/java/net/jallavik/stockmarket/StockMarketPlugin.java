/*
 * Bootstraps the stock market: checks the server version, loads config and market state, hooks an
 * economy, then builds the services, GUI listener and stocks command and starts two repeating
 * main-thread timers for market ticks and saves. Any failed check disables the plugin and returns
 * early, leaving later fields null. reloadAll saves, rereads config, reloads and reschedules;
 * onDisable cancels the timers and saves once more.
 */
package net.jallavik.stockmarket;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class StockMarketPlugin extends JavaPlugin {
    private MarketManager market;
    private PortfolioStore portfolios;
    private TradeHistoryStore tradeHistory;
    private GuiManager gui;
    private MarketEventManager marketEvents;
    private StockAdminService stockAdmin;
    private StatisticsService statistics;
    private TradingService trading;
    private EconomyBridge economy;
    private BukkitTask tickTask;
    private BukkitTask saveTask;

    @Override
    public void onEnable() {
        MinecraftVersion minecraftVersion = MinecraftVersion.current();
        // A null version is treated like an unsupported one; disablePlugin triggers onDisable
        // while market is still null, so nothing is saved.
        if (minecraftVersion == null || !minecraftVersion.isSupported()) {
            getLogger().severe("Unsupported Minecraft version (Bukkit: " + getServer().getBukkitVersion() + ", server: "
                    + getServer().getVersion() + "). Stock Market Lite supports Minecraft 1.21.x and 26.1.x only. Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        saveDefaultConfig();
        market = new MarketManager(this);
        portfolios = new PortfolioStore(this);
        tradeHistory = new TradeHistoryStore(this);
        // The market loads before the economy hook, so if hooking fails and the plugin is
        // disabled, onDisable still saves this loaded state.
        market.load();
        economy = new EconomyBridge(getConfig().getString("economy.currency-id", "money"));
        if (!economy.hook()) {
            getLogger().severe("No supported economy could be hooked. Enable ExcellentEconomy or CoinsEngine with currency '" + economy.currencyId() + "'. Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        trading = new TradingService(this);
        marketEvents = new MarketEventManager(this);
        stockAdmin = new StockAdminService(this);
        statistics = new StatisticsService(this);
        gui = new GuiManager(this);
        getServer().getPluginManager().registerEvents(gui, this);
        PluginCommand cmd = getCommand("stocks");
        if (cmd != null) {
            StockCommand sc = new StockCommand(this);
            cmd.setExecutor(sc);
            cmd.setTabCompleter(sc);
        }
        schedule();
        getLogger().info("Stock Market Lite " + getDescription().getVersion() + " enabled | Minecraft: "
                + minecraftVersion + " | " + economy.provider()
                + " currency: " + economy.currencyId() + " | Market regime: " + market.regime());
    }

    private void schedule() {
        // Cancelling any existing timers first keeps reloadAll from stacking duplicate tasks.
        if (tickTask != null) tickTask.cancel();
        if (saveTask != null) saveTask.cancel();
        // Seconds are clamped to a minimum, then multiplied by 20 server ticks per second: the
        // default 60 gives 1200 ticks, and a configured 2 is raised to 5, giving 100.
        long tick = Math.max(5, getConfig().getLong("market.update-seconds", 60)) * 20L;
        // Autosave has a 30-second floor; the default 300 seconds becomes 6000 ticks.
        long save = Math.max(30, getConfig().getLong("market.autosave-seconds", 300)) * 20L;
        tickTask = getServer().getScheduler().runTaskTimer(this, market::tick, tick, tick);
        saveTask = getServer().getScheduler().runTaskTimer(this, market::save, save, save);
    }

    public void reloadAll() {
        // Saving before reloadConfig keeps in-memory market state; the economy bridge is not
        // rebuilt, so its currency stays as first hooked.
        market.save();
        reloadConfig();
        market.load();
        schedule();
    }

    @Override
    public void onDisable() {
        if (tickTask != null) tickTask.cancel();
        if (saveTask != null) saveTask.cancel();
        if (market != null) market.save();
    }

    public MarketManager market() { return market; }
    public PortfolioStore portfolios() { return portfolios; }
    public TradeHistoryStore tradeHistory() { return tradeHistory; }
    public TradingService trading() { return trading; }
    public GuiManager gui() { return gui; }
    public MarketEventManager marketEvents() { return marketEvents; }
    public StockAdminService stockAdmin() { return stockAdmin; }
    public StatisticsService statistics() { return statistics; }
    public EconomyBridge economy() { return economy; }
}
