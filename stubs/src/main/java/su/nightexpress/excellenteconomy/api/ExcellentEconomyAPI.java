// Stand-in for ExcellentEconomy's API: hands on to an in-memory ledger.
package su.nightexpress.excellenteconomy.api;

import org.bukkit.entity.Player;

import standin.Ledger;

public final class ExcellentEconomyAPI {
    private final Ledger ledger;

    public ExcellentEconomyAPI(Ledger ledger) { this.ledger = ledger; }
    public boolean hasCurrency(String currency) { return ledger.has(currency); }
    public double getBalance(Player player, String currency) { return ledger.balance(player.getUniqueId(), currency); }
    public boolean withdraw(Player player, String currency, double amount) { return ledger.withdraw(player.getUniqueId(), currency, amount); }
    public boolean deposit(Player player, String currency, double amount) { return ledger.deposit(player.getUniqueId(), currency, amount); }
}
