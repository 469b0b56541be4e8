/*
 * Launch screen that prepares app-wide state and then sends the user on to the next screen.
 * onCreate restores the saved login, asks the launcher for a home-screen shortcut, starts the
 * update service, obtains a device UUID, sets up push and picks a background image. It then
 * chooses the next screen from push extras, from a famous-attention extra, or by default from a
 * one-second delayed jump to WorkingActivity. Every jump to the main screen goes through gotoMain,
 * which waits while the activity is paused; onResume completes that jump, using the couldGoMain
 * and isOnPause flags.
 */
package com.norvavel.ule.lifepay.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetUUIDService;
import com.norvavel.ule.common.ule.domain.uleUUIDView;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.jpushservice.JPushDeviceInfoSevice;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.Base;
import com.norvavel.ule.lifepay.ule.ui.LoadingPageLoader;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateService;
import com.norvavel.ule.lifepay.ule.ui.wgt.Index;
import com.norvavel.ule.lifepay.ule.util.FamousAttention;
import com.norvavel.ule.lifepay.ule.util.StringTools;
import com.norvavel.ule.lifepay.ule.xmpp.XMPPRefeshIconConfigService;
import com.norvavel.ule.lifepay.ule.xmpp.icon.XMPPIconProvider;
import com.norvavel.ule.log.UleMobileLog;

import java.util.Timer;
import java.util.TimerTask;

public class Loading extends Base {
	private RelativeLayout background;
	private PostLifeApplication uleappContext;

