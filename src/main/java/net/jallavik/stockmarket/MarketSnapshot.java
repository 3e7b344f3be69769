/*
 * One timestamped price point in a stock's history, saved to market-state.yml.
 */
package net.jallavik.stockmarket;

public record MarketSnapshot(long timestamp, double price) {}
