package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;

import java.io.Serializable;

/**
 * Base of the app's activities: moves between hosts by Action (the Action travels under
 * "launch_action") and tells the subclass when the network comes or goes.
 */
public abstract class Base extends Activity {

	protected PostLifeApplication uleappcontext;
	/** Set by the subclass on its first onResume. */
	protected boolean isFirst = false;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isInitialStickyBroadcast()) {
				NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				notifyNetworkChange(info != null && info.isConnected());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getApplication() instanceof PostLifeApplication) {
			uleappcontext = (PostLifeApplication) getApplication();
		}
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	/**
	 * An Action for this very activity goes to jumpInner; any other starts its activity with the
	 * Action under "launch_action".
	 */
	public void jump(Action act) {
		if (getClass().getName().equals(act.actyName)) {
			jumpInner(act);
			return;
		}
		try {
			Intent intent = new Intent(this, Class.forName(act.actyName));
			intent.putExtra("launch_action", act);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * Follows the Action the activity was started with.
	 *
	 * @return false when the Intent carries none
	 */
	protected boolean goByAction() {
		Serializable obj = getIntent().getSerializableExtra("launch_action");
		if (obj instanceof Action) {
			jumpInner((Action) obj);
			return true;
		}
		return false;
	}

	/** Shows the Action's wgt in this activity. */
	protected abstract void jumpInner(Action act);

	protected abstract void notifyNetworkChange(boolean isAvailable);
}
