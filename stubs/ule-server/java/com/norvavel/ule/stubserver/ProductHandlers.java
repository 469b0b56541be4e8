package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the product detail: a listing with its items (colour, specification, price, stock,
 * pictures), seckill activity and server time, comments, favourites of goods and stores, the
 * customer-service account, brand sales, the store's hot items, and the cart (add, modify, delete)
 * and order confirmation that the detail and the cart-item edit page call. returnCode "0000" is
 * success.
 */
public class ProductHandlers {

	public static final String ITEMS_BY_LIST_ID = "/api/mobile/itemsByListId.do";
	public static final String LIST_DESC = "/item/desc.html";
	public static final String FIND_SECKILL_ITEM = "/secKill/findItemByListingId";
	public static final String SHARE_ITEM = "/secKill/shareItem";
	public static final String CURRENT_TIME = "/secKill/getCurrentTime";
	public static final String COMMENT_QUERY = "/api/mobile/commentQuery.do";
	public static final String COMMENT_LIST = "/api/mobile/commentList.do";
	public static final String FAVORITE_ADD = "/api/mobile/favoriteAdd.do";
	public static final String FAVORITE_DEL = "/api/mobile/favoriteDel.do";
	public static final String FAVORITE_QUERY = "/api/mobile/favoriteQuery.do";
	public static final String IS_COLLECTION = "/api/mobile/favoriteIsCollection.do";
	public static final String STORE_FAVORITE_QUERY = "/api/mobile/storeFavoriteQuery.do";
	public static final String STORE_FAVORITE_DEL = "/api/mobile/storeFavoriteDel.do";
	public static final String QQ_INFO = "/api/user/getQQInfo.do";
	public static final String FAMOUS_SALE = "/api/mobile/famousSale.do";
	public static final String STORE_HOT = "/api/mobile/searchItemsByCatergory.do";
	public static final String ADD_CART = "/api/cart/addCart.do";
	public static final String MODIFY_CART = "/api/cart/modifyCart.do";
	public static final String DEL_CART = "/api/cart/delCart.do";
	public static final String ORDER_CONFIRM = "/api/order/orderConfirmInfo.do";

	static final String OK = "0000";

	/** The product state: items, listing details, brand sales, comments, favourites, shares. */
	public static class Products {
		/** listId, itemId, colorId, colorName, specificationId, specificationName, salePrice, marketPrice, storage, categoryId, images. */
		public final List<Map<String, String>> items;
		/** By listId: brandName, jid, csNickname, payments, limitWay, limitNum, promotionIds. */
		public final Map<String, Map<String, String>> info = new LinkedHashMap<String, Map<String, String>>();
		public final List<Map<String, String>> famousSales;
		/** listId, usrName, commentDay, productQuality, serviceQuality, logisticsSpeed, commentContent, merchantExplain, plusComment. */
		public final List<Map<String, String>> comments;
		/** Favourite goods by userID: listId, itemId. */
		public final Map<String, List<Map<String, String>>> favorites = new LinkedHashMap<String, List<Map<String, String>>>();
		/** Seckill shares: userId, listingId, activityCode. */
		public final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
		/** Times (seckill, brand sales) count from here. */
		public final long start = System.currentTimeMillis();

		public Products(File dataDir) throws IOException {
			items = Store.table(dataDir, "product_items.tsv");
			for (Map<String, String> row : Store.table(dataDir, "product_info.tsv"))
				info.put(row.get("listId"), row);
			famousSales = Store.table(dataDir, "famous_sales.tsv");
			comments = Store.table(dataDir, "comments.tsv");
		}

		/** The items of a listing; one made of the products.tsv row when it has none. */
		public List<Map<String, String>> items(Store st, String listId) {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> i : items)
				if (i.get("listId").equals(listId))
					out.add(i);
			Map<String, String> p = st.product(listId);
			if (out.isEmpty() && p != null) {
				Map<String, String> i = new LinkedHashMap<String, String>();
				for (String k : new String[] { "colorId", "colorName", "specificationId", "specificationName", "categoryId" })
					i.put(k, "");
				i.put("listId", listId);
				i.put("itemId", p.get("itemId"));
				i.put("salePrice", p.get("salePrice"));
				i.put("marketPrice", p.get("marcketPrice"));
				i.put("storage", "99");
				i.put("images", p.get("imgUrl"));
				out.add(i);
			}
			return out;
		}

