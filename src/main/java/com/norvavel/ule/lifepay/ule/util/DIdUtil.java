package com.norvavel.ule.lifepay.ule.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The id of this device: the system's ANDROID_ID, or where it is missing or the known broken
 * value, a random id made once and kept in preferences.
 */
public class DIdUtil {

	private static DIdUtil instance;
	private final Context context;
	private String dId;

	private DIdUtil(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized DIdUtil getInstance(Context context) {
		if (instance == null)
			instance = new DIdUtil(context);
		return instance;
	}

	public synchronized String getDId() {
		if (dId != null)
			return dId;
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0 || "9774d56d682e549c".equals(id)) {
			SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
			id = sp.getString("did", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("did", id).commit();
			}
		}
		dId = id;
		return dId;
	}
}
