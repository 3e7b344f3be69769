// Stand-in for the ExcellentEconomy plug-in, which is served by no registry here: its API keeps real balances in memory.
package su.nightexpress.excellenteconomy;

import org.bukkit.plugin.Plugin;

import standin.Ledger;
import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;

public final class ExcellentEconomyPlugin implements Plugin {
    private final ExcellentEconomyAPI api;

    public ExcellentEconomyPlugin(Ledger ledger) { api = new ExcellentEconomyAPI(ledger); }
    public ExcellentEconomyAPI getAPI() { return api; }
    @Override public String getName() { return "ExcellentEconomy"; }
    /**
     * Always true in this stub, whereas Bukkit's isEnabled reports the plugin's current enabled
     * state.
     */
    @Override public boolean isEnabled() { return true; }
}
