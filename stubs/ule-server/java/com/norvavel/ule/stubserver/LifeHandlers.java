package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;
import static com.norvavel.ule.stubserver.OrderHandlers.OK;
import static com.norvavel.ule.stubserver.OrderHandlers.fail;
import static com.norvavel.ule.stubserver.OrderHandlers.money;
import static com.norvavel.ule.stubserver.OrderHandlers.num;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of life payment (areas, companies, overdue bills, bar-code bills, life orders and their
 * deductible coupons), mobile recharge (amounts, coupon codes, recharge orders) and nearby post
 * offices. A life order is made for an account the company knows: an account with overdue bills
 * pays exactly what it owes, a top-up account at least what it owes. returnCode "0000" is success.
 */
public class LifeHandlers {

	public static final String AREAS = "/api/lifecost/getPayLifeAreaNew.do";
	public static final String COMPANIES = "/api/lifecost/getPayLife.do";
	public static final String OVERDUE = "/api/lifecost/getOverDueBill.do";
	public static final String COST = "/api/lifecost/getLifeCost.do";
	public static final String CREATE = "/api/lifecost/createOrder.do";
	public static final String ORDERS = "/api/lifecost/getPayLifeList.do";
	public static final String COUPONS = "/api/lifecost/getCouponInfo.do";
	public static final String RECHARGE_INFO = "/api/recharge/getRechargeInfo.do";
	public static final String RECHARGE_COUPON = "/api/payment/checkCoupon.do";
	public static final String RECHARGE_CREATE = "/api/recharge/createRechargeOrder.do";
	public static final String RECHARGE_ORDERS = "/api/recharge/listRechargeOrders.do";
	public static final String POST_OFFICES = "/api/mobile/getPostOffice.do";
	public static final String RULE_PAGE = "/html/recharge_rule.html";
	static final String TO_PAY = "3", PAID = "7", MOBILE = "1\\d{10}";

	/** Areas, companies, accounts, life orders, recharge amounts, codes and orders, post offices, banners. */
	public static class Life {
		public final List<Map<String, String>> areas, companies, accounts, orders, prices, rechargeCoupons, rechargeOrders, postOffices, sections;
		int next = 1;

		public Life(File dataDir) throws IOException {
			areas = Store.table(dataDir, "life_areas.tsv");
			companies = Store.table(dataDir, "life_companies.tsv");
			accounts = Store.table(dataDir, "life_accounts.tsv");
			orders = Store.table(dataDir, "life_orders.tsv");
			prices = Store.table(dataDir, "recharge_prices.tsv");
			rechargeCoupons = Store.table(dataDir, "recharge_coupons.tsv");
			rechargeOrders = Store.table(dataDir, "recharge_orders.tsv");
			postOffices = Store.table(dataDir, "post_offices.tsv");
			sections = Store.table(dataDir, "life_sections.tsv");
		}

		/** The first row whose columns have the values (name, value, name, value, ...), or null. */
		public Map<String, String> find(List<Map<String, String>> rows, String... kv) {
			for (Map<String, String> r : rows) {
				boolean all = true;
				for (int i = 0; i + 1 < kv.length; i += 2)
					all &= kv[i + 1].equals(r.get(kv[i]));
				if (all)
					return r;
			}
			return null;
		}

		String id(String prefix) {
			return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", next++);
		}

		/** What an account owes: the sum of its overdue bills. */
		static double owed(Map<String, String> account) {
			double sum = 0;
			for (String bill : account.get("bills").split(","))
				if (bill.contains(":"))
					sum += num(bill.split(":")[1]);
			return sum;
		}
	}

	public static void register(UleServer server) {
		final Store st = server.store;
		final Life l = st.life;
		st.home.sections.addAll(l.sections);
		lifePaths(server, st, l);
		rechargePaths(server, st, l);
		server.route(POST_OFFICES, r -> {
			double lat = num(r.get("lat")), lng = num(r.get("lng")), range = num(r.get("range"));
			List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
			for (Map<String, String> p : l.postOffices) {
				double km = distance(lat, lng, num(p.get("lat")), num(p.get("lng")));
				if (km <= range)
					near.add(obj("name", p.get("name"), "address", p.get("address"), "phone", p.get("phone"), "distance", money(km)));
			}
			near.sort(Comparator.comparingDouble(p -> num((String) p.get("distance"))));
			return obj("returnCode", OK, "returnMessage", "成功", "postoffice", near);
		});
	}

