/*
 * Immutable row of one executed trade, as persisted per player by the history store.
 */
package net.jallavik.stockmarket;

public record Trade(long timestamp, TradeType type, String ticker, double shares, double executionPrice,
                    double subtotal, double fee, double netAmount, double realizedProfitLoss) {
}
