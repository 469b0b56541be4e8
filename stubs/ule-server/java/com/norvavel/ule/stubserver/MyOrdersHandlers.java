package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;
import static com.norvavel.ule.stubserver.OrderHandlers.fail;
import static com.norvavel.ule.stubserver.OrderHandlers.money;
import static com.norvavel.ule.stubserver.OrderHandlers.num;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths of My orders: the user's orders by state, an order's detail, confirming receipt, comments
 * on a signed order's products (they join the listing's comments), the tracking of a package, and
 * friend pay (an invite code for an unpaid order, and the orders a code names, or without a code
 * the orders of the others' invites). The orders are
 * OrderHandlers' (seeded with my_orders.tsv); order_status 3 to pay, 4 paid, 5 shipped, 7 signed.
 */
public class MyOrdersHandlers {

	public static final String LIST = "/api/order/listOrders.do";
	/** Shared with the settle info of ProductHandlers: a request with escOrderid confirms receipt. */
	public static final String CONFIRM = "/api/order/orderConfirm.do";
	public static final String BIG_ORDER = "/api/order/bigOrderDetail.do";
	public static final String COMMENT_FOR_ORDER = "/api/mobile/commentAddForOrder.do";
	public static final String COMMENT_ADD = "/api/mobile/commentAdd.do";
	public static final String LOGISTICS = "/api/order/getLogistics.do";
	public static final String LOGISTICS_DETAIL = "/api/logistics/logisticsDetail.do";
	public static final String CREATE_INSTEAD = "/api/order/createInsteadOrder.do";
	public static final String INSTEAD_ORDERS = "/api/order/getInsteadPayOrders.do";

	static final String OK = "0000";
	public static final String SHIPPED = "5", SIGNED = "7";

	/** Package tracking and friend-pay invites. */
	public static class MyOrders {
		/** packageId, lgId, logisticType, processTime, processAddress, packageStatus. */
		public final List<Map<String, String>> tracks;
		/** By invite code: escOrderId (an order or combined order), senderUserId, senderName, senderMobile. */
		public final Map<String, Map<String, String>> invites = new LinkedHashMap<String, Map<String, String>>();

		public MyOrders(File dataDir, Store st) throws IOException {
			tracks = Store.table(dataDir, "logistics.tsv");
			for (Map<String, String> o : Store.table(dataDir, "my_orders.tsv")) {
				double goods = 0;
				for (String[] i : items(o))
					goods += num(i[2]) * num(i[3]);
				o.put("storeName", ProductHandlers.storeName(st, o.get("storeId")));
				o.put("goodsAmount", money(goods));
				o.put("couponAmount", "0.00");
				o.put("order_amount", money(goods + num(o.get("freight"))));
				o.put("pay_amount", o.get("order_status").equals(OrderHandlers.TO_PAY) ? "0.00" : o.get("order_amount"));
				o.put("buyerNote", "");
				st.orders.orders.add(o);
			}
			st.home.sections.addAll(Store.table(dataDir, "friend_pay_sections.tsv"));
		}

		/** The tracking records of a package (of the carrier lgId when given), oldest first. */
		List<Map<String, String>> track(String packageId, String lgId) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : tracks)
				if (!packageId.isEmpty() && t.get("packageId").equals(packageId) && (lgId.isEmpty() || t.get("lgId").equals(lgId)))
					list.add(t);
			return list;
		}
	}

	static List<String[]> items(Map<String, String> order) {
		List<String[]> list = new ArrayList<String[]>();
		for (String e : order.get("items").split(","))
			list.add(e.split(":"));
		return list;
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		final OrderHandlers.Orders o = st.orders;
		final MyOrders m = st.myOrders;
		server.route(LIST, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
			for (Map<String, String> order : o.orders)
				if (order.get("userID").equals(r.get("userID"))
						&& (!Arrays.asList("3", "5").contains(r.get("orderStatus")) || order.get("order_status").equals(r.get("orderStatus"))))
					mine.add(order);
			Collections.sort(mine, Comparator.comparing((Map<String, String> x) -> x.get("create_time")).reversed());
			int size = Math.max(1, (int) num(r.get("pageSize"))), from = Math.max(0, ((int) num(r.get("startIndex")) - 1) * size);
			List<Object> page = new ArrayList<Object>();
			for (int i = from; i < Math.min(mine.size(), from + size); i++)
				page.add(order(st, mine.get(i)));
			return obj("returnCode", OK, "returnMessage", "成功", "orderInfo", obj("order_count", String.valueOf(mine.size()), "orders", page));
		});
		server.route(BIG_ORDER, r -> {
			Map<String, String> order = own(st, r.get("userID"), r.get("escOrderId"));
			for (int i = 0; order == null && i < o.orders.size(); i++)
				if (!r.get("orderId").isEmpty() && r.get("orderId").equals(orderId(o, o.orders.get(i))))
					order = own(st, r.get("userID"), o.orders.get(i).get("esc_orderid"));
			return order == null ? fail("0002", "订单不存在") : obj("returnCode", OK, "returnMessage", "成功", "orderInfo", bigOrder(st, order));
		});
		server.route(CONFIRM, r -> {
			Map<String, String> order = own(st, r.get("userID"), r.get("escOrderid"));
			if (order == null)
				return fail("0002", "订单不存在");
			if (!order.get("order_status").equals(SHIPPED))
				return fail("0003", "该订单不能确认收货");
			order.put("order_status", SIGNED);
			order.put("complete_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return fail(OK, "确认收货成功");
		});
		server.route(COMMENT_FOR_ORDER, r -> {
			Map<String, String> order = own(st, r.get("usrId"), r.get("escOrderId"));
			String[] ids = r.get("productId").split(","), texts = r.get("content").split("\\|\\*\\|", -1), stars = r.get("productQuality").split(",");
			if (order == null)
				return fail("0002", "订单不存在");
			for (int i = 0; i < ids.length; i++) {
				Object refused = comment(st, order, ids[i], r.get("usrName"), i < texts.length ? texts[i] : "", i < stars.length ? stars[i] : "",
						r.get("serviceQuality"), r.get("logisticsQuality"));
				if (refused != null)
					return refused;
			}
			return fail(OK, "评论成功");
		});
		server.route(COMMENT_ADD, r -> {
			Map<String, String> order = null;
			for (Map<String, String> x : o.orders)
				if ((x.get("esc_orderid") + "01").equals(r.get("deliveryOrderId")))
					order = own(st, r.get("usrId"), x.get("esc_orderid"));
			if (order == null)
				return fail("0002", "订单不存在");
			Object refused = comment(st, order, r.get("productId"), r.get("usrName"), r.get("content"), r.get("productQuality"), r.get("serviceQuality"),
					r.get("logisticsQuality"));
			return refused != null ? refused : fail(OK, "评论成功");
		});
		server.route(LOGISTICS, r -> {
			boolean mine = false;
			for (Map<String, String> x : o.orders)
				mine |= x.get("userID").equals(r.get("userID")) && r.get("packageId").equals(x.get("package_id"));
			return mine ? logistics(m.track(r.get("packageId"), "")) : fail("0002", "包裹不存在");
		});
		server.route(LOGISTICS_DETAIL, r -> logistics(m.track(r.get("packageId"), r.get("lgId"))));
		server.route(CREATE_INSTEAD, r -> {
			Map<String, String> sender = st.accounts.user("userID", r.get("senderUserId"));
			List<Map<String, String>> list = o.certOrders(r.get("escOrderId"));
			if (sender == null)
				return fail("0023", "请先登录");
			if (list == null || list.isEmpty() || !list.get(0).get("userID").equals(r.get("senderUserId")))
				return fail("0002", "订单不存在");
			if (OrderHandlers.amount(o, r.get("senderUserId"), r.get("escOrderId"), "", "") instanceof String)
				return fail("0003", "订单已支付");
			String code;
			do
				code = String.format("%06d", o.random.nextInt(1000000));
			while (m.invites.containsKey(code));
			Map<String, String> invite = new LinkedHashMap<String, String>();
			invite.put("escOrderId", r.get("escOrderId"));
			invite.put("senderUserId", r.get("senderUserId"));
			invite.put("senderName", r.get("senderName"));
			invite.put("senderMobile", r.get("senderMobile"));
			m.invites.put(code, invite);
			return obj("returnCode", OK, "returnMessage", "成功", "inviteCode", code);
		});
		server.route(INSTEAD_ORDERS, r -> {
			String code = r.get("inviteCode");
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			if (!code.isEmpty() && !m.invites.containsKey(code))
				return fail("0002", "邀请码无效");
			List<Object> list = new ArrayList<Object>();
			Set<String> listed = new HashSet<String>();
			for (Map.Entry<String, Map<String, String>> e : m.invites.entrySet())
				if (code.isEmpty() ? !e.getValue().get("senderUserId").equals(r.get("userID")) : e.getKey().equals(code))
					for (Map<String, String> order : o.certOrders(e.getValue().get("escOrderId")))
						if (listed.add(order.get("esc_orderid"))) // an order that several invites name is listed once
							list.add(order(st, order));
			return obj("returnCode", OK, "returnMessage", "成功", "orderInfo", obj("order_count", String.valueOf(list.size()), "orders", list));
		});
	}

	/** The user's order of the esc_orderid, or null. */
	static Map<String, String> own(Store st, String userID, String escOrderId) {
		Map<String, String> order = st.orders.find(st.orders.orders, "esc_orderid", escOrderId);
		return order == null || !order.get("userID").equals(userID) ? null : order;
	}

	/** The numeric id of an order; the orders the app creates get one when first asked. */
	static String orderId(OrderHandlers.Orders o, Map<String, String> order) {
		if (!order.containsKey("order_id"))
			order.put("order_id", String.valueOf(800000 + o.orders.indexOf(order)));
		return order.get("order_id");
	}

	static boolean commented(Map<String, String> order, String itemId) {
		return Arrays.asList(String.valueOf(order.get("commented")).split(",")).contains(itemId);
	}

	/** The comment on the order's product joins the listing's comments; null when done, else the refusal. */
	static Object comment(Store st, Map<String, String> order, String itemId, String usrName, String text, String stars, String service,
			String logistics) {
		String listId = null;
		for (String[] i : items(order))
			if (i[0].equals(itemId))
				listId = i[1];
		if (!order.get("order_status").equals(SIGNED))
			return fail("0003", "确认收货后才能评论");
		if (listId == null)
			return fail("0004", "订单中没有该商品");
		if (commented(order, itemId))
			return fail("1901", "您已评论过该商品");
		if (text.trim().isEmpty())
			return fail("0005", "请输入评论内容");
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("listId", listId);
		c.put("usrName", usrName);
		c.put("commentDay", String.valueOf(System.currentTimeMillis() / 1000));
		c.put("productQuality", stars.isEmpty() ? "5" : stars);
		c.put("serviceQuality", service);
		c.put("logisticsSpeed", logistics);
		c.put("commentContent", text.trim());
		c.put("merchantExplain", "");
		c.put("plusComment", "");
		st.productState.comments.add(0, c);
		String done = order.get("commented");
		order.put("commented", done == null || done.isEmpty() ? itemId : done + "," + itemId);
		order.put("rating", service + logistics);
		return null;
	}

	static Map<String, Object> logistics(List<Map<String, String>> track) {
		if (track.isEmpty())
			return fail("0507", "暂无物流信息");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> t : track)
			list.add(obj("processTime", t.get("processTime"), "processAddress", t.get("processAddress"), "packageStatus", t.get("packageStatus")));
		return obj("returnCode", OK, "returnMessage", "成功", "packageInfo", obj("logisticType", track.get(0).get("logisticType"), "logistics", list));
	}

	/** An order as the order list reads it (Order): its one delivery holds its products. */
	static Map<String, Object> order(Store st, Map<String, String> order) {
		Map<String, String> a = st.orders.find(st.orders.addresses, "addressId", String.valueOf(order.get("addressId")));
		List<Map<String, String>> track = st.myOrders.track(String.valueOf(order.get("package_id")), "");
		String status = order.get("order_status");
		boolean toComment = false;
		List<Object> prd = new ArrayList<Object>();
		for (String[] i : items(order)) {
			Map<String, Object> p = product(st, order, i);
			prd.add(p);
			toComment |= status.equals(SIGNED) && p.get("is_comment").equals("false");
		}
		Map<String, Object> m = obj("order_id", orderId(st.orders, order), "esc_orderid", order.get("esc_orderid"), "create_time", order.get("create_time"),
				"order_amount", order.get("order_amount"), "pay_amount", order.get("pay_amount"), "order_status", status, "order_sub_status", "0",
				"orderType", "1", "supportBuyType", OrderHandlers.PAY_TYPES, "isConfirmOrder", String.valueOf(status.equals(SHIPPED)),
				"isOrderComment", String.valueOf(toComment), "feedback", status.equals(SIGNED) ? "0" : "1", "storeId", order.get("storeId"),
				"transAmount", order.get("freight"), "buyerNote", order.get("buyerNote"));
		if (a != null) {
			m.putAll(obj("transProvince", a.get("provinceName"), "transCity", a.get("cityName"), "transArea", a.get("areaName"), "transAddress",
					a.get("userAddress"), "transName", a.get("userName"), "transUsrPhone", a.get("phoneNumber"), "transMobile", a.get("phoneNumber")));
		}
		m.put("delevery", Collections.singletonList(obj("delevery_order_id", order.get("esc_orderid") + "01", "storage_name", order.get("storeName"),
				"order_status", status, "order_sub_status", "0", "package_id", String.valueOf(order.getOrDefault("package_id", "")), "package_status",
				track.isEmpty() ? "" : track.get(track.size() - 1).get("packageStatus"), "complete_time", order.getOrDefault("complete_time", ""),
				"prd", prd)));
		return m;
	}

	static Map<String, Object> product(Store st, Map<String, String> order, String[] i) {
		Map<String, String> p = st.product(i[1]);
		Map<String, String> item = st.productState.item(st, i[1], i[0]);
		String attributes = item == null ? "" : (item.get("colorName") + "|.|" + item.get("specificationName")).replaceAll("^\\|\\.\\||\\|\\.\\|$", "");
		boolean done = commented(order, i[0]);
		return obj("item_id", i[0], "listing_id", i[1], "product_name", p == null ? "" : p.get("listName"), "product_num", i[2], "sal_price", i[3],
				"attributes", attributes, "sku_desc", "", "item_weight", "0", "product_pic", item == null ? "" : item.get("images").replace(",", "|*|"),
				"is_comment", String.valueOf(done), "buyer_comment", done ? String.valueOf(order.get("rating")) : "");
	}

	/** An order as the order detail reads it (BigOrderDetail); its states in that numbering. */
	static Map<String, Object> bigOrder(Store st, Map<String, String> order) {
		Map<String, Object> o = order(st, order);
		int state = Arrays.asList("3", "4", "5", "7").indexOf(order.get("order_status"));
		int big = new int[] { 0, 12, 20, 25 }[Math.max(0, state)];
		@SuppressWarnings("unchecked")
		Map<String, Object> d = ((List<Map<String, Object>>) o.get("delevery")).get(0);
		Map<String, Object> delevery = obj("delevery_order_id", d.get("delevery_order_id"), "storage_name", d.get("storage_name"), "order_status", big,
				"order_sub_status", 0, "trans_address", o.get("transProvince") + "|" + o.get("transCity") + "|" + o.get("transArea") + "|"
						+ o.get("transAddress"), "trans_name", o.get("transName"), "trans_phone", o.get("transUsrPhone"), "invoice_title",
				String.valueOf(order.getOrDefault("invoiceTitle", "")), "invoice_content", "", "storage_address", "", "order_amount",
				order.get("order_amount"), "package_id", d.get("package_id"), "trans_amount", order.get("freight"), "trans_type", "快递", "prd", d.get("prd"));
		return obj("order_id", Integer.parseInt(orderId(st.orders, order)), "esc_orderid", order.get("esc_orderid"), "create_time",
				order.get("create_time"), "big_order_amount", order.get("order_amount"), "pay_amount", order.get("pay_amount"), "big_order_status", big,
				"big_order_sub_status", 0, "supportBuyType", OrderHandlers.PAY_TYPES, "isOrderComment", o.get("isOrderComment"), "feedback",
				o.get("feedback"), "delevery", Collections.singletonList(delevery));
	}
}
