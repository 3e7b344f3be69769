/*
 * Market-wide modes, each pairing a signed per-tick price pressure with a volatility multiplier;
 * MarketManager picks one and passes it to every stock's tick.
 */
package net.jallavik.stockmarket;

public enum MarketRegime {
    BULL(0.0012, 0.90),
    BEAR(-0.0012, 1.05),
    NEUTRAL(0.0, 0.75),
    RALLY(0.0025, 1.25),
    CORRECTION(-0.0022, 1.20),
    HIGH_VOLATILITY(0.0, 1.75);

    /**
     * Negative for BEAR and CORRECTION, zero for NEUTRAL and HIGH_VOLATILITY.
     */
    private final double pressure;
    private final double volatilityMultiplier;

    MarketRegime(double pressure, double volatilityMultiplier) {
        this.pressure = pressure;
        this.volatilityMultiplier = volatilityMultiplier;
    }

    public double pressure() { return pressure; }
    public double volatilityMultiplier() { return volatilityMultiplier; }
}
