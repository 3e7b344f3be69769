/*
 * Lets admins create, delete and edit stock definitions by rewriting stocks.yml directly. Each
 * operation reloads the file from disk, validates the input and writes the changed section back.
 * Only after a successful save does it call the market's load(). Outcomes come back as a Result
 * carrying a success flag and a message rather than as exceptions. Deletion is refused while any
 * saved player portfolio still holds shares of the ticker.
 */
package net.jallavik.stockmarket;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public final class StockAdminService {
    public record Result(boolean success,String message){}

    private final StockMarketPlugin plugin;
    private final File stocksFile;

    public StockAdminService(StockMarketPlugin plugin){this.plugin=plugin;this.stocksFile=new File(plugin.getDataFolder(),"stocks.yml");}

    public Result create(String ticker,String name,String sector,double price){
        ticker=normalize(ticker);
        // Normalizing first means " ab1 " becomes "AB1" and passes, while a null ticker becomes ""
        // and fails.
        if(!validTicker(ticker)) return new Result(false,"Ticker must be 2-6 letters/numbers.");
        if(!Double.isFinite(price)||price<=0) return new Result(false,"Starting price must be greater than zero.");
        YamlConfiguration y=YamlConfiguration.loadConfiguration(stocksFile);
        if(y.isConfigurationSection("stocks."+ticker)) return new Result(false,"That ticker already exists.");
        String path="stocks."+ticker;
        y.set(path+".name",name); y.set(path+".sector",sector); y.set(path+".icon","PAPER"); y.set(path+".start-price",price);
        // Defaults derive from the start price. Price 50 gives min 5 and max 500, while price 0.05
        // gives min 0.01, because 0.005 is raised to the floor.
        y.set(path+".min-price",Math.max(0.01,price*0.10)); y.set(path+".max-price",price*10.0); y.set(path+".volatility",0.012); y.set(path+".drift",0.00015); y.set(path+".market-sensitivity",1.0);
        // When saving fails, the method returns before load() is called.
        if(!save(y)) return new Result(false,"Could not save stocks.yml.");
        plugin.market().load();
        return new Result(true,"Created "+ticker+" — "+name+".");
    }

    public Result delete(String ticker){
        ticker=normalize(ticker);
        YamlConfiguration y=YamlConfiguration.loadConfiguration(stocksFile);
        if(!y.isConfigurationSection("stocks."+ticker)) return new Result(false,"Unknown ticker.");
        // Ownership is found by scanning every saved portfolio file, not only online players.
        int owners=countOwners(ticker);
        if(owners>0) return new Result(false,"Cannot delete "+ticker+": "+owners+" player portfolio(s) still own shares.");
        y.set("stocks."+ticker,null);
        if(!save(y)) return new Result(false,"Could not save stocks.yml.");
        plugin.market().load();
        return new Result(true,"Deleted "+ticker+".");
    }

    public Result set(String ticker,String field,String value){
        // Lower-casing the field lets "Min-Price" match "min-price".
        ticker=normalize(ticker); field=field.toLowerCase(Locale.ROOT);
        YamlConfiguration y=YamlConfiguration.loadConfiguration(stocksFile);
        String base="stocks."+ticker;
        if(!y.isConfigurationSection(base)) return new Result(false,"Unknown ticker.");
        try{
            switch(field){
                case "name"->y.set(base+".name",value);
                case "sector"->y.set(base+".sector",value);
                // An unknown material name makes valueOf throw, which the catch below reports as
                // an invalid value.
                case "icon"->{Material icon=Material.valueOf(value.toUpperCase(Locale.ROOT)); if(!icon.isItem()||icon==Material.AIR) return new Result(false,"Icon must be an item material."); y.set(base+".icon",value.toUpperCase(Locale.ROOT));}
                // "price" edits the configured start price, not the live price.
                case "price"->y.set(base+".start-price",positive(value));
                case "min-price"->y.set(base+".min-price",positive(value));
                case "max-price"->y.set(base+".max-price",positive(value));
                case "volatility"->y.set(base+".volatility",nonNegative(value));
                // Drift is the only numeric field allowed to be negative.
                case "drift"->y.set(base+".drift",Double.parseDouble(value));
                case "market-sensitivity"->y.set(base+".market-sensitivity",nonNegative(value));
                default->{return new Result(false,"Unknown field.");}
            }
        }catch(Exception e){return new Result(false,"Invalid value for "+field+".");}
        if(!save(y)) return new Result(false,"Could not save stocks.yml.");
        plugin.market().load();
        return new Result(true,"Updated "+ticker+" "+field+".");
    }

    /**
     * Each file name minus ".yml" is read as a player UUID. Files whose names are not UUIDs, or
     * whose portfolios fail to load, are skipped silently. Share counts at or below 1e-8 are
     * treated as zero, and a missing players folder yields 0.
     */
    private int countOwners(String ticker){File dir=new File(plugin.getDataFolder(),"players");File[] files=dir.listFiles((d,name)->name.endsWith(".yml"));if(files==null)return 0;int owners=0;for(File file:files){try{String id=file.getName().substring(0,file.getName().length()-4);PlayerPortfolio pf=plugin.portfolios().loadPortfolio(UUID.fromString(id));Position pos=pf.position(ticker);if(pos!=null&&pos.shares()>0.00000001)owners++;}catch(Exception ignored){}}return owners;}
    /**
     * Rejects zero, negatives, NaN and infinity by throwing, which the caller's catch turns into a
     * failure Result.
     */
    private double positive(String s){double d=Double.parseDouble(s);if(!Double.isFinite(d)||d<=0)throw new IllegalArgumentException();return d;}
    /**
     * Same as positive, except that zero is accepted.
     */
    private double nonNegative(String s){double d=Double.parseDouble(s);if(!Double.isFinite(d)||d<0)throw new IllegalArgumentException();return d;}
    private String normalize(String ticker){return ticker==null?"":ticker.trim().toUpperCase(Locale.ROOT);}    private boolean validTicker(String ticker){return ticker.matches("[A-Z0-9]{2,6}");}
    /**
     * On an I/O error the problem is logged as a warning and false is returned, so callers can
     * report it instead of throwing.
     */
    private boolean save(YamlConfiguration y){try{y.save(stocksFile);return true;}catch(IOException e){plugin.getLogger().warning("Could not save stocks.yml: "+e.getMessage());return false;}}
}
