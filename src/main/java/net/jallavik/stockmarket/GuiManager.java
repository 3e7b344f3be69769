/*
 * Builds every chest-menu screen of the stock market plugin and turns clicks in those menus into
 * navigation, regime changes, stock deletion and trades. Each open method reads live data from the
 * plugin's market, portfolio, history, news and statistics services, lays out named items, pads
 * empty slots with filler and shows the inventory. The click handler recognises its menus by
 * holder type and stripped title, then dispatches on the clicked item's plain display name, so the
 * button names written by the open methods and the strings matched in the handler must stay
 * identical. The Stock, Buy and Sell screens share per-player ticker and trade-type state, which
 * the open methods write and the handler reads.
 */
package net.jallavik.stockmarket;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Registered as a Bukkit listener so that click can intercept clicks in the menus it builds.
 */
public final class GuiManager implements Listener {
    /**
     * The gui field holds the parsed gui.yml and is replaced whenever reload runs, so titles,
     * materials and sounds follow the latest loaded file.
     */
    private final StockMarketPlugin plugin; private final File file; private YamlConfiguration gui;

    /**
     * Marks inventories made by this class; click ignores any view whose top inventory holder is
     * not of this type.
     */
    private static final class StockInventoryHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            // Set by createInventory just after the inventory is made, so it is non-null for any
            // inventory click sees.
            return inventory;
        }
    }

    /**
     * Remembers, per player, the ticker and trade type of the last Stock or trade screen opened,
     * because those screens' button names do not carry enough to act on. Entries are overwritten
     * each time openStock or openTrade runs.
     */
    private final Map<UUID,String> selectedTicker=new HashMap<>(); private final Map<UUID,TradeType> selectedTradeType=new HashMap<>();
    /**
     * Calls reload so gui is loaded before any open method or click handler reads it.
     */
    public GuiManager(StockMarketPlugin p){plugin=p;file=new File(p.getDataFolder(),"gui.yml");reload();}
    /**
     * Copies the bundled gui.yml only when no file exists, so a server owner's edited copy is
     * kept.
     */
    public void reload(){if(!file.exists())plugin.saveResource("gui.yml",false);gui=YamlConfiguration.loadConfiguration(file);}
    /**
     * Turns '&' colour codes into section-sign codes; null becomes an empty string, so a missing
     * config value shows as a blank name instead of failing.
     */
    private String c(String s){return ChatColor.translateAlternateColorCodes('&',s==null?"":s);}
    /**
     * money uses the default locale's grouping, e.g. 1234.5 becomes "1,234.50" on an English
     * locale. shares always uses a dot and strips trailing zeros, then a trailing dot: 2.5 gives
     * "2.5000", then "2.5"; 10 gives "10.0000", then "10.", then "10". click parses that text back
     * with Double.parseDouble.
     */
    private String money(double d){return String.format("%,.2f", d);} private String shares(double d){return String.format(Locale.ROOT,"%.4f", d).replaceAll("0+$","").replaceAll("\\.$","");}
    /**
     * The holder is created first and linked afterwards because Bukkit.createInventory takes the
     * holder as an argument. Titles are colourised here, and click compares them after stripping
     * colours.
     */
    private Inventory createInventory(int size,String title){StockInventoryHolder holder=new StockInventoryHolder();Inventory inventory=Bukkit.createInventory(holder,size,c(title));holder.inventory=inventory;return inventory;}
    /**
     * Unknown names, a null name and materials that are not items, or are AIR, all fall back to
     * PAPER. Any exception, including the one valueOf throws for an unknown constant, is caught.
     */
    private Material stockIcon(String name){try{Material m=Material.valueOf(name.toUpperCase(Locale.ROOT));return m.isItem()&&m!=Material.AIR?m:Material.PAPER;}catch(Exception e){return Material.PAPER;}}
    /**
     * Reads a material name from gui.yml at path and falls back to def when the name is missing,
     * invalid, not an item or AIR.
     */
    private Material material(String path,Material def){try{Material m=Material.valueOf(gui.getString(path,def.name()).toUpperCase(Locale.ROOT));return m.isItem()&&m!=Material.AIR?m:def;}catch(Exception e){return def;}}
    /**
     * Colourises the display name and every lore line before storing them on the item meta.
     */
    private ItemStack item(Material mat,String name,List<String> lore){ItemStack i=new ItemStack(mat);ItemMeta m=i.getItemMeta();m.setDisplayName(c(name));m.setLore(lore.stream().map(this::c).toList());i.setItemMeta(m);return i;}
    /**
     * Only empty slots are filled, so it must run after all buttons are placed. The default filler
     * name " " becomes blank once stripped, and click ignores blank names, so filler clicks do
     * nothing.
     */
    private void fill(Inventory inv){Material mat=material("shared.filler.material",Material.GRAY_STAINED_GLASS_PANE);ItemStack fill=item(mat,gui.getString("shared.filler.name"," "),List.of());for(int i=0;i<inv.getSize();i++)if(inv.getItem(i)==null)inv.setItem(i,fill);}

    public void openExchange(Player p){openExchange(p,0);}
    /**
     * Shows up to 21 stocks per page in three rows of seven. The eight core tickers come first in
     * the listed order, and all others follow alphabetically ignoring case. The page is clamped to
     * the valid range: with 25 stocks, pages = ceil(25/21) = 2, so a request for page 5 becomes 1,
     * which starts at index 21 and shows four stocks. Slot 40 carries a "Page x/y" marker that
     * exchangePage reads back. The previous-page lore prints page, which is the one-based number
     * of the page before this one.
     */
    public void openExchange(Player p,int page){Inventory inv=createInventory(54,gui.getString("exchange.title","&8Stock Exchange"));List<Integer> slots=List.of(10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34);List<Stock> stocks=new ArrayList<>(plugin.market().all());List<String> coreOrder=List.of("PARA","NOVA","CRFT","EMBR","AQUA","MINE","VRTX","SKY");stocks.sort(Comparator.comparingInt((Stock s)->{int i=coreOrder.indexOf(s.ticker().toUpperCase(Locale.ROOT));return i<0?Integer.MAX_VALUE:i;}).thenComparing(Stock::ticker,String.CASE_INSENSITIVE_ORDER));int pageSize=Math.max(1,slots.size());int pages=Math.max(1,(int)Math.ceil(stocks.size()/(double)pageSize));page=Math.max(0,Math.min(page,pages-1));int start=page*pageSize;for(int i=0;i<pageSize&&start+i<stocks.size();i++){Stock s=stocks.get(start+i);double change=s.sessionChangePercent();inv.setItem(slots.get(i),item(stockIcon(s.icon()),"&d"+s.ticker()+" &f— "+s.name(),List.of("&7Sector: &f"+s.sector(),"","&7Price: &a$"+money(s.price()),"&7Session: "+(change>=0?"&a+":"&c")+String.format("%.2f",change)+"%","&7High: &a$"+money(s.sessionHigh()),"&7Low: &c$"+money(s.sessionLow()),"","&eClick to inspect & trade")));} if(page>0)inv.setItem(36,item(Material.ARROW,"&ePrevious Page",List.of("&7Page "+page+" of "+pages)));if(page<pages-1)inv.setItem(44,item(Material.ARROW,"&eNext Page",List.of("&7Page "+(page+2)+" of "+pages)));inv.setItem(40,item(Material.MAP,"&fPage &d"+(page+1)+"&7/&d"+pages,List.of("&7"+stocks.size()+" listed stocks"))); inv.setItem(45,item(material("exchange.portfolio.material",Material.CHEST),"&dYour Portfolio",List.of("&7View positions and profit/loss.")));
        // The statistics button appears under the same config flag that openStatistics checks.
        if(plugin.getConfig().getBoolean("statistics.enabled",true))inv.setItem(46,item(Material.SPYGLASS,"&bTrading Statistics",List.of("&7View your market performance.")));
         inv.setItem(47,item(material("exchange.history.material",Material.BOOK),"&dTrade History",List.of("&7View your recent transactions.")));
        inv.setItem(51,item(Material.WRITABLE_BOOK,"&6Market News",List.of("&7Read recent market-moving events.")));
        // Every player sees the regime button, but only admins see the admin button. click
        // re-checks permission for both actions, because showing a button does not restrict who
        // can click it.
        inv.setItem(49,item(material("exchange.market.material",Material.COMPASS),"&dMarket Status",List.of("&7Regime: &f"+plugin.market().regime(),"","&aLeft-click &7→ next regime","&cRight-click &7→ previous regime"))); if(p.hasPermission("stockmarket.admin"))inv.setItem(52,item(Material.COMPARATOR,"&cAdmin Stock Manager",List.of("&7Create, inspect, and manage stocks.")));inv.setItem(53,item(Material.BARRIER,"&cClose",List.of())); fill(inv);p.openInventory(inv);sound(p,"sounds.open","BLOCK_ENDER_CHEST_OPEN");}
    /**
     * Unknown tickers fall back to the exchange. The canonical ticker from the Stock object is
     * stored, so later Buy and Sell clicks use the market's own spelling. Position lines are added
     * only when the player holds the stock.
     */
    public void openStock(Player p,String ticker){Stock s=plugin.market().get(ticker);if(s==null){openExchange(p);return;}selectedTicker.put(p.getUniqueId(),s.ticker());Inventory inv=createInventory(45,gui.getString("stock-detail.title","&8Stock: %ticker%").replace("%ticker%",s.ticker()));double change=s.sessionChangePercent();PlayerPortfolio pp=plugin.portfolios().loadPortfolio(p.getUniqueId());Position pos=pp.position(s.ticker());List<String> lore=new ArrayList<>(List.of("&7Company: &f"+s.name(),"&7Sector: &f"+s.sector(),"","&7Current: &a$"+money(s.price()),"&7Open: &f$"+money(s.openPrice()),"&7Previous close: &f$"+money(s.previousClose()),"&7Session: "+(change>=0?"&a+":"&c")+String.format("%.2f",change)+"%","&7Session high: &a$"+money(s.sessionHigh()),"&7Session low: &c$"+money(s.sessionLow()),"&7All-time high: &a$"+money(s.allTimeHigh()),"&7All-time low: &c$"+money(s.allTimeLow()),"&7Regime: &f"+plugin.market().regime()));if(pos!=null)lore.addAll(List.of("","&dYour Position","&7Shares: &f"+shares(pos.shares()),"&7Average cost: &f$"+money(pos.averageCost())));
            // The "Buy " and "Sell " name prefixes are what click matches on this screen; the
            // ticker itself comes from selectedTicker.
            inv.setItem(13,item(stockIcon(s.icon()),"&d"+s.ticker()+" &f— "+s.name(),lore));inv.setItem(29,item(Material.EMERALD,"&aBuy "+s.ticker(),List.of("&7Choose a quantity to purchase.")));inv.setItem(33,item(Material.REDSTONE,"&cSell "+s.ticker(),List.of("&7Choose a quantity to sell.")));inv.setItem(36,item(Material.ARROW,"&eBack to Exchange",List.of()));inv.setItem(44,item(Material.BARRIER,"&cClose",List.of()));fill(inv);p.openInventory(inv);sound(p,"sounds.click","UI_BUTTON_CLICK");}

    /**
     * Returns silently on an unknown ticker. The title is built from "Buy"/"Sell" and not read
     * from gui.yml, so click's prefix checks always match it. Each quantity button is named like
     * "25 shares", which click parses back into a quantity. The subtotal shown is price times
     * quantity, without the fee: at a price of 12.00, 5 shares show 60.00. Sell ALL is added only
     * on sell screens.
     */
    public void openTrade(Player p,String ticker,TradeType type){Stock s=plugin.market().get(ticker);if(s==null)return;selectedTicker.put(p.getUniqueId(),s.ticker());selectedTradeType.put(p.getUniqueId(),type);String action=type==TradeType.BUY?"Buy":"Sell";Inventory inv=createInventory(45,"&8"+action+" "+s.ticker());inv.setItem(4,item(type==TradeType.BUY?Material.EMERALD:Material.REDSTONE,(type==TradeType.BUY?"&aBuy ":"&cSell ")+s.ticker(),List.of("&7Current price: &a$"+money(s.price()),"&7Fee: &f"+plugin.getConfig().getDouble("trading.fees.percent",.5)+"%")));double[] quantities={1,5,10,25,100};int[] slots={20,21,22,23,24};for(int i=0;i<quantities.length;i++){double quantity=quantities[i];double subtotal=s.price()*quantity;inv.setItem(slots[i],item(Material.PAPER,"&f"+shares(quantity)+" shares",List.of("&7Subtotal: &a$"+money(subtotal),"&eClick to "+action.toLowerCase(Locale.ROOT))));}if(type==TradeType.SELL)inv.setItem(31,item(Material.HOPPER,"&cSell ALL",List.of("&7Sell your entire "+s.ticker()+" position.")));inv.setItem(36,item(Material.ARROW,"&eBack",List.of()));fill(inv);p.openInventory(inv);}

    /**
     * Walks slots 10 to 43, skipping the edge columns (17 jumps to 19, 26 to 28, 35 to 37), which
     * gives at most 28 positions. Positions whose stock is no longer listed are skipped, and the
     * totals cover only the positions placed. Unrealized P/L is market value minus cost basis: 10
     * shares at 12.00 with a basis of 100 give a value of 120 and +20. Net worth adds cash from
     * the economy to that stock value.
     */
    public void openPortfolio(Player p){Inventory inv=createInventory(54,gui.getString("portfolio.title","&8Your Stock Portfolio"));PlayerPortfolio pp=plugin.portfolios().loadPortfolio(p.getUniqueId());int slot=10;double stockValue=0,basis=0;for(Map.Entry<String,Position> e:pp.positions().entrySet()){Stock s=plugin.market().get(e.getKey());if(s==null)continue;if(slot==17)slot=19;if(slot==26)slot=28;if(slot==35)slot=37;if(slot>=44)break;Position pos=e.getValue();double value=pos.shares()*s.price();double pnl=value-pos.costBasis();stockValue+=value;basis+=pos.costBasis();inv.setItem(slot++,item(Material.PAPER,"&d"+e.getKey()+" &f— "+s.name(),List.of("&7Shares: &f"+shares(pos.shares()),"&7Average cost: &f$"+money(pos.averageCost()),"&7Current: &a$"+money(s.price()),"&7Market value: &a$"+money(value),"&7Unrealized P/L: "+(pnl>=0?"&a+$":"&c-$")+money(Math.abs(pnl)),"","&eClick to manage")));}double cash=plugin.economy().balance(p);inv.setItem(49,item(Material.GOLD_INGOT,"&6Portfolio Summary",List.of("&7Cash: &a$"+money(cash),"&7Stocks: &a$"+money(stockValue),"&7Net worth: &a$"+money(cash+stockValue),"&7Unrealized P/L: "+(stockValue-basis>=0?"&a+$":"&c-$")+money(Math.abs(stockValue-basis)),"&7Realized P/L: "+(pp.realizedProfitLoss()>=0?"&a+$":"&c-$")+money(Math.abs(pp.realizedProfitLoss())))));inv.setItem(45,item(Material.ARROW,"&eBack to Exchange",List.of()));fill(inv);p.openInventory(inv);}

    /**
     * Iterates from the end of the loaded list, so the newest trades come first, with the same
     * edge-skipping slot walk capped at 28 entries. Dates use the server's default time zone. Buy
     * entries end with an empty lore line where sells show realized P/L.
     */
    public void openHistory(Player p){Inventory inv=createInventory(54,gui.getString("history.title","&8Trade History"));List<Trade> trades=plugin.tradeHistory().load(p.getUniqueId());SimpleDateFormat fmt=new SimpleDateFormat("MM/dd/yyyy HH:mm");int slot=10;for(int i=trades.size()-1;i>=0&&slot<44;i--){if(slot==17)slot=19;if(slot==26)slot=28;if(slot==35)slot=37;Trade t=trades.get(i);inv.setItem(slot++,item(t.type()==TradeType.BUY?Material.EMERALD:Material.REDSTONE,(t.type()==TradeType.BUY?"&aBUY ":"&cSELL ")+"&d"+t.ticker(),List.of("&7Date: &f"+fmt.format(new Date(t.timestamp())),"&7Shares: &f"+shares(t.shares()),"&7Execution: &a$"+money(t.executionPrice()),"&7Subtotal: &f$"+money(t.subtotal()),"&7Fee: &f$"+money(t.fee()),"&7Net: &a$"+money(t.netAmount()),t.type()==TradeType.SELL?"&7Realized P/L: "+(t.realizedProfitLoss()>=0?"&a+$":"&c-$")+money(Math.abs(t.realizedProfitLoss())):"")));}inv.setItem(45,item(Material.ARROW,"&eBack to Exchange",List.of()));fill(inv);p.openInventory(inv);}


    
