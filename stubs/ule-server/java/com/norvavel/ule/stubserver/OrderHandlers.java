package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.norvavel.ule.api.base.secret.SignEnc;

/**
 * Paths of the cart view, delivery addresses, freight, coupons, order creation and combining, and
 * payment. The stub stands in for the banks and UnionPay too: a pay request takes the money from
 * the card's balance (nothing is charged) and pays the orders, a code "sent" to a mobile is kept in
 * Orders.codes, and /unionpay/pay.do is where the UnionPay plugin would pay a tn. returnCode "0000"
 * is success.
 */
public class OrderHandlers {

	public static final String VIEW_CART = "/api/cart/viewCart.do";
	public static final String LIST_ADDRESSES = "/api/user/listAddresses.do";
	public static final String ADD_ADDRESS = "/api/user/addAddress.do";
	public static final String MODIFY_ADDRESS = "/api/user/modifyAddress.do";
	public static final String GET_CITY = "/api/user/getCity.do";
	public static final String POSTAGE_FEE = "/api/order/plPostageFee.do";
	public static final String SELECT_COUPON = "/api/coupon/selectCouponInfo.do";
	public static final String CHECK_COUPON = "/api/coupon/checkCouponIsValid.do";
	public static final String RECEIVE_COUPON = "/api/coupon/receivePrizeCoupon.do";
	public static final String USER_COUPONS = "/api/payment/getCouponOrDeductible.do";
	public static final String CREATE_ORDER = "/api/order/createPLOrder.do";
	public static final String COMBINE = "/api/order/plOrderCombine.do";
	public static final String QUERY_COMBINE = "/api/order/plQueryCombinOrder.do";
	public static final String HAS_PAY_PWD = "/api/payment/hasPayPwd.do";
	public static final String STORE_PAY_PWD = "/api/payment/storePayPwd.do";
	public static final String BANK_CARDS = "/api/payment/getBankCards.do";
	public static final String BIND_BANK_CODE = "/api/payment/getCodeForBindBankCard.do";
	public static final String BIND_BANK = "/api/payment/bindAndPayByBankCard.do";
	public static final String BIND_PAY_CODE = "/api/payment/bindPayCodeNew.do";
	public static final String BIND_PAY = "/api/payment/postBindPayNew.do";
	public static final String POST_PAY_CODE = "/api/payment/postPayCodeNew.do";
	public static final String POST_PAY = "/api/payment/postPayNew.do";
	public static final String ULE_CARDS = "/api/payment/getCards.do";
	public static final String BIND_ULE_CARD = "/api/payment/bindUleCard.do";
	public static final String CARD_OVERAGE = "/api/payment/getCardOverage.do";
	public static final String ULE_CARD_PAY = "/api/payment/uleCardBindPay.do";
	public static final String BOUND_ULE_CARD_PAY = "/api/payment/bindUleCard2Pay.do";
	public static final String BALANCE = "/api/payment/getUserBalanceInfo.do";
	public static final String UNION_TN = "/api/payment/getUnionPayTn.do";
	public static final String UNION_RESULT = "/api/payment/sendUnionPayXml.do";
	/** Where the UnionPay plugin pays a tn (the plugin is not part of the app's build). */
	public static final String UNION_PAY = "/unionpay/pay.do";

	/** The secret the app signs card payments with (PostLifeApplication's). */
	static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";
	static final String OK = "0000";
	/** order_status of an order: to pay, and paid (waiting to be shipped). */
	public static final String TO_PAY = "3", PAID = "4";
	public static final String PAY_TYPES = "1:邮储卡支付,2:银联支付,6:邮乐卡支付,4:线下支付";

	/** The state: addresses, areas, freight, coupons, orders, combined orders, cards, pay passwords. */
	public static class Orders {
		public final List<Map<String, String>> addresses, areas, freight, coupons, prizes, couponSections, uleCards, bankCards, postCards;
		/** esc_orderid, userID, storeId, storeName, items, goodsAmount, freight, couponAmount, order_amount, pay_amount, order_status, ... */
		public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
		/** The orders of each combined order. */
		public final Map<String, List<String>> combines = new LinkedHashMap<String, List<String>>();
		public final Map<String, String> payPwds = new LinkedHashMap<String, String>();
		/** The last code sent to each mobile number. */
		public final Map<String, String> codes = new LinkedHashMap<String, String>();
		/** Pay code requests by serialNoReq: userID, mobile, cardNo, cert, amount, referceOrderId. */
		final Map<String, Map<String, String>> requests = new LinkedHashMap<String, Map<String, String>>();
		/** UnionPay transactions by tn: userID, cert, amount, referceOrderId, paid. */
		public final Map<String, Map<String, String>> tns = new LinkedHashMap<String, Map<String, String>>();
		final Random random = new Random();
		int next = 1;
		/** Life and recharge orders, which are paid here too (see LifeHandlers). */
		LifeHandlers.Life life;

