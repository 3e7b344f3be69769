/*
 * Drives the chest screens by clicking slot numbers as Bob or Ann and reading the printed open,
 * close and item lines. Each test begins with Bob on the Stock Exchange screen. What a click does
 * depends on the open screen, so click order matters, and 'stocks' is run again to return to the
 * exchange.
 */
package net.jallavik.stockmarket;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreenTest extends PluginHarness {
    @BeforeEach void enable() throws Exception { start(); as("Bob", "stocks"); }

    private void opens(String title, String out) { assertTrue(out.contains("opened screen: " + title), out); }

    @Test void exchangeButtonsOpenTheirScreens() {
        // On the exchange, slot 10 is the first stock, PARA. The bottom rows hold previous page
        // 36, next page 44, portfolio 45, statistics 46, history 47, regime 49, news 51, admin 52
        // and close 53.
        opens("Stock: PARA", click("Bob", 10));
        as("Bob", "stocks");
        opens("Your Stock Portfolio", click("Bob", 45));
        as("Bob", "stocks");
        opens("Trading Statistics", click("Bob", 46));
        as("Bob", "stocks");
        opens("Trade History", click("Bob", 47));
        as("Bob", "stocks");
        opens("Market News", click("Bob", 51));
        as("Bob", "stocks");
        // Without permission the admin slot opens nothing and the regime slot refuses, so the
        // regime stays NEUTRAL.
        assertFalse(click("Bob", 52).contains("opened screen"), "no admin button without permission");
        assertTrue(click("Bob", 49).contains("You do not have permission to change the market regime."));
        assertEquals(MarketRegime.NEUTRAL, plugin.market().regime());
        assertTrue(click("Bob", 53).contains("[Bob] closed screen: Stock Exchange"));
        run("op Bob");
        as("Bob", "stocks");
        // As an operator, a left click on 49 sets RALLY and a right click then returns it to
        // NEUTRAL.
        assertTrue(click("Bob", 49).contains("Market regime changed to RALLY."));
        assertTrue(run("click Bob 49 right").contains("Market regime changed to NEUTRAL."));
        opens("Stock Admin Manager", click("Bob", 52));
    }

    @Test void exchangePagesThroughManyStocks() throws Exception {
        YamlConfiguration y = file("stocks.yml");
        // With the 8 defaults this makes 22 stocks. T23 being first on page 2 means page 1 holds
        // 21.
        for (int i = 10; i < 24; i++) y.set("stocks.T" + i + ".name", "Test " + i);
        y.save(data("stocks.yml"));
        run("stocks reload");
        as("Bob", "stocks");
        String page2 = click("Bob", 44);
        assertTrue(page2.contains("40: Page 2/2") && page2.contains("10: T23 — Test 23") && page2.contains("36: Previous Page"), page2);
        assertTrue(click("Bob", 36).contains("10: PARA — Paragon Systems"));
    }

    @Test void stockDetailOpensTradesAndGoesBack() {
        // Slot 19 opens SKY's detail. There, 29 opens buy, 33 opens sell and 36 goes back, and 36
        // on a trade screen returns to the detail.
        click("Bob", 19);
        opens("Buy SKY", click("Bob", 29));
        opens("Stock: SKY", click("Bob", 36));
        opens("Sell SKY", click("Bob", 33));
        click("Bob", 36);
        opens("Stock Exchange", click("Bob", 36));
        click("Bob", 19);
        // Slot 44 on the detail screen closes it.
        assertTrue(click("Bob", 44).contains("closed screen: Stock: SKY"));
    }

    @Test void tradeScreenBuysAndSellsItsQuantities() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // quantity labels must read back under a comma decimal separator
        try { tradeQuantities(); } finally { Locale.setDefault(before); }
    }

    private void tradeQuantities() {
        click("Bob", 19);
        click("Bob", 29);
        // A quantity click trades and leaves the buy screen, so 29 reopens it each time. The five
        // buttons together buy 141 SKY.
        for (int slot = 20; slot <= 24; slot++) { click("Bob", slot); click("Bob", 29); }
        assertEquals(141, plugin.portfolios().load(player("Bob").getUniqueId()).get("SKY"));
        click("Bob", 36);
        click("Bob", 33);
        // On the sell screen, slot 20 sells 1, printed with the German decimal comma, and 31 sells
        // the remaining 140.
        assertTrue(click("Bob", 20).contains("Sale complete. 1 SKY @ $25,00"));
        click("Bob", 33);
        assertTrue(click("Bob", 31).contains("Sale complete. 140 SKY"));
        assertTrue(plugin.portfolios().load(player("Bob").getUniqueId()).isEmpty());
        click("Bob", 33);
        // With no shares left, sell-all reports a failure, and 36 still leads back to the detail.
        assertTrue(click("Bob", 31).contains("Trade failed: You do not own any shares of this stock."));
        opens("Stock: SKY", click("Bob", 36));
    }

    @Test void portfolioPositionOpensItsStock() {
        as("Bob", "stocks buy NOVA 2");
        as("Bob", "stocks");
        String out = click("Bob", 45);
        // Positions start at slot 10 with the summary at 49. A position opens its stock, and 45 on
        // this screen returns to the exchange.
        assertTrue(out.contains("10: NOVA — Nova Energy | Shares: 2") && out.contains("49: Portfolio Summary"), out);
        opens("Stock: NOVA", click("Bob", 10));
        as("Bob", "stocks");
        click("Bob", 45);
        opens("Stock Exchange", click("Bob", 45));
    }

    @Test void historyStatisticsAndNewsShowTheirRows() {
        as("Bob", "stocks buy NOVA 2");
        as("Bob", "stocks");
        assertTrue(click("Bob", 47).contains("10: BUY NOVA | Date:"));
        opens("Stock Exchange", click("Bob", 45));
        String stats = click("Bob", 46);
        // 2 NOVA at 85 gives 170.00 of volume, so the 0.85 fee is not counted in it.
        assertTrue(stats.contains("Trades: 1 | Buys: 1 | Sells: 0 | Volume: $170.00") && stats.contains("Largest holding: NOVA"), stats);
        opens("Stock Exchange", click("Bob", 36));
        // An empty news screen shows a single placeholder at slot 22.
        assertTrue(click("Bob", 51).contains("22: No Market News"));
        run("stocks event energy-shortage");
        as("Bob", "stocks");
        assertTrue(click("Bob", 51).contains("10: Energy Shortage | Fuel supplies run low"));
        opens("Stock Exchange", click("Bob", 45));
    }

    @Test void adminScreenInspectsDeletesAndShowsTheCreateCommand() {
        run("op Ann");
        as("Ann", "stocks admin");
        // On the admin screen, a plain click on a stock opens it, shift-right deletes it, and 49
        // prints the create usage.
        opens("Stock: AQUA", click("Ann", 10));
        as("Ann", "stocks admin");
        assertTrue(run("click Ann 10 shift-right").contains("Deleted AQUA."));
        assertNull(plugin.market().get("AQUA"));
        assertTrue(click("Ann", 49).contains("Use /stocks admin create <ticker> <price> <sector> <name...>"));
        as("Ann", "stocks admin");
        // Permission is checked on every click, so losing operator while the screen is open blocks
        // it.
        run("deop Ann");
        assertTrue(click("Ann", 10).contains("You do not have permission to access the Admin Stock Manager."));
    }
}