/**
 * Checks the same flag as the exchange button, because the screen can also be opened from other
 * code paths.
 */
public void openStatistics(Player p){
    if(!plugin.getConfig().getBoolean("statistics.enabled",true)){
        p.sendMessage(c("&8[&dStock Market&8] &cTrading statistics are disabled."));
        return;
    }

    // All figures shown come from the statistics service; this method only formats them.
    StatisticsService.PlayerStats s=plugin.statistics().player(p);
    Inventory inv=createInventory(45,gui.getString("statistics.title","&8Trading Statistics"));

    inv.setItem(10,item(Material.GOLD_INGOT,"&6Net Worth",List.of(
        "&a$"+money(s.netWorth()),
        "&7Cash: &f$"+money(s.cash()),
        "&7Holdings: &f$"+money(s.holdings())
    )));

    inv.setItem(12,item(Material.EMERALD,"&aProfit & Loss",List.of(
        "&7Unrealized: "+(s.unrealizedPnl()>=0?"&a+$":"&c-$")+money(Math.abs(s.unrealizedPnl())),
        "&7Realized: "+(s.realizedPnl()>=0?"&a+$":"&c-$")+money(Math.abs(s.realizedPnl()))
    )));

    inv.setItem(14,item(Material.PAPER,"&eTrade Activity",List.of(
        "&7Trades: &f"+s.trades(),
        "&7Buys: &f"+s.buys(),
        "&7Sells: &f"+s.sells(),
        "&7Volume: &f$"+money(s.volume())
    )));

    inv.setItem(16,item(Material.NAME_TAG,"&dPortfolio Profile",List.of(
        "&7Largest holding: &f"+s.largestHolding(),
        "&7Lifetime fees: &f$"+money(s.fees())
    )));

    inv.setItem(36,item(Material.ARROW,"&eBack to Exchange",List.of()));
    fill(inv);
    p.openInventory(inv);
    // Unlike the portfolio, history, admin and news screens, this one plays the open sound.
    sound(p,"sounds.open","BLOCK_ENDER_CHEST_OPEN");
}

