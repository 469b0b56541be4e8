package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths of the catalogue: categories, products by category, keyword or store (filtered by
 * promotion, brand, province, price and free postage, sorted, in pages), keyword suggestions, store
 * scores and whether a store is a user's favourite (HomeHandlers adds it, ProductHandlers deletes
 * it). It puts the brand street (index_key_ppj) and the hot keywords (search_hot_keyword) among the
 * home sections. returnCode "0000" is success.
 */
public class BrowseHandlers {

	public static final String CATEGORY = "/api/mobile/getCategory.do";
	public static final String ITEMS_BY_CLS = "/api/mobile/itemsByCls.do";
	public static final String SEARCH_ITEMS = "/api/mobile/searchItems.do";
	public static final String ITEMS_BY_STORE = "/api/mobile/itemsByStore.do";
	public static final String SUGGESTION = "/api/mobile/searchSuggestion.do";
	public static final String STORE_SCORE = "/api/mobile/searchStoreScore.do";
	public static final String STORE_IS_COLLECTION = "/api/mobile/storeFavoriteIsCollection.do";

	static final String OK = "0000";

	/** The catalogue, seeded: categories, where each product sits, brands, promotions, stores, hot keywords. */
	public static class Catalogue {
		public final List<Map<String, String>> categories;
		/** By listId: categoryId, brandId, promotionId, city, sales, popularity, freePost. */
		public final Map<String, Map<String, String>> places = new LinkedHashMap<String, Map<String, String>>();
		public final List<Map<String, String>> brands;
		public final List<Map<String, String>> promotions;
		public final List<Map<String, String>> stores;
		public final List<Map<String, String>> hot;

		/** Also adds the catalogue's own products to the store's. */
		public Catalogue(File dataDir, List<Map<String, String>> products) throws IOException {
			categories = Store.table(dataDir, "categories.tsv");
			for (Map<String, String> row : Store.table(dataDir, "catalogue.tsv"))
				places.put(row.get("listId"), row);
			brands = Store.table(dataDir, "brands.tsv");
			promotions = Store.table(dataDir, "promotions.tsv");
			stores = Store.table(dataDir, "stores.tsv");
			hot = Store.table(dataDir, "search_hot.tsv");
			products.addAll(Store.table(dataDir, "products_browse.tsv"));
		}

		Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
			for (Map<String, String> r : rows)
				if (r.get(column).equals(value))
					return r;
			return null;
		}

		/** The category and every category under it. */
		Set<String> subtree(String categoryId) {
			Set<String> ids = new LinkedHashSet<String>();
			ids.add(categoryId);
			for (boolean grew = true; grew;) {
				grew = false;
				for (Map<String, String> c : categories)
					if (ids.contains(c.get("parentId")) && ids.add(c.get("categoryId")))
						grew = true;
			}
			return ids;
		}

		/** A catalogue field of a product, "" when it has no place. */
		String place(Map<String, String> p, String field) {
			Map<String, String> row = places.get(p.get("listId"));
			return row == null ? "" : row.get(field);
		}
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		final Catalogue c = st.catalogue;
		for (Map<String, String> b : c.brands)
			if (!b.get("storeId").isEmpty())
				st.home.sections.add(section("index_key_ppj", b.get("brandName"), b.get("imgUrl"), b.get("storeId"), b.get("position")));
		for (Map<String, String> k : c.hot)
			st.home.sections.add(section("search_hot_keyword", k.get("keyword"), "", "", ""));

