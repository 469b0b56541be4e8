package com.norvavel.ule.lifepay.ule.mobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Once the user's mobile is bound: a broadcast of ACTION to this app, at once and then once a
 * day, for whatever sends the contacts; setting it again replaces the earlier alarm.
 */
public class SendContact {
	public static final String ACTION = "com.norvavel.ule.lifepay.ule.mobile.SendContact.UPDATE";

	public static void sendUpdateBroadcastRepeat(Context ctx) {
		Intent intent = new Intent(ACTION).setPackage(ctx.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
