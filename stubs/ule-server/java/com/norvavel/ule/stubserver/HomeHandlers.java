package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Paths of the home screen: featured sections (banners, fast bar, scanned-code actions), index
 * sections and their product lists, products by ids or barcode, the order badge, votes and store
 * favourites. returnCode "0000" is success.
 */
public class HomeHandlers {

	public static final String FEATURED = "/api/mobile/indexFeaturedGet.do";
	public static final String SECTION = "/api/mobile/indexSectionGet.do";
	public static final String LISTING_INDEX = "/api/mobile/listingIndexGet.do";
	public static final String MUTIPLE_ITEM = "/api/mobile/mutipleItem.do";
	public static final String NATIONAL_NUM = "/api/mobile/itemsByNationalNum.do";
	public static final String ORDER_NUMBERS = "/api/order/orderNumbersInfo.do";
	public static final String CAST_VOTE = "/api/mobile/castVote.do";
	public static final String STORE_FAVORITE_ADD = "/api/mobile/storeFavoriteAdd.do";
	/** Pictures: a plain placeholder for every address under it (a home entry's carries its word). */
	public static final String IMAGES = "/img/";

	static final String OK = "0000";

	/** The home state: section entries (seeded), store favourites by user and votes cast. */
	public static class Home {
		/** sectionKey, title, imgUrl, action1, attribute1..5. */
		public final List<Map<String, String>> sections;
		public final Map<String, List<String>> storeFavorites = new LinkedHashMap<String, List<String>>();
		/** voterId, wisherId, itemId, wishId. */
		public final List<Map<String, String>> votes = new ArrayList<Map<String, String>>();

		public Home(File dataDir) throws IOException {
			sections = Store.table(dataDir, "index_sections.tsv");
		}

		public List<Map<String, String>> section(String key) {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> e : sections)
				if (e.get("sectionKey").equals(key)) {
					Map<String, String> m = new LinkedHashMap<String, String>(e);
					m.remove("sectionKey");
					out.add(m);
				}
			return out;
		}

