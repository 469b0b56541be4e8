package com.norvavel.ule.stubserver;

import static com.norvavel.ule.stubserver.Http.obj;

import java.util.LinkedHashMap;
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
	}

	/** Keeps a device report as posted, with the path it came to. */
	static Object store(Store st, Http.Req r) {
		Map<String, String> row = new LinkedHashMap<String, String>(r.params);
		row.put("path", r.path);
		st.devices.add(row);
		return obj("returnCode", SellerHandlers.OK, "returnMessage", "成功");
	}

	/** A string field of the JSON text that the app sends as baseInfo, or "". */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}
}
