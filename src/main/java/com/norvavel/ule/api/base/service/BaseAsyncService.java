package com.norvavel.ule.api.base.service;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvavel.ule.api.base.Configor;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.common.base.domain.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One request to the API server: getData() posts initPostParams() as a UTF-8 form body to
 * Server + path (with "?" + initQueryParams() when that is not empty) on Configor's pool, and
 * calls Start, then Complete (Response is the body text, a Bitmap for an image) or Error (Message is the error text) on
 * the main thread. Message 2046 on getHttpTaskHandler() sends the request again; a subclass's
 * Error spends _count such resends, _delay ms apart, while _retryAble.
 */
public abstract class BaseAsyncService {

	public static final int MSG_RESEND = 2046;
	protected String path;
	protected String Server;
	protected AppInfo App;
	protected UserInfo User;
	protected DeviceInfo Device;
	protected String clmID;
	protected String marketID;
	protected String baseInfo;
	protected boolean _retryAble = true;
	protected int _count = 2;
	protected long _delay = 1000;
	/** Sends over https; a server on this machine (the stub server) is kept as given. */
	protected boolean https;
	/** How a subclass would have its answer cached; answers are not cached, so each request is fresh. */
	protected String cache = "";
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RESEND) {
				getData();
			}
		}
	};

	public BaseAsyncService(String path, String Server, AppInfo app, UserInfo user,
			DeviceInfo device, String clm_id, String market_id, String base_info) {
		this.path = path;
		this.Server = Server;
		this.App = app;
		this.User = user;
		this.Device = device;
		this.clmID = clm_id;
		this.marketID = market_id;
		this.baseInfo = base_info;
	}

	public abstract void Start(httptaskresult result);

	public abstract void Progress(httptaskresult result);

	public abstract void Complete(httptaskresult result);

	public abstract void Error(httptaskresult result);

	protected abstract String initPostParams();

	protected abstract String initQueryParams();

	public void setHttps(boolean https) {
		this.https = https;
	}

	public Handler getHttpTaskHandler() {
		return handler;
	}

	public void setRetryAble(boolean retryAble, int count, long delay) {
		_retryAble = retryAble;
		_count = count;
		_delay = delay;
	}

	/** Spends one of _count resends, _delay ms from now, while _retryAble; false when none is left. */
	protected boolean retry() {
		if (!_retryAble || _count <= 0) {
			return false;
		}
		_count--;
		handler.sendEmptyMessageDelayed(MSG_RESEND, _delay);
		return true;
	}

	/** value URL-encoded as UTF-8 for a form body; null is sent as the text "null", as an unencoded append sends it. */
	protected static String encode(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public void getData() {
		final httptaskresult result = new httptaskresult();
		result.Config.URL = path;
		handler.post(() -> Start(result));
		Configor.getThreadsPool().execute(() -> {
			try {
				result.Response = post();
				handler.post(() -> Complete(result));
			} catch (Exception e) {
				result.Message = e.getMessage() != null ? e.getMessage() : e.toString();
				handler.post(() -> Error(result));
			}
		});
	}

	private Object post() throws Exception {
		String query = initQueryParams();
		String server = https && !Server.startsWith("http://localhost") ? Server.replaceFirst("^http:", "https:") : Server;
		String url = server + path + (query == null || query.length() == 0 ? "" : "?" + query);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (App != null) {
				conn.setRequestProperty("appkey", String.valueOf(App.Appkey));
				conn.setRequestProperty("version", String.valueOf(App.versionName));
			}
			String body = initPostParams();
			try (OutputStream out = conn.getOutputStream()) {
				out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code + " " + conn.getResponseMessage());
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			}
			String type = conn.getContentType();
			if (type != null && type.startsWith("image/")) {
				return BitmapFactory.decodeByteArray(buf.toByteArray(), 0, buf.size());
			}
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
