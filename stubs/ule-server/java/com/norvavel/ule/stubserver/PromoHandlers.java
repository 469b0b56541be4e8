package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Paths of the activities page and the seckill activities (the seckill page, one-yuan, half-price
 * and free-postage events): the activities, a channel's activities with their goods, a good's
 * description page, the captcha (a key, then its picture), the token a right code buys and the
 * order that spends it, and the pay-type promotion of a store's category. Seckill answers carry
 * code "0000" on success, the others returnCode.
 */
public class PromoHandlers {

	public static final String ACTIVITIES = "/api/mobile/activitiesIndexGet.do";
	public static final String GOOD_DETAIL = "/api/mobile/seckillGoodDetail.do";
	public static final String ACTIVITY_LIST = "/secKill/findActivityByChannel";
	public static final String RANDOM_CODE = "/secKill/getRandomCode";
	public static final String GEN_TOKEN = "/secKill/genToken";
	public static final String CREATE_ORDER = "/payment2/post-mall-order-create.do";
	public static final String PAY_TYPE = "/promoeng/promoPayTypeMoblie.do";

	static final String OK = "0000";

	/** The state: activities, seckill goods, captchas, tokens and who bought what. */
	public static class Promo {
		public final List<Map<String, String>> activities, goods, payTypes;
		/** Captcha codes by key. */
		public final Map<String, String> captchas = new LinkedHashMap<String, String>();
		/** Tokens: userId, code, listId, itemId. */
		public final Map<String, Map<String, String>> tokens = new LinkedHashMap<String, Map<String, String>>();
		/** "userId/code" of every seckill order. */
		public final List<String> bought = new ArrayList<String>();
		final Random random = new Random();

		public Promo(File dataDir) throws IOException {
			activities = Store.table(dataDir, "promo_activities.tsv");
			goods = Store.table(dataDir, "promo_goods.tsv");
			payTypes = Store.table(dataDir, "promo_pay_types.tsv");
		}

