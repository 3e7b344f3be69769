/*
 * A player's open positions keyed by ticker, plus cumulative realized profit or loss;
 * PortfolioStore fills and saves it.
 */
package net.jallavik.stockmarket;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class PlayerPortfolio {
    private final Map<String, Position> positions = new TreeMap<>();
    private double realizedProfitLoss;

    /**
     * Read-only view; changes go through getOrCreate, put and removeIfEmpty.
     */
    public Map<String, Position> positions() { return Collections.unmodifiableMap(positions); }
    public Position position(String ticker) { return positions.get(ticker); }
    public double realizedProfitLoss() { return realizedProfitLoss; }
    public void addRealizedProfitLoss(double amount) { realizedProfitLoss += amount; }
    public void setRealizedProfitLoss(double amount) { realizedProfitLoss = amount; }
    public Position getOrCreate(String ticker) { return positions.computeIfAbsent(ticker, k -> new Position(0, 0)); }
    /**
     * The 0.00000001 tolerance drops positions left with floating-point residue after a full sale.
     */
    public void removeIfEmpty(String ticker) { Position p = positions.get(ticker); if (p != null && p.shares() <= 0.00000001) positions.remove(ticker); }
    public void put(String ticker, Position position) { positions.put(ticker, position); }
    /**
     * Deep copy: each Position is copied too, so changes to the copy leave the original untouched.
     */
    public PlayerPortfolio copy() {
        PlayerPortfolio copy = new PlayerPortfolio();
        copy.realizedProfitLoss = realizedProfitLoss;
        positions.forEach((k, v) -> copy.positions.put(k, v.copy()));
        return copy;
    }
}
