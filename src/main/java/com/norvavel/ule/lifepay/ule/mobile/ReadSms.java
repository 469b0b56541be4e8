package com.norvavel.ule.lifepay.ule.mobile;

import android.app.Activity;
import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox after a verification code was requested: the first new message that holds
 * a code of 4 to 8 digits is handed to the listener on the main thread, then watching stops.
 * Without SMS permission nothing arrives and the user types the code.
 */
public class ReadSms {

	public interface IGetCode {
		void getCode(String code);
	}

	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

	private final Activity activity;
	private IGetCode listener;
	private long since = System.currentTimeMillis();
	private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity a, Bundle b) {
		}

		@Override
		public void onActivityStarted(Activity a) {
		}

		@Override
		public void onActivityResumed(Activity a) {
		}

		@Override
		public void onActivityPaused(Activity a) {
		}

		@Override
		public void onActivityStopped(Activity a) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}

		@Override
		public void onActivityDestroyed(Activity a) {
			if (a == activity)
				stop();
		}
	};
	private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
		@Override
		public void onChange(boolean selfChange) {
			String code = newestCode();
			if (code != null) {
				stop();
				if (listener != null)
					listener.getCode(code);
			}
		}
	};

	public ReadSms(Activity activity) {
		this.activity = activity;
	}

	public void read() {
		since = System.currentTimeMillis();
		try {
			activity.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, observer);
			activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
		} catch (Exception e) {
			// no SMS provider or permission
		}
	}

	public void setCodeListener(IGetCode l) {
		listener = l;
	}

	private void stop() {
		activity.getContentResolver().unregisterContentObserver(observer);
		activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
	}

	/** The code in the newest message received since read() was called, or null. */
	private String newestCode() {
		Cursor c = null;
		try {
			c = activity.getContentResolver().query(INBOX, new String[] { "body" }, "date > ?",
					new String[] { String.valueOf(since) }, "date desc");
			if (c != null && c.moveToFirst()) {
				Matcher m = CODE.matcher(c.getString(0));
				if (m.find())
					return m.group(1);
			}
		} catch (Exception e) {
			// no permission to read the inbox
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}
}
