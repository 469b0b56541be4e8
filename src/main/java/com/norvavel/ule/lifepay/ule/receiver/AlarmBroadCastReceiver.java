/*
 * Turns a seckill reminder broadcast into a notification. onReceive reads the reminder's key and
 * toAction splits it into an Action. The notification's PendingIntent starts that Action's
 * activity with the Action under "launch_action", which is where Base.goByAction looks for it. The
 * reminder number is both the PendingIntent request code and the notification id under the
 * "sec_kill_clock" tag, so a repeated number replaces the earlier notification. Any exception
 * while building is logged, and then no notification appears.
 */
package com.norvavel.ule.lifepay.ule.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;

/**
 * A seckill reminder that SecKillList set: shows a notification that opens the reminded seckill
 * slot. sec_kill_clock_intent is "Acty#wgt.Wgt&key|value#key|value…" (classes of the ule.ui
 * package), sec_kill_clock_flag the reminder's number.
 */
public class AlarmBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Used both as the channel id and as the notification tag.
	 */
	private static final String CHANNEL = "sec_kill_clock";

	@Override
	public void onReceive(Context context, Intent intent) {
		String timeKey = intent.getStringExtra("sec_kill_clock_intent");
		// Keys without '&' are dropped here because toAction cuts at the first '&' and would throw
		// on them.
		if (TextUtils.isEmpty(timeKey) || timeKey.indexOf('&') < 0) {
			return;
		}
		try {
			Action act = toAction(timeKey);
			// An unknown host class makes Class.forName throw, which ends in the catch below with
			// nothing shown.
			Intent open = new Intent(context, Class.forName(act.actyName));
			open.putExtra("launch_action", act);
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			int id = intent.getIntExtra("sec_kill_clock_flag", 0);
			// With FLAG_UPDATE_CURRENT, a second reminder with the same number replaces the extras
			// of the pending one, so the tap opens the newest Action.
			PendingIntent pi = PendingIntent.getActivity(context, id, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			String title = context.getString(R.string.app_name);
			String text = context.getSharedPreferences(PostLifeApplication.ULE_PREFERENCES, Context.MODE_PRIVATE)
					.getString("alarmtext", "");
			// An empty or missing "alarmtext" preference falls back to the resource text.
			if (TextUtils.isEmpty(text)) {
				text = context.getString(R.string.sec_kill_alarm_text);
			}
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder b = new Notification.Builder(context);
			// From API 26 a notification needs a channel; it is created on every reminder, and a
			// repeat with the same id does not add a second channel.
			if (Build.VERSION.SDK_INT >= 26) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
				b = new Notification.Builder(context, CHANNEL);
			}
			b.setSmallIcon(R.drawable.tompushmsg_notify_icon).setTicker(text).setContentTitle(title).setContentText(text)
					.setContentIntent(pi).setAutoCancel(true);
			nm.notify(CHANNEL, id, b.build());
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	/** The Action the reminder's key names. */
	static Action toAction(String timeKey) {
		String pkg = Action.class.getPackage().getName() + ".";
		// Example: "ProductActivity#wgt.PrdDetail&listId|1001" gives actyName
		// ule.ui.ProductActivity, wgtClass ule.ui.wgt.PrdDetail and the parameter listId=1001.
		int amp = timeKey.indexOf('&');
		String[] head = timeKey.substring(0, amp).split("#");
		Action act = new Action();
		act.actyName = pkg + head[0];
		act.wgtClass = head.length > 1 ? pkg + head[1] : "";
		for (String kv : timeKey.substring(amp + 1).split("#")) {
			int bar = kv.indexOf('|');
			// bar > 0 skips pairs without '|' and pairs with an empty key; a later duplicate key
			// overwrites the earlier one.
			if (bar > 0) {
				act.parameters.put(kv.substring(0, bar), kv.substring(bar + 1));
			}
		}
		return act;
	}
}
