/*
 * The two trade directions; history files store them by name.
 */
package net.jallavik.stockmarket;

public enum TradeType{BUY,SELL}
