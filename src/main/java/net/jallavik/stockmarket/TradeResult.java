/*
 * Outcome of a trade attempt, returned as a status with figures and a message.
 */
package net.jallavik.stockmarket;

public record TradeResult(TradeStatus status, String ticker, double shares, double executionPrice,
                          double subtotal, double fee, double netAmount, double realizedProfitLoss,
                          String message) {
    public boolean success() {
        return status == TradeStatus.SUCCESS;
    }

    /**
     * Failures carry an empty ticker and zero figures; only status and message mean anything.
     */
    public static TradeResult failure(TradeStatus status, String message) {
        return new TradeResult(status, "", 0, 0, 0, 0, 0, 0, message);
    }
}
