/*
 * Exercises the price simulation: scheduled and direct ticks, history trimming, weighted regime
 * choice, the autosave timer, per-step caps and clamps, and market events. Most tests compare
 * state before and after a restart to show that market-state.yml keeps prices, regime, history and
 * past events. prices() snapshots every ticker's price for those comparisons.
 */
package net.jallavik.stockmarket;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MarketTest extends PluginHarness {
    private Map<String, Double> prices() {
        Map<String, Double> out = new HashMap<>();
        plugin.market().all().forEach(s -> out.put(s.ticker(), s.price()));
        return out;
    }

    @Test void tickMovesEveryPriceAndARestartBringsThemBack() throws Exception {
        start();
        // Events are off, so only the simulated move changes prices.
        config("events.enabled", false);
        Map<String, Double> before = prices();
        // 1200 ticks is 60 seconds at 20 ticks per second. After that, every price must differ and
        // PARA must hold exactly two history rows.
        server.getScheduler().tick(60 * 20);
        plugin.market().all().forEach(s -> assertNotEquals(before.get(s.ticker()), s.price(), s.ticker()));
        assertEquals(2, plugin.market().get("PARA").history().size());
        assertTrue(data("market-state.yml").isFile());
        Map<String, Double> after = prices();
        MarketRegime regime = plugin.market().regime();
        List<MarketSnapshot> history = plugin.market().get("NOVA").history();
        restart();
        assertEquals(after, prices());
        assertEquals(regime, plugin.market().regime());
        assertEquals(history, plugin.market().get("NOVA").history());
    }

    @Test void historyIsTrimmedAndABadRowIsDroppedOnRestore() throws Exception {
        start();
        config("market.history.limit", 12);
        for (int i = 0; i < 15; i++) plugin.market().tick();
        assertEquals(12, plugin.market().get("SKY").history().size());
        List<Map<?, ?>> rows = file("market-state.yml").getMapList("stocks.SKY.history");
        // A row whose timestamp is not a number is appended to the saved history. The count is
        // still 12 after the restart, so the row is dropped without failing the load.
        rows.add(Map.of("timestamp", "soon", "price", 3.0));
        edit("market-state.yml", "stocks.SKY.history", rows);
        restart();
        assertEquals(12, plugin.market().get("SKY").history().size());
    }

    @Test void regimeChangesByWeightAndItsCountSurvivesARestart() throws Exception {
        start();
        // Only BEAR has weight, so the first tick must choose it. A duration of 3 then keeps it
        // for three updates.
        for (MarketRegime r : MarketRegime.values()) config("market.simulation.regimes.weights." + r, r == MarketRegime.BEAR ? 1 : 0);
        config("market.simulation.regimes.duration-updates", 3);
        plugin.market().tick();
        assertEquals(MarketRegime.BEAR, plugin.market().regime());
        config("market.simulation.regimes.weights.BEAR", 0);
        config("market.simulation.regimes.weights.RALLY", 1);
        plugin.market().tick();
        // Two of BEAR's three updates pass before the restart and the third after it. The fourth
        // tick switches to RALLY only if the used count was saved and restored.
        restart();
        plugin.market().tick();
        assertEquals(MarketRegime.BEAR, plugin.market().regime());
        plugin.market().tick();
        assertEquals(MarketRegime.RALLY, plugin.market().regime());
    }

    @Test void autosavesOnItsOwnTimer() throws Exception {
        start();
        // A very long update interval leaves the 30-second autosave as the only writer of the
        // file, and 'stocks reload' applies the new timers.
        config("market.update-seconds", 100000);
        config("market.autosave-seconds", 30);
        run("stocks reload");
        assertTrue(data("market-state.yml").delete());
        // 599 ticks is one short of 30 seconds at 20 ticks per second.
        server.getScheduler().tick(30 * 20 - 1);
        assertFalse(data("market-state.yml").exists());
        server.getScheduler().tick(1);
        assertTrue(data("market-state.yml").exists());
    }

    @Test void tickIsCappedAndClampedAndEventShocksAreCappedAt50Percent() {
        Stock s = new Stock("T", "T", "S", "PAPER", 100, 90, 130, 5.0, 0, 1);
        for (int i = 0; i < 200; i++) {
            double before = s.price();
            s.tick(MarketRegime.HIGH_VOLATILITY, 10, 5, 0.2, 0.8, 0.015, 1);
            // Every step must stay within 5% of the previous price, with 1e-9 slack for floating
            // point, and inside 90 to 130.
            assertTrue(Math.abs(s.price() / before - 1) <= 0.05 + 1e-9, "capped at 5%");
            assertTrue(s.price() >= 90 && s.price() <= 130, "clamped");
        }
        // 200 ticks leave only 10 history rows, so the history is bounded.
        assertEquals(10, s.history().size());
        Stock e = new Stock("E", "E", "S", "PAPER", 50, 1, 1000, 0, 0, 1);
        // A 90% shock is cut to 50%, so 50 becomes 75. A -500% shock is cut to -50%, halving 75 to
        // 37.5.
        e.applyEventShock(90, 10);
        assertEquals(75, e.price(), 1e-9);
        e.applyEventShock(-500, 10);
        assertEquals(37.5, e.price(), 1e-9);
    }

    @Test void eventsHitTheirScopeAreBroadcastAndKeptAcrossARestart() throws Exception {
        start();
        Map<String, Double> before = prices();
        String out = run("stocks event tech-breakthrough");
        assertTrue(out.contains("Market News: Technology Breakthrough (+"));
        // Only Technology stocks may rise, and every other price must stay as it was.
        plugin.market().all().forEach(s -> assertEquals(s.sector().equals("Technology"), s.price() > before.get(s.ticker()), s.ticker()));
        assertTrue(plugin.marketEvents().trigger("mine-collapse").impactPercent() < 0);
        // mine-collapse hits MINE alone and leaves SKY at its 25 start price.
        assertTrue(plugin.market().get("MINE").price() < 150 && plugin.market().get("SKY").price() == 25);
        Map<String, Double> mid = prices();
        plugin.marketEvents().trigger("market-rally");
        plugin.market().all().forEach(s -> assertTrue(s.price() > mid.get(s.ticker()), s.ticker()));
        assertNull(plugin.marketEvents().trigger("no-such-event"));
        restart();
        // The restored ids run from last triggered to first, and the unknown id added nothing.
        assertEquals(List.of("market-rally", "mine-collapse", "tech-breakthrough"), plugin.marketEvents().history().stream().map(MarketEvent::id).toList());
    }

    @Test void eventsWaitForTheCooldown() throws Exception {
        start();
        // At a 100% chance only the cooldown can hold an event back. Updates one and two add none,
        // three adds one, and four is blocked again.
        config("events.chance-per-market-update-percent", 100);
        plugin.marketEvents().onMarketUpdate();
        plugin.marketEvents().onMarketUpdate();
        assertTrue(plugin.marketEvents().history().isEmpty());
        plugin.marketEvents().onMarketUpdate();
        assertEquals(1, plugin.marketEvents().history().size());
        plugin.marketEvents().onMarketUpdate();
        assertEquals(1, plugin.marketEvents().history().size());
    }
}
