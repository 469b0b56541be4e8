/*
 * Hosts the life-payment wgts in a WGTContainer and routes everything that reaches the activity
 * into them. The Action in "launch_action" picks the wgt, both on creation and on each new Intent.
 * Event 4608 carries an Action to Base.jump. Ordinary activity results become parameters of the
 * current wgt. Results forwarded by ActivityResultTransfer become barcode events. Network changes
 * become network events. The activity is registered with ActivityResultTransfer from onCreate
 * until onDestroy.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.content.Intent;
import android.os.Bundle;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ActivityResultTransfer;
import com.norvavel.ule.lifepay.ule.OnActivityResultCallBack;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventBarCode;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventNetwork;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Host of the life-payment wgts, opened by an Action that names the wgt.
 */
public class LifeActivity extends Base implements WGTContainer.OnContainerEventListener, OnActivityResultCallBack {

	protected WGTContainer container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_shopping_layout);
		container = (WGTContainer) findViewById(R.id.shopping_container);
		container.setOnContainerEventListener(this);
		// Registration comes before goByAction, so the later unregister in onDestroy also covers
		// an activity that finishes at once.
		ActivityResultTransfer.INSTANCE.registerActivityResultCallback(this);
		if (!goByAction()) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new Intent for a running instance switches the wgt; setIntent is not called, so
		// getIntent still returns the first Intent.
		Serializable obj = intent.getSerializableExtra("launch_action");
		if (obj instanceof Action) {
			jumpInner((Action) obj);
		}
	}

	@Override
	protected void jumpInner(Action act) {
		BaseWgt wgt = container.switchView(act.wgtClass);
		if (wgt != null) {
			wgt.setLaunchParams(act.parameters);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		container.onResume();
	}

	@Override
	protected void onDestroy() {
		ActivityResultTransfer.INSTANCE.unregisterActivityResultCallback(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!container.back()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onTitleBackClick() {
		// Unlike the back key, the title back finishes directly rather than going through
		// super.onBackPressed.
		if (!container.back()) {
			finish();
		}
	}

	@Override
	public void onWgtChange(BaseWgt wgt) {
	}

	@Override
	public void onBackToEnd() {
		finish();
	}

	@Override
	public boolean onUleEvent(WGTContainer container, UleEvent event) {
		// Event 4608 is cast to UleEventAction; jump stays in this activity through jumpInner when
		// the Action names this class, otherwise it starts the other host.
		if (event.Event == 4608) {
			jump(((UleEventAction) event).act);
			return true;
		}
		return false;
	}

	/** What an activity started by the wgt answers (a chosen area, a coupon) goes to the wgt as parameters. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results that have extras, and only while a wgt is shown; each extra becomes one
		// parameter, so a result like LifeRebate's reaches the wgt as rebate_number and
		// rebate_amount.
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null && container.getCurrentWgt() != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			for (String key : data.getExtras().keySet()) {
				params.put(key, data.getExtras().get(key));
			}
			container.getCurrentWgt().setLaunchParams(params);
		}
	}

	/** A scanned code goes to the wgts as a barcode event of its request code. */
	@Override
	public void onActivityResult4SingleInstance(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; any data that carries SCAN_RESULT is passed on with its
		// request code.
		if (data != null && data.hasExtra("SCAN_RESULT")) {
			container.alertUleEvent(new UleEventBarCode(requestCode, data.getStringExtra("SCAN_RESULT")));
		}
	}

	@Override
	protected void notifyNetworkChange(boolean isAvailable) {
		// The network receiver is registered in Base.onCreate before container is assigned, hence
		// the null check.
		if (container != null) {
			container.alertUleEvent(new UleEventNetwork(isAvailable));
		}
	}
}
