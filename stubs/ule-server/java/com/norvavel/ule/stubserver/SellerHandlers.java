package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the seller (village shop) API: login, version info, village items, purchases, user log (or a purchase).
 * Top-level returnCode "0000" is success; the nested *Info objects say "OK" for success (InsertInfos "0000").
 */
public class SellerHandlers {

	public static final String LOGIN = "/vpsService/interface/userDesLogin!userDesLogin.do";
	public static final String MAX_INFO = "/vpsService/interface/getVersion!maxInfo.do";
	public static final String QUERY_ITEM = "/vpsService/interface/queryItemInfo!queryItemInfo.do";
	public static final String ADD_ITEM = "/vpsService/interface/addOrUpdateVillageItems!addOrUpdateVillageItems.do";
	public static final String SYNC_ITEMS = "/vpsService/interface/querySyncVillageItems!querySyncVillageItems.do";
	public static final String UPDATE_PURCHASE = "/vpsService/interface/updatePurchaseInfo!updateOrAddPurchase.do";
	public static final String DELETE_PURCHASE = "/vpsService/interface/delPurchaseInfo!deletePurchase.do";
	public static final String PUSH_LOG = "/vpsUserLog/interface/userLog/pushUserLog.do";
	/** AsyncShowService takes its path from the caller; this is the one served. */
	public static final String SHOW = "/vpsService/interface/sortMenu!show.do";
	public static final String UPLOAD = "/vpsService/interface/uploadPurchaseInfo!upload.do";

	static final String OK = "0000";

	public static void register(UleServer server) {
		final Store st = server.store;
		server.route(LOGIN, r -> login(st, r));
		server.route(MAX_INFO, r -> {
			for (Map<String, String> v : st.versions)
				if (v.get("productName").equals(r.get("productName")))
					return obj("returnCode", OK, "returnMessage", "成功", "maxVersion", v.get("maxVersion"),
							"mandatoryUpdate", v.get("mandatoryUpdate"), "updateContent", v.get("updateContent"));
			return fail("0001", "没有该产品的版本信息");
		});
		server.route(QUERY_ITEM, r -> {
			Map<String, String> item = st.items(r.get("villageNo")).get(r.get("upc"));
			if (item == null)
				return fail("0001", "商品不存在");
			Map<String, String> last = null;
			for (Map<String, String> p : purchasesOf(st, r.get("villageNo"), r.get("upc")))
				last = p;
			return obj("returnCode", OK, "returnMessage", "成功", "itemName", item.get("itemName"),
					"qty", String.valueOf(count(st, r.get("villageNo"), r.get("upc"))),
					"salePrice", item.get("salePrice"), "purPrice", last == null ? "" : last.get("purPrice"));
		});
		server.route(ADD_ITEM, r -> {
			if (r.get("villageNo").isEmpty() || r.get("upc").isEmpty() || r.get("itemName").isEmpty())
				return fail("0002", "小区、商品编码和名称不能为空");
			if (!isAmount(r.get("salePrice")))
				return fail("0003", "销售价格式错误");
			Map<String, Map<String, String>> items = st.items(r.get("villageNo"));
			boolean known = items.containsKey(r.get("upc"));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("upc", r.get("upc"));
			row.put("itemName", r.get("itemName"));
			row.put("salePrice", r.get("salePrice"));
			items.put(r.get("upc"), row);
			return obj("returnCode", OK, "returnMessage", known ? "更新成功" : "新增成功");
		});
		server.route(SYNC_ITEMS, r -> {
			List<Map<String, String>> all = new ArrayList<Map<String, String>>(st.items(r.get("villageNo")).values());
			int size = Math.max(1, toInt(r.get("pageSize"), 20));
			int from = (Math.max(1, toInt(r.get("pageIndex"), 1)) - 1) * size;
			List<Object> page = new ArrayList<Object>();
			for (int i = from; i < all.size() && i < from + size; i++) {
				Map<String, String> it = all.get(i);
				page.add(obj("upc", it.get("upc"), "itemName", it.get("itemName"), "salePrice", it.get("salePrice"),
						"itemCount", String.valueOf(count(st, r.get("villageNo"), it.get("upc")))));
			}
			return obj("returnCode", OK, "returnMessage", "成功", "totalCount", String.valueOf(all.size()), "items", page);
		});
		server.route(UPDATE_PURCHASE, r -> purchase(st, r));
		server.route(DELETE_PURCHASE, r -> {
			boolean gone = st.purchases.remove(Store.purchaseKey(r.get("villageNo"), r.get("randId"))) != null;
			String code = gone ? OK : "0001", msg = gone ? "删除成功" : "采购记录不存在";
			return obj("returnCode", code, "returnMessage", msg, "deleteInfos",
					obj("returnCode", gone ? "OK" : "FAIL", "returnMessage", msg));
		});
		server.route(PUSH_LOG, r -> {
			// AsyncInsertService posts a purchase here: stored as one, answered with InsertInfos.
			if (r.params.containsKey("purchaseNum")) {
				Map<String, Object> m = purchase(st, r);
				m.put("InsertInfos", obj("returnCode", m.get("returnCode"), "returnMessage", m.get("returnMessage")));
				return m;
			}
			if (r.get("villageNo").isEmpty() || r.get("logType").isEmpty())
				return fail("0002", "小区编号和日志类型不能为空");
			st.userLogs.add(new LinkedHashMap<String, String>(r.params));
			int n = 0;
			for (Map<String, String> l : st.userLogs)
				if (l.get("villageNo").equals(r.get("villageNo")) && l.get("logType").equals(r.get("logType")))
					n++;
			return obj("returnCode", OK, "returnMessage", "成功", "content", String.valueOf(n));
		});
		server.route(SHOW, r -> {
			boolean known = st.villageItems.containsKey(r.get("VillageNo"));
			return obj("returnCode", known ? OK : "0001", "returnMessage", "", "menuList",
					obj("returnCode", known ? "OK" : "FAIL", "returnMessage", known ? "小区商品" + st.items(r.get("VillageNo")).size() + "种" : "小区不存在"));
		});
		server.route(UPLOAD, r -> {
			if (toInt(r.get("purchaseNum"), -1) < 0 || !isAmount(r.get("purPrice")) || r.get("villageNo").isEmpty())
				return obj("returnCode", "FAIL", "returnMessage", "收货数据不完整");
			st.receipts.add(new LinkedHashMap<String, String>(r.params));
			return obj("returnCode", "OK", "returnMessage", "上传成功", "villageNo", r.get("villageNo"),
					"purPrice", r.get("purPrice"), "purchaseNum", r.get("purchaseNum"), "purchaseTime", r.get("purchaseTime"));
		});
	}

