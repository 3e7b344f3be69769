/*
 * Immutable record of one triggered event, kept in event history.
 */
package net.jallavik.stockmarket;

public record MarketEvent(long timestamp, String id, String title, String description,
                          String scope, String target, double impactPercent) {}
