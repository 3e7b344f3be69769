// Stand-in for an economy plug-in's accounts: real balances per player and currency, kept in memory.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Ledger {
    private final Set<String> currencies;
    private final double opening;
    private final Map<String, Double> balances = new HashMap<>();

    /** Each player opens every known currency with the opening balance. */
    public Ledger(Set<String> currencies, double opening) { this.currencies = Set.copyOf(currencies); this.opening = opening; }

    public boolean has(String currency) { return currencies.contains(currency); }
    public synchronized double balance(UUID player, String currency) { return has(currency) ? balances.getOrDefault(player + "/" + currency, opening) : 0; }
    /** Refused for an unknown currency, a negative amount or one larger than the balance. */
    public synchronized boolean withdraw(UUID player, String currency, double amount) { return amount <= balance(player, currency) && change(player, currency, amount, -1); }
    public synchronized boolean deposit(UUID player, String currency, double amount) { return change(player, currency, amount, 1); }

    private boolean change(UUID player, String currency, double amount, int sign) {
        if (!has(currency) || !(amount >= 0) || Double.isInfinite(amount)) return false;
        balances.put(player + "/" + currency, balance(player, currency) + sign * amount);
        return true;
    }
}
