/* Stand-in for JPush's Android client (a push service that no Maven registry serves): registration gives this install a random id, kept in preferences, and announces it with the ACTION_REGISTRATION_ID broadcast to the app's own receivers, as the service would; no push messages arrive. */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static final String PREFS = "jpush_standin";

	/** Registers later on the main thread, like the service; the id is known from then on. */
	public static void init(final Context context) {
		if (getRegistrationID(context).length() > 0)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String id = UUID.randomUUID().toString().replace("-", "");
				prefs(context).edit().putString("id", id).commit();
				Intent i = new Intent(ACTION_REGISTRATION_ID);
				i.setPackage(context.getPackageName());
				i.putExtra(EXTRA_REGISTRATION_ID, id);
				context.sendBroadcast(i);
			}
		});
	}

	public static String getRegistrationID(Context context) {
		return prefs(context).getString("id", "");
	}

	/** Push is never paused in this stand-in, so there is nothing to resume. */
	public static void resumePush(Context context) {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
