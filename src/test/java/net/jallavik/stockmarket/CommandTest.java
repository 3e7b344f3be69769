/*
 * Drives the /stocks command through the harness console, as the console or as a named player, and
 * checks the printed lines and the saved YAML files. Each test starts a fresh enabled plugin, so
 * balances begin at 100000 and every stock sits at its start price. The expected amounts imply a
 * 0.5% fee, rounded to cents and added to buys or taken from sales.
 */
package net.jallavik.stockmarket;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginHarness {
    @BeforeEach void enable() throws Exception { start(); }

    /**
     * Without a subcommand a player gets the exchange screen and the console gets the list; 'list'
     * also prints for a player.
     */
    @Test void stocksOpensTheExchangeForAPlayerAndListsForTheConsole() {
        assertTrue(as("Bob", "stocks").contains("[Bob] opened screen: Stock Exchange"));
        assertTrue(run("stocks").contains(" SKY Skyline Airways $25.00 (+0.00%)"));
        assertTrue(as("Bob", "stocks list").contains("[Bob]  VRTX Vertex Labs $210.00"));
    }

    @Test void infoShowsAStock() {
        // Ticker lookup ignores case, so 'nova' finds NOVA.
        String out = run("stocks info nova");
        assertTrue(out.contains("NOVA — Nova Energy") && out.contains("Sector: Energy") && out.contains("Current: $85.00"));
        assertTrue(run("stocks info ZZZ").contains("Unknown ticker."));
    }

    @Test void buyWithdrawsAndSavesThePositionAndTheTrade() {
        // 2 PARA at $120.00 is $240.00 gross plus a $1.20 fee (0.5%), so $241.20 leaves the
        // balance.
        String out = as("Bob", "stocks buy PARA 2");
        assertTrue(out.contains("Total paid: $241.20"), out);
        assertEquals(100000 - 241.20, balance("Bob"), 1e-6);
        // Positions and trades are stored per player in files named by UUID, and the cost basis
        // includes the fee.
        YamlConfiguration pf = file("players/" + player("Bob").getUniqueId() + ".yml");
        assertEquals(2, pf.getDouble("positions.PARA.shares", 0));
        assertEquals(241.20, pf.getDouble("positions.PARA.cost-basis", 0), 1e-9);
        assertEquals(1, file("history/" + player("Bob").getUniqueId() + ".yml").getMapList("trades").size());
        assertTrue(run("stocks buy PARA 2").contains("Players only."));
        assertTrue(as("Bob", "stocks buy PARA lots").contains("Invalid share quantity."));
    }

    @Test void sellDepositsTheProceedsWithRealizedProfitLoss() {
        as("Bob", "stocks buy PARA 2");
        // Selling all at an unchanged $120.00 nets 240.00 - 1.20 = 238.80. Against the 241.20
        // basis that realizes -2.40, so only the two fees are lost.
        String out = as("Bob", "stocks sell PARA all");
        assertTrue(out.contains("Net proceeds: $238.80") && out.contains("Realized P/L: -$2.40"), out);
        assertEquals(100000 - 2.40, balance("Bob"), 1e-6);
        assertTrue(as("Bob", "stocks sell PARA 1").contains("You do not own any shares of this stock."));
    }

    @Test void portfolioShowsPositionsAndReadsTheOldSharesFormat() throws Exception {
        as("Bob", "stocks buy SKY 4");
        // 4 SKY cost 100.00 + 0.50 fee, so the average is 25.125, shown as 25.13. The value at
        // $25.00 is 100.00, and the unrealized result is the lost fee, -0.50.
        assertTrue(as("Bob", "stocks portfolio").contains("SKY 4 shares | Avg $25.13 | Value $100.00 | -$0.50"));
        // A file holding only a lower-case 'shares' map, with no cost basis, must still load. Its
        // average is expected to equal NOVA's current $85.00, so the P/L is zero.
        Files.writeString(data("players/" + player("Ann").getUniqueId() + ".yml").toPath(), "shares:\n  nova: 3\n");
        String out = as("Ann", "stocks portfolio");
        assertTrue(out.contains("NOVA 3 shares | Avg $85.00 | Value $255.00 | +$0.00"), out);
    }

    @Test void historyListsRecentTrades() {
        assertTrue(as("Bob", "stocks history").contains("No trades recorded yet."));
        // 1.5 × 25 = 37.50 gives a 0.1875 fee, shown as 0.19. The 0.5 sale's 0.0625 fee is shown
        // as 0.06.
        as("Bob", "stocks buy SKY 1.5");
        as("Bob", "stocks sell SKY 0.5");
        String out = as("Bob", "stocks history");
        int sell = out.indexOf("SELL SKY 0.5 @ $25.00 fee $0.06"), buy = out.indexOf("BUY SKY 1.5 @ $25.00 fee $0.19");
        // History is listed newest first, so the sell must come before the buy.
        assertTrue(sell >= 0 && buy >= 0 && sell < buy, out);
    }

    @Test void statsAndNewsOpenTheirScreens() {
        assertTrue(as("Bob", "stocks statistics").contains("[Bob] opened screen: Trading Statistics"));
        // 'stats' is accepted as a short form of 'statistics'.
        assertTrue(run("stocks stats").contains("Players only."));
        assertTrue(as("Bob", "stocks news").contains("[Bob] opened screen: Market News"));
        // For the console, news is printed as a count of events instead of a screen.
        run("stocks event market-panic");
        assertTrue(run("stocks news").contains("Recent events: 1"));
    }

    @Test void adminPartsAreRefusedWithoutPermission() {
        // Every admin form, including the bare 'admin' screen, is refused. The checks after the
        // loop prove that nothing was deleted or triggered.
        for (String cmd : new String[] {"stocks event market-rally", "stocks reload", "stocks admin", "stocks admin delete SKY"}) {
            assertTrue(as("Bob", cmd).contains("[Bob] [Stock Market] No permission."), cmd);
        }
        assertNotNull(plugin.market().get("SKY"));
        assertTrue(plugin.marketEvents().history().isEmpty());
    }

    @Test void eventAppliesTheEventNow() {
        // Ann is made an operator, which the event command needs here.
        run("op Ann");
        assertTrue(as("Ann", "stocks event sky-contract").contains("Triggered market event: Skyline Contract"));
        assertTrue(plugin.market().get("SKY").price() > 25);
        assertTrue(run("stocks event nothing").contains("Unknown event ID or event affected no stocks."));
    }

    @Test void reloadReadsTheFilesAgain() throws Exception {
        // Both files are changed on disk. Only 'stocks reload' makes the plugin pick up the new
        // name and the &-coded prefix.
        edit("stocks.yml", "stocks.SKY.name", "Skyward Air");
        edit("config.yml", "messages.prefix", "&7[SM] ");
        String out = run("stocks reload");
        assertTrue(out.contains("[SM] ") && out.contains("reloaded."), out);
        assertEquals("Skyward Air", plugin.market().get("SKY").name());
    }

    @Test void adminCreatesSetsAndDeletesStocks() {
        run("op Ann");
        assertTrue(as("Ann", "stocks admin").contains("[Ann] opened screen: Stock Admin Manager"));
        // The ticker is upper-cased. After the price and the sector, all remaining words form the
        // name.
        assertTrue(as("Ann", "stocks admin create abc 50 Tech Alpha Corp").contains("Created ABC — Alpha Corp."));
        assertTrue(run("stocks list").contains(" ABC Alpha Corp $50.00"));
        assertTrue(run("stocks admin set ABC price 20").contains("Updated ABC price."));
        // A price change is written to stocks.yml as the stock's start-price.
        assertEquals(20, file("stocks.yml").getDouble("stocks.ABC.start-price", 0));
        run("stocks admin set ABC icon emerald");
        assertEquals("EMERALD", plugin.market().get("ABC").icon());
        assertTrue(run("stocks admin delete ABC").contains("Deleted ABC."));
        assertNull(plugin.market().get("ABC"));
    }

    @Test void adminChecksItsInput() {
        // Each line breaks one rule: ticker length, price sign, price format, duplicate ticker,
        // unknown field, negative volatility, a material that is not an item, and an unknown
        // ticker.
        assertTrue(run("stocks admin create A 5 Tech Bad").contains("Ticker must be 2-6 letters/numbers."));
        assertTrue(run("stocks admin create ABC -5 Tech Bad").contains("Starting price must be greater than zero."));
        assertTrue(run("stocks admin create ABC five Tech Bad").contains("Invalid price."));
        assertTrue(run("stocks admin create sky 5 Tech Bad").contains("That ticker already exists."));
        assertTrue(run("stocks admin set SKY colour red").contains("Unknown field."));
        assertTrue(run("stocks admin set SKY volatility -1").contains("Invalid value for volatility."));
        assertTrue(run("stocks admin set SKY icon WATER").contains("Icon must be an item material."));
        assertTrue(run("stocks admin set ZZZ name X").contains("Unknown ticker."));
        // Delete is refused while any saved portfolio holds the ticker, and the message counts
        // portfolios.
        as("Bob", "stocks buy SKY 1");
        assertTrue(run("stocks admin delete SKY").contains("Cannot delete SKY: 1 player portfolio(s) still own shares."));
        assertNotNull(plugin.market().get("SKY"));
    }

    @Test void tabCompletesSubcommandsTickersAndAll() {
        // The tab console line prints the completions. The trailing space in the last case makes
        // an empty argument, which is completed to 'all'.
        assertEquals("buy", run("tab Bob stocks b"));
        assertEquals("PARA", run("tab Bob stocks buy p"));
        assertEquals("all", run("tab Bob stocks sell SKY "));
    }
}
