package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths that the app calls as it starts: device reports and the device UUID.
 */
public class StartHandlers {

	public static final String STORE_DEVICE_INFO = "/api/device/storeDeviceInfo.do";
	public static final String SHOPPING_STORE_DEVICE_INFO = "/api/device/shoppingStoreDeviceInfo.do";
	public static final String STORE_JPUSH_DEVICE_INFO = "/api/device/storeJPushDeviceInfo.do";
	public static final String GET_UUID = "/api/device/getUUID.do";
	public static final String EMOTICONS = "/app/emoticon/emoticons.js";

	public static void register(UleServer server) {
		final Store st = server.store;
		server.route(STORE_DEVICE_INFO, r -> store(st, r));
		server.route(SHOPPING_STORE_DEVICE_INFO, r -> store(st, r));
		server.route(STORE_JPUSH_DEVICE_INFO, r -> store(st, r));
		server.route(GET_UUID, r -> {
			String device = field(r.get("baseInfo"), "deviceId") + "/" + field(r.get("baseInfo"), "androidId");
			// The same device keeps its UUID; a device that names no id gets a fresh one each time.
			String uuid = st.uuids.get(device);
			if (uuid == null || device.equals("/"))
				st.uuids.put(device, uuid = UUID.randomUUID().toString());
			return obj("returnCode", SellerHandlers.OK, "returnMessage", "成功", "UUID", uuid);
		});
		// the chat emoticon configuration: the one the app ships as its fallback
		server.route(EMOTICONS, r -> new String(Files.readAllBytes(new File("src/main/assets/emoticons.js").toPath()), StandardCharsets.UTF_8));
	}

	/** Keeps a device report as posted, with the path it came to. */
	static Object store(Store st, Http.Req r) {
		Map<String, String> row = new LinkedHashMap<String, String>(r.params);
		row.put("path", r.path);
		st.devices.add(row);
		return obj("returnCode", SellerHandlers.OK, "returnMessage", "成功");
	}

	/** The user's cart lines (listId, itemCount) grouped by store, with their count and sum. */
	static Map<String, Object> cart(Store st, String userID) {
		Map<String, List<Object>> stores = new LinkedHashMap<String, List<Object>>();
		int total = 0;
		double sum = 0;
		List<Map<String, String>> lines = st.carts.get(userID);
		for (Map<String, String> line : lines == null ? new ArrayList<Map<String, String>>() : lines) {
			Map<String, String> p = st.product(line.get("listId"));
			Map<String, String> item = ProductHandlers.cartItem(st, line);
			int n = Integer.parseInt(line.get("itemCount"));
			stores.computeIfAbsent(p.get("storeId"), k -> new ArrayList<Object>()).add(obj("itemId", item.get("itemId"), "listId", p.get("listId"),
					"shopId", p.get("storeId"), "unitPrice", item.get("salePrice"), "itemCount", n, "storageNum", Integer.parseInt(item.get("storage"))));
			total += n;
			sum += n * Double.parseDouble(item.get("salePrice"));
		}
		List<Object> infos = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : stores.entrySet())
			infos.add(obj("storeId", e.getKey(), "itemInfos", e.getValue()));
		return obj("total", String.valueOf(total), "totalPrice", String.format("%.2f", sum), "storeInfos", infos);
	}

	/** A string field of the JSON text that the app sends as baseInfo, or "". */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}
}
