/*
 * Owns the stock set loaded from stocks.yml, runs each simulation step and persists runtime state
 * to market-state.yml. load() builds each Stock from its definition and then overlays saved prices
 * and history. tick() counts down the current regime, passes the same regime and config parameters
 * to every Stock.tick, lets the event manager react, and saves. The regime is market-wide shared
 * state, chosen by weighted random or stepped by hand through cycleRegime. Stocks live in a
 * TreeMap keyed by upper-case ticker, so iteration and saved output are alphabetical.
 */
package net.jallavik.stockmarket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class MarketManager {
    private final StockMarketPlugin plugin;
    private final Map<String, Stock> stocks = new TreeMap<>();
    private final File stocksFile;
    private final File stateFile;
    private MarketRegime regime = MarketRegime.NEUTRAL;
    /**
     * Zero when no state was saved, so the first tick immediately picks a regime.
     */
    private int regimeTicksRemaining = 0;

    public MarketManager(StockMarketPlugin plugin) {
        this.plugin = plugin;
        this.stocksFile = new File(plugin.getDataFolder(), "stocks.yml");
        this.stateFile = new File(plugin.getDataFolder(), "market-state.yml");
    }

    public void load() {
        // Copies the bundled default definitions on first run so there is something to load.
        if (!stocksFile.exists()) plugin.saveResource("stocks.yml", false);
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(stocksFile);
        // Cleared before reading so a reload drops tickers removed from the file.
        stocks.clear();
        ConfigurationSection root = cfg.getConfigurationSection("stocks");
        if (root == null) return;
        for (String raw : root.getKeys(false)) {
            ConfigurationSection s = root.getConfigurationSection(raw);
            if (s == null) continue;
            // Keys are upper-cased; two keys differing only in case map to one ticker and the
            // later one wins.
            String t = raw.toUpperCase(Locale.ROOT);
            stocks.put(t, new Stock(t, s.getString("name", t), s.getString("sector", "Other"), s.getString("icon", "PAPER"),
                    s.getDouble("start-price", 100), s.getDouble("min-price", 1), s.getDouble("max-price", 10000),
                    s.getDouble("volatility", 0.02), s.getDouble("drift", 0), s.getDouble("market-sensitivity", 1.0)));
        }
        loadState();
    }

    private void loadState() {
        YamlConfiguration y = YamlConfiguration.loadConfiguration(stateFile);
        // A misspelled or removed regime name falls back to NEUTRAL instead of failing the load.
        try { regime = MarketRegime.valueOf(y.getString("market.regime", "NEUTRAL")); }
        catch (IllegalArgumentException ignored) { regime = MarketRegime.NEUTRAL; }
        regimeTicksRemaining = Math.max(0, y.getInt("market.regime-ticks-remaining", 0));
        for (Stock s : stocks.values()) {
            String base = "stocks." + s.ticker();
            // A ticker without a saved price keeps the starting values from its definition, which
            // covers newly added stocks.
            if (!y.contains(base + ".price")) continue;
            List<MarketSnapshot> hist = new ArrayList<>();
            for (Map<?, ?> row : y.getMapList(base + ".history")) {
                // History rows whose timestamp or price is not numeric are skipped.
                if (row.get("timestamp") instanceof Number timestamp && row.get("price") instanceof Number price) {
                    hist.add(new MarketSnapshot(timestamp.longValue(), price.doubleValue()));
                }
            }
            // Every missing field defaults to the saved price p, so partially written state still
            // restores to a consistent price.
            double p = y.getDouble(base + ".price", s.price());
            s.restore(p,
                    y.getDouble(base + ".previous-price", p),
                    y.getDouble(base + ".open", p),
                    y.getDouble(base + ".previous-close", p),
                    y.getDouble(base + ".session-high", p),
                    y.getDouble(base + ".session-low", p),
                    y.getDouble(base + ".all-time-high", p),
                    y.getDouble(base + ".all-time-low", p),
                    y.getDouble(base + ".momentum", 0),
                    hist);
        }
    }

    /**
     * The order matters. The regime may change first, then prices move, then an event may shock
     * the new prices, then everything is saved so the shock is persisted.
     */
    public void tick() {
        // Pre-decrement: with a duration of 30, a new regime is chosen on every 30th tick.
        if (--regimeTicksRemaining <= 0) {
            chooseRegime();
            // At least 1, so a zero or negative setting still lets each regime last one tick.
            regimeTicksRemaining = Math.max(1, plugin.getConfig().getInt("market.simulation.regimes.duration-updates", 30));
        }
        int historyLimit = Math.max(10, plugin.getConfig().getInt("market.history.limit", 1440));
        double maxTickPct = plugin.getConfig().getDouble("market.simulation.max-tick-change-percent", 8.0);
        double momentumStrength = plugin.getConfig().getDouble("market.simulation.momentum-strength", 0.20);
        double momentumDecay = plugin.getConfig().getDouble("market.simulation.momentum-decay", 0.82);
        double meanReversionStrength = plugin.getConfig().getDouble("market.simulation.mean-reversion-strength", 0.015);
        double globalStrength = plugin.getConfig().getDouble("market.simulation.global-market-strength", 1.0);
        stocks.values().forEach(stock -> stock.tick(regime, historyLimit, maxTickPct, momentumStrength, momentumDecay, meanReversionStrength, globalStrength));
        plugin.marketEvents().onMarketUpdate();
        save();
    }

    /**
     * Only regimes other than the current one are candidates, so the regime always changes unless
     * every other weight is zero. From BULL with defaults the pool is BEAR 10, NEUTRAL 40, RALLY
     * 10, CORRECTION 10, HIGH_VOLATILITY 10, total 80; the EnumMap walks them in declaration
     * order, so roll 0–9 gives BEAR, 10–49 NEUTRAL, 50–59 RALLY, 60–69 CORRECTION and 70–79
     * HIGH_VOLATILITY.
     */
    private void chooseRegime() {
        EnumMap<MarketRegime, Integer> weights = new EnumMap<>(MarketRegime.class);
        int total = 0;
        for (MarketRegime candidate : MarketRegime.values()) {
            if (candidate == regime) continue;
            int defaultWeight = candidate == MarketRegime.NEUTRAL ? 40 : 10;
            int weight = Math.max(0, plugin.getConfig().getInt("market.simulation.regimes.weights." + candidate.name(), defaultWeight));
            if (weight <= 0) continue;
            weights.put(candidate, weight);
            total += weight;
        }
        // With every other weight at zero the current regime simply continues.
        if (total <= 0) return;
        int roll = ThreadLocalRandom.current().nextInt(total);
        for (Map.Entry<MarketRegime, Integer> entry : weights.entrySet()) {
            roll -= entry.getValue();
            if (roll < 0) {
                regime = entry.getKey();
                return;
            }
        }
    }

    public void save() {
        // Built from scratch each time, so the file holds exactly the current stocks and nothing
        // left over from earlier saves.
        YamlConfiguration y = new YamlConfiguration();
        y.set("market.regime", regime.name());
        y.set("market.regime-ticks-remaining", regimeTicksRemaining);
        for (Stock s : stocks.values()) {
            String b = "stocks." + s.ticker();
            y.set(b + ".price", s.price());
            y.set(b + ".previous-price", s.previousPrice());
            y.set(b + ".open", s.openPrice());
            y.set(b + ".previous-close", s.previousClose());
            y.set(b + ".session-high", s.sessionHigh());
            y.set(b + ".session-low", s.sessionLow());
            y.set(b + ".all-time-high", s.allTimeHigh());
            y.set(b + ".all-time-low", s.allTimeLow());
            y.set(b + ".momentum", s.momentum());
            List<Map<String, Object>> h = new ArrayList<>();
            for (MarketSnapshot m : s.history()) h.add(Map.of("timestamp", m.timestamp(), "price", m.price()));
            y.set(b + ".history", h);
        }
        try { y.save(stateFile); } catch (IOException e) { plugin.getLogger().severe("Could not save market-state.yml: " + e.getMessage()); }
    }

    /**
     * Read-only but live view: it reflects later loads without being fetched again.
     */
    public Collection<Stock> all() { return Collections.unmodifiableCollection(stocks.values()); }
    /**
     * Lookup is case-insensitive because keys are stored upper-case; null gives null.
     */
    public Stock get(String ticker) { return ticker == null ? null : stocks.get(ticker.toUpperCase(Locale.ROOT)); }
    public MarketRegime regime() { return regime; }

    /**
     * Wraps in declaration order: backward from BULL (ordinal 0) gives (0 − 1 + 6) % 6 = 5,
     * HIGH_VOLATILITY. The tick countdown is left alone, so the next automatic choice still comes
     * on schedule.
     */
    public synchronized MarketRegime cycleRegime(boolean forward) {
        MarketRegime[] values = MarketRegime.values();
        int current = regime.ordinal();
        int next = forward ? (current + 1) % values.length : (current - 1 + values.length) % values.length;
        regime = values[next];
        return regime;
    }
}