	/** Kilometres between two places on the earth. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static void lifePaths(UleServer server, Store st, Life l) {
		server.route(AREAS, r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> a : l.areas)
				if (l.find(l.companies, "areaCode", a.get("code"), "subType", r.get("subType")) != null)
					list.add(a);
			return obj("returnCode", OK, "returnMessage", "成功", "lifeInfo", list);
		});
		server.route(COMPANIES, r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> c : l.companies)
				if (c.get("areaCode").equals(r.get("areaCode")) && c.get("subType").equals(r.get("subType")))
					list.add(c);
			return list.isEmpty() ? fail("6101", "该地区暂不支持此项缴费") : obj("returnCode", OK, "returnMessage", "成功", "lifeInfo", list);
		});
		server.route(OVERDUE, r -> {
			if (r.get("busiId").trim().isEmpty())
				return fail("0001", "请输入户号");
			Map<String, String> a = l.find(l.accounts, "companyId", r.get("merchId"), "billKey", r.get("busiId").trim());
			if (a == null)
				return fail("0002", "户号不存在，请核对后重新输入");
			StringBuilder dates = new StringBuilder(), amounts = new StringBuilder();
			for (String bill : a.get("bills").split(","))
				if (bill.contains(":")) {
					dates.append(dates.length() == 0 ? "" : ",").append(bill.split(":")[0]);
					amounts.append(amounts.length() == 0 ? "" : ",").append(bill.split(":")[1]);
				}
			return obj("returnCode", OK, "returnMessage", "成功", "cstm_name", a.get("cstm_name"), "balanceAmt", a.get("balanceAmt"), "totalAmount",
					money(Life.owed(a)), "oweId", dates.toString(), "oweAmount1", amounts.toString());
		});
		server.route(COST, r -> {
			Map<String, String> a = l.find(l.accounts, "companyId", r.get("companyId"), "billKey", r.get("billKey").trim());
			return a == null ? fail("0002", "条形码不存在，请核对后重新输入") : obj("returnCode", OK, "returnMessage", "成功", "payAmount", money(Life.owed(a)));
		});
		server.route(CREATE, r -> createLifeOrder(st, l, r));
		server.route(ORDERS, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : l.orders)
				if (o.get("userID").equals(r.get("userID")) && (r.get("orderType").isEmpty() || o.get("orderType").equals(r.get("orderType")))
						&& (r.get("status").isEmpty() || o.get("status").equals(r.get("status"))))
					mine.add(o);
			mine.sort(Comparator.comparing((Map<String, String> o) -> o.get("orderCreateTime")).reversed());
			int size = r.get("pageSize").isEmpty() ? 20 : (int) num(r.get("pageSize"));
			String end = String.valueOf((r.get("startIndex").isEmpty() ? 1 : (int) num(r.get("startIndex"))) + size - 1);
			return obj("returnCode", OK, "returnMessage", "成功", "total", String.valueOf(mine.size()), "lifeInfo",
					HomeHandlers.range(mine, r.get("startIndex"), end));
		});
		server.route(COUPONS, r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, String> c : st.orders.coupons)
				if (c.get("userID").equals(r.get("userID")) && c.get("type").equals("living") && c.get("status").equals(r.get("status")))
					list.add(obj("id", c.get("id"), "code", c.get("code"), "amount", c.get("amount"), "status", c.get("status"), "activeDate",
							c.get("activeDate"), "expiredDate", c.get("expiredDate"), "couponDesc", c.get("couponDesc")));
			return obj("returnCode", OK, "returnMessage", "成功", "couponInfo", list);
		});
	}

	static Object createLifeOrder(Store st, Life l, Http.Req r) {
		if (st.accounts.user("userID", r.get("userID")) == null)
			return fail("0023", "请先登录");
		Map<String, String> c = l.find(l.companies, "companyId", r.get("companyId"), "areaCode", r.get("areaCode"), "subType", r.get("subType"));
		if (c == null)
			return fail("6101", "该地区暂不支持此项缴费");
		Map<String, String> a = l.find(l.accounts, "companyId", c.get("companyId"), "billKey", r.get("billKey").trim());
		if (a == null)
			return fail("0002", "户号不存在，请核对后重新输入");
		double amount = num(r.get("amount")), owed = c.get("flag").equals("2") ? -num(a.get("balanceAmt")) : Life.owed(a);
		if (amount < 0.005)
			return fail("0003", owed > 0 ? "请输入正确的金额" : "该户号暂无欠费");
		if (c.get("flag").equals("2") ? amount < owed - 0.005 : Math.abs(amount - owed) > 0.005)
			return fail("0004", "缴费金额与欠费金额不符");
		Map<String, String> coupon = null;
		if (!r.get("couponNo").isEmpty()) {
			coupon = st.orders.find(st.orders.coupons, "code", r.get("couponNo"));
			if (coupon == null || !coupon.get("userID").equals(r.get("userID")) || !coupon.get("type").equals("living")
					|| !coupon.get("status").equals("0") || num(coupon.get("amount")) >= amount || Math.abs(num(coupon.get("amount")) - num(r.get("parValue"))) > 0.005)
				return fail("0005", "抵扣券不可用");
		}
		Map<String, String> area = l.find(l.areas, "code", c.get("areaCode"));
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("escOrderid", l.id("L"));
		o.put("userID", r.get("userID"));
		o.put("status", TO_PAY);
		o.put("classId", c.get("desc2").equals("1") ? "1" : "3");
		o.put("subType", c.get("subType"));
		o.put("orderType", "5002");
		o.put("companyId", c.get("companyId"));
		o.put("companyName", c.get("companyName"));
		o.put("billKey", a.get("billKey"));
		o.put("accountName", a.get("cstm_name"));
		o.put("amount", money(amount - (coupon == null ? 0 : num(coupon.get("amount")))));
		o.put("billAmount", money(amount));
		o.put("orderCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		o.put("buyerPayTime", "");
		o.put("transProvince", area.get("province"));
		o.put("transCity", area.get("area"));
		o.put("order_type", OrderHandlers.PAY_TYPES);
		l.orders.add(o);
		if (coupon != null)
			coupon.put("status", "1");
		return obj("returnCode", OK, "returnMessage", "下单成功", "order", obj("esc_orderid", o.get("escOrderid"), "order_amount", o.get("amount"),
				"order_type", OrderHandlers.PAY_TYPES));
	}

	static void rechargePaths(UleServer server, Store st, Life l) {
		server.route(RECHARGE_INFO, r -> {
			if (!r.get("mobile").matches(MOBILE))
				return fail("0002", "请输入正确的手机号码");
			return obj("returnCode", OK, "returnMessage", "成功", "prizeInfo", l.prices);
		});
		server.route(RECHARGE_COUPON, r -> {
			Map<String, String> c = l.find(l.rechargeCoupons, "code", r.get("couponCode").trim().toUpperCase());
			if (c == null || !c.get("status").equals("0"))
				return fail("0002", c == null ? "优惠码不存在" : "优惠码已使用");
			return obj("returnCode", OK, "returnMessage", "成功", "id", c.get("id"), "code", c.get("code"), "amount", c.get("amount"), "typeId", "mobile",
					"userId", "", "status", c.get("status"), "orderId", "", "usedUserId", "", "usedTime", "", "activeDate", c.get("activeDate"),
					"expiredDate", c.get("expiredDate"));
		});
		server.route(RECHARGE_CREATE, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			if (!r.get("mobile").matches(MOBILE))
				return fail("0002", "请输入正确的手机号码");
			Map<String, String> price = l.find(l.prices, "prize", r.get("orderAmount"));
			if (price == null)
				return fail("0003", "请选择充值面额");
			double pay = num(price.get("salePrize"));
			Map<String, String> c = null;
			if (!r.get("couponCode").trim().isEmpty() && !r.get("couponCode").equals("null")) {
				c = l.find(l.rechargeCoupons, "code", r.get("couponCode").trim().toUpperCase());
				if (c == null || !c.get("status").equals("0") || num(r.get("orderAmount")) < num(c.get("minPrize")))
					return fail("0004", "优惠码不可用");
				pay -= num(c.get("amount"));
				c.put("status", "1");
			}
			Map<String, String> o = new LinkedHashMap<String, String>();
			o.put("escOrderid", l.id("R"));
			o.put("userID", r.get("userID"));
			o.put("mobile", r.get("mobile"));
			o.put("prize", price.get("prize"));
			o.put("amount", money(pay));
			o.put("status", TO_PAY);
			o.put("orderCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			l.rechargeOrders.add(o);
			return obj("returnCode", OK, "returnMessage", "下单成功", "order", obj("esc_orderid", o.get("escOrderid"), "create_time",
					o.get("orderCreateTime"), "order_amount", o.get("amount"), "pay_amount", "0.00", "order_status", TO_PAY, "supportBuyType",
					OrderHandlers.PAY_TYPES, "orderType", "5004"));
		});
		server.route(RECHARGE_ORDERS, r -> {
			if (st.accounts.user("userID", r.get("userID")) == null)
				return fail("0023", "请先登录");
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, String> o : l.rechargeOrders)
				if (o.get("userID").equals(r.get("userID")) && (r.get("orderStatus").isEmpty() || o.get("status").equals(r.get("orderStatus"))))
					mine.add(obj("escOrderid", o.get("escOrderid"), "mobile", o.get("mobile"), "prdName", "手机充值" + o.get("prize") + "元", "prdNum", "1",
							"amount", o.get("amount"), "status", o.get("status"), "orderCreateTime", o.get("orderCreateTime"), "supportBuyType",
							OrderHandlers.PAY_TYPES));
			mine.sort(Comparator.comparing((Map<String, Object> o) -> (String) o.get("orderCreateTime")).reversed());
			String end = String.valueOf((int) num(r.get("startIndex")) + (int) num(r.get("pageSize")) - 1);
			return obj("returnCode", OK, "returnMessage", "成功", "total", String.valueOf(mine.size()), "rechargeOrdersInfos",
					HomeHandlers.range(mine, r.get("startIndex"), r.get("pageSize").isEmpty() ? "" : end));
		});
		server.route(RULE_PAGE, r -> "<html><body><h3>充值规则</h3><p>1. 充值面额10-300元，付款后1-10分钟到账。</p>"
				+ "<p>2. 每个优惠码只能使用一次，满足面额要求方可使用。</p><p>3. 验证手机号后可享受优惠。</p></body></html>");
	}
}
