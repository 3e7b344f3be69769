/*
 * Holds one stock's fixed parameters and its changing price state, and moves the price by a
 * bounded random walk. Each tick blends drift, regime pressure, momentum, a Gaussian shock and
 * pull towards an anchor price into one return. That return is capped per tick, and the price is
 * clamped into [minPrice, maxPrice]. Momentum, session and all-time extremes and a rolling
 * snapshot history are then updated. applyEventShock applies a one-off percentage move through the
 * same bookkeeping, and restore reloads saved state.
 */
package net.jallavik.stockmarket;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class Stock {
    private final String ticker;
    private final String name;
    private final String sector;
    private final String icon;
    private final double startPrice;

    private final double minPrice;
    private final double maxPrice;
    private final double volatility;
    private final double drift;
    private final double marketSensitivity;

    private double price;
    private double previousPrice;
    private double openPrice;
    private double previousClose;
    private double sessionHigh;
    private double sessionLow;
    private double allTimeHigh;
    private double allTimeLow;
    private double momentum;

    /**
     * Never empty once constructed, since the constructor and restore both seed it. Trimming keeps
     * at least 10 snapshots even when the configured limit is smaller.
     */
    private final Deque<MarketSnapshot> history=new ArrayDeque<>();

    public Stock(String ticker,String name,String sector,String icon,double price,double minPrice,double maxPrice,double volatility,double drift,double marketSensitivity){
        this.ticker=ticker; this.name=name; this.sector=sector; this.icon=icon;
        this.startPrice=price; this.price=price; this.previousPrice=price;
        this.minPrice=minPrice; this.maxPrice=maxPrice; this.volatility=volatility; this.drift=drift; this.marketSensitivity=marketSensitivity;
        this.openPrice=price; this.previousClose=price; this.sessionHigh=price; this.sessionLow=price; this.allTimeHigh=price; this.allTimeLow=price;
        history.add(new MarketSnapshot(System.currentTimeMillis(),price));
    }

    public void tick(MarketRegime regime,int historyLimit,double maxTickPct,double momentumStrength,double momentumDecay,double meanReversionStrength,double globalStrength){
        previousPrice=price;
        // The shock's standard deviation is the stock's volatility scaled by the current regime's
        // multiplier.
        double randomShock=ThreadLocalRandom.current().nextGaussian()*volatility*regime.volatilityMultiplier();
        double regimeEffect=regime.pressure()*marketSensitivity*globalStrength;
        // Example: start 100, min 10, max 1000 gives midpoint 505 and anchor 70 + 151.5 = 221.5,
        // which already lies inside the range.
        double midpoint=(minPrice+maxPrice)/2.0;
        // Price is pulled towards a blend of the starting price and the middle of the allowed range
        double anchor=Math.max(minPrice,Math.min(maxPrice,startPrice*0.70+midpoint*0.30));
        // The gap is relative to the anchor, floored at 0.01 to avoid dividing by zero. With
        // anchor 100, price 80 and strength 0.05 it gives 0.2 × 0.05 = 0.01, a 1% upward push.
        double reversion=((anchor-price)/Math.max(anchor,0.01))*meanReversionStrength;
        double rawReturn=drift+regimeEffect+(momentum*momentumStrength)+randomShock+reversion;
        // maxTickPct is in percent and floored at 0.1%, so 5 caps the combined return at ±0.05.
        double maxMove=Math.max(0.001,maxTickPct/100.0);
        rawReturn=Math.max(-maxMove,Math.min(maxMove,rawReturn));
        // Clamping to the range can shrink the move further, so the realized return below may be
        // smaller than rawReturn.
        price=clamp(price*(1.0+rawReturn));
        double realized=previousPrice<=0?0:(price-previousPrice)/previousPrice;
        // Momentum is an exponential average of realized returns. With decay 0.9, momentum 0 and a
        // 2% move, it becomes 0.002.
        momentum=momentum*momentumDecay+realized*(1.0-momentumDecay);
        sessionHigh=Math.max(sessionHigh,price); sessionLow=Math.min(sessionLow,price); allTimeHigh=Math.max(allTimeHigh,price); allTimeLow=Math.min(allTimeLow,price);
        history.addLast(new MarketSnapshot(System.currentTimeMillis(),price));
        while(history.size()>Math.max(10,historyLimit)) history.removeFirst();
    }

    public void restore(double price,double previousPrice,double openPrice,double previousClose,double sessionHigh,double sessionLow,double allTimeHigh,double allTimeLow,double momentum,List<MarketSnapshot> restoredHistory){
        // Prices are clamped into the range, and the extremes are widened so they always contain
        // the restored price.
        this.price=clamp(price); this.previousPrice=clamp(previousPrice); this.openPrice=clamp(openPrice); this.previousClose=clamp(previousClose); this.sessionHigh=Math.max(this.price,sessionHigh); this.sessionLow=Math.min(this.price,sessionLow); this.allTimeHigh=Math.max(this.sessionHigh,allTimeHigh); this.allTimeLow=Math.min(this.sessionLow,allTimeLow); this.momentum=momentum;
        // A null or empty saved history is replaced by one snapshot of the current price. A
        // restored list is not trimmed here, only on the next tick or shock.
        history.clear(); if(restoredHistory!=null) history.addAll(restoredHistory); if(history.isEmpty()) history.add(new MarketSnapshot(System.currentTimeMillis(),this.price));
    }

    private double clamp(double value){return Math.max(minPrice,Math.min(maxPrice,value));}
    public String ticker(){return ticker;} public String name(){return name;} public String sector(){return sector;} public String icon(){return icon;}
    public double price(){return price;} public double previousPrice(){return previousPrice;} public double openPrice(){return openPrice;} public double previousClose(){return previousClose;} public double sessionHigh(){return sessionHigh;} public double sessionLow(){return sessionLow;} public double allTimeHigh(){return allTimeHigh;} public double allTimeLow(){return allTimeLow;} public double momentum(){return momentum;}
    /**
     * Returns 0 rather than dividing by zero when there is no previous price.
     */
    public double changePercent(){return previousPrice==0?0:((price-previousPrice)/previousPrice)*100.0;}
    public double sessionChangePercent(){return openPrice==0?0:((price-openPrice)/openPrice)*100.0;}
    /**
     * Callers receive an unmodifiable copy, so they cannot alter the stored history.
     */
    public List<MarketSnapshot> history(){return List.copyOf(history);}

    public void applyEventShock(double percent,int historyLimit) {
        previousPrice = price;
        // The event percent is limited to ±50 before use, so an input of 80 applies +50%.
        double pct=Math.max(-50.0,Math.min(50.0,percent))/100.0;
        price = clamp(price * (1.0 + pct));

        double realized = previousPrice<=0?0:(price-previousPrice)/previousPrice;
        // Uses a fixed 0.65/0.35 blend instead of the decay passed to tick.
        momentum = (momentum*0.65)+(realized*0.35);

        sessionHigh = Math.max(sessionHigh, price);
        sessionLow = Math.min(sessionLow, price);
        allTimeHigh = Math.max(allTimeHigh, price);
        allTimeLow = Math.min(allTimeLow, price);
        history.addLast(new MarketSnapshot(System.currentTimeMillis(), price));
        while(history.size()>Math.max(10,historyLimit)) history.removeFirst();
    }
}
