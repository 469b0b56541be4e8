/*
 * The factory makes one receiver and registers it for connectivity broadcasts. Each broadcast
 * refreshes the network state of PostLifeApplication.dev, sets PostLifeApplication.networkAlive,
 * and calls every handler in the shared static list.
 */
package com.norvavel.ule.lifepay.ule.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.norvavel.ule.lifepay.PostLifeApplication;

import java.util.ArrayList;

/**
 * Follows the network: on each connectivity change it refreshes the device's network state and
 * tells the registered handlers.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public interface INetStateChangeHandler {
		void onNetStateChange(boolean connected);
	}

	private static final ArrayList<INetStateChangeHandler> handlers = new ArrayList<INetStateChangeHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast's own flag counts only when no device has been read; otherwise the
		// device's fresh reading wins.
		boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (PostLifeApplication.dev != null) {
			PostLifeApplication.dev.deviceInfo.readNetwork(context);
			connected = PostLifeApplication.dev.deviceInfo.isNetconnected();
		}
		PostLifeApplication.networkAlive = connected;
		// Looping over a copy lets a handler add or remove handlers during the call.
		for (INetStateChangeHandler h : new ArrayList<INetStateChangeHandler>(handlers))
			h.onNetStateChange(connected);
	}

	public static class ConnectionChangeReceiverFactory {
		private static ConnectionChangeReceiver receiver;

		public static void createConnectionChangeReceiver(Context context) {
			// Only one receiver is ever created, so every registration uses the same object.
			if (receiver == null)
				receiver = new ConnectionChangeReceiver();
		}

		public static void regConnectionChangeReceiver(Context context) {
			createConnectionChangeReceiver(context);
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		public static void setOnStateChangeHandler(INetStateChangeHandler l, Context context) {
			// A handler added twice is kept once, so it is called once per change; the context is
			// not used.
			if (!handlers.contains(l))
				handlers.add(l);
		}

		public static void removeOnStateChangeHandler(INetStateChangeHandler l) {
			handlers.remove(l);
		}
	}
}
