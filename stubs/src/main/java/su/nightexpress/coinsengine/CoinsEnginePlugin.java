// Stand-in for the CoinsEngine plug-in, which is served by no registry here: its static API keeps real balances in memory.
package su.nightexpress.coinsengine;

import org.bukkit.plugin.Plugin;

import standin.Ledger;
import su.nightexpress.coinsengine.api.CoinsEngineAPI;

public final class CoinsEnginePlugin implements Plugin {
    public CoinsEnginePlugin(Ledger ledger) { CoinsEngineAPI.use(ledger); }
    @Override public String getName() { return "CoinsEngine"; }
    @Override public boolean isEnabled() { return true; }
}
