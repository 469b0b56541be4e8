package com.norvavel.ule.lifepay.ui.appmore.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.norvavel.ule.api.base.ThreadsPool;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.download.DownloadManager;
import com.norvavel.ule.lifepay.ule.download.DownloadState;
import com.norvavel.ule.lifepay.ule.file.fileUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * The app center's downloads. The app's DownloadManager runs them (two at a time, into the
 * download folder, with their progress in the status bar); their events go out as local
 * broadcasts, and the download receiver that the screen registers hands each to the notifier of
 * its address. The caller's pool and device are not needed for that.
 */
public class UleDownloadManager {

	static final String ACTION = "com.norvavel.ule.lifepay.APPMORE_DOWNLOAD";

	private static PostLifeApplication app;
	private static BroadcastReceiver receiver;
	private static final Map<String, DownloadNotifier> notifiers = new HashMap<String, DownloadNotifier>();

	public static void Init(ThreadsPool pool, ulifeandroiddevice device, Context context) {
		app = (PostLifeApplication) context.getApplicationContext();
	}

	/** A new receiver replaces the one of an earlier screen, so each event is handed on once. */
	public static void createDownloadReceiver() {
		if (receiver != null)
			LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DownloadState state = new DownloadState(intent.getIntExtra("state", 0));
				state.url = intent.getStringExtra("url");
				state.progress = intent.getIntExtra("progress", 0);
				state.path = intent.getStringExtra("path");
				state.fileName = fileUtility.createFileName(state.url);
				DownloadNotifier n = state.state >= DownloadNotifier.COMPLETE ? notifiers.remove(state.url)
						: notifiers.get(state.url);
				if (n != null)
					n.notify(state);
			}
		};
	}

	public static void regDownloadReceiver(Context context) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION));
	}

	public void download(final String url, DownloadNotifier notifier) {
		notifiers.put(url, notifier);
		send(url, DownloadNotifier.START, 0, "");
		DownloadManager.getInstance(app).download(url, fileUtility.createFileName(url),
				new DownloadManager.DownloadEventListener() {
					@Override
					public void onStart(String u) {
						send(url, DownloadNotifier.READY, 0, "");
					}

					@Override
					public void onProgress(String u, int progress) {
						send(url, DownloadNotifier.PROGRESS, progress, "");
					}

					@Override
					public void onFailure(String u) {
						send(url, DownloadNotifier.ERROR, 0, "");
					}

					@Override
					public void onFinish(String u, String localPath) {
						send(url, DownloadNotifier.COMPLETE, 100, localPath);
					}
				});
	}

	private static void send(String url, int state, int progress, String path) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ACTION).putExtra("url", url)
				.putExtra("state", state).putExtra("progress", progress).putExtra("path", path));
	}
}