		/** The item of a listing, or null. */
		public Map<String, String> item(Store st, String listId, String itemId) {
			for (Map<String, String> i : items(st, listId))
				if (i.get("itemId").equals(itemId))
					return i;
			return null;
		}

		String info(String listId, String column, String otherwise) {
			Map<String, String> m = info.get(listId);
			return m == null || m.get(column).isEmpty() ? otherwise : m.get(column);
		}

		/** The listing's goods of the seckill page (promo_goods.tsv, channel SECKILL). */
		List<Map<String, String>> seckill(Store st, String listId) {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> s : st.promo.goods)
				if (s.get("channel").equals("SECKILL") && s.get("listId").equals(listId))
					out.add(s);
			return out;
		}

		public List<Map<String, String>> favorites(String userID) {
			List<Map<String, String>> f = favorites.get(userID);
			if (f == null)
				favorites.put(userID, f = new ArrayList<Map<String, String>>());
			return f;
		}

		/** How many users keep the listing among their favourites. */
		int popularity(String listId) {
			int n = 0;
			for (List<Map<String, String>> f : favorites.values())
				for (Map<String, String> e : f)
					if (e.get("listId").equals(listId))
						n++;
			return n;
		}
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		final Products pr = st.productState;
		server.route(ITEMS_BY_LIST_ID, r -> {
			Map<String, String> p = st.product(r.get("listId"));
			if (p == null)
				return fail("201", "该产品已经下架");
			return detail(st, pr, p);
		});
		server.route(LIST_DESC, r -> {
			Map<String, String> p = st.product(r.get("listId"));
			return "<html><body><h3>" + (p == null ? "" : p.get("listName")) + "</h3><img src=\"" + (p == null ? "" : p.get("imgUrl"))
					+ "\"/></body></html>";
		});
		server.route(FIND_SECKILL_ITEM, r -> {
			List<Map<String, String>> goods = pr.seckill(st, r.get("listingId"));
			Map<String, String> p = st.product(r.get("listingId"));
			if (goods.isEmpty() || p == null)
				return fail("11004", "该商品不是秒杀商品");
			Map<String, String> g0 = goods.get(0);
			List<Object> dtos = new ArrayList<Object>();
			for (Map<String, String> g : goods) {
				Map<String, String> item = pr.item(st, g.get("listId"), g.get("itemId"));
				dtos.add(obj("goodsCode", g.get("itemId"), "goodsName", p.get("listName"), "goodsImgUrl", p.get("imgUrl"), "goodsPrice",
						item == null ? p.get("salePrice") : item.get("salePrice"), "seckillPrice", g.get("seckillPrice"), "listingId",
						g.get("listId"), "storeId", p.get("storeId"), "storageNum", Integer.parseInt(g.get("storageNum")), "sellStorageNum",
						Integer.parseInt(g.get("sellStorageNum")), "beforeShare", Integer.parseInt(g.get("beforeShare"))));
			}
			return obj("returnCode", OK, "returnMessage", "成功", "listingId", p.get("listId"), "sharetitle", g0.get("title"), "sharecontent",
					p.get("listName") + " 秒杀价 " + g0.get("seckillPrice"), "sharelinkurl", "http://localhost:17080" + LIST_DESC + "?listId="
							+ p.get("listId"), "shareimgurl", p.get("imgUrl"),
					"seckillInfo", obj("code", g0.get("code"), "title", g0.get("title"), "name", g0.get("title"), "id", g0.get("code"),
							"channel", "APP", "type", "1", "startDate", time(pr.start + minutes(g0.get("startMinutes"))), "endDate",
							time(pr.start + minutes(g0.get("endMinutes")))),
					"seckillSettingDtos", dtos);
		});
		server.route(SHARE_ITEM, r -> {
			if (st.accounts.user("userID", r.get("userId")) == null)
				return fail("0023", "请先登录");
			if (pr.seckill(st, r.get("listingId")).isEmpty())
				return fail("11004", "该商品不是秒杀商品");
			Map<String, String> s = new LinkedHashMap<String, String>();
			for (String k : new String[] { "userId", "listingId", "activityCode" })
				s.put(k, r.get(k));
			if (!pr.shares.contains(s))
				pr.shares.add(s);
			return fail(OK, "分享成功");
		});
		server.route(CURRENT_TIME, r -> String.valueOf(System.currentTimeMillis()));
		UleServer.Handler comments = r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> c : pr.comments)
				if (c.get("listId").equals(r.get("productId")))
					list.add(new LinkedHashMap<String, String>(c));
			if (list.isEmpty())
				return fail("1902", "没有相关评论");
			return obj("returnCode", OK, "returnMessage", "成功", "productId", r.get("productId"), "totalCount", String.valueOf(list.size()),
					"totalComment", String.valueOf(list.size()), "commentInfo", HomeHandlers.range(list, r.get("start"), r.get("end")));
		};
		server.route(COMMENT_QUERY, comments);
		server.route(COMMENT_LIST, comments);
		server.route(FAVORITE_ADD, r -> {
			if (st.accounts.user("userID", r.get("usrId")) == null)
				return fail("0023", "请先登录");
			if (pr.item(st, r.get("listId"), r.get("itemId")) == null)
				return fail("201", "该产品已经下架");
			List<Map<String, String>> f = pr.favorites(r.get("usrId"));
			for (Map<String, String> e : f)
				if (e.get("listId").equals(r.get("listId")))
					return fail("9999", "该商品已加入收藏");
			Map<String, String> e = new LinkedHashMap<String, String>();
			e.put("listId", r.get("listId"));
			e.put("itemId", r.get("itemId"));
			f.add(e);
			return fail(OK, "收藏成功");
		});
		server.route(FAVORITE_DEL, r -> {
			if (st.accounts.user("userID", r.get("usrId")) == null)
				return fail("0023", "请先登录");
			for (Iterator<Map<String, String>> it = pr.favorites(r.get("usrId")).iterator(); it.hasNext();)
				if (it.next().get("listId").equals(r.get("listId"))) {
					it.remove();
					return fail(OK, "删除成功");
				}
			return fail("0002", "该商品不在收藏中");
		});
		server.route(IS_COLLECTION, r -> {
			boolean has = false;
			for (Map<String, String> e : pr.favorites(r.get("usrId")))
				has |= e.get("listId").equals(r.get("listId"));
			return obj("returnCode", OK, "returnMessage", "成功", "flag", String.valueOf(has), "popularity",
					String.valueOf(pr.popularity(r.get("listId"))));
		});
		server.route(FAVORITE_QUERY, r -> {
			if (st.accounts.user("userID", r.get("usrId")) == null)
				return fail("0023", "请先登录");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> e : pr.favorites(r.get("usrId"))) {
				Map<String, String> p = st.product(e.get("listId"));
				Map<String, String> item = pr.item(st, e.get("listId"), e.get("itemId"));
				if (p != null)
					list.add(obj("listId", p.get("listId"), "itemId", e.get("itemId"), "itemName", p.get("listName"), "storeName",
							p.get("storeName"), "imgUrl", p.get("imgUrl"), "salPrice", item == null ? p.get("salePrice") : item.get("salePrice"),
							"popularity", String.valueOf(pr.popularity(p.get("listId")))));
			}
			if (list.isEmpty())
				return fail("0001", "暂无收藏的商品");
			return obj("returnCode", OK, "returnMessage", "成功", "totalCount", String.valueOf(list.size()), "favoriteInfo",
					HomeHandlers.range(list, r.get("start"), r.get("end")));
		});
		server.route(STORE_FAVORITE_QUERY, r -> {
			if (st.accounts.user("userID", r.get("usrId")) == null)
				return fail("0023", "请先登录");
			List<String> ids = st.home.storeFavorites.get(r.get("usrId"));
			List<Object> list = new ArrayList<Object>();
			for (String id : ids == null ? new ArrayList<String>() : ids)
				list.add(obj("storeId", id, "storeName", storeName(st, id), "popularity", String.valueOf(storePopularity(st, id))));
			if (list.isEmpty())
				return fail("0001", "暂无收藏的店铺");
			return obj("returnCode", OK, "returnMessage", "成功", "totalCount", String.valueOf(list.size()), "favoriteInfo",
					HomeHandlers.range(list, r.get("start"), r.get("end")));
		});
		server.route(STORE_FAVORITE_DEL, r -> {
			if (st.accounts.user("userID", r.get("usrId")) == null)
				return fail("0023", "请先登录");
			List<String> ids = st.home.storeFavorites.get(r.get("usrId"));
			if (ids == null || !ids.remove(r.get("storeId")))
				return fail("0002", "该店铺不在收藏中");
			return fail(OK, "删除成功");
		});
		server.route(QQ_INFO, r -> {
			Map<String, String> u = st.accounts.user("userID", r.get("userID"));
			if (u == null)
				return fail("0023", "请先登录");
			return obj("returnCode", OK, "returnMessage", "成功", "openfireName", "u" + u.get("userID"), "openfirePwd",
					Integer.toHexString(("u" + u.get("userID")).hashCode()));
		});
		server.route(FAMOUS_SALE, r -> {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> s : pr.famousSales)
				list.add(obj("promotionName", s.get("promotionName"), "discountMax", s.get("discountMax"), "publicPic", s.get("publicPic"),
						"startTime", f.format(new Date(pr.start + days(s.get("startDays")))), "endTime",
						f.format(new Date(pr.start + days(s.get("endDays")))), "storeId", s.get("storeId"), "storeName", s.get("storeName"),
						"merchantId", s.get("merchantId"), "phase", s.get("phase"), "listingId", Arrays.asList(s.get("listingIds").split(","))));
			return obj("returnCode", OK, "returnMessage", "成功", "total", String.valueOf(list.size()), "itemInfo", list);
		});
		server.route(STORE_HOT, r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, String> p : st.products)
				if (p.get("storeId").equals(r.get("storeId")))
					list.add(HomeHandlers.product(p));
			list.sort((a, b) -> sales(st, (String) b.get("listId")) - sales(st, (String) a.get("listId")));
			List<Map<String, Object>> hot = HomeHandlers.range(list, r.get("start"), r.get("end"));
			return obj("returnCode", OK, "returnMessage", "成功", "hotInfos", hot, "listinfo",
					obj("totalCount", list.size(), "listInfos", hot));
		});
		server.route(ADD_CART, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			Map<String, String> item = pr.item(st, r.get("listId"), r.get("itemId"));
			if (item == null)
				return fail("9999", "该产品已经下架");
			int n = count(r.get("itemCount"));
			Map<String, String> line = cartLine(st, r.get("userID"), r.get("listId"), r.get("itemId"));
			int had = line == null ? 0 : Integer.parseInt(line.get("itemCount"));
			Object refused = refuse(st, pr, r.get("listId"), item, had + n, n);
			if (refused != null)
				return refused;
			if (line == null) {
				line = new LinkedHashMap<String, String>();
				line.put("listId", r.get("listId"));
				line.put("itemId", r.get("itemId"));
				st.carts.computeIfAbsent(r.get("userID"), k -> new ArrayList<Map<String, String>>()).add(line);
			}
			line.put("itemCount", String.valueOf(had + n));
			return fail(OK, "加入购物车成功");
		});
		server.route(MODIFY_CART, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			Map<String, String> line = cartLine(st, r.get("userID"), r.get("listId"), r.get("itemId"));
			if (line == null)
				return fail("0002", "购物车中没有该商品");
			int n = count(r.get("itemCount"));
			Object refused = refuse(st, pr, r.get("listId"), pr.item(st, r.get("listId"), r.get("itemId")), n, n);
			if (refused != null)
				return refused;
			line.put("itemCount", String.valueOf(n));
			return fail(OK, "修改成功");
		});
		server.route(DEL_CART, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			List<Map<String, String>> lines = st.carts.computeIfAbsent(r.get("userID"), k -> new ArrayList<Map<String, String>>());
			if ("1".equals(r.get("delAllFlag"))) {
				lines.clear();
				return fail(OK, "删除成功");
			}
			int removed = 0;
			for (String entry : r.get("items").split(",")) {
				String[] f = entry.split(":");
				if (f.length == 3)
					removed += lines.removeIf(l -> l.get("listId").equals(f[0]) && f[2].equals(l.getOrDefault("itemId", f[2]))) ? 1 : 0;
			}
			return removed > 0 ? fail(OK, "删除成功") : fail("0002", "购物车中没有该商品");
		});
		server.route(ORDER_CONFIRM, r -> {
			Map<String, List<Object>> stores = new LinkedHashMap<String, List<Object>>();
			Map<String, List<String[]>> storeItems = new LinkedHashMap<String, List<String[]>>();
			double sum = 0, cuts = 0;
			for (String entry : r.get("items").split(",")) {
				String[] f = entry.split(":");
				Map<String, String> item = f.length < 3 ? null : pr.item(st, f[1], f[0]);
				if (item == null)
					return fail("9999", "该产品已经下架");
				Map<String, String> p = st.product(f[1]);
				int n = count(f[2]);
				Object refused = refuse(st, pr, f[1], item, n, n);
				if (refused != null)
					return refused;
				double total = n * Double.parseDouble(item.get("salePrice"));
				stores.computeIfAbsent(p.get("storeId"), k -> new ArrayList<Object>()).add(obj("itemId", item.get("itemId"), "listId", f[1],
						"itemName", p.get("listName"), "itemNum", String.valueOf(n), "itemPrice", item.get("marketPrice"), "itemSalePrice",
						item.get("salePrice"), "colorName", item.get("colorName"), "specificationName", item.get("specificationName"),
						"itemPicUrl", item.get("images").split(",")[0], "merchantName", p.get("storeName"), "totalPrice", money(total)));
				storeItems.computeIfAbsent(p.get("storeId"), k -> new ArrayList<String[]>())
						.add(new String[] { item.get("itemId"), f[1], String.valueOf(n), item.get("salePrice") });
			}
			List<Object> infos = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : stores.entrySet()) {
				double goods = OrderHandlers.sum(storeItems.get(e.getKey())), cut = promotionCut(st, storeItems.get(e.getKey()));
				sum += goods;
				cuts += cut;
				infos.add(obj("storeId", e.getKey(), "storeName", storeName(st, e.getKey()), "storeSubPrice", money(goods),
						"storeTotalPrice", money(goods - cut), "storePrePrice", money(cut), "storePromotionPrice", "0.00",
						"freightAmount", "0.00", "itemList", e.getValue()));
			}
			return obj("returnCode", OK, "returnMessage", "成功", "subPrice", money(sum), "prePrice", money(cuts), "totalPrice",
					money(sum - cuts), "orderInfo", infos);
		});
	}

	/** A listing as the app's ProductViewModle reads it. */
	static Map<String, Object> detail(Store st, Products pr, Map<String, String> p) {
		String listId = p.get("listId");
		List<Object> itemInfos = new ArrayList<Object>();
		Map<String, Map<String, Object>> colors = new LinkedHashMap<String, Map<String, Object>>();
		Map<String, Object> specs = new LinkedHashMap<String, Object>();
		for (Map<String, String> i : pr.items(st, listId)) {
			List<Object> images = new ArrayList<Object>();
			for (String url : i.get("images").split(","))
				images.add(obj("imgUrl", url));
			itemInfos.add(obj("itemId", i.get("itemId"), "colorId", i.get("colorId"), "colorName", i.get("colorName"), "specificationId",
					i.get("specificationId"), "specificationName", i.get("specificationName"), "salePrice", i.get("salePrice"), "marketPrice",
					i.get("marketPrice"), "storage", i.get("storage"), "categoryId", i.get("categoryId"), "image", images));
			Map<String, Object> spec = obj("specificationId", i.get("specificationId"), "specificationName", i.get("specificationName"));
			specs.putIfAbsent(i.get("specificationId"), spec);
			Map<String, Object> color = colors.computeIfAbsent(i.get("colorId"),
					k -> obj("colorId", i.get("colorId"), "colorName", i.get("colorName"), "specifications", new ArrayList<Object>()));
			@SuppressWarnings("unchecked")
			List<Object> colorSpecs = (List<Object>) color.get("specifications");
			colorSpecs.add(spec);
		}
		List<Object> events = new ArrayList<Object>();
		Map<String, String> place = st.catalogue == null ? null : st.catalogue.places.get(listId);
		if (place != null && !place.get("promotionId").isEmpty()) {
			Map<String, String> promo = st.catalogue.find(st.catalogue.promotions, "promotionId", place.get("promotionId"));
			if (promo != null)
				events.add(obj("event", obj("eventtitle", promo.get("promotionName"), "promotag", promo.get("promotionId"))));
		}
		return obj("returnCode", OK, "returnMessage", "成功", "listId", listId, "listName", p.get("listName"), "storeId", p.get("storeId"),
				"storeName", p.get("storeName"), "brandName", pr.info(listId, "brandName", ""), "jid", pr.info(listId, "jid", ""),
				"csNickname", pr.info(listId, "csNickname", ""), "payments", pr.info(listId, "payments", "UNIONPAY"), "limitWay",
				pr.info(listId, "limitWay", "0"), "limitNum", pr.info(listId, "limitNum", "0"), "promotionIds",
				pr.seckill(st, listId).isEmpty() ? pr.info(listId, "promotionIds", "") : "seckill_" + listId, "listDescUrl",
				"http://localhost:" + UleServer.PORT + LIST_DESC + "?listId=" + listId,
				"promotionDesc", obj("events", events), "itemInfos", itemInfos, "colors", new ArrayList<Object>(colors.values()),
				"specifications", new ArrayList<Object>(specs.values()));
	}

	/**
	 * What the promotions take off one store's goods (itemId, listId, count, price each): the goods under a promotion with a
	 * price cut (promotions.tsv) that reach its amount take its cut off.
	 */
	static double promotionCut(Store st, List<String[]> items) {
		Map<String, List<String[]>> byPromotion = new LinkedHashMap<String, List<String[]>>();
		for (String[] i : items) {
			Map<String, String> place = st.catalogue.places.get(i[1]);
			if (place != null && !place.get("promotionId").isEmpty())
				byPromotion.computeIfAbsent(place.get("promotionId"), k -> new ArrayList<String[]>()).add(i);
		}
		double cut = 0;
		for (Map.Entry<String, List<String[]>> e : byPromotion.entrySet()) {
			Map<String, String> promo = st.catalogue.find(st.catalogue.promotions, "promotionId", e.getKey());
			if (promo != null && !promo.get("reach").isEmpty() && OrderHandlers.sum(e.getValue()) >= Double.parseDouble(promo.get("reach")))
				cut += Double.parseDouble(promo.get("cut"));
		}
		return cut;
	}

	/** Why n more of an item (total in all) can't be had, or null: a bad number, the stock, the listing's limit. */
	static Object refuse(Store st, Products pr, String listId, Map<String, String> item, int total, int n) {
		if (item == null)
			return fail("9999", "该产品已经下架");
		if (n <= 0)
			return fail("0004", "商品数量不正确");
		if (total > Integer.parseInt(item.get("storage")))
			return fail("0005", "库存不足");
		String way = pr.info(listId, "limitWay", "0");
		int limit = Integer.parseInt(pr.info(listId, "limitNum", "0"));
		if (!way.equals("0") && (way.equals("4") ? total < limit : total > limit))
			return fail("0006", (way.equals("4") ? "最少购买" : "限购") + limit + "件");
		return null;
	}

	static Map<String, String> cartLine(Store st, String userID, String listId, String itemId) {
		List<Map<String, String>> lines = st.carts.get(userID);
		for (Map<String, String> l : lines == null ? new ArrayList<Map<String, String>>() : lines)
			if (l.get("listId").equals(listId) && itemId.equals(l.getOrDefault("itemId", itemId)))
				return l;
		return null;
	}

	/** The item of a cart line (its itemId, or the listing's first), for the cart's price and stock. */
	public static Map<String, String> cartItem(Store st, Map<String, String> line) {
		List<Map<String, String>> items = st.productState.items(st, line.get("listId"));
		for (Map<String, String> i : items)
			if (i.get("itemId").equals(line.get("itemId")))
				return i;
		return items.isEmpty() ? null : items.get(0);
	}

	static String storeName(Store st, String storeId) {
		Map<String, String> s = st.catalogue == null ? null : st.catalogue.find(st.catalogue.stores, "storeId", storeId);
		if (s != null)
			return s.get("storeName");
		for (Map<String, String> p : st.products)
			if (p.get("storeId").equals(storeId))
				return p.get("storeName");
		return "";
	}

	static int storePopularity(Store st, String storeId) {
		Map<String, String> s = st.catalogue == null ? null : st.catalogue.find(st.catalogue.stores, "storeId", storeId);
		int n = s == null ? 0 : Integer.parseInt(s.get("popularity"));
		for (List<String> ids : st.home.storeFavorites.values())
			if (ids.contains(storeId))
				n++;
		return n;
	}

	static int sales(Store st, String listId) {
		Map<String, String> place = st.catalogue == null ? null : st.catalogue.places.get(listId);
		return place == null ? 0 : Integer.parseInt(place.get("sales"));
	}

	static int count(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static long minutes(String m) {
		return Long.parseLong(m) * 60000L;
	}

	static long days(String d) {
		return Long.parseLong(d) * 86400000L;
	}

	static Map<String, Object> time(long t) {
		return obj("time", t);
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static Map<String, Object> fail(String code, String message) {
		return obj("returnCode", code, "returnMessage", message);
	}
}