		server.route(CATEGORY, r -> {
			String id = r.get("categoryId");
			Map<String, String> cat = c.find(c.categories, "categoryId", id);
			if (cat == null && !id.equals("0"))
				return fail("0001", "分类不存在");
			Map<String, String> parent = cat == null ? null : c.find(c.categories, "categoryId", cat.get("parentId"));
			List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
			for (Map<String, String> ch : c.categories)
				if (ch.get("parentId").equals(id))
					children.add(obj("childCategoryId", ch.get("categoryId"), "childCategoryName", ch.get("categoryName"),
							"brandCount", count(st, c, c.subtree(ch.get("categoryId")))));
			return obj("returnCode", OK, "returnMessage", "成功", "category",
					obj("categoryId", id, "categoryName", cat == null ? "全部分类" : cat.get("categoryName"),
							"categoryParentId", cat == null ? "" : cat.get("parentId"),
							"categoryParentName", parent == null ? "" : parent.get("categoryName"),
							"leafCategory", String.valueOf(children.isEmpty()), "numOfListings", String.valueOf(count(st, c, c.subtree(id))),
							"childCategoryCount", children.size(), "childCategories", children));
		});
		server.route(ITEMS_BY_CLS, r -> {
			Set<String> cats = c.subtree(r.get("retailId"));
			List<Map<String, String>> base = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : st.products)
				if (cats.contains(c.place(p, "categoryId")))
					base.add(p);
			return list(c, base, r, "");
		});
		server.route(SEARCH_ITEMS, r -> {
			String[] words = r.get("keyword").trim().split("\\s+");
			List<Map<String, String>> base = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : st.products) {
				boolean match = r.get("storeId").isEmpty() || r.get("storeId").equals(p.get("storeId"));
				for (String w : words)
					match &= p.get("listName").contains(w);
				if (match)
					base.add(p);
			}
			return list(c, base, r, "");
		});
		server.route(ITEMS_BY_STORE, r -> {
			Map<String, String> store = c.find(c.stores, "storeId", r.get("storeId"));
			if (store == null)
				return fail("0002", "店铺不存在");
			List<Map<String, String>> base = new ArrayList<Map<String, String>>();
			for (Map<String, String> p : st.products)
				if (p.get("storeId").equals(store.get("storeId")))
					base.add(p);
			return list(c, base, r, store.get("storeBoardLogo"));
		});
		server.route(SUGGESTION, r -> {
			String key = r.get("keyWords").trim();
			Set<String> words = new LinkedHashSet<String>();
			for (Map<String, String> cat : c.categories)
				if (!key.isEmpty() && cat.get("categoryName").contains(key))
					words.add(cat.get("categoryName"));
			for (Map<String, String> p : st.products)
				if (!key.isEmpty() && p.get("listName").contains(key))
					words.add(p.get("listName").split(" ")[0]);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String w : words) {
				int n = 0;
				for (Map<String, String> p : st.products)
					if (p.get("listName").contains(w))
						n++;
				if (n > 0 && out.size() < 10)
					out.add(obj("keyword", w, "count", String.valueOf(n)));
			}
			return obj("returnCode", OK, "returnMessage", "成功", "keyWords", key, "suggestions", out);
		});
		server.route(STORE_SCORE, r -> {
			Map<String, String> s = c.find(c.stores, "storeId", r.get("storeId"));
			if (s == null)
				return fail("0002", "店铺不存在");
			return obj("returnCode", OK, "returnMessage", "成功", "productRate", s.get("productRate"), "serviceRate",
					s.get("serviceRate"), "logisticsRate", s.get("logisticsRate"));
		});
		server.route(STORE_IS_COLLECTION, r -> {
			Map<String, String> s = c.find(c.stores, "storeId", r.get("storeId"));
			if (s == null)
				return fail("0002", "店铺不存在");
			int fans = Integer.parseInt(s.get("popularity"));
			for (List<String> favs : st.home.storeFavorites.values())
				if (favs.contains(s.get("storeId")))
					fans++;
			List<String> mine = st.accounts.user("userID", r.get("usrId")) == null || r.get("sessionId").isEmpty() ? null
					: st.home.storeFavorites.get(r.get("usrId"));
			boolean flag = mine != null && mine.contains(s.get("storeId"));
			return obj("returnCode", OK, "returnMessage", "成功", "flag", String.valueOf(flag), "popularity", String.valueOf(fans));
		});
	}

	private static Map<String, String> section(String key, String title, String img, String attribute3, String attribute5) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("sectionKey", key);
		m.put("title", title);
		m.put("imgUrl", img);
		m.put("action1", "");
		m.put("attribute1", "");
		m.put("attribute2", "");
		m.put("attribute3", attribute3);
		m.put("attribute4", title);
		m.put("attribute5", attribute5);
		return m;
	}

	private static int count(Store st, Catalogue c, Set<String> cats) {
		int n = 0;
		for (Map<String, String> p : st.products)
			if (cats.contains(c.place(p, "categoryId")))
				n++;
		return n;
	}

	/**
	 * A page of the products filtered and sorted as the request says, with the promotions and brands
	 * of all of them (before the promotion and brand filters) to filter by. An empty result is
	 * answered with 0202.
	 */
	private static Object list(Catalogue c, List<Map<String, String>> base, Http.Req r, String logo) {
		Set<String> promotionIds = new LinkedHashSet<String>(), brandIds = new LinkedHashSet<String>();
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : base) {
			if (!c.place(p, "promotionId").isEmpty())
				promotionIds.add(c.place(p, "promotionId"));
			if (!c.place(p, "brandId").isEmpty())
				brandIds.add(c.place(p, "brandId"));
			double price = Double.parseDouble(p.get("salePrice"));
			if (is(r, "promotionId", c.place(p, "promotionId")) && is(r, "brandId", c.place(p, "brandId"))
					&& is(r, "proCityName", c.place(p, "city")) && (!r.get("service").equals("1") || c.place(p, "freePost").equals("1"))
					&& (r.get("priceStart").isEmpty() || price >= Double.parseDouble(r.get("priceStart")))
					&& (r.get("priceEnd").isEmpty() || price <= Double.parseDouble(r.get("priceEnd"))))
				out.add(p);
		}
		if (out.isEmpty())
			return fail("0202", "抱歉，没有找到相关的商品");
		Comparator<Map<String, String>> by;
		switch (r.get("sort")) {
		case "0":
			by = Comparator.comparing((Map<String, String> p) -> -Integer.parseInt(c.place(p, "popularity")));
			break;
		case "1":
			by = Comparator.comparing((Map<String, String> p) -> Integer.parseInt(c.place(p, "sales")));
			break;
		case "2":
			by = Comparator.comparing((Map<String, String> p) -> -Integer.parseInt(c.place(p, "sales")));
			break;
		case "7":
			by = Comparator.comparing((Map<String, String> p) -> Double.parseDouble(p.get("salePrice")));
			break;
		case "8":
			by = Comparator.comparing((Map<String, String> p) -> -Double.parseDouble(p.get("salePrice")));
			break;
		default:
			by = Comparator.comparing((Map<String, String> p) -> Long.parseLong(p.get("listId")));
		}
		out.sort(by);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, String> p : HomeHandlers.range(out, r.get("start"), r.get("end"))) {
			Map<String, Object> item = HomeHandlers.product(p);
			Map<String, String> promotion = c.find(c.promotions, "promotionId", c.place(p, "promotionId"));
			if (promotion != null)
				item.put("promotionDesc", obj("events", List.of(obj("event", obj("eventtitle", promotion.get("promotionName"))))));
			items.add(item);
		}
		List<Map<String, Object>> promotions = new ArrayList<Map<String, Object>>(), brands = new ArrayList<Map<String, Object>>();
		for (String id : promotionIds)
			promotions.add(obj("promotionId", id, "promotionName", c.find(c.promotions, "promotionId", id).get("promotionName")));
		for (String id : brandIds)
			brands.add(obj("brandId", id, "brandName", c.find(c.brands, "brandId", id).get("brandName")));
		return obj("returnCode", OK, "returnMessage", "成功", "listinfo", obj("totalCount", out.size(), "storeBoardLogo", logo,
				"listInfos", items, "promotionInfos", promotions, "brandInfos", brands));
	}

	/** The request's value for the name is empty (no filter) or the product's. */
	private static boolean is(Http.Req r, String name, String value) {
		return r.get(name).isEmpty() || r.get(name).equals(value);
	}

	static Map<String, Object> fail(String code, String message) {
		return obj("returnCode", code, "returnMessage", message);
	}
}