		public Orders(File dataDir) throws IOException {
			addresses = Store.table(dataDir, "addresses.tsv");
			areas = Store.table(dataDir, "areas.tsv");
			freight = Store.table(dataDir, "freight.tsv");
			coupons = Store.table(dataDir, "coupons.tsv");
			prizes = Store.table(dataDir, "prize_coupons.tsv");
			couponSections = Store.table(dataDir, "coupon_sections.tsv");
			uleCards = Store.table(dataDir, "ule_cards.tsv");
			bankCards = Store.table(dataDir, "bank_cards.tsv");
			postCards = Store.table(dataDir, "post_cards.tsv");
			for (Map<String, String> row : Store.table(dataDir, "pay_passwords.tsv"))
				payPwds.put(row.get("userID"), row.get("payPwd"));
		}

		public Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
			for (Map<String, String> r : rows)
				if (!value.isEmpty() && value.equals(r.get(column)))
					return r;
			return null;
		}

		String id(String prefix) {
			return prefix + (System.currentTimeMillis() % 100000000L) + (next++);
		}

		String sendCode(String mobile) {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			return code;
		}

		/** The shop, life or recharge order of the number, or null. */
		Map<String, String> order(String id) {
			Map<String, String> o = find(orders, "esc_orderid", id);
			if (o == null)
				o = life.find(life.orders, "escOrderid", id);
			return o != null ? o : life.find(life.rechargeOrders, "escOrderid", id);
		}

