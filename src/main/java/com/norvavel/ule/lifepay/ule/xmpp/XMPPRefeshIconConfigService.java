package com.norvavel.ule.lifepay.ule.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.xmpp.icon.XMPPIconProvider;
import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the chat emoticon configuration from the server once, keeps it in the internal file
 * (and the external backup where there is one) that XMPPIconProvider reads, reloads the provider
 * and stops. A download that fails or doesn't parse leaves the files as they were.
 */
public class XMPPRefeshIconConfigService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			public void run() {
				boolean changed = false;
				try {
					byte[] data = download(XMPPIconProvider.CONFIG_URL);
					new XMPPIconConfig(new ByteArrayInputStream(data));
					write(XMPPIconProvider.INSTANCE.getInternalConfigFile(), data);
					changed = true;
					String backup = XMPPIconProvider.INSTANCE.getExternalConfigFile();
					if (backup != null)
						write(backup, data);
				} catch (Exception e) {
					// offline or a broken file: the old configuration stays
				}
				final boolean reload = changed;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (reload)
							XMPPIconProvider.INSTANCE.init((PostLifeApplication) getApplication());
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(15000);
		c.setReadTimeout(15000);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + c.getResponseCode());
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	private static void write(String path, byte[] data) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