	/** loginName and password come DES-encrypted with the app's key; the password must be the registered one. */
	static Object login(Store st, Http.Req r) {
		String name = Secret.desDecrypt(r.get("loginName")), pwd = Secret.desDecrypt(r.get("password"));
		for (Map<String, String> u : st.sellerUsers)
			if (u.get("loginName").equals(name) && u.get("password").equals(pwd))
				return obj("returnCode", "OK", "returnMessage", "登录成功", "usrName", u.get("usrName"),
						"stationName", u.get("stationName"), "orgCode", u.get("orgCode"), "usrOnlyid", u.get("usrOnlyid"));
		return obj("returnCode", "FAIL", "returnMessage", "用户名或密码错误");
	}

	/** Stores a purchase of a village's item by its randId, a new one or over the last. */
	static Map<String, Object> purchase(Store st, Http.Req r) {
		if (r.get("randId").isEmpty())
			return fail("0002", "缺少采购单号");
		if (!st.items(r.get("villageNo")).containsKey(r.get("upc")))
			return fail("0001", "商品不存在");
		if (toInt(r.get("purchaseNum"), -1) < 0 || !isAmount(r.get("purPrice")))
			return fail("0003", "数量或价格格式错误");
		String key = Store.purchaseKey(r.get("villageNo"), r.get("randId"));
		boolean known = st.purchases.containsKey(key);
		st.purchases.put(key, new LinkedHashMap<String, String>(r.params));
		return obj("returnCode", OK, "returnMessage", known ? "更新成功" : "新增成功");
	}

	static List<Map<String, String>> purchasesOf(Store st, String villageNo, String upc) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : st.purchases.values())
			if (p.get("villageNo").equals(villageNo) && p.get("upc").equals(upc))
				out.add(p);
		return out;
	}

	static int count(Store st, String villageNo, String upc) {
		int n = 0;
		for (Map<String, String> p : purchasesOf(st, villageNo, upc))
			n += Integer.parseInt(p.get("purchaseNum"));
		return n;
	}

	static Map<String, Object> fail(String code, String message) {
		return obj("returnCode", code, "returnMessage", message);
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static boolean isAmount(String s) {
		try {
			return new BigDecimal(s.trim()).signum() >= 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
