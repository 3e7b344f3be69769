/*
 * Resolves one configured currency against an installed economy plugin at runtime, then routes
 * balance, withdraw and deposit calls through Method handles cached by reflection, so the plugin
 * needs no compile-time dependency on either provider. hook() must be called and succeed first.
 * Until then the Method fields are null, and the resulting exceptions make balance return 0.0 and
 * withdraw and deposit return false. ExcellentEconomy is tried before CoinsEngine. The coinsEngine
 * flag then chooses between static UUID-keyed calls and instance Player-keyed calls on the stored
 * api object.
 */
package net.jallavik.stockmarket;

import java.lang.reflect.Method;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Lightweight optional bridge for ExcellentEconomy and CoinsEngine currencies. */
public final class EconomyBridge {
    private final String currencyId;
    /**
     * Instance returned by the plugin's getAPI(); stays null in CoinsEngine mode, whose methods
     * are invoked statically.
     */
    private Object api;
    private Method balance;
    private Method withdraw;
    private Method deposit;
    private boolean coinsEngine;
    private String provider;

    public EconomyBridge(String currencyId) { this.currencyId = currencyId; }

    /**
     * A provider that is absent, disabled, lacks the expected classes or methods, or does not know
     * currencyId falls through; if both fall through the bridge stays unhooked and this returns
     * false.
     */
    public boolean hook() {
        Plugin excellent = Bukkit.getPluginManager().getPlugin("ExcellentEconomy");
        if (excellent != null && excellent.isEnabled() && hookExcellent(excellent)) return true;

        Plugin coins = Bukkit.getPluginManager().getPlugin("CoinsEngine");
        return coins != null && coins.isEnabled() && hookCoinsEngine(coins);
    }

    private boolean hookExcellent(Plugin plugin) {
        try {
            Object candidate = plugin.getClass().getMethod("getAPI").invoke(plugin);
            // Loaded through the provider plugin's own class loader because the interface is not
            // on this plugin's classpath; a missing class or method lands in the catch and gives
            // false.
            Class<?> type = plugin.getClass().getClassLoader().loadClass("su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI");
            if (!(boolean) type.getMethod("hasCurrency", String.class).invoke(candidate, currencyId)) return false;
            balance = type.getMethod("getBalance", Player.class, String.class);
            withdraw = type.getMethod("withdraw", Player.class, String.class, double.class);
            deposit = type.getMethod("deposit", Player.class, String.class, double.class);
            // Mode and provider name are set only after all three lookups succeed, so provider()
            // stays null unless some hook completed.
            api = candidate; coinsEngine = false; provider = "ExcellentEconomy";
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) { return false; }
    }

    private boolean hookCoinsEngine(Plugin plugin) {
        try {
            Class<?> type = plugin.getClass().getClassLoader().loadClass("su.nightexpress.coinsengine.api.CoinsEngineAPI");
            // Passing null as the target works because CoinsEngineAPI exposes these as static
            // methods.
            if (!(boolean) type.getMethod("hasCurrency", String.class).invoke(null, currencyId)) return false;
            balance = type.getMethod("getBalance", UUID.class, String.class);
            withdraw = type.getMethod("removeBalance", UUID.class, String.class, double.class);
            deposit = type.getMethod("addBalance", UUID.class, String.class, double.class);
            api = null; coinsEngine = true; provider = "CoinsEngine";
            return true;
        } catch (ReflectiveOperationException | LinkageError ignored) { return false; }
    }

    public double balance(Player player) {
        try {
            // CoinsEngine methods take the player's UUID, while ExcellentEconomy methods take the
            // Player itself plus the api instance.
            Object value = coinsEngine ? balance.invoke(null, player.getUniqueId(), currencyId) : balance.invoke(api, player, currencyId);
            // Any failure, including calling before hook(), reads as 0.0, which callers cannot
            // tell apart from an empty balance.
            return ((Number) value).doubleValue();
        } catch (Exception ignored) { return 0.0; }
    }

    public boolean withdraw(Player player, double amount) {
        try {
            // The provider's own boolean result is passed through; a thrown exception or a
            // non-boolean result yields false.
            return coinsEngine
                    ? (boolean) withdraw.invoke(null, player.getUniqueId(), currencyId, amount)
                    : (boolean) withdraw.invoke(api, player, currencyId, amount);
        } catch (Exception ignored) { return false; }
    }

    public boolean deposit(Player player, double amount) {
        try {
            return coinsEngine
                    ? (boolean) deposit.invoke(null, player.getUniqueId(), currencyId, amount)
                    : (boolean) deposit.invoke(api, player, currencyId, amount);
        } catch (Exception ignored) { return false; }
    }

    public String currencyId() { return currencyId; }
    public String provider() { return provider; }
}