		/** The orders a payment certificate (a combined order or an order) names, or null. */
		List<Map<String, String>> certOrders(String cert) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			List<String> ids = combines.get(cert);
			for (String id : ids != null ? ids : java.util.Collections.singletonList(cert)) {
				Map<String, String> o = order(id);
				if (o == null)
					return null;
				list.add(o);
			}
			return list;
		}

		/** Pays the orders in turn with the amount. */
		void pay(List<Map<String, String>> list, double amount, String channel) {
			for (Map<String, String> o : list) {
				double part = Math.min(amount, due(o));
				amount -= part;
				o.put("pay_amount", money(num(o.get("pay_amount")) + part));
				o.put("payChannel", channel);
				if (due(o) >= 0.005)
					continue;
				if (o.containsKey("order_status"))
					o.put("order_status", PAID);
				else { // a life or recharge order
					o.put("status", LifeHandlers.PAID);
					o.put("buyerPayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				}
			}
		}
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		final Orders o = st.orders;
		o.life = st.life;
		st.home.sections.addAll(o.couponSections);
		server.route(VIEW_CART, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			Map<String, Object> cart = StartHandlers.cart(st, r.get("userID"));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> stores = (List<Map<String, Object>>) cart.get("storeInfos");
			for (Map<String, Object> s : stores) {
				s.put("storeName", ProductHandlers.storeName(st, (String) s.get("storeId")));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> lines = (List<Map<String, Object>>) s.get("itemInfos");
				for (Map<String, Object> line : lines) {
					Map<String, String> p = st.product((String) line.get("listId"));
					line.put("itemName", p.get("listName"));
					line.put("imgUrl", p.get("imgUrl"));
				}
			}
			if (stores.isEmpty())
				return obj("returnCode", "0321", "returnMessage", "购物车为空", "cartInfo", cart);
			return obj("returnCode", OK, "returnMessage", "成功", "cartInfo", cart);
		});
		addressPaths(server, st, o);
		couponPaths(server, st, o);
		orderPaths(server, st, o);
		payPaths(server, st, o);
		cardPaths(server, st, o);
	}

	static void addressPaths(UleServer server, Store st, Orders o) {
		server.route(LIST_ADDRESSES, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> a : o.addresses)
				if (a.get("userID").equals(r.get("userID")))
					list.add(address(a));
			return obj("returnCode", OK, "returnMessage", "成功", "addressInfo", list);
		});
		server.route(GET_CITY, r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> a : o.areas)
				if (a.get("parentId").equals(r.get("provinceId")))
					list.add(obj("cityId", a.get("areaId"), "cityName", a.get("areaName")));
			return obj("returnCode", OK, "returnMessage", "成功", "cityInfo", list);
		});
		server.route(ADD_ADDRESS, r -> {
			Map<String, String> a = new LinkedHashMap<String, String>();
			a.put("addressId", o.id("A"));
			a.put("userID", r.get("userID"));
			Object refused = fillAddress(st, o, a, r);
			if (refused != null)
				return refused;
			boolean first = true;
			for (Map<String, String> b : o.addresses)
				first &= !b.get("userID").equals(a.get("userID"));
			if (first)
				a.put("ismyprimaryaddress", "1");
			primary(o, a);
			o.addresses.add(a);
			return obj("returnCode", OK, "returnMessage", "添加成功", "addressId", a.get("addressId"));
		});
		server.route(MODIFY_ADDRESS, r -> {
			Map<String, String> a = o.find(o.addresses, "addressId", r.get("addressid"));
			if (a == null || !a.get("userID").equals(r.get("userID")))
				return fail("0002", "收货地址不存在");
			Map<String, String> changed = new LinkedHashMap<String, String>(a);
			Object refused = fillAddress(st, o, changed, r);
			if (refused != null)
				return refused;
			a.putAll(changed);
			primary(o, a);
			return fail(OK, "修改成功");
		});
	}

	/** Puts the posted fields into the address, or says why they can't be. */
	static Object fillAddress(Store st, Orders o, Map<String, String> a, Http.Req r) {
		if (st.accounts.user("userID", r.get("userID")) == null)
			return fail("0023", "请先登录");
		Map<String, String> province = o.find(o.areas, "areaId", r.get("province"));
		Map<String, String> city = o.find(o.areas, "areaId", r.get("city"));
		Map<String, String> area = o.find(o.areas, "areaId", r.get("area"));
		if (r.get("userName").trim().isEmpty())
			return fail("0003", "请填写收货人姓名");
		if (!r.get("phoneNumber").matches("1\\d{10}"))
			return fail("0004", "手机号码格式错误");
		if (province == null || city == null || area == null || !province.get("parentId").equals("0")
				|| !city.get("parentId").equals(province.get("areaId")) || !area.get("parentId").equals(city.get("areaId")))
			return fail("0005", "请选择正确的省市区");
		if (r.get("userAddress").trim().isEmpty())
			return fail("0006", "请填写详细地址");
		a.put("userName", r.get("userName").trim());
		a.put("phoneNumber", r.get("phoneNumber"));
		a.put("provinceId", province.get("areaId"));
		a.put("provinceName", province.get("areaName"));
		a.put("cityId", city.get("areaId"));
		a.put("cityName", city.get("areaName"));
		a.put("areaId", area.get("areaId"));
		a.put("areaName", area.get("areaName"));
		a.put("userAddress", r.get("userAddress").trim());
		a.put("postalCode", r.get("postalCode"));
		if (r.params.containsKey("ismyprimaryaddress"))
			a.put("ismyprimaryaddress", "1".equals(r.get("ismyprimaryaddress")) ? "1" : "0");
		return null;
	}

	/** A new default address takes the mark from the user's others. */
	static void primary(Orders o, Map<String, String> a) {
		if ("1".equals(a.get("ismyprimaryaddress")))
			for (Map<String, String> b : o.addresses)
				if (b != a && b.get("userID").equals(a.get("userID")))
					b.put("ismyprimaryaddress", "0");
	}

	static Map<String, Object> address(Map<String, String> a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(a);
		m.put("country", "中国");
		m.put("createtime", "");
		m.put("telNumber", "");
		m.put("telAreaCode", "");
		return m;
	}

	/** The freight of a store's order to a province. */
	static double freight(Orders o, String storeId, String provinceName) {
		String any = "0";
		for (Map<String, String> f : o.freight)
			if (f.get("storeId").equals(storeId)) {
				if (f.get("provinceName").equals(provinceName))
					return num(f.get("freightAmount"));
				if (f.get("provinceName").equals("*"))
					any = f.get("freightAmount");
			}
		return num(any);
	}

	static void couponPaths(UleServer server, Store st, Orders o) {
		server.route(POSTAGE_FEE, r -> {
			List<Object> list = new ArrayList<Object>();
			for (String store : r.get("postageInfo").split(";")) {
				String storeId = store.split("#")[0];
				if (!storeId.isEmpty()) {
					String fee = money(freight(o, storeId, r.get("provinceName")));
					list.add(obj("storeId", storeId, "freightAmount", fee, "uleAmount", "0", "merchantAmount", fee));
				}
			}
			return obj("returnCode", OK, "returnMessage", "成功", "freightArray", list);
		});
		server.route(SELECT_COUPON, r -> {
			List<Object> infos = new ArrayList<Object>();
			for (String store : r.get("storeItems").split(";")) {
				String[] f = store.split("#", 2);
				if (f[0].isEmpty())
					continue;
				double goods = goods(f.length > 1 ? f[1] : "");
				List<Object> list = new ArrayList<Object>();
				for (Map<String, String> c : o.coupons)
					if (usable(c, r.get("userID"), f[0], goods))
						list.add(obj("id", c.get("id"), "couponCode", c.get("code"), "amount", c.get("amount"), "status", c.get("status"),
								"storeId", f[0], "activeDate", c.get("activeDate"), "expiredDate", c.get("expiredDate"), "couponDesc",
								c.get("couponDesc")));
				infos.add(obj("storeId", f[0], "couponArray", list));
			}
			return obj("returnCode", OK, "returnMessage", "成功", "couponInfoArray", infos);
		});
		server.route(CHECK_COUPON, r -> {
			Map<String, String> c = o.find(o.coupons, "code", r.get("couponCode").toUpperCase());
			String storeId = r.get("itemInfo").split(":")[0];
			if (c == null)
				return fail("0002", "优惠券不存在");
			if (!usable(c, r.get("userID"), storeId, goods(r.get("itemInfo"))))
				return fail("0003", "优惠券不可用");
			return obj("returnCode", OK, "returnMessage", "成功", "couponList", java.util.Collections.singletonList(obj("status", "1", "amount",
					c.get("amount"))));
		});
		server.route(RECEIVE_COUPON, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			Map<String, String> prize = o.find(o.prizes, "couponType", r.get("couponType"));
			if (prize == null)
				return fail("0002", "优惠券已领完");
			for (Map<String, String> c : o.coupons)
				if (c.get("userID").equals(r.get("userID")) && c.get("prizeType").equals(prize.get("couponType")))
					return fail("9012", "您已经领取过该优惠券");
			Map<String, String> c = new LinkedHashMap<String, String>();
			c.put("id", String.valueOf(o.coupons.size() + 1));
			c.put("code", String.format("YL%06d", o.coupons.size() + 1));
			c.put("userID", r.get("userID"));
			c.put("type", "coupon");
			c.put("storeId", prize.get("storeId"));
			c.put("amount", prize.get("amount"));
			c.put("minAmount", prize.get("minAmount"));
			c.put("status", "0");
			c.put("activeDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			c.put("expiredDate", "2030-12-31");
			c.put("couponDesc", prize.get("couponDesc"));
			c.put("prizeType", prize.get("couponType"));
			o.coupons.add(c);
			return fail(OK, "领取成功");
		});
		server.route(USER_COUPONS, r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> c : o.coupons)
				if (c.get("userID").equals(r.get("userID")) && c.get("type").equals(r.get("couponType"))
						&& (r.get("status").isEmpty() || c.get("status").equals(r.get("status"))))
					list.add(obj("id", c.get("id"), "code", c.get("code"), "amount", c.get("amount"), "status", c.get("status"), "storeId",
							c.get("storeId"), "activeDate", c.get("activeDate"), "expiredDate", c.get("expiredDate"), "couponDesc",
							c.get("couponDesc")));
			return obj("returnCode", OK, "returnMessage", "成功", "couponInfo", list);
		});
	}

	/** The user's coupon is unused and fits the store and its goods. */
	static boolean usable(Map<String, String> c, String userID, String storeId, double goods) {
		return c.get("userID").equals(userID) && c.get("type").equals("coupon") && c.get("status").equals("0")
				&& (c.get("storeId").isEmpty() || c.get("storeId").equals(storeId)) && goods >= num(c.get("minAmount"));
	}

	/** The sum of "storeId:itemId:num:price" entries joined by ",". */
	static double goods(String items) {
		double sum = 0;
		for (String e : items.replace(";", "").split(",")) {
			String[] f = e.split(":");
			if (f.length == 4)
				sum += num(f[2]) * num(f[3]);
		}
		return sum;
	}

	static void orderPaths(UleServer server, Store st, Orders o) {
		server.route(CREATE_ORDER, r -> {
			String user = r.get("userID");
			Map<String, String> a = o.find(o.addresses, "addressId", r.get("addressId"));
			if (a == null || !a.get("userID").equals(user))
				return fail("0003", "请选择收货地址");
			if ("1".equals(r.get("needInvoice")) && r.get("invoiceTitle").trim().isEmpty())
				return fail("0004", "请填写发票抬头");
			Map<String, List<String[]>> stores = new LinkedHashMap<String, List<String[]>>();
			for (String e : r.get("itemInfo").split(",")) {
				String[] f = e.split(":");
				String listId = f.length == 2 ? listOf(st, f[0]) : null;
				if (listId == null)
					return fail("9999", "该产品已经下架");
				Map<String, String> item = st.productState.item(st, listId, f[0]);
				if (num(f[1]) < 1 || num(f[1]) > num(item.get("storage")))
					return fail("0504", "库存不足");
				stores.computeIfAbsent(st.product(listId).get("storeId"), k -> new ArrayList<String[]>())
						.add(new String[] { f[0], listId, f[1], item.get("salePrice") });
			}
			Map<String, Map<String, String>> coupons = new LinkedHashMap<String, Map<String, String>>();
			for (String e : r.get("couponInfo").split(",")) {
				String[] f = e.split(":");
				if (f.length == 2) {
					Map<String, String> c = o.find(o.coupons, "code", f[1].toUpperCase());
					List<String[]> items = stores.get(f[0]);
					if (c == null || items == null || !usable(c, user, f[0], sum(items)))
						return fail("0006", "优惠券不可用");
					coupons.put(f[0], c);
				}
			}
			List<Object> created = new ArrayList<Object>();
			for (Map.Entry<String, List<String[]>> e : stores.entrySet()) {
				Map<String, String> c = coupons.get(e.getKey());
				double goods = sum(e.getValue()), fee = freight(o, e.getKey(), a.get("provinceName"));
				double promotion = ProductHandlers.promotionCut(st, e.getValue());
				double cut = c == null ? 0 : Math.min(goods, num(c.get("amount")));
				StringBuilder items = new StringBuilder();
				for (String[] i : e.getValue())
					items.append(items.length() == 0 ? "" : ",").append(String.join(":", i));
				Map<String, String> order = new LinkedHashMap<String, String>();
				order.put("esc_orderid", o.id("E"));
				order.put("userID", user);
				order.put("storeId", e.getKey());
				order.put("storeName", ProductHandlers.storeName(st, e.getKey()));
				order.put("items", items.toString());
				order.put("goodsAmount", money(goods));
				order.put("freight", money(fee));
				order.put("couponAmount", money(cut));
				order.put("order_amount", money(goods + fee - promotion - cut));
				order.put("pay_amount", "0.00");
				order.put("order_status", TO_PAY);
				order.put("addressId", a.get("addressId"));
				order.put("invoiceTitle", r.get("invoiceTitle"));
				order.put("buyerNote", r.get("buyerNote"));
				order.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				o.orders.add(order);
				if (c != null)
					c.put("status", "1");
				List<Map<String, String>> lines = st.carts.get(user);
				for (String[] i : e.getValue())
					if (lines != null)
						lines.removeIf(l -> i[1].equals(l.get("listId")) && i[0].equals(ProductHandlers.cartItem(st, l).get("itemId")));
				created.add(obj("esc_orderid", order.get("esc_orderid")));
			}
			return obj("returnCode", OK, "returnMessage", "下单成功", "orderArray", created);
		});
		server.route(COMBINE, r -> {
			List<String> ids = new ArrayList<String>();
			for (String id : r.get("escOrderIds").split(",")) {
				Map<String, String> order = o.find(o.orders, "esc_orderid", id);
				if (order == null || !order.get("userID").equals(r.get("userID")))
					return fail("0002", "订单不存在");
				if (!order.get("order_status").equals(TO_PAY))
					return fail("0003", "订单已支付");
				ids.add(id);
			}
			String id = o.id("C");
			o.combines.put(id, ids);
			return obj("returnCode", OK, "returnMessage", "成功", "combinOrderId", id);
		});
		server.route(QUERY_COMBINE, r -> {
			List<Map<String, String>> list = o.certOrders(r.get("combinOrderId"));
			if (list == null || list.isEmpty() || !list.get(0).get("userID").equals(r.get("userID")))
				return fail("0002", "订单不存在");
			List<Object> infos = new ArrayList<Object>();
			double amount = 0, paid = 0;
			for (Map<String, String> order : list) {
				infos.add(obj("storeName", order.get("storeName"), "merchantId", order.get("storeId"), "escOrderId", order.get("esc_orderid"),
						"buyerNote", order.get("buyerNote")));
				amount += num(order.get("order_amount"));
				paid += num(order.get("pay_amount"));
			}
			return obj("returnCode", OK, "returnMessage", "成功", "combinOrderInfo", obj("combinOrderId", r.get("combinOrderId"), "orderAmount",
					money(amount), "prePay", money(paid), "payedAmount", money(paid), "supportBuyType", PAY_TYPES, "orderInfo", infos));
		});
	}

	/** The listing that sells the item, or null. */
	static String listOf(Store st, String itemId) {
		for (Map<String, String> p : st.products)
			if (st.productState.item(st, p.get("listId"), itemId) != null)
				return p.get("listId");
		return null;
	}

	static double sum(List<String[]> items) {
		double s = 0;
		for (String[] i : items)
			s += num(i[2]) * num(i[3]);
		return s;
	}

	/** What an order still owes; a life or recharge order owes only while it is to pay. */
	static double due(Map<String, String> order) {
		if (!order.containsKey("order_amount"))
			return LifeHandlers.TO_PAY.equals(order.get("status")) ? num(order.get("amount")) - num(order.get("pay_amount")) : 0;
		return num(order.get("order_amount")) - num(order.get("pay_amount"));
	}

	/**
	 * What a pay request for the certificate pays: the friend's amount for someone else's order,
	 * else what the orders still owe; a String is the refusal.
	 */
	static Object amount(Orders o, String userID, String cert, String referceOrderId, String friendPayAmount) {
		List<Map<String, String>> list = o.certOrders(cert);
		if (list == null || list.isEmpty() || (referceOrderId.isEmpty() && !list.get(0).get("userID").equals(userID)))
			return "订单不存在";
		double due = 0;
		for (Map<String, String> order : list)
			due += due(order);
		if (due < 0.005)
			return "订单已支付";
		return referceOrderId.isEmpty() ? due : Math.min(due, num(friendPayAmount));
	}

	static void payPaths(UleServer server, Store st, Orders o) {
		server.route(HAS_PAY_PWD, r -> obj("returnCode", OK, "returnMessage", "成功", "isSetPaymentPwd", o.payPwds.containsKey(r.get("userID"))));
		server.route(STORE_PAY_PWD, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			if (!r.get("payPwd").matches("\\d{6}"))
				return fail("0002", "支付密码须为6位数字[E02]");
			o.payPwds.put(r.get("userID"), r.get("payPwd"));
			return fail(OK, "支付密码设置成功");
		});
		server.route(UNION_TN, r -> {
			Object amount = amount(o, r.get("userID"), r.get("orderId"), r.get("referceOrderId"), r.get("friendPayAmount"));
			if (amount instanceof String)
				return fail("0002", (String) amount);
			String tn = o.id("TN");
			Map<String, String> t = new LinkedHashMap<String, String>();
			t.put("userID", r.get("userID"));
			t.put("cert", r.get("orderId"));
			t.put("amount", money((Double) amount));
			t.put("paid", "false");
			o.tns.put(tn, t);
			return obj("returnCode", OK, "returnMessage", "成功", "tn", tn);
		});
		server.route(UNION_PAY, r -> {
			Map<String, String> t = o.tns.get(r.get("tn"));
			if (t == null || t.get("paid").equals("true"))
				return fail("0002", "交易不存在");
			t.put("paid", "true");
			o.pay(o.certOrders(t.get("cert")), num(t.get("amount")), "UNIONPAY");
			return fail(OK, "支付成功");
		});
		server.route(UNION_RESULT, r -> {
			Map<String, String> t = o.tns.get(r.get("tn"));
			if (t == null || !t.get("userID").equals(r.get("userID")))
				return fail("0002", "交易不存在");
			return t.get("paid").equals("true") ? fail(OK, "支付成功") : fail("0051", "支付未完成，请重新支付");
		});
		server.route(BANK_CARDS, r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> c : o.postCards)
				if (c.get("userID").equals(r.get("userID"))) {
					Map<String, String> bank = o.find(o.bankCards, "cardNo", c.get("cardNo"));
					list.add(obj("cardId", c.get("cardId"), "cardNo", c.get("cardNo"), "certNo", bank.get("certNo"), "mobileNumber", bank.get("mobile")));
				}
			return obj("returnCode", OK, "returnMessage", "成功", "cardsInfo", list);
		});
		server.route(BIND_BANK_CODE, r -> {
			Object bank = bankCard(o, r, true);
			if (refused(bank))
				return bank;
			o.sendCode(r.get("userMobile"));
			return fail(OK, "验证码已发送至" + r.get("userMobile"));
		});
		server.route(BIND_BANK, r -> {
			Object bank = bankCard(o, r, true);
			if (refused(bank))
				return bank;
			if (!useCode(o, r.get("userMobile"), r.get("mobileValidateCode")))
				return fail("0005", "验证码错误[E05]");
			if ("true".equals(r.get("needPay"))) {
				Object refused = bankPay(o, r.get("userID"), cast(bank), r.get("orderId"), "", r.get("amount"));
				if (refused != null)
					return refused;
			}
			bind(o, r.get("userID"), r.get("cardNo"));
			return fail(OK, "绑定成功");
		});
		server.route(BIND_PAY_CODE, r -> {
			Object bank = bankCard(o, r, false);
			if (refused(bank))
				return bank;
			return payCode(o, r, cast(bank));
		});
		server.route(BIND_PAY, r -> {
			Object bank = bankCard(o, r, false);
			if (refused(bank))
				return bank;
			Object refused = codePay(o, r, cast(bank));
			if (refused != null)
				return refused;
			bind(o, r.get("userID"), r.get("cardNo"));
			return fail(OK, "支付成功");
		});
		server.route(POST_PAY_CODE, r -> {
			Map<String, String> bank = boundCard(o, r);
			return bank == null ? fail("0011", "请选择已绑定的银行卡[E11]") : payCode(o, r, bank);
		});
		server.route(POST_PAY, r -> {
			Map<String, String> bank = boundCard(o, r);
			if (bank == null)
				return fail("0011", "请选择已绑定的银行卡[E11]");
			if (!o.payPwds.containsKey(r.get("userID")))
				return fail("0020", "请先设置支付密码");
			if (!o.payPwds.get(r.get("userID")).equals(r.get("payPwd")))
				return fail("0021", "支付密码错误[E21]");
			Object refused = codePay(o, r, bank);
			return refused != null ? refused : fail(OK, "支付成功");
		});
	}

	/** The answer is a refusal, not the bank's account. */
	static boolean refused(Object answer) {
		return ((Map<?, ?>) answer).containsKey("returnCode");
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> cast(Object o) {
		return (Map<String, String>) o;
	}

	/**
	 * The bank's account of the posted card, when the holder's details agree (and, for a binding
	 * alone, the user has not bound it yet); else the refusal.
	 */
	static Object bankCard(Orders o, Http.Req r, boolean refuseBound) {
		if (r.get("userID").isEmpty())
			return fail("0023", "请先登录");
		Map<String, String> bank = o.find(o.bankCards, "cardNo", r.get("cardNo"));
		if (bank == null || !bank.get("userName").equals(r.get("userName")) || !bank.get("certNo").equalsIgnoreCase(r.get("certNo"))
				|| !bank.get("mobile").equals(r.get("userMobile")))
			return fail("0011", "银行卡信息有误，请核对后重新输入[E11]");
		for (Map<String, String> c : o.postCards)
			if (refuseBound && c.get("cardNo").equals(r.get("cardNo")) && c.get("userID").equals(r.get("userID")))
				return fail("0012", "该卡已绑定");
		return bank;
	}

	/** The bank's account of the user's bound card cardId, or null. */
	static Map<String, String> boundCard(Orders o, Http.Req r) {
		Map<String, String> c = o.find(o.postCards, "cardId", r.get("cardId"));
		return c == null || !c.get("userID").equals(r.get("userID")) ? null : o.find(o.bankCards, "cardNo", c.get("cardNo"));
	}

	static void bind(Orders o, String userID, String cardNo) {
		for (Map<String, String> c : o.postCards)
			if (c.get("cardNo").equals(cardNo) && c.get("userID").equals(userID))
				return;
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("cardId", o.id("PC"));
		c.put("userID", userID);
		c.put("cardNo", cardNo);
		o.postCards.add(c);
	}

	/** Sends the pay code to the card's mobile and keeps the request under a new serial. */
	static Object payCode(Orders o, Http.Req r, Map<String, String> bank) {
		Object amount = amount(o, r.get("userID"), r.get("orderId"), r.get("referceOrderId"), r.get("friendPayAmount"));
		if (amount instanceof String)
			return fail("0002", (String) amount);
		String serial = o.id("SN");
		Map<String, String> req = new LinkedHashMap<String, String>();
		req.put("userID", r.get("userID"));
		req.put("cardNo", bank.get("cardNo"));
		req.put("cert", r.get("orderId"));
		req.put("amount", money((Double) amount));
		req.put("referceOrderId", r.get("referceOrderId"));
		o.requests.put(serial, req);
		o.sendCode(bank.get("mobile"));
		return obj("returnCode", OK, "returnMessage", "验证码已发送", "serialNoReq", serial, "amount", req.get("amount"));
	}

	/** Pays the request of the serial with the card once the code is right; null when paid. */
	static Object codePay(Orders o, Http.Req r, Map<String, String> bank) {
		Map<String, String> req = o.requests.get(r.get("serialNoReq"));
		if (req == null || !req.get("userID").equals(r.get("userID")) || !req.get("cardNo").equals(bank.get("cardNo"))
				|| !req.get("amount").equals(r.get("amount")))
			return fail("0004", "请重新获取验证码[E04]");
		if (!useCode(o, bank.get("mobile"), r.get("mobileValidateCode")))
			return fail("0005", "验证码错误[E05]");
		Object refused = bankPay(o, r.get("userID"), bank, req.get("cert"), req.get("referceOrderId"), req.get("amount"));
		if (refused == null)
			o.requests.remove(r.get("serialNoReq"));
		return refused;
	}

	static Object bankPay(Orders o, String userID, Map<String, String> bank, String cert, String referceOrderId, String amount) {
		Object due = amount(o, userID, cert, referceOrderId, amount);
		if (due instanceof String)
			return fail("0002", (String) due);
		double pay = (Double) due;
		if (num(bank.get("balance")) < pay)
			return fail("0013", "银行卡余额不足[E13]");
		bank.put("balance", money(num(bank.get("balance")) - pay));
		o.pay(o.certOrders(cert), pay, "POSTCARD");
		return null;
	}

	static boolean useCode(Orders o, String mobile, String code) {
		if (code.isEmpty() || !code.equals(o.codes.get(mobile)))
			return false;
		o.codes.remove(mobile);
		return true;
	}

	static void cardPaths(UleServer server, Store st, Orders o) {
		server.route(ULE_CARDS, r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> c : o.uleCards)
				if (c.get("userID").equals(r.get("userID")))
					list.add(card(c));
			return obj("returnCode", OK, "returnMessage", "成功", "cardsInfo", list);
		});
		server.route(BALANCE, r -> {
			double sum = 0;
			for (Map<String, String> c : o.uleCards)
				if (c.get("userID").equals(r.get("userID")))
					sum += num(c.get("cardBalance"));
			return obj("returnCode", OK, "returnMessage", "成功", "uleCardBalance", money(sum));
		});
		server.route(CARD_OVERAGE, r -> {
			String[] f = r.get("cardNum").split(":", 2);
			Map<String, String> c = uleCard(o, f[0], f.length > 1 ? f[1] : "");
			if (c == null)
				return fail("0031", "卡号或密码错误");
			return obj("returnCode", OK, "returnMessage", "成功", "cardsInfo", java.util.Collections.singletonList(card(c)));
		});
		server.route(BIND_ULE_CARD, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			Map<String, String> c = uleCard(o, r.get("cardNo"), r.get("cardPwd"));
			if (c == null)
				return fail("0031", "卡号或密码错误");
			if (!c.get("userID").isEmpty())
				return fail("0032", "该卡已被绑定");
			c.put("userID", r.get("userID"));
			return fail(OK, "绑定成功");
		});
		server.route(ULE_CARD_PAY, r -> {
			if (!signed(r, r.get("cardNo"), r.get("cardPwd"), r.get("orderId"), r.get("isBind"), r.get("userID")))
				return fail("0040", "签名错误");
			Map<String, String> c = uleCard(o, r.get("cardNo"), r.get("cardPwd"));
			if (c == null)
				return fail("0031", "卡号或密码错误");
			if (!c.get("userID").isEmpty() && !c.get("userID").equals(r.get("userID")))
				return fail("0032", "该卡已被他人绑定");
			List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
			cards.add(c);
			Object paid = cardPay(o, r, cards);
			if ("1".equals(r.get("isBind")) && paid instanceof Map && OK.equals(((Map<?, ?>) paid).get("returnCode")))
				c.put("userID", r.get("userID"));
			return paid;
		});
		server.route(BOUND_ULE_CARD_PAY, r -> {
			if (!signed(r, r.get("orderId"), r.get("payPwd"), r.get("userID")))
				return fail("0040", "签名错误");
			if (!o.payPwds.containsKey(r.get("userID")))
				return fail("0020", "请先设置支付密码");
			if (!o.payPwds.get(r.get("userID")).equals(r.get("payPwd")))
				return fail("0021", "支付密码错误");
			List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : o.uleCards)
				if (c.get("userID").equals(r.get("userID")))
					cards.add(c);
			return cardPay(o, r, cards);
		});
	}

	/** The sign is the app's HMAC of the values joined by "|". */
	static boolean signed(Http.Req r, String... values) {
		try {
			return SignEnc.sign(String.join("|", values), APP_SECRET).equals(r.get("sign"));
		} catch (Exception e) {
			return false;
		}
	}

	static Map<String, String> uleCard(Orders o, String cardNo, String pwd) {
		Map<String, String> c = o.find(o.uleCards, "cardNo", cardNo);
		return c == null || !c.get("password").equals(pwd) ? null : c;
	}

	static Map<String, Object> card(Map<String, String> c) {
		return obj("cardNum", c.get("cardNo"), "cardAmount", c.get("cardAmount"), "cardBalance", c.get("cardBalance"), "cardtype", 1);
	}

	/** Pays from the cards' balances: all that is due (PAY) or what they hold (PRE_PAY). */
	static Object cardPay(Orders o, Http.Req r, List<Map<String, String>> cards) {
		Object due = amount(o, r.get("userID"), r.get("orderId"), r.get("referceOrderId"), r.get("friendPayAmount"));
		if (due instanceof String)
			return fail("0002", (String) due);
		double left = (Double) due, paid = 0;
		for (Map<String, String> c : cards) {
			double part = Math.min(left, num(c.get("cardBalance")));
			c.put("cardBalance", money(num(c.get("cardBalance")) - part));
			left -= part;
			paid += part;
		}
		if (paid < 0.005)
			return fail("0033", "邮乐卡余额不足");
		o.pay(o.certOrders(r.get("orderId")), paid, "ULECARD");
		return obj("returnCode", OK, "returnMessage", "支付成功", "operateType", left < 0.005 ? "PAY" : "PRE_PAY", "amount", money(paid));
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double d) {
		return String.format("%.2f", d + 1e-9);
	}

	static Map<String, Object> fail(String code, String message) {
		return obj("returnCode", code, "returnMessage", message);
	}
}
