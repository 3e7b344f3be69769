/*
 * Checks how the plugin starts and stops: what it prints and writes on enable, which economy
 * plugin it hooks for the currency, and when it disables itself. start(version, economy, currency)
 * picks the Bukkit version, the economy plugins installed and the currency they know.
 */
package net.jallavik.stockmarket;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.Ledger;
import standin.StandInServer;
import su.nightexpress.excellenteconomy.ExcellentEconomyPlugin;

class EnableTest extends PluginHarness {
    @Test void enablesWritesItsFilesAndSavesOnDisable() throws Exception {
        start();
        assertTrue(plugin.isEnabled());
        assertTrue(String.join("\n", server.output()).contains("enabled | Minecraft: 1.21.4 | ExcellentEconomy currency: money"));
        assertTrue(data("config.yml").isFile() && data("stocks.yml").isFile() && data("gui.yml").isFile());
        // A fresh folder gives the eight default stocks.
        assertEquals(8, plugin.market().all().size());
        assertTrue(run("stocks").contains("PARA Paragon Systems $120.00"));
        run("stop");
        assertFalse(plugin.isEnabled());
        // The state file is deleted after stop, and ten minutes of ticks must not recreate it.
        // This proves no save task is still scheduled.
        assertTrue(data("market-state.yml").delete());
        server.getScheduler().tick(20 * 600);
        assertFalse(data("market-state.yml").exists(), "tasks cancelled on disable");
    }

    @Test void hooksCoinsEngine() throws Exception {
        start("1.21.4", "CoinsEngine", "money");
        assertEquals("CoinsEngine", plugin.economy().provider());
        assertTrue(as("Bob", "stocks buy SKY 1").contains("PURCHASE COMPLETE"));
        assertEquals(100000 - 25.13, balance("Bob"), 1e-6);
    }

    @Test void economyBridgeTakesExcellentEconomyFirstAndCoinsEngineWhenItLacksTheCurrency() throws Exception {
        assertEquals("ExcellentEconomy", start("1.21.4", "CoinsEngine,ExcellentEconomy", "money").economy().provider());
        server.stop();
        // CoinsEngine knows 'money' but the added ExcellentEconomy ledger knows only 'gems', so
        // the bridge passes over ExcellentEconomy for CoinsEngine.
        server = new StandInServer(dir.toFile(), "1.21.4", "CoinsEngine", Set.of("money"), 0);
        server.getPluginManager().addPlugin(new ExcellentEconomyPlugin(new Ledger(Set.of("gems"), 5)));
        assertEquals("CoinsEngine", load().economy().provider());
    }

    @Test void disablesWithoutEconomyWithUnknownCurrencyAndOnUnsupportedVersion() throws Exception {
        assertFalse(start("1.21.4", "none", "money").isEnabled());
        assertTrue(server.output().contains("[SEVERE] [StockMarket] No supported economy could be hooked. Enable ExcellentEconomy or CoinsEngine with currency 'money'. Disabling."));
        // Both economies are present, but neither knows 'gems'. Enabling fails, so /stocks is
        // never registered.
        assertFalse(start("1.21.4", "ExcellentEconomy,CoinsEngine", "gems").isEnabled());
        assertTrue(run("stocks list").contains("Unknown command"));
        // Removing config.yml first lets the last assertion prove that the version check runs
        // before any default file is written.
        assertTrue(data("config.yml").delete());
        assertFalse(start("1.20.6", "ExcellentEconomy", "money").isEnabled());
        assertTrue(String.join("\n", server.output()).contains("Unsupported Minecraft version (Bukkit: 1.20.6-R0.1-SNAPSHOT"));
        assertFalse(data("config.yml").exists(), "refused before anything is written");
    }
}
