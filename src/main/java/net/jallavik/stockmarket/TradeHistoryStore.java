/*
 * Keeps each player's trade log in a YAML file named by their UUID under the data folder's history
 * directory, as a list of maps under the trades key. Every append reads the whole file, adds the
 * trade, trims to the configured cap and rewrites it.
 */
package net.jallavik.stockmarket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * In load, a missing file gives an empty list, missing or non-numeric numbers read as 0, and a row
 * whose type is not exactly BUY or SELL is skipped by the catch. In append the cap is at least 10
 * and the oldest rows go first: with the default 250 and 250 stored, the new trade makes 251 and
 * the first row is dropped. Save returns false after logging an IOException.
 */
public final class TradeHistoryStore {private final StockMarketPlugin plugin;private final File dir;public TradeHistoryStore(StockMarketPlugin p){plugin=p;dir=new File(p.getDataFolder(),"history");if(!dir.exists()&&!dir.mkdirs())p.getLogger().warning("Could not create history directory.");}public List<Trade> load(UUID u){YamlConfiguration y=YamlConfiguration.loadConfiguration(new File(dir,u+".yml"));List<Trade> out=new ArrayList<>();for(Map<?,?> m:y.getMapList("trades")){try{long ts=number(m.get("timestamp")).longValue();TradeType type=TradeType.valueOf(String.valueOf(m.get("type")));String ticker=String.valueOf(m.get("ticker"));double sh=number(m.get("shares")).doubleValue(),price=number(m.get("execution-price")).doubleValue(),subtotal=number(m.get("subtotal")).doubleValue(),fee=number(m.get("fee")).doubleValue(),net=number(m.get("net-amount")).doubleValue(),pnl=number(m.get("realized-pnl")).doubleValue();out.add(new Trade(ts,type,ticker,sh,price,subtotal,fee,net,pnl));}catch(Exception ignored){}}return out;}private static Number number(Object v){return v instanceof Number n?n:0;}public boolean append(UUID u,Trade t){List<Trade> trades=new ArrayList<>(load(u));trades.add(t);int max=Math.max(10,plugin.getConfig().getInt("trading.history.max-transactions-per-player",250));if(trades.size()>max)trades=new ArrayList<>(trades.subList(trades.size()-max,trades.size()));return save(u,trades);}private boolean save(UUID u,List<Trade> trades){YamlConfiguration y=new YamlConfiguration();List<Map<String,Object>> rows=new ArrayList<>();for(Trade t:trades){Map<String,Object> m=new LinkedHashMap<>();m.put("timestamp",t.timestamp());m.put("type",t.type().name());m.put("ticker",t.ticker());m.put("shares",t.shares());m.put("execution-price",t.executionPrice());m.put("subtotal",t.subtotal());m.put("fee",t.fee());m.put("net-amount",t.netAmount());m.put("realized-pnl",t.realizedProfitLoss());rows.add(m);}y.set("trades",rows);try{y.save(new File(dir,u+".yml"));return true;}catch(IOException e){plugin.getLogger().warning("Could not save trade history for "+u+": "+e.getMessage());return false;}}}
