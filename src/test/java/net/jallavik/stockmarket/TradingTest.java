/*
 * Calls the trading service directly as Bob and checks statuses, fees, share truncation and
 * realized profit instead of chat text. Each test starts from a fresh plugin with a balance of
 * 100000.
 */
package net.jallavik.stockmarket;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TradingTest extends PluginHarness {
    private Player bob;

    @BeforeEach void enable() throws Exception { start(); bob = player("Bob"); }

    private TradeStatus buy(String ticker, double shares) { return plugin.trading().buy(bob, ticker, shares).status(); }

    @Test void refusals() throws Exception {
        assertEquals(TradeStatus.UNKNOWN_STOCK, buy("NOPE", 1));
        assertEquals(TradeStatus.INVALID_QUANTITY, buy("SKY", 0));
        // 0.00001 truncates to zero at four decimals and is invalid, while 0.02 is a real quantity
        // below the minimum.
        assertEquals(TradeStatus.INVALID_QUANTITY, buy("SKY", 0.00001));
        assertEquals(TradeStatus.BELOW_MINIMUM, buy("SKY", 0.02));
        assertEquals(TradeStatus.ABOVE_MAXIMUM, buy("SKY", 10001));
        // 1000 VRTX at 210 is 210000, more than the 100000 balance.
        assertEquals(TradeStatus.INSUFFICIENT_FUNDS, buy("VRTX", 1000));
        // Refused buys must leave the balance untouched.
        assertEquals(100000, balance("Bob"));
        assertEquals(TradeStatus.INSUFFICIENT_SHARES, plugin.trading().sell(bob, "SKY", 1, false).status());
        buy("SKY", 2);
        assertEquals(TradeStatus.INSUFFICIENT_SHARES, plugin.trading().sell(bob, "SKY", 3, false).status());
        config("trading.enabled", false);
        assertEquals(TradeStatus.TRADING_DISABLED, buy("SKY", 1));
        assertEquals(TradeStatus.TRADING_DISABLED, plugin.trading().sell(bob, "SKY", 1, true).status());
    }

    @Test void feesRoundToCentsWithAMinimum() throws Exception {
        TradeResult r = plugin.trading().buy(bob, "AQUA", 1);
        // AQUA at 35.00: 0.5% is 0.175, rounded to 0.18, for a total of 35.18.
        assertEquals(0.18, r.fee());
        assertEquals(35.18, r.netAmount());
        config("trading.fees.minimum", 2.0);
        // SKY's 0.125 fee is raised to the 2.00 minimum, so the total is 27.00.
        assertEquals(27.0, plugin.trading().buy(bob, "SKY", 1).netAmount());
        config("trading.fees.enabled", false);
        assertEquals(25.0, plugin.trading().buy(bob, "SKY", 1).netAmount());
    }

    @Test void fractionalSharesAreTruncated() throws Exception {
        // Shares are truncated, not rounded, to four decimals: 1.23456789 becomes 1.2345. With
        // whole shares only, 2.9 becomes 2.
        assertEquals(1.2345, plugin.trading().buy(bob, "PARA", 1.23456789).shares());
        config("trading.fractional-shares.enabled", false);
        assertEquals(2.0, plugin.trading().buy(bob, "PARA", 2.9).shares());
    }

    @Test void sellAllReleasesTheWholeBasis() {
        // The two buys cost 180 + 0.90 and 60 + 0.30, a basis of 241.20 for 2 shares. Each later
        // 1-share sale nets 119.40 against 120.60 of basis, for -1.20, or -2.40 in all.
        plugin.trading().buy(bob, "PARA", 1.5);
        plugin.trading().buy(bob, "PARA", 0.5);
        plugin.trading().sell(bob, "PARA", 1, false);
        // The sell-all flag ignores the quantity of 0 and sells the 1 share left.
        TradeResult r = plugin.trading().sell(bob, "PARA", 0, true);
        assertEquals(1.0, r.shares());
        assertEquals(119.4, r.netAmount());
        assertEquals(-1.2, r.realizedProfitLoss(), 1e-9);
        assertEquals(-2.4, plugin.portfolios().loadPortfolio(bob.getUniqueId()).realizedProfitLoss(), 1e-9);
        assertTrue(plugin.portfolios().loadPortfolio(bob.getUniqueId()).positions().isEmpty());
    }
}