	/**
	 * Set in onPause and cleared in onResume; gotoMain checks it so the main screen is not started
	 * while this activity is in the background.
	 */
	private boolean isOnPause = false;
	/**
	 * Becomes true once a jump to the main screen has been requested, so onResume can finish a
	 * jump that was held back during a pause.
	 */
	private boolean couldGoMain = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.acty_loading);

		background = (RelativeLayout) findViewById(R.id.loading_background);

		uleappContext = (PostLifeApplication) getApplicationContext();
		// Restores the saved login before the UUID request and the launch log below read
		// PostLifeApplication.domainUser.
		uleappContext.getSavedLogin();

		createShortCut();
		startUpdateCheck();
		loadUUID();

		JPushInterface.init(this.getApplicationContext());
		uleappContext.jPushId = JPushInterface.getRegistrationID(this.getApplicationContext());
	    UleLog.error("Loading", "极光推送注册id="+((PostLifeApplication) getApplication()).jPushId);

		// The push device service is only touched when a non-empty registration id came back. The
		// "open_push" flag defaults to false, so the service is started unless that flag was
		// stored as true.
		if (!(uleappContext.jPushId == null || uleappContext.jPushId
				.equals(""))) {
			SharedPreferences sp = uleappContext.getSharedPreferences();
			boolean closePush = sp.getBoolean("open_push", false);
			if (!closePush) {
				JPushDeviceInfoSevice.startService(this);
			} else {
				JPushDeviceInfoSevice.stopService(this);
			}
		}

		Drawable loadingPage = LoadingPageLoader.getSelf(this)
				.getLoadingPage();

		// isFirstLoading also writes its flag, so it must run only once per launch. On the first
		// launch after install, the bundled image is used even when a downloaded loading page
		// exists.
		boolean isFirstLoading = isFirstLoading();
		if (isFirstLoading) {
			background.setBackgroundResource(R.drawable.loading_three_bg);
		} else if (loadingPage != null)
			background.setBackgroundDrawable(loadingPage);
		else
			background.setBackgroundResource(R.drawable.loading_three_bg);

		Location l = uleappContext.getLocation();
		// Stays empty when no location is known, so the launch log gets "" instead of "lat,lon".
		String lat_lon = "";
		if (l != null)
			lat_lon = l.getLatitude() + "," + l.getLongitude();

			UleMobileLog.onLaunch(this, PostLifeApplication.domainUser.userID,
					uleappContext.getSessionID(), lat_lon);

			String famous_attention = getIntent().getStringExtra(
					"famous_attention_key");

			// 判断Push消息携带的转向信息
			Action action = createActionFromPushMsgParams();

			// A push action whose "msgid" is missing or empty is handled like a normal launch,
			// with tracking cleared. Otherwise the click is tracked as "PUSH#<msgid>" (msgid 42
			// gives "PUSH#42") before the jump.
			if (action != null) {
				PostLifeApplication.MSGID = (String) action.parameters.get("msgid");
				if (PostLifeApplication.MSGID == null || PostLifeApplication.MSGID.equals("")) {
					PostLifeApplication.MSGID = "";
					PostLifeApplication.STRONG_ITEM_TRACK = "";
					PostLifeApplication.ITEM_TRACK = "";
					go(isFirstLoading);
				}
				else
				{
					PostLifeApplication.STRONG_ITEM_TRACK = "PUSH" + "#" + PostLifeApplication.MSGID;
					UleMobileLog.onClick(this, PostLifeApplication.MSGID, "推送点击", "", PostLifeApplication.domainUser.userID);

					// For any target other than WorkingActivity, the main screen is started first
					// so it sits beneath the pushed screen. When the action itself names
					// WorkingActivity, this screen is only finished.
					if (!action.actyName.equals(WorkingActivity.class.getName()))
						gotoMain();
					else
						finish();
					jump(action);
				}
			} else if (famous_attention != null && famous_attention.equals("famous_attention")) {
				Action famousAction = new Action();
				famousAction.parameters.put("indexPager", "1");
		        famousAction.wgtClass = Index.class.getName();
		 	    famousAction.actyName = WorkingActivity.class.getName();
		 	    jump(famousAction);
			    finish();
			} else {
				PostLifeApplication.ITEM_TRACK = "";
				PostLifeApplication.STRONG_ITEM_TRACK = "";
				go(isFirstLoading);
			}

		// Posted to this thread's looper, so the icon provider and its refresh service start only
		// after onCreate has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				XMPPIconProvider.INSTANCE.init(uleappContext);
				Intent intent = new Intent(Loading.this,
						XMPPRefeshIconConfigService.class);
				startService(intent);
			}
		});
	}

	@SuppressWarnings("unused")
	private void getFamousAttention() {
		FamousAttention.sendUpdateBroadcastRepeat(this);
	}

	/**
	 * Keeps the splash up for 1000 ms, then calls gotoMain from the Timer's own background thread.
	 */
	private void go(boolean isFirstLoading) {
			new Timer().schedule(new TimerTask() {

				@Override
				public void run() {
					gotoMain();
				}
			}, 1000);
	}

	@Override
	protected void notifyNetworkChange(boolean isNetUsable) {
	}

	/**
	 * Starts UpdateService with the "show_failure" extra set to false.
	 */
	private void startUpdateCheck() {

		Intent update = new Intent(this.getApplicationContext(),
				UpdateService.class);
		update.putExtra("show_failure", false);
		startService(update);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void jumpInner(Action act) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnPause = false;
		// Completes a main-screen jump that gotoMain held back while the activity was paused.
		if (couldGoMain)
			forceGoMain();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnPause = true;
	}

	/**
	 * Sends the device log with the current user, the session, the stored "old_version"
	 * preference, the "lat,lon" string (empty when there is no fix) and the given UUID.
	 */
	private void logDevice(String uuid) {
		Location l = uleappContext.getLocation();
		String lat_lon = "";
		if (l != null)
			lat_lon = l.getLatitude() + "," + l.getLongitude();

		String oldVersion = uleappContext.getSharedPreferences(
				"old_version");

			UleMobileLog.onDevice(this, PostLifeApplication.domainUser.userID,
					uleappContext.getSessionID(), oldVersion, lat_lon, uuid);

	}

	/**
	 * Uses the cached UUID when it holds any non-blank text. Otherwise it requests a UUID from the
	 * server and logs the device only after a successful response, so a failed request sends no
	 * device log.
	 */
	private void loadUUID() {
		String uuidstr = uleappContext.getcachedUUID();
		if (uuidstr == null || uuidstr.trim().length() <= 0) {
			AsyncShoppingGetUUIDService service = new AsyncShoppingGetUUIDService(
					PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					"Android" + PostLifeApplication.config.marketId,
					"loading" + PostLifeApplication.MSGID, PostLifeApplication.config.marketId
					);
			service.setRetryAble(true, 2, 1000);
			try {
				service.setGetUUIDLinstener(new AsyncShoppingGetUUIDService.GetUUIDLinstener() {

					@Override
					public void Start(httptaskresult result) {
						Log.i(this.toString(), result.toString());
					}

					@Override
					public void Success(httptaskresult result, uleUUIDView item) {
						// Integer.valueOf("0000") is 0, so only returnCode 0 with a non-empty UUID
						// is accepted.
						if (item.returnCode == Integer.valueOf("0000").intValue()) {
							if (item.UUID != null && !item.UUID.equals("")) {
								// The UUID is stored in preferences and set on the app info and
								// device info before initPaySessionId is called, so that call sees
								// the new id.
								uleappContext.setSharedPreferences(
										"UUID",
										item.UUID);

								PostLifeApplication.domainAppinfo.UUID = item.UUID;
								PostLifeApplication.dev.deviceInfo.setUUID(item.UUID);
								uleappContext.initPaySessionId();
								UleLog.error("LOADING", "UUID: " + item.UUID);

								logDevice(item.UUID);
							}
						}
					}

					@Override
					public void Failure(httptaskresult result) {
					}
				});
				// Any exception thrown while starting the request is logged and swallowed, so the
				// launch continues without a UUID.
				service.getData();
			} catch (Exception e) {
				UleLog.excaption(e);
			}
		} else
			logDevice(uuidstr);
	}

	/**
	 * Starts WorkingActivity and closes this screen whatever the pause state; gotoMain and
	 * onResume decide when it may be called.
	 */
	private void forceGoMain() {
		Intent intent = new Intent(Loading.this, WorkingActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Records the request first so that a paused activity can finish the jump in onResume. The
	 * jump is skipped once the activity is finishing, which stops a second call from starting
	 * WorkingActivity again.
	 */
	private void gotoMain() {
		couldGoMain = true;
		if (!isOnPause && !isFinishing()) {
			forceGoMain();
		}
	}

	/**
	 * Returns true only until the first call completes. The "first" flag in the private "UleData"
	 * preferences defaults to true and is then overwritten with false; commit writes it before the
	 * method returns.
	 */
	private boolean isFirstLoading() {
		SharedPreferences shared = getSharedPreferences("UleData", MODE_PRIVATE);
		boolean isFirstLoad = shared.getBoolean("first", true);
		if (isFirstLoad) {
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("first", false);
			editor.commit();
		}
		return isFirstLoad;
	}

	/**
	 * Returns null when the "tompushmsgpageparam" extra is absent or empty, or when building the
	 * Action throws; onCreate then takes one of its other routes. Hyphens are replaced with
	 * underscores before parsing.
	 */
	private Action createActionFromPushMsgParams() {
		// 将 8859_1 编码的推送参数转为 GBK
		Intent myIntent = getIntent();
		String source_push_string = myIntent.getStringExtra("tompushmsgpageparam");
		UleLog.debug("source_push_string", source_push_string);
		String pushMsg = StringTools.X2X(myIntent.getStringExtra("tompushmsgpageparam"), "8859_1", "GBK");
		UleLog.debug("pushMsg:", pushMsg);

		Action act = null;
		if(pushMsg!=null && !pushMsg.equals("")){
			UleLog.debug("createActionFromPushMsgParams", "PushMsg: " + pushMsg);
			try {
				act = new Action(this, pushMsg.replace("-", "_"), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return act;
	}

	/**
	 * 创建快捷方式
	 */
	public void createShortCut() {

		// The condition comes down to the "short_cut" preference not being "true", so the request
		// is tried until it has been recorded once.
		if (getShortCut() == null || getShortCut().equals("")
				|| !getShortCut().equals("true")){

			// When a launcher entry already exists, the method returns without setting
			// "short_cut", so this query runs again on later launches.
			if(hasShortcut()){
				return;//如果存在，则不创建
			}
			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// 不允许重复创建
			shortcutintent.putExtra("duplicate", false);
			// 需要现实的名称
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
			// 快捷图片
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.logo);
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// 点击快捷图片，运行的程序主入口
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent(getApplicationContext(), getClass()));
			// 发送广播
			sendBroadcast(shortcutintent);

			// Marked as done right after the broadcast, with no check that the launcher actually
			// added the icon.
			setShortCut();
		}
	}

	/**
	 * 判断是否创建过快捷方式
	 *
	 * @return
	 */
	private boolean hasShortcut() {
		boolean isInstallShortcut = false;
		final ContentResolver cr = getContentResolver();

		// Queries Launcher2's settings provider, or the older launcher authority below API 8. A
		// favorites row titled with the app name counts as installed, and a null cursor gives
		// false.
		String AUTHORITY = "com.android.launcher2.settings";
		if(android.os.Build.VERSION.SDK_INT < 8) {
			AUTHORITY = "com.android.launcher.settings";
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, null, "title=?",
				new String[] { getString(R.string.app_name) }, null);
		if (c != null) {
			isInstallShortcut = c.moveToFirst();
			c.close();
		}
		return isInstallShortcut;
	}

	private void setShortCut() {
		uleappContext.setSharedPreferences(
				"short_cut", "true");
	}

	/**
	 * Returns the stored "short_cut" preference text, which is "true" once setShortCut has run.
	 */
	private String getShortCut() {
		return uleappContext
				.getSharedPreferences("short_cut");
	}
}
