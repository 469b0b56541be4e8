package com.norvavel.ule.lifepay.ule.ui.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvavel.ule.lifepay.ule.ui.update.UpdateUtil;

/**
 * The packages of the phone: which version of a package is installed, installing a downloaded
 * file with Android's installer, opening an app, and a receiver that tells the app center's
 * loader when packages are added, replaced or removed.
 */
public class PackageInfoManager {

	private static Context context;
	static AppLoader loader;

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	/** The installed version code of the package, or -1 when it is not installed. */
	static int installedVersion(String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	public static void installPackage(PrdListItem item) {
		UpdateUtil.installApk(context, item.fileUrl);
	}

	public static void launchPackage(String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static BroadcastReceiver getBroadCastReceiver() {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (loader != null)
					loader.packagesChanged();
			}
		};
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		return filter;
	}
}
