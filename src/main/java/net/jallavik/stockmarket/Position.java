/*
 * Share count and total cost basis of one holding, with average cost derived from them. A sale
 * removes basis in proportion to the shares sold.
 */
package net.jallavik.stockmarket;

public final class Position {
    private double shares;
    private double costBasis;

    public Position(double shares, double costBasis) {
        // Negative inputs are clamped to 0.
        this.shares = Math.max(0, shares);
        this.costBasis = Math.max(0, costBasis);
    }

    public double shares() { return shares; }
    public double costBasis() { return costBasis; }
    public double averageCost() { return shares <= 0 ? 0 : costBasis / shares; }

    /**
     * No checks here: quantity and cost are added exactly as given.
     */
    public void buy(double quantity, double acquisitionCost) {
        shares += quantity;
        costBasis += acquisitionCost;
    }

    /** Returns the cost basis removed by this sale. */
    public double sell(double quantity) {
        if (quantity <= 0 || quantity > shares) throw new IllegalArgumentException("Invalid sell quantity");
        // Example: 10 shares with basis 250 average 25; selling 4 removes 100, leaving 6 shares
        // and basis 150.
        double removedBasis = averageCost() * quantity;
        shares -= quantity;
        costBasis = Math.max(0, costBasis - removedBasis);
        // Residue below 0.00000001 shares zeroes both fields so a full sale leaves an empty
        // position.
        if (shares < 0.00000001) { shares = 0; costBasis = 0; }
        return removedBasis;
    }

    public Position copy() { return new Position(shares, costBasis); }
}
