package com.norvavel.ule.lifepay.ule.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norvavel.ule.common.base.domain.DeviceInfo;
import com.norvavel.ule.lifepay.ule.util.DIdUtil;

import java.io.File;

/**
 * The DeviceInfo of an Android phone, read through the system services. Where the system refuses
 * a value (no phone permission, no SIM), the device id falls back to DIdUtil's id and the line
 * number stays empty.
 */
public class ulifeandroiddevice extends DeviceInfo {

	void readDevice(Context context) {
		setDeviceType(Build.MODEL == null ? "android" : Build.MODEL);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		setAndroidID(androidId != null ? androidId : DIdUtil.getInstance(context).getDId());
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
				String line = tm.getLine1Number();
				if (line != null)
					setLine1num(line);
			}
		} catch (Exception e) {
			// no phone permission: the fallbacks below stand
		}
		setDeviceId(id != null && id.length() > 0 ? id : DIdUtil.getInstance(context).getDId());
		setDensity(context.getResources().getDisplayMetrics().density);
	}

	/** The network type is 0 for a mobile network (or none) and 1 for wifi or ethernet. */
	public void readNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		setNetconnected(ni != null && ni.isConnected());
		setNetworktype(ni != null && ni.getType() != ConnectivityManager.TYPE_MOBILE ? 1 : 0);
	}

	void readStorage(Context context) {
		File dir = context.getExternalCacheDir();
		setExternalcachepath(dir != null ? dir : context.getCacheDir());
	}
}
