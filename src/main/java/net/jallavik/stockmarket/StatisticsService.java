/*
 * Builds a per-player statistics snapshot by combining the player's stored portfolio, their trade
 * history, live market prices and their economy balance. Open positions are valued at current
 * prices against their cost basis, and trades are tallied by type, fee and subtotal.
 */
package net.jallavik.stockmarket;

import org.bukkit.entity.Player;

public final class StatisticsService {
    private final StockMarketPlugin plugin;
    public StatisticsService(StockMarketPlugin plugin){this.plugin=plugin;}

    public PlayerStats player(Player player){
        PlayerPortfolio pf=plugin.portfolios().loadPortfolio(player.getUniqueId());
        var trades=plugin.tradeHistory().load(player.getUniqueId());
        double holdings=0,cost=0; String largest="-"; double largestValue=0;
        // Positions whose ticker is no longer in the market are skipped, so their cost basis also
        // stays out of unrealized P&L. For example, 10 shares priced at 5 with cost basis 40 add
        // 50 to holdings and +10 to unrealized. The largest holding stays "-" unless some position
        // has a value above zero, and on ties the first one seen is kept.
        for(var e:pf.positions().entrySet()){ Stock s=plugin.market().get(e.getKey()); if(s==null) continue; double value=e.getValue().shares()*s.price(); holdings+=value; cost+=e.getValue().costBasis(); if(value>largestValue){largestValue=value; largest=e.getKey();} }
        long buys=trades.stream().filter(t->t.type()== TradeType.BUY).count();
        long sells=trades.stream().filter(t->t.type()== TradeType.SELL).count();
        double fees=trades.stream().mapToDouble(Trade::fee).sum();
        double volume=trades.stream().mapToDouble(Trade::subtotal).sum();
        return new PlayerStats(plugin.economy().balance(player),holdings,holdings-cost,pf.realizedProfitLoss(),trades.size(),buys,sells,fees,volume,largest);
    }

    /**
     * Net worth is cash plus the market value of holdings; P&L figures are not added on top.
     */
    public record PlayerStats(double cash,double holdings,double unrealizedPnl,double realizedPnl,int trades,long buys,long sells,double fees,double volume,String largestHolding){public double netWorth(){return cash+holdings;}}
}
