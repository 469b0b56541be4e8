package com.norvavel.ule.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's state, in memory. Seed tables are tab-separated files in the data folder: a header
 * line of column names, then one row per line ('#' starts a comment line).
 */
public class Store {

	/** Seller users: loginName, password, usrName, stationName, orgCode, usrOnlyid, villageNo. */
	public final List<Map<String, String>> sellerUsers;
	/** Client versions by product name: productName, maxVersion, mandatoryUpdate, updateContent. */
	public final List<Map<String, String>> versions;
	/** Items of each village by upc: upc, itemName, salePrice. */
	public final Map<String, Map<String, Map<String, String>>> villageItems = new LinkedHashMap<String, Map<String, Map<String, String>>>();
	/** Purchases by village and randId, as posted. */
	public final Map<String, Map<String, String>> purchases = new LinkedHashMap<String, Map<String, String>>();
	/** Receipts uploaded, as posted. */
	public final List<Map<String, String>> receipts = new ArrayList<Map<String, String>>();
	/** User log entries as posted. */
	public final List<Map<String, String>> userLogs = new ArrayList<Map<String, String>>();
	/** Device reports as posted, in order. */
	public final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
	/** UUIDs handed out, by device (deviceId/androidId of its baseInfo). */
	public final Map<String, String> uuids = new LinkedHashMap<String, String>();
	/** Users, SMS codes, customer managers, inbox, feedback and unpaid orders. */
	public final AccountHandlers.Accounts accounts;
	/** Products on sale: listId, itemId, listName, imgUrl, salePrice, marcketPrice, storeId, storeName, nationalNum. */
	public final List<Map<String, String>> products;
	/** Cart lines by userID: listId, itemCount (and itemId once added from the detail). */
	public final Map<String, List<Map<String, String>>> carts = new LinkedHashMap<String, List<Map<String, String>>>();
	/** Home sections, store favourites and votes. */
	public final HomeHandlers.Home home;
	/** The catalogue: categories, brands, promotions, stores, hot keywords, and where products sit. */
	public final BrowseHandlers.Catalogue catalogue;
	/** Items, brand sales, comments, favourite goods and seckill shares of the products. */
	public final ProductHandlers.Products productState;
	/** Addresses, coupons, orders, combined orders, cards and pay passwords (see OrderHandlers). */
	public final OrderHandlers.Orders orders;
	/** Package tracking and friend-pay invites of My orders (its orders are in orders). */
	public final MyOrdersHandlers.MyOrders myOrders;
	/** Activities, seckill goods of the activities, captchas, seckill tokens and buyers (see PromoHandlers). */
	public final PromoHandlers.Promo promo;
	/** Life payment, mobile recharge and post offices (see LifeHandlers). */
	public final LifeHandlers.Life life;
	/** Customer-service chat records (see ChatHandlers). */
	public final ChatHandlers.Chats chats;

	/** Files to download: apps and the client update (see AppsHandlers). */
	public final AppsHandlers.Files files;

	public Store(File dataDir) throws IOException {
		sellerUsers = table(dataDir, "seller_users.tsv");
		versions = table(dataDir, "versions.tsv");
		accounts = new AccountHandlers.Accounts(dataDir);
		products = table(dataDir, "products.tsv");
		files = new AppsHandlers.Files(dataDir);
		home = new HomeHandlers.Home(dataDir);
		catalogue = new BrowseHandlers.Catalogue(dataDir, products);
		productState = new ProductHandlers.Products(dataDir);
		orders = new OrderHandlers.Orders(dataDir);
		myOrders = new MyOrdersHandlers.MyOrders(dataDir, this);
		promo = new PromoHandlers.Promo(dataDir);
		life = new LifeHandlers.Life(dataDir);
		chats = new ChatHandlers.Chats(dataDir);
		for (Map<String, String> row : table(dataDir, "village_items.tsv"))
			items(row.remove("villageNo")).put(row.get("upc"), row);
	}

	/** The product of a listId, or null. */
	public Map<String, String> product(String listId) {
		for (Map<String, String> p : products)
			if (p.get("listId").equals(listId))
				return p;
		return null;
	}

	/** The items of a village, made empty when the village is new. */
	public Map<String, Map<String, String>> items(String villageNo) {
		Map<String, Map<String, String>> m = villageItems.get(villageNo);
		if (m == null)
			villageItems.put(villageNo, m = new LinkedHashMap<String, Map<String, String>>());
		return m;
	}

	public static String purchaseKey(String villageNo, String randId) {
		return villageNo + "/" + randId;
	}

	/** Rows of a seed table, each a map from column name to value. */
	public static List<Map<String, String>> table(File dir, String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] head = null;
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t", -1);
			if (head == null) {
				head = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++)
				row.put(head[i], i < cells.length ? cells[i] : "");
			rows.add(row);
		}
		return rows;
	}
}
