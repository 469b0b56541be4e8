/*
 * Confirms and performs a cache wipe, showing progress while it runs. Tapping confirm hides the
 * prompt, shows the progress layout and starts a worker thread. That thread deletes every entry
 * under the external cache path and the app's internal cache directory, waits until at least one
 * second has passed, then posts DELETE_CACHE_FINISH. The main-thread handler answers that message
 * with showFinish. Cancel and finish close the activity.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;

import java.io.File;

public class DeleteCacheActivity extends Activity implements View.OnClickListener {
	/**
	 * Message code sent by the worker thread and matched in messageHandler.
	 */
	private static final int DELETE_CACHE_FINISH = 0;
	private LinearLayout choseButtonLayout;
	private LinearLayout progressLayout;
	private TextView confirmMessage;
	private TextView confirm;
	private TextView cancel;
	private TextView finish;
	private LinearLayout finishButtonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.acty_delete_cache_layout);
		choseButtonLayout = (LinearLayout) findViewById(R.id.delete_cache_chose_layout);
		finishButtonLayout = (LinearLayout) findViewById(R.id.delete_cache_finish_button);
		progressLayout = (LinearLayout) findViewById(R.id.delete_cache_progress_layout);
		confirmMessage = (TextView) findViewById(R.id.delete_cache_confirm_message);
		confirm = (TextView) findViewById(R.id.delete_cache_confirm);
		cancel = (TextView) findViewById(R.id.delete_cache_cancel);
		finish = (TextView) findViewById(R.id.delete_finish_confirm);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		finish.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view identity; cancel and finish both just close the activity.
		if (v == confirm) {
			startDelete();
		}else 
			if (v == cancel) {
				finish();
			}else 
				if (v == finish) {
					finish();
		}

	}
	
	private void startDelete(){
		confirmMessage.setVisibility(View.GONE);
		choseButtonLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		doDelete();
	}
	
	private void showFinish(){
		progressLayout.setVisibility(View.GONE);
		confirmMessage.setVisibility(View.VISIBLE);
		finishButtonLayout.setVisibility(View.VISIBLE);
		confirmMessage.setText(R.string.more_clear_chache_finish);
	}
	
	/**
	 * Works depth-first, so a directory is deleted only after its children. The result of delete
	 * is ignored, so a file that cannot be removed is silently left in place.
	 */
	private static void deleteRecursive(File f) {
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File c : children) {
					deleteRecursive(c);
				}
			}
		}
		f.delete();
	}
	
	private void doDelete(){
		Thread task = new Thread(){
			@Override
			public void run() {
				long startTime=System.currentTimeMillis();
				PostLifeApplication app = (PostLifeApplication) getApplication();
				File cacheFileDir = PostLifeApplication.dev.deviceInfo.getExternalcachepath();
				// The cache directory itself is kept; only the entries inside it are removed.
				if (cacheFileDir != null && cacheFileDir.exists()
						&& cacheFileDir.isDirectory()) {
					File[] caches = cacheFileDir.listFiles();
					for (int i = 0; i < caches.length; i++) {
						File f = caches[i];
						if (f != null && f.exists()) {
							// Subdirectories are emptied before they are deleted.
							deleteRecursive(f);
						}
					}
				}
				// The second pass covers the app's internal cache directory, using the same
				// per-entry deletion.
				File interCache = getCacheDir();
				if (interCache != null
						&& interCache.isDirectory()) {
					File[] caches = interCache.listFiles();
					for (int i = 0; i < caches.length; i++) {
						File f = caches[i];
						if (f != null && f.exists()) {
							deleteRecursive(f);
						}
					}
				}
				long endTime=System.currentTimeMillis();
				// Example: if deletion took 300 ms, the thread sleeps a further 700 ms; at 1000 ms
				// or more it does not sleep.
				long ttime=endTime-startTime;
				// keep the progress visible for at least one second
				if(ttime<1000){
					try {
						Thread.sleep(1000-ttime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Views must not be touched from this worker thread, so completion is posted to
				// messageHandler, which runs showFinish on the main thread.
				messageHandler.obtainMessage(DELETE_CACHE_FINISH).sendToTarget();
			}
			
		};
		task.start();
	}
	
	/**
	 * Created during construction on the main thread, so it is bound to that thread's looper.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_CACHE_FINISH:
				showFinish();
				break;
			default:
				break;
			}
		}
	};

}
