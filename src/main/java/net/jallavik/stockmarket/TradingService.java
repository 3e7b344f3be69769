/*
 * Runs player buy and sell orders for market stocks, moving money through the economy and shares
 * through the saved portfolio. A per-player guard set refuses a second trade while one is still
 * running. Each order checks the config switch, ticker, quantity, price and minimum trade value,
 * then computes the fee. It moves funds and shares, restores the earlier state when a later step
 * fails, and appends the trade to history.
 */
package net.jallavik.stockmarket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public final class TradingService {
    private final StockMarketPlugin plugin;
    /**
     * Holds players with a trade in progress; it is a concurrent key set, so add and remove can
     * run from several threads.
     */
    private final Set<UUID> activeTrades = ConcurrentHashMap.newKeySet();
    public TradingService(StockMarketPlugin plugin){this.plugin=plugin;}

    public TradeResult buy(Player player,String rawTicker,double rawQuantity){
        if(!plugin.getConfig().getBoolean("trading.enabled",true))return TradeResult.failure(TradeStatus.TRADING_DISABLED,"Trading is currently disabled.");
        // add returns false when the player is already present; the finally block releases the
        // entry on every return after this point.
        UUID id=player.getUniqueId();if(!activeTrades.add(id))return TradeResult.failure(TradeStatus.TRANSACTION_IN_PROGRESS,"You already have a trade processing.");
        try{
            Stock s=plugin.market().get(rawTicker);if(s==null)return TradeResult.failure(TradeStatus.UNKNOWN_STOCK,"Unknown stock ticker.");
            // The quantity is truncated before validation, so 0.00009 at four places becomes 0 and
            // fails as an invalid quantity.
            double q=normalizeQuantity(rawQuantity);var bad=validateQuantity(q);if(bad!=null)return bad;double price=s.price();if(!validMoney(price))return TradeResult.failure(TradeStatus.INVALID_MARKET_PRICE,"This stock currently has an invalid price.");
            double sub=roundMoney(price*q);if(sub<plugin.getConfig().getDouble("trading.minimum-trade-value",1d))return TradeResult.failure(TradeStatus.BELOW_MINIMUM,"Trade value is below the configured minimum.");
            // With price 12.34 and 10 shares the subtotal is 123.40, the default 0.5% fee is 0.617
            // rounded to 0.62, and the total is 124.02; the 1e-6 slack lets a balance equal to the
            // total pass despite floating error.
            double fee=fee(sub),total=roundMoney(sub+fee);if(plugin.economy().balance(player)+1e-6<total)return TradeResult.failure(TradeStatus.INSUFFICIENT_FUNDS,"You do not have enough money.");
            if(!plugin.economy().withdraw(player,total))return TradeResult.failure(TradeStatus.ECONOMY_WITHDRAW_FAILED,"Economy provider rejected the withdrawal.");
            // The snapshot is taken before the position changes, and the fee-inclusive total is
            // passed as the cost of the shares.
            PlayerPortfolio p=plugin.portfolios().loadPortfolio(id),before=p.copy();p.getOrCreate(s.ticker()).buy(q,total);
            // Refunds the withdrawn total and re-saves the snapshot.
            if(!plugin.portfolios().savePortfolio(id,p)){plugin.economy().deposit(player,total);plugin.portfolios().savePortfolio(id,before);return TradeResult.failure(TradeStatus.PORTFOLIO_SAVE_FAILED,"Portfolio save failed; the purchase was rolled back.");}
            plugin.tradeHistory().append(id,new Trade(System.currentTimeMillis(),TradeType.BUY,s.ticker(),q,price,sub,fee,total,0d));return new TradeResult(TradeStatus.SUCCESS,s.ticker(),q,price,sub,fee,total,0d,"Purchase complete.");
        }finally{activeTrades.remove(id);}
    }

    public TradeResult sell(Player player,String rawTicker,double rawQuantity,boolean sellAll){
        if(!plugin.getConfig().getBoolean("trading.enabled",true))return TradeResult.failure(TradeStatus.TRADING_DISABLED,"Trading is currently disabled.");
        UUID id=player.getUniqueId();if(!activeTrades.add(id))return TradeResult.failure(TradeStatus.TRANSACTION_IN_PROGRESS,"You already have a trade processing.");
        try{
            Stock s=plugin.market().get(rawTicker);if(s==null)return TradeResult.failure(TradeStatus.UNKNOWN_STOCK,"Unknown stock ticker.");PlayerPortfolio p=plugin.portfolios().loadPortfolio(id);Position pos=p.position(s.ticker());
            // Selling all uses the whole position unrounded, and the 1e-8 slack absorbs floating
            // error when the request matches the holding.
            if(pos==null||pos.shares()<=0)return TradeResult.failure(TradeStatus.INSUFFICIENT_SHARES,"You do not own any shares of this stock.");double q=sellAll?pos.shares():normalizeQuantity(rawQuantity);var bad=validateQuantity(q);if(bad!=null)return bad;if(q>pos.shares()+1e-8)return TradeResult.failure(TradeStatus.INSUFFICIENT_SHARES,"You do not own that many shares.");
            // Proceeds are clamped at zero when a minimum fee exceeds the subtotal; for a subtotal
            // of 100, a fee of 2 and a returned basis of 90, proceeds are 98 and profit is 8.
            double price=s.price();if(!validMoney(price))return TradeResult.failure(TradeStatus.INVALID_MARKET_PRICE,"This stock currently has an invalid price.");double sub=roundMoney(price*q);if(sub<plugin.getConfig().getDouble("trading.minimum-trade-value",1d))return TradeResult.failure(TradeStatus.BELOW_MINIMUM,"Trade value is below the configured minimum.");double fee=fee(sub),proceeds=roundMoney(Math.max(0,sub-fee));PlayerPortfolio before=p.copy();double basis=pos.sell(q),pl=roundMoney(proceeds-basis);p.addRealizedProfitLoss(pl);p.removeIfEmpty(s.ticker());
            // Saving before depositing means a failed save leaves the player's money untouched.
            if(!plugin.portfolios().savePortfolio(id,p))return TradeResult.failure(TradeStatus.PORTFOLIO_SAVE_FAILED,"Portfolio could not be saved.");
            // Restores the pre-sale portfolio.
            if(!plugin.economy().deposit(player,proceeds)){plugin.portfolios().savePortfolio(id,before);return TradeResult.failure(TradeStatus.ECONOMY_DEPOSIT_FAILED,"Economy provider rejected the deposit; the sale was rolled back.");}
            plugin.tradeHistory().append(id,new Trade(System.currentTimeMillis(),TradeType.SELL,s.ticker(),q,price,sub,fee,proceeds,pl));return new TradeResult(TradeStatus.SUCCESS,s.ticker(),q,price,sub,fee,proceeds,pl,"Sale complete.");
        }finally{activeTrades.remove(id);}
    }

    /**
     * Returns null when the quantity passes both checks, which the callers use as the go-ahead.
     */
    private TradeResult validateQuantity(double q){if(!Double.isFinite(q)||q<=0)return TradeResult.failure(TradeStatus.INVALID_QUANTITY,"Share quantity must be a positive finite number.");double max=plugin.getConfig().getDouble("trading.maximum-shares-per-transaction",10000d);if(q>max)return TradeResult.failure(TradeStatus.ABOVE_MAXIMUM,"Share quantity exceeds the per-trade limit.");return null;}
    /**
     * Non-finite input is returned as is so validation rejects it; places are clamped to 0 through
     * 8, so 1.23456 at four places becomes 1.2345.
     */
    private double normalizeQuantity(double q){if(!Double.isFinite(q))return q;boolean f=plugin.getConfig().getBoolean("trading.fractional-shares.enabled",true);int places=f?Math.max(0,Math.min(8,plugin.getConfig().getInt("trading.fractional-shares.decimal-places",4))):0;return BigDecimal.valueOf(q).setScale(places,RoundingMode.DOWN).doubleValue();}
    /**
     * Negative config values are clamped to 0; a subtotal of 200 at the defaults gives a fee of
     * 1.00.
     */
    private double fee(double sub){if(!plugin.getConfig().getBoolean("trading.fees.enabled",true))return 0d;double pct=Math.max(0,plugin.getConfig().getDouble("trading.fees.percent",.5)),min=Math.max(0,plugin.getConfig().getDouble("trading.fees.minimum",0));return roundMoney(Math.max(min,sub*(pct/100)));}
    private boolean validMoney(double v){return Double.isFinite(v)&&v>0;}
    /**
     * Rounds half up to cents, so 0.125 becomes 0.13.
     */
    private double roundMoney(double v){return BigDecimal.valueOf(v).setScale(2,RoundingMode.HALF_UP).doubleValue();}
}