		/** The seckill good of an activity (this page's or a product detail's), or null. */
		Map<String, String> good(String code, String listId, String itemId) {
			for (Map<String, String> g : goods)
				if (g.get("code").equals(code) && g.get("listId").equals(listId) && (itemId.isEmpty() || g.get("itemId").equals(itemId)))
					return g;
			return null;
		}
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		final Promo pm = st.promo;
		final long start = st.productState.start;
		server.route(ACTIVITIES, r -> {
			Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, String> a : pm.activities) {
				if (!a.get("sectionKey").equals(r.get("sectionKeys")))
					continue;
				Map<String, Object> g = groups.get(a.get("group"));
				if (g == null) {
					groups.put(a.get("group"), g = obj("title", a.get("title"), "attribute1", a.get("attribute1"), "attribute2", a.get("attribute2"),
							"attribute3", a.get("attribute3"), "attribute4", a.get("attribute4"), "attribute5", a.get("attribute5"), "activitylist",
							new ArrayList<Object>()));
				}
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) g.get("activitylist");
				list.add(obj("name", a.get("name"), "type", a.get("type"), "imgurl", a.get("imgurl"), "text", a.get("text"), "action",
						a.get("action"), "version", a.get("version")));
			}
			if (groups.isEmpty())
				return fail("0001", "栏目不存在");
			return obj("returnCode", OK, "returnMessage", "成功", "indexInfo",
					HomeHandlers.page(new ArrayList<Object>(groups.values()), r.get("startIndex"), r.get("pageSize")));
		});
		server.route(ACTIVITY_LIST, r -> {
			Map<String, Map<String, Object>> acts = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, String> g : pm.goods) {
				if (!g.get("channel").equals(r.get("channel")))
					continue;
				Map<String, Object> a = acts.get(g.get("code"));
				if (a == null) {
					acts.put(g.get("code"), a = obj("code", g.get("code"), "id", g.get("code"), "name", g.get("title"), "title", g.get("title"),
							"channel", g.get("channel"), "type", "1", "activityTag", g.get("activityTag"), "priority",
							Integer.parseInt(g.get("priority")), "soldOutSort", g.get("soldOutSort"), "startDate",
							ProductHandlers.time(start + ProductHandlers.minutes(g.get("startMinutes"))), "endDate",
							ProductHandlers.time(start + ProductHandlers.minutes(g.get("endMinutes"))), "seckillSettingDtos", new ArrayList<Object>()));
				}
				Map<String, String> p = st.product(g.get("listId"));
				Map<String, String> item = st.productState.item(st, g.get("listId"), g.get("itemId"));
				@SuppressWarnings("unchecked")
				List<Object> dtos = (List<Object>) a.get("seckillSettingDtos");
				dtos.add(obj("goodsCode", g.get("itemId"), "goodsName", p.get("listName"), "goodsImgUrl", p.get("imgUrl"), "goodsPrice",
						item == null ? p.get("salePrice") : item.get("salePrice"), "seckillPrice", g.get("seckillPrice"), "listingId", g.get("listId"),
						"storeId", p.get("storeId"), "orderNum", Long.parseLong(g.get("orderNum")), "storageNum", Integer.parseInt(g.get("storageNum")),
						"sellStorageNum", Integer.parseInt(g.get("sellStorageNum")), "beforeShare", Integer.parseInt(g.get("beforeShare"))));
			}
			return obj("activity", new ArrayList<Object>(acts.values()));
		});
		server.route(GOOD_DETAIL, r -> {
			boolean seckill = false;
			for (Map<String, String> g : pm.goods)
				seckill |= g.get("listId").equals(r.get("listingId"));
			if (!seckill || st.product(r.get("listingId")) == null)
				return fail("11004", "该商品不是秒杀商品");
			return obj("returnCode", OK, "returnMessage", "成功", "listDescUrl", "http://localhost:17080" + ProductHandlers.LIST_DESC + "?listId="
					+ r.get("listingId"));
		});
		server.route(RANDOM_CODE, r -> {
			if (r.params.containsKey("value")) {
				String code = pm.captchas.get(r.get("value"));
				return captcha(code == null ? "" : code);
			}
			String key = Long.toHexString(pm.random.nextLong() & Long.MAX_VALUE);
			pm.captchas.put(key, String.format("%04d", pm.random.nextInt(10000)));
			return obj("key", key);
		});
		server.route(GEN_TOKEN, r -> {
			String user = r.get("userId");
			if (st.accounts.user("userID", user) == null)
				return seckill("0023", "请先登录", "");
			String code = pm.captchas.get(r.get("randomKeys"));
			if (code == null || !code.equals(r.get("randomCode").trim()))
				return seckill("1001", "验证码错误", "");
			Map<String, String> g = pm.good(r.get("code"), r.get("listingId"), r.get("itemId"));
			Object refused = refused(pm, g, user, start);
			if (refused != null)
				return refused;
			pm.captchas.remove(r.get("randomKeys"));
			String token = Long.toHexString(pm.random.nextLong() & Long.MAX_VALUE);
			Map<String, String> t = new LinkedHashMap<String, String>();
			t.put("userId", user);
			t.put("code", g.get("code"));
			t.put("listId", g.get("listId"));
			t.put("itemId", g.get("itemId"));
			pm.tokens.put(token, t);
			return seckill(OK, "成功", token);
		});
		server.route(CREATE_ORDER, r -> {
			JSONObject data = new JSONObject(r.get("data"));
			JSONObject address = data.getJSONObject("address");
			JSONObject item = data.getJSONArray("orderInfo").getJSONObject(0).getJSONArray("items").getJSONObject(0);
			String user = r.get("userId");
			Map<String, String> t = pm.tokens.get(data.optString("seckillToken"));
			if (t == null || !t.get("userId").equals(user) || !t.get("listId").equals(item.optString("listid"))
					|| !t.get("itemId").equals(item.optString("itemid")))
				return seckill("1005", "请重新验证后下单", "");
			Map<String, String> a = null;
			for (Map<String, String> b : st.orders.addresses)
				if (b.get("userID").equals(user) && b.get("areaId").equals(address.optString("areaCode"))
						&& b.get("userName").equals(address.optString("usrName")) && b.get("phoneNumber").equals(address.optString("mobileNum"))
						&& b.get("userAddress").equals(address.optString("usrAddress")))
					a = b;
			if (a == null)
				return seckill("0003", "请选择收货地址", "");
			JSONObject invoice = data.getJSONObject("invoice");
			if ("Y".equals(invoice.optString("invoiceFlag")) && invoice.optString("InvoiceHead").trim().isEmpty())
				return seckill("0004", "请填写发票抬头", "");
			Map<String, String> g = pm.good(t.get("code"), t.get("listId"), t.get("itemId"));
			Object refused = refused(pm, g, user, start);
			if (refused != null)
				return refused;
			pm.tokens.remove(data.optString("seckillToken"));
			g.put("sellStorageNum", String.valueOf(Integer.parseInt(g.get("sellStorageNum")) + 1));
			pm.bought.add(user + "/" + g.get("code"));
			Map<String, String> p = st.product(g.get("listId"));
			Map<String, String> order = new LinkedHashMap<String, String>();
			order.put("esc_orderid", st.orders.id("E"));
			order.put("userID", user);
			order.put("storeId", p.get("storeId"));
			order.put("storeName", ProductHandlers.storeName(st, p.get("storeId")));
			order.put("items", g.get("itemId") + ":" + g.get("listId") + ":1:" + g.get("seckillPrice"));
			order.put("goodsAmount", g.get("seckillPrice"));
			order.put("freight", "0.00");
			order.put("couponAmount", "0.00");
			order.put("order_amount", g.get("seckillPrice"));
			order.put("pay_amount", "0.00");
			order.put("order_status", OrderHandlers.TO_PAY);
			order.put("addressId", a.get("addressId"));
			order.put("invoiceTitle", "Y".equals(invoice.optString("invoiceFlag")) ? invoice.optString("InvoiceHead").trim() : "");
			order.put("buyerNote", "");
			order.put("seckillCode", g.get("code"));
			order.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			st.orders.orders.add(order);
			List<Object> orders = new ArrayList<Object>();
			orders.add(obj("escOrderId", order.get("esc_orderid")));
			return obj("code", OK, "msg", "下单成功", "orders", orders);
		});
		server.route(PAY_TYPE, r -> {
			for (Map<String, String> p : pm.payTypes)
				if (p.get("storeId").equals(r.get("storeId")) && p.get("classify").equals(r.get("classify")))
					return seckill(OK, p.get("msg"), "");
			return seckill("0001", "", "");
		});
	}

	/** Why the user can't buy the good now, or null. */
	static Object refused(Promo pm, Map<String, String> g, String user, long start) {
		long now = System.currentTimeMillis();
		if (g == null)
			return seckill("11004", "该商品不是秒杀商品", "");
		if (now < start + ProductHandlers.minutes(g.get("startMinutes")))
			return seckill("1002", "秒杀还未开始", "");
		if (now >= start + ProductHandlers.minutes(g.get("endMinutes")))
			return seckill("1003", "秒杀已结束", "");
		if (Integer.parseInt(g.get("sellStorageNum")) >= Integer.parseInt(g.get("storageNum")))
			return seckill("1004", "商品已抢光", "");
		if (pm.bought.contains(user + "/" + g.get("code")))
			return seckill("1006", "每人限抢一件，您已抢购过", "");
		return null;
	}

	static Map<String, Object> seckill(String code, String msg, String data) {
		return obj("code", code, "msg", msg, "data", data);
	}

	static Map<String, Object> fail(String code, String message) {
		return obj("returnCode", code, "returnMessage", message);
	}

	/** Segments (top, upper right, lower right, bottom, lower left, upper left, middle) of each digit. */
	static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	/** A picture of the code's digits, drawn in segments (no fonts needed). */
	static byte[] captcha(String code) throws IOException {
		BufferedImage img = new BufferedImage(90, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xf3f3f3));
		g.fillRect(0, 0, 90, 36);
		g.setColor(new Color(0x3366cc));
		for (int i = 0; i < code.length(); i++) {
			int m = SEGMENTS[code.charAt(i) - '0'], x = 8 + i * 20, y = 6, w = 14, h = 24, t = 3;
			int[][] rects = { { x, y, w, t }, { x + w - t, y, t, h / 2 }, { x + w - t, y + h / 2, t, h / 2 }, { x, y + h - t, w, t },
					{ x, y + h / 2, t, h / 2 }, { x, y, t, h / 2 }, { x, y + h / 2 - t / 2, w, t } };
			for (int s = 0; s < 7; s++)
				if ((m >> s & 1) != 0)
					g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
