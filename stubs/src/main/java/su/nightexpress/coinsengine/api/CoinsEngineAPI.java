// Stand-in for CoinsEngine's static API: hands on to an in-memory ledger.
package su.nightexpress.coinsengine.api;

import java.util.UUID;

import standin.Ledger;

public final class CoinsEngineAPI {
    private static Ledger ledger;
    private CoinsEngineAPI() {}

    public static void use(Ledger l) { ledger = l; }
    public static boolean hasCurrency(String currency) { return ledger.has(currency); }
    public static double getBalance(UUID player, String currency) { return ledger.balance(player, currency); }
    public static boolean removeBalance(UUID player, String currency, double amount) { return ledger.withdraw(player, currency, amount); }
    public static boolean addBalance(UUID player, String currency, double amount) { return ledger.deposit(player, currency, amount); }
}
