/*
 * Fires configured market events at random after market updates, applies a random percentage shock
 * to the matching stocks, and keeps a newest-first history saved to event-history.yml.
 * onMarketUpdate is the per-update entry point: it counts updates, waits out a cooldown, rolls a
 * chance, then calls trigger with a random definition id. trigger can also be called directly with
 * an id. History is read once in the constructor and rewritten in full after each successful
 * event.
 */
package net.jallavik.stockmarket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class MarketEventManager {
    private final StockMarketPlugin plugin;
    private final File historyFile;
    private final Deque<MarketEvent> history = new ArrayDeque<>();
    /**
     * Reset only by a trigger that affected at least one stock; failed rolls leave it counting up,
     * so every later update rolls again.
     */
    private int updatesSinceEvent = 0;

    public MarketEventManager(StockMarketPlugin plugin) {
        this.plugin = plugin;
        this.historyFile = new File(plugin.getDataFolder(), "event-history.yml");
        loadHistory();
    }

    public void onMarketUpdate() {
        if (!plugin.getConfig().getBoolean("events.enabled", true)) return;
        updatesSinceEvent++;
        int cooldown = Math.max(0, plugin.getConfig().getInt("events.minimum-updates-between-events", 3));
        // The increment comes before the check: with the default cooldown 3, updates one and two
        // return here and the third is the first to roll.
        if (updatesSinceEvent < cooldown) return;

        double chance = Math.max(0, Math.min(100, plugin.getConfig().getDouble("events.chance-per-market-update-percent", 18.0)));
        // nextDouble(100.0) is in [0,100), so 18 passes about 18% of rolls, 0 never passes and 100
        // always does.
        if (ThreadLocalRandom.current().nextDouble(100.0) >= chance) return;

        List<String> ids = eventIds();
        if (ids.isEmpty()) return;
        trigger(ids.get(ThreadLocalRandom.current().nextInt(ids.size())));
    }

    public MarketEvent trigger(String id) {
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("events.definitions." + id);
        // Unknown id returns null without touching history or the cooldown counter.
        if (sec == null) return null;
        String title = sec.getString("title", id);
        String description = sec.getString("description", "Market conditions changed.");
        String scope = sec.getString("scope", "MARKET").toUpperCase(Locale.ROOT);
        String target = sec.getString("target", "ALL").toUpperCase(Locale.ROOT);
        double min = sec.getDouble("impact-min-percent", -2.0);
        double max = sec.getDouble("impact-max-percent", 2.0);
        if (max < min) { double t = min; min = max; max = t; }
        // nextDouble(origin, bound) rejects origin equal to bound, so equal limits such as 1.5 and
        // 1.5 get a 0.000001-wide range and yield about 1.5.
        double impact = ThreadLocalRandom.current().nextDouble(min, max == min ? max + 0.000001 : max);
        int historyLimit = Math.max(10, plugin.getConfig().getInt("market.history.limit", 1440));
        int affected = 0;
        for (Stock stock : plugin.market().all()) {
            // STOCK matches the ticker and SECTOR the sector, both case-insensitive; any other
            // scope, including the default MARKET, hits every stock.
            boolean applies = switch (scope) {
                case "STOCK" -> stock.ticker().equalsIgnoreCase(target);
                case "SECTOR" -> stock.sector().equalsIgnoreCase(target);
                default -> true;
            };
            if (applies) { stock.applyEventShock(impact, historyLimit); affected++; }
        }
        // No matching stock means no event: null is returned and nothing is recorded, saved or
        // reset.
        if (affected == 0) return null;
        MarketEvent event = new MarketEvent(System.currentTimeMillis(), id, title, description, scope, target, impact);
        history.addFirst(event);
        int limit = Math.max(10, plugin.getConfig().getInt("events.history-limit", 50));
        while (history.size() > limit) history.removeLast();
        updatesSinceEvent = 0;
        saveHistory();
        if (plugin.getConfig().getBoolean("events.broadcast", true)) {
            // Negative impacts already format with a minus sign, so only non-negative ones need a
            // leading plus; §a and §c are the green and red colour codes.
            String direction = impact >= 0 ? "§a+" : "§c";
            Bukkit.broadcastMessage("§8[§dStock Market§8] §6Market News: §f" + title + " §7(" + direction
                    + String.format("%.2f", impact) + "%§7)");
        }
        return event;
    }

    public List<MarketEvent> history() { return List.copyOf(history); }
    public List<String> eventIds() {
        ConfigurationSection sec = plugin.getConfig().getConfigurationSection("events.definitions");
        // Empty list when no definitions exist, which makes onMarketUpdate return without
        // triggering.
        return sec == null ? List.of() : new ArrayList<>(sec.getKeys(false));
    }

    private void loadHistory() {
        if (!historyFile.exists()) return;
        YamlConfiguration y = YamlConfiguration.loadConfiguration(historyFile);
        // Rows are appended in file order, which is newest first because saveHistory writes head
        // to tail; a row with a missing or non-numeric timestamp or impact throws and is skipped.
        for (Map<?, ?> m : y.getMapList("events")) {
            try {
                // String.valueOf turns a missing text field into the string "null" instead of
                // rejecting the row.
                history.addLast(new MarketEvent(((Number) m.get("timestamp")).longValue(), String.valueOf(m.get("id")),
                        String.valueOf(m.get("title")), String.valueOf(m.get("description")),
                        String.valueOf(m.get("scope")), String.valueOf(m.get("target")),
                        ((Number) m.get("impact")).doubleValue()));
            } catch (Exception ignored) {}
        }
    }

    private void saveHistory() {
        YamlConfiguration y = new YamlConfiguration();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (MarketEvent e : history) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("timestamp", e.timestamp()); m.put("id", e.id()); m.put("title", e.title());
            m.put("description", e.description()); m.put("scope", e.scope()); m.put("target", e.target());
            m.put("impact", e.impactPercent());
            rows.add(m);
        }
        y.set("events", rows);
        try { y.save(historyFile); } catch (IOException e) { plugin.getLogger().warning("Could not save event history: " + e.getMessage()); }
    }
}