		/** The word of the home entry whose picture is at the path: a banner's title, a fast-bar button's name; else null. */
		String word(String path) {
			for (Map<String, String> e : sections)
				if (e.get("imgUrl").endsWith(path) && (e.get("sectionKey").equals("index_key") || e.get("sectionKey").equals("fast_bar")))
					return e.get("sectionKey").equals("index_key") ? e.get("title") : e.get("attribute1");
			return null;
		}
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		final Home h = st.home;
		server.route(IMAGES, r -> image(r.path, h.word(r.path)));
		server.route(FEATURED, r -> {
			List<Map<String, String>> list = h.section(r.get("sectionKeys"));
			if (list.isEmpty())
				return fail("0001", "栏目不存在");
			return obj("returnCode", OK, "returnMessage", "成功", "indexInfo", page(list, r.get("startIndex"), r.get("pageSize")));
		});
		server.route(SECTION, r -> {
			List<Map<String, String>> list = h.section(r.get("sectionKeys"));
			if (list.isEmpty())
				return fail("0001", "栏目不存在");
			return obj("returnCode", OK, "returnMessage", "成功", "indexInfo", list);
		});
		server.route(LISTING_INDEX, r -> {
			String key = r.get("sectionKey");
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, String> e : h.section(key)) {
				Map<String, String> p = st.product(e.get("attribute3"));
				if (p != null)
					items.add(obj("listingId", p.get("listId"), "listingName", p.get("listName"), "imgUrl", p.get("imgUrl"),
							"minPrice", p.get("salePrice"), "maxPrice", p.get("marcketPrice")));
			}
			if (items.isEmpty())
				return fail("0001", "栏目不存在");
			return obj("returnCode", OK, "returnMessage", "成功", "total", items.size(), key, page(items, r.get("startIndex"), r.get("pageSize")));
		});
		server.route(MUTIPLE_ITEM, r -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (String id : r.get("listIds").split(",")) {
				Map<String, String> p = st.product(id.trim());
				if (p != null)
					items.add(product(p));
			}
			return obj("returnCode", OK, "returnMessage", "成功", "listInfos", range(items, r.get("start"), r.get("end")));
		});
		server.route(NATIONAL_NUM, r -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, String> p : st.products)
				if (!r.get("nationalNum").isEmpty() && p.get("nationalNum").equals(r.get("nationalNum")))
					items.add(product(p));
			if (items.isEmpty())
				return fail("0001", "没有找到该条码的商品");
			return obj("returnCode", OK, "returnMessage", "成功", "listinfo",
					obj("totalCount", items.size(), "listInfos", range(items, r.get("start"), r.get("end"))));
		});
		server.route(ORDER_NUMBERS, r -> {
			if (st.accounts.user("userID", r.get("usrId")) == null)
				return fail("0023", "请先登录");
			int toPay = 0;
			for (Map<String, String> o : st.accounts.unpaidOrders)
				if (o.get("userID").equals(r.get("usrId")))
					toPay++;
			return obj("returnCode", OK, "returnMessage", "成功", "numbersInfo",
					obj("toPayNum", String.valueOf(toPay), "toSignOrderNum", "0"));
		});
		server.route(CAST_VOTE, r -> {
			if (st.accounts.user("userID", r.get("voterId")) == null)
				return fail("0023", "请先登录");
			if (r.get("wishId").isEmpty() || r.get("itemId").isEmpty())
				return fail("0002", "心愿不存在");
			for (Map<String, String> v : h.votes)
				if (v.get("voterId").equals(r.get("voterId")) && v.get("wishId").equals(r.get("wishId")))
					return fail("0003", "您已经为这个心愿投过票了");
			Map<String, String> v = new LinkedHashMap<String, String>();
			for (String k : new String[] { "voterId", "wisherId", "itemId", "wishId" })
				v.put(k, r.get(k));
			h.votes.add(v);
			return fail(OK, "投票成功");
		});
		server.route(STORE_FAVORITE_ADD, r -> {
			if (st.accounts.user("userID", r.get("usrId")) == null || r.get("sessionId").isEmpty())
				return fail("0023", "请先登录");
			if (r.get("storeId").isEmpty())
				return fail("0002", "店铺不存在");
			List<String> stores = h.storeFavorites.get(r.get("usrId"));
			if (stores == null)
				h.storeFavorites.put(r.get("usrId"), stores = new ArrayList<String>());
			if (stores.contains(r.get("storeId")))
				return fail("0003", "您已经收藏过该店铺");
			stores.add(r.get("storeId"));
			return fail(OK, "收藏成功");
		});
	}

	/** A 320x160 PNG of one colour, which the address picks, with the word (if any) in dark letters in its middle. */
	static byte[] image(String path, String word) throws IOException {
		BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.95f);
		for (int y = 0; y < 160; y++)
			for (int x = 0; x < 320; x++)
				img.setRGB(x, y, y < 150 ? rgb : 0x333333);
		if (word != null) {
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(72, 290 / Math.max(1, word.length()))));
			g.setColor(new Color(0x222222));
			FontMetrics m = g.getFontMetrics();
			g.drawString(word, (320 - m.stringWidth(word)) / 2, (150 - m.getHeight()) / 2 + m.getAscent());
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A product as the app's Product reads it. */
	static Map<String, Object> product(Map<String, String> p) {
		return obj("listId", p.get("listId"), "itemId", p.get("itemId"), "listName", p.get("listName"), "imgUrl", p.get("imgUrl"),
				"salePrice", p.get("salePrice"), "marcketPrice", p.get("marcketPrice"), "storeName", p.get("storeName"));
	}

	/** startIndex (0-based) and pageSize; all when pageSize is empty. */
	static <T> List<T> page(List<T> list, String start, String size) {
		if (size.isEmpty())
			return list;
		int from = start.isEmpty() ? 0 : Math.max(0, Integer.parseInt(start));
		return list.subList(Math.min(from, list.size()), Math.min(from + Integer.parseInt(size), list.size()));
	}

	/** Rows start..end, counted from 1, both included (the app's Page). */
	static <T> List<T> range(List<T> list, String start, String end) {
		int from = start.isEmpty() ? 0 : Math.max(0, Integer.parseInt(start) - 1);
		int to = end.isEmpty() ? list.size() : Integer.parseInt(end);
		return list.subList(Math.min(from, list.size()), Math.min(Math.max(from, to), list.size()));
	}

	static Map<String, Object> fail(String code, String message) {
		return obj("returnCode", code, "returnMessage", message);
	}
}
