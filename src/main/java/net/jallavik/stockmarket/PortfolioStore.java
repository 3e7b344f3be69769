/*
 * Reads and writes one YAML file per player in the players folder, named by UUID. loadPortfolio
 * accepts the current format, with shares and cost basis per position, and an older format holding
 * only share counts. savePortfolio always writes the current format tagged version 2, so an older
 * file is converted on its next save. Reading the older format needs the market to be loaded,
 * because it prices the missing basis at current stock prices. load flattens a portfolio to ticker
 * and share count.
 */
package net.jallavik.stockmarket;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PortfolioStore {
    private final StockMarketPlugin plugin;
    private final File dir;

    public PortfolioStore(StockMarketPlugin plugin) {
        this.plugin = plugin;
        this.dir = new File(plugin.getDataFolder(), "players");
        if (!dir.exists() && !dir.mkdirs()) plugin.getLogger().warning("Could not create players directory.");
    }

    public PlayerPortfolio loadPortfolio(UUID id) {
        File file = new File(dir, id + ".yml");
        // A missing file loads as an empty configuration, so a new player gets an empty portfolio.
        YamlConfiguration y = YamlConfiguration.loadConfiguration(file);
        PlayerPortfolio portfolio = new PlayerPortfolio();
        portfolio.setRealizedProfitLoss(y.getDouble("realized-profit-loss", 0.0));

        ConfigurationSection positions = y.getConfigurationSection("positions");
        if (positions != null) {
            for (String raw : positions.getKeys(false)) {
                String ticker = raw.toUpperCase(Locale.ROOT);
                double shares = y.getDouble("positions." + raw + ".shares", 0.0);
                double costBasis = y.getDouble("positions." + raw + ".cost-basis", 0.0);
                // Zero, negative, NaN or infinite share counts are dropped, and a non-finite basis
                // drops the whole entry; a negative basis is clamped to 0.
                if (shares > 0 && Double.isFinite(shares) && Double.isFinite(costBasis)) {
                    portfolio.put(ticker, new Position(shares, Math.max(0.0, costBasis)));
                }
            }
            // Once a positions section exists, any older shares section in the same file is
            // ignored.
            return portfolio;
        }

        // Legacy format without a stored basis: estimate it from the current price.
        ConfigurationSection old = y.getConfigurationSection("shares");
        if (old != null) {
            for (String raw : old.getKeys(false)) {
                double shares = y.getDouble("shares." + raw, 0.0);
                if (shares > 0 && Double.isFinite(shares)) {
                    Stock stock = plugin.market().get(raw);
                    // Example: 10 shares at a current price of 25 give a basis of 250, so
                    // unrealized profit starts at zero; an unknown ticker gets basis 0.
                    double estimatedBasis = stock == null ? 0.0 : shares * stock.price();
                    portfolio.put(raw.toUpperCase(Locale.ROOT), new Position(shares, estimatedBasis));
                }
            }
        }
        return portfolio;
    }

    public Map<String, Double> load(UUID id) {
        Map<String, Double> result = new TreeMap<>();
        loadPortfolio(id).positions().forEach((ticker, position) -> result.put(ticker, position.shares()));
        return result;
    }

    public boolean savePortfolio(UUID id, PlayerPortfolio portfolio) {
        YamlConfiguration y = new YamlConfiguration();
        // Marks the format; loading decides by which section is present, not by this number.
        y.set("version", 2);
        y.set("realized-profit-loss", portfolio.realizedProfitLoss());
        portfolio.positions().forEach((ticker, position) -> {
            y.set("positions." + ticker + ".shares", position.shares());
            y.set("positions." + ticker + ".cost-basis", position.costBasis());
        });
        // The boolean lets callers notice a failed write; the error is also logged.
        try { y.save(new File(dir, id + ".yml")); return true; }
        catch (IOException e) { plugin.getLogger().severe("Could not save portfolio for " + id + ": " + e.getMessage()); return false; }
    }
}
