/*
 * Each on* method lists its fields as key/value pairs and calls send. send encodes them with form,
 * adds the event name, the current time and the common fields built by init, and queues one POST
 * on a single-thread executor, so posts go out in the order they were sent. server and common are
 * static state written by init and read by every send.
 */
package com.norvavel.ule.log;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage statistics: launches, devices, page changes, clicks and actions. Each event is posted as a
 * form to the server given to init, path /api/mobileLog/collect.do, one at a time on a background
 * thread; a failed post is dropped. Nothing is sent before init. DEBUG also writes each event to
 * the device log.
 */
public class UleMobileLog {

	/**
	 * Logging happens before the server check, so with DEBUG on, events are logged even before
	 * init.
	 */
	public static boolean DEBUG = false;
	private static final String TAG = "UleMobileLog";
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();
	private static String server;
	private static String common;

	public static void init(Context context, String sessionId, String marketId, String versionCode, String device,
			String system, String appkey, String server, String appsecret) {
		// init may run again; later events use the new values, while queued posts keep the url
		// they already captured.
		UleMobileLog.server = server;
		common = form("sessionId", sessionId, "marketId", marketId, "versionCode", versionCode, "device", device,
				"system", system, "appkey", appkey);
	}

	public static void onLaunch(Context context, String userId, String sessionId, String latLon) {
		send("LAUNCH", "userId", userId, "sessionId", sessionId, "latLon", latLon);
	}

	public static void onDevice(Context context, String userId, String sessionId, String oldVersion, String latLon,
			String uuid) {
		send("DEVICE", "userId", userId, "sessionId", sessionId, "oldVersion", oldVersion, "latLon", latLon, "uuid", uuid);
	}

	public static void onPageChange(Context context, String userId, String page, String msgId, String channel) {
		send("PAGE", "userId", userId, "page", page, "msgId", msgId, "channel", channel);
	}

	public static void onClick(Context context, String name, String module, String desc, String userId) {
		send("CLICK", "name", name, "module", module, "desc", desc, "userId", userId);
	}

	public static void onAction(Context context, String name, String action, String type, Object value) {
		send("ACTION", "name", name, "action", action, "type", type, "value", String.valueOf(value));
	}

	private static void send(String event, String... kv) {
		// send("CLICK", "name", "a b") gives "name=a+b&event=CLICK&time=…&" followed by the common
		// fields, because URLEncoder turns a space into "+".
		final String body = form(kv) + "&event=" + event + "&time=" + System.currentTimeMillis() + "&" + common;
		if (DEBUG)
			Log.d(TAG, body);
		// Without init the event is built, and perhaps logged, then dropped.
		if (server == null)
			return;
		final String url = server + "/api/mobileLog/collect.do";
		sender.execute(new Runnable() {
			public void run() {
				HttpURLConnection c = null;
				try {
					c = (HttpURLConnection) new URL(url).openConnection();
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = c.getOutputStream();
					try {
						out.write(body.getBytes("UTF-8"));
					} finally {
						out.close();
					}
					// Reading the response code completes the request; the response body is never
					// read.
					c.getResponseCode();
				} catch (Exception e) {
					if (DEBUG)
						Log.d(TAG, "not sent: " + e);
				} finally {
					// The connection is released after a failure as well.
					if (c != null)
						c.disconnect();
				}
			}
		});
	}

	private static String form(String... kv) {
		StringBuilder sb = new StringBuilder();
		try {
			// The i + 1 < length test drops an unpaired trailing key, and a null value becomes
			// empty, so ("page", null) gives "page=".
			for (int i = 0; i + 1 < kv.length; i += 2)
				sb.append(i == 0 ? "" : "&").append(kv[i]).append('=')
						.append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
		} catch (Exception e) {
			// UTF-8 is always there
		}
		return sb.toString();
	}
}