/**
 * Returns silently without permission. Stocks appear in the order market().all() returns them,
 * unsorted, with at most 28 shown through the edge-skipping slot walk.
 */
public void openAdmin(Player p){
        if(!p.hasPermission("stockmarket.admin"))
            return;

        Inventory inv=createInventory(54,gui.getString("admin.title","&8Stock Admin Manager"));
        int slot=10;

        for(Stock stock:plugin.market().all()){

            if(slot==17)slot=19;
            if(slot==26)slot=28;
            if(slot==35)slot=37;
            if(slot>=44)break;

            // Names follow the "TICKER — Name" pattern so click can take the ticker from the first
            // word; the lore advertises the clicks that click handles.
            inv.setItem(slot++,item(stockIcon(stock.icon()),"&c"+stock.ticker()+" &f— "+stock.name(),List.of(
                    "&7Sector: &f"+stock.sector(),
                    "&7Price: &a$"+money(stock.price()),
                    "",
                    "&eLeft-click &7to inspect",
                    "&cShift-right-click &7to delete"
            )));
        }

        // Stock creation is only described here; clicking this item closes the menu and repeats
        // the command text.
        inv.setItem(49,item(Material.ANVIL,"&aCreate Stock",List.of(
                "&7Command: &f/stocks admin create <ticker> <price> <sector> <name...>"
        )));

        inv.setItem(45,item(Material.ARROW,"&eBack to Exchange",List.of()));
        fill(inv);
        p.openInventory(inv);
    }

    public void openNews(Player p){

        Inventory inv=createInventory(54,gui.getString("news.title","&8Market News"));

        // Events are shown in the order history() returns them, first 28 only.
        List<MarketEvent> events=plugin.marketEvents().history();

        int slot=10;

        for(MarketEvent event:events){

            if(slot==17)slot=19;
            if(slot==26)slot=28;
            if(slot==35)slot=37;
            if(slot>=44)break;

            // Negative values get no explicit sign because String.format already prints the minus,
            // e.g. -3.5 becomes "-3.50%".
            String impact=(event.impactPercent()>=0?"&a+":"&c")
                    +String.format("%.2f",event.impactPercent())+"%";

            inv.setItem(slot++,item(event.impactPercent()>=0?Material.LIME_DYE:Material.RED_DYE,
                    "&6"+event.title(),List.of(
                    "&7"+event.description(),
                    "",
                    "&7Scope: &f"+event.scope(),
                    "&7Target: &f"+event.target(),
                    "&7Impact: "+impact
            )));
        }

        // Slot 22 is free only in this case, since no events were placed.
        if(events.isEmpty()){
            inv.setItem(22,item(Material.PAPER,"&7No Market News",List.of(
                    "&fNo market events have occurred yet."
            )));
        }

        inv.setItem(45,item(Material.ARROW,"&eBack to Exchange",List.of()));
        fill(inv);
        p.openInventory(inv);
    }

    // Reads the current zero-based page back from the "Page x/y" marker item.
    private int exchangePage(Inventory inventory){
        // Slot 40 is the page marker set by openExchange; a missing or unnamed item means page 0.
        ItemStack marker=inventory.getItem(40);

        if(marker==null||!marker.hasItemMeta()||!marker.getItemMeta().hasDisplayName())
            return 0;

        String text=ChatColor.stripColor(marker.getItemMeta().getDisplayName());

        try{
            // After colours are stripped, "Page 2/3" becomes "2/3", then "2", and the method
            // returns 1. Any parsing failure yields 0.
            String page=text.replace("Page ","").split("/")[0].trim();
            return Math.max(0,Integer.parseInt(page)-1);
        }catch(Exception ignored){
            return 0;
        }
    }

    /**
     * Filters first by holder type, then by the stripped title matching a configured title or a
     * hardcoded prefix. Cancelling applies to the whole view, including the player's own
     * inventory, so no items can be moved; only clicks in the top inventory then act. Items are
     * told apart by their colour-stripped display name. On the exchange, the current page is read
     * from the marker before Previous or Next moves one page from it, and openExchange clamps the
     * result.
     */
    @EventHandler public void click(InventoryClickEvent e){if(!(e.getWhoClicked() instanceof Player p))return;if(!(e.getView().getTopInventory().getHolder() instanceof StockInventoryHolder))return;String title=ChatColor.stripColor(e.getView().getTitle());if(title==null)return;boolean ours=title.equals(ChatColor.stripColor(c(gui.getString("exchange.title","&8Stock Exchange"))))||title.equals(ChatColor.stripColor(c(gui.getString("portfolio.title","&8Your Stock Portfolio"))))||title.equals(ChatColor.stripColor(c(gui.getString("history.title","&8Trade History"))))||title.equals(ChatColor.stripColor(c(gui.getString("news.title","&8Market News"))))||title.equals(ChatColor.stripColor(c(gui.getString("admin.title","&8Stock Admin Manager"))))||title.equals(ChatColor.stripColor(c(gui.getString("statistics.title","&8Trading Statistics"))))||title.startsWith("Stock: ")||title.startsWith("Buy ")||title.startsWith("Sell ");if(!ours)return;e.setCancelled(true);if(e.getClickedInventory()!=e.getView().getTopInventory())return;ItemStack clicked=e.getCurrentItem();if(clicked==null||clicked.getType()==Material.AIR||!clicked.hasItemMeta())return;String name=ChatColor.stripColor(clicked.getItemMeta().getDisplayName());if(name==null)return;if(name.isBlank())return;          if(title.equals(ChatColor.stripColor(c(gui.getString("exchange.title","&8Stock Exchange"))))){int page=exchangePage(e.getInventory());if(name.equals("Previous Page")){openExchange(p,page-1);return;}if(name.equals("Next Page")){openExchange(p,page+1);return;}if(name.startsWith("Page "))return;if(name.equals("Your Portfolio")){openPortfolio(p);return;}                
            // Each of these names matches a button written by openExchange; if a button's text
            // changes in one place, the match here must change with it.
            if(name.equals("Trading Statistics")){openStatistics(p);return;}                
            if(name.equals("Trade History")){openHistory(p);return;}
            
            if(name.equals("Market News")){openNews(p);return;}            
            if(name.equals("Admin Stock Manager")){openAdmin(p);return;}

            // Left or shift-left advances the regime and right or shift-right steps back; other
            // click types do nothing. The exchange is reopened on the same page to refresh the
            // lore. Any other name is treated as a stock button whose first word is the ticker,
            // and it opens only if the market still knows that ticker.
            if(name.equals("Market Status")){if(!p.hasPermission("stockmarket.admin")){p.sendMessage(c("&8[&dStock Market&8] &cYou do not have permission to change the market regime."));return;}boolean forward=e.getClick()==ClickType.LEFT||e.getClick()==ClickType.SHIFT_LEFT;boolean backward=e.getClick()==ClickType.RIGHT||e.getClick()==ClickType.SHIFT_RIGHT;if(forward||backward){MarketRegime changed=plugin.market().cycleRegime(forward);p.sendMessage(c("&8[&dStock Market&8] &7Market regime changed to &f"+changed+"&7."));sound(p,"sounds.click","UI_BUTTON_CLICK");openExchange(p,page);}return;}if(name.equals("Close")){p.closeInventory();return;}String ticker=name.split(" ")[0];if(plugin.market().get(ticker)!=null)openStock(p,ticker);return;} if(title.equals(ChatColor.stripColor(c(gui.getString("statistics.title","&8Trading Statistics"))))){if(name.equals("Back to Exchange"))openExchange(p);return;} if(title.equals(ChatColor.stripColor(c(gui.getString("portfolio.title","&8Your Stock Portfolio"))))){if(name.equals("Back to Exchange")){openExchange(p);return;}String ticker=name.split(" ")[0];if(plugin.market().get(ticker)!=null)openStock(p,ticker);return;} if(title.equals(ChatColor.stripColor(c(gui.getString("history.title","&8Trade History"))))){if(name.equals("Back to Exchange"))openExchange(p);return;}

        // Permission is checked again here because the menu can remain open after the player's
        // permissions change.
        if(title.equals(ChatColor.stripColor(c(gui.getString("admin.title","&8Stock Admin Manager"))))){
                if(!p.hasPermission("stockmarket.admin")){
                    p.closeInventory();
                    p.sendMessage(c("&8[&dStock Market&8] &cYou do not have permission to access the Admin Stock Manager."));
                    return;
                }
                if(name.equals("Back to Exchange")){
                    openExchange(p);
                    return;
                }

                if(name.equals("Create Stock")){
                    p.closeInventory();
                    p.sendMessage(c("&8[&dStock Market&8] &7Use &f/stocks admin create <ticker> <price> <sector> <name...>"));
                    return;
                }

                // Admin stock items are named "TICKER — Name", so the first space-separated word
                // is the ticker.
                String ticker=name.split(" ")[0];

                // Only shift plus right-click deletes. The menu is reopened afterwards so the list
                // reflects the result, whether or not the delete succeeded.
                if(e.isShiftClick()&&e.isRightClick()){
                    StockAdminService.Result result=plugin.stockAdmin().delete(ticker);
                    p.sendMessage(c("&8[&dStock Market&8] "+(result.success()?"&a":"&c")+result.message()));
                    openAdmin(p);
                    return;
                }

                if(plugin.market().get(ticker)!=null)
                    openStock(p,ticker);

                return;
            }

        // Event items are informational; only the back button acts.
        if(title.equals(ChatColor.stripColor(c(gui.getString("news.title","&8Market News"))))){
            if(name.equals("Back to Exchange"))
                openExchange(p);
            return;
        }

            // The Stock and trade screens take the ticker and trade type from the per-player maps,
            // not from the title. "Sell ALL" is checked before the quantity buttons and passes
            // quantity 0 with the all flag set. A button named "25 shares" yields the text "25"
            // and so 25.0; unparsable text is ignored. The header item matches neither pattern, so
            // clicking it does nothing.
            if(title.startsWith("Stock: ")){String ticker=selectedTicker.get(p.getUniqueId());if(name.startsWith("Buy ")){openTrade(p,ticker,TradeType.BUY);return;}if(name.startsWith("Sell ")){openTrade(p,ticker,TradeType.SELL);return;}if(name.equals("Back to Exchange")){openExchange(p);return;}if(name.equals("Close"))p.closeInventory();return;}if(title.startsWith("Buy ")||title.startsWith("Sell ")){String ticker=selectedTicker.get(p.getUniqueId());TradeType type=selectedTradeType.get(p.getUniqueId());if(name.equals("Back")){openStock(p,ticker);return;}if(name.equals("Sell ALL")){finishTrade(p,plugin.trading().sell(p,ticker,0,true),ticker);return;}if(name.endsWith(" shares")){try{double qty=Double.parseDouble(name.substring(0,name.indexOf(' ')));TradeResult r=type==TradeType.BUY?plugin.trading().buy(p,ticker,qty):plugin.trading().sell(p,ticker,qty,false);finishTrade(p,r,ticker);}catch(NumberFormatException ignored){}}}}

    /**
     * On success the stock detail screen is reopened so the position lines show the new holdings.
     * On failure the trade screen stays open so the player can pick another quantity.
     */
    private void finishTrade(Player p,TradeResult r,String ticker){if(r.success()){p.sendMessage(c("&8[&dStock Market&8] &a"+r.message()+" &f"+shares(r.shares())+" &d"+r.ticker()+" &7@ &a$"+money(r.executionPrice())));sound(p,"sounds.trade-success","ENTITY_EXPERIENCE_ORB_PICKUP");openStock(p,ticker);}else{p.sendMessage(c("&8[&dStock Market&8] &cTrade failed: &f"+r.message()));sound(p,"sounds.trade-fail","ENTITY_VILLAGER_NO");}}
    /**
     * Sounds are skipped when sounds.enabled is false. An invalid configured name falls back to
     * the given constant, and if that is also invalid no sound plays. Sounds play at the player's
     * location with volume 0.7 and pitch 1.0.
     */
    private void sound(Player p,String path,String fallback){if(!gui.getBoolean("sounds.enabled",true))return;Sound selected;try{selected=Sound.valueOf(gui.getString(path,fallback).toUpperCase(Locale.ROOT));}catch(IllegalArgumentException e){try{selected=Sound.valueOf(fallback);}catch(IllegalArgumentException e2){return;}}p.playSound(p.getLocation(),selected,0.7f,1.0f);}
}
