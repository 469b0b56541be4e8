package com.norvavel.ule.lifepay.ule.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ActivityResultTransfer;
import com.norvavel.ule.lifepay.ule.OnActivityResultCallBack;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventBarCode;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventContactPick;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventNetwork;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventOpenFile;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventUnionPayResultNew;
import com.norvavel.ule.lifepay.ule.util.QrCodeHelper;

import java.io.Serializable;

/**
 * The main host: its wgts over a foot bar whose tabs switch to the main wgts. It starts on the home
 * wgt unless an Action names another.
 */
public class WorkingActivity extends Base implements WGTContainer.OnContainerEventListener, OnActivityResultCallBack {

	private static final String WGT = "com.norvavel.ule.lifepay.ule.ui.wgt.";
	/** The foot tabs: their titles and the wgts they open. */
	private static final int[] TAB_TITLES = { R.string.foot_index, R.string.foot_category, R.string.foot_search,
			R.string.foot_cart, R.string.foot_personal };
	private static final String[] TAB_WGTS = { WGT + "Index", WGT + "Search", WGT + "KeywordWgt", WGT + "Cart",
			WGT + "PersonalCenter" };

	private WGTContainer container;
	private RadioGroup foot;
	private View guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_working_layout);
		container = (WGTContainer) findViewById(R.id.main_container);
		foot = (RadioGroup) findViewById(R.id.main_footer);
		guide = findViewById(R.id.main_mobile_recharge_guide);
		container.setOnContainerEventListener(this);
		for (int i = 0; i < TAB_WGTS.length; i++) {
			RadioButton tab = (RadioButton) getLayoutInflater().inflate(R.layout.foot_tab, foot, false);
			tab.setId(i + 1);
			tab.setText(TAB_TITLES[i]);
			tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { 0xffe4393c, 0xff666666 }));
			final String wgt = TAB_WGTS[i];
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					container.switchView(wgt);
				}
			});
			foot.addView(tab);
		}
		ActivityResultTransfer.INSTANCE.registerActivityResultCallback(this);
		if (!goByAction()) {
			container.switchView(TAB_WGTS[0]);
		}
	}

	public WGTContainer getContainer() {
		return container;
	}

	/** The foot bar's height in pixels, which the wgts keep free at their bottom. */
	public int getFootHeight() {
		return foot.getLayoutParams().height;
	}

	public void gotoJump(Action act) {
		jump(act);
	}

	/** Shows or hides the guide picture over the screen. */
	public void imageViewVisibility(int visibility) {
		guide.setVisibility(visibility);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Serializable obj = intent.getSerializableExtra("launch_action");
		if (obj instanceof Action) {
			jumpInner((Action) obj);
		}
	}

	/** An Action without a wgt opens the home wgt. */
	@Override
	protected void jumpInner(Action act) {
		BaseWgt wgt = container.switchView(act.wgtClass.length() == 0 ? TAB_WGTS[0] : act.wgtClass);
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
		container.back();
	}

	/** The foot bar marks the tab of the wgt on top, if it is one. */
	@Override
	public void onWgtChange(BaseWgt wgt) {
		foot.clearCheck();
		for (int i = 0; i < TAB_WGTS.length; i++) {
			if (TAB_WGTS[i].equals(wgt.getClass().getName())) {
				foot.check(i + 1);
			}
		}
	}

	@Override
	public void onBackToEnd() {
		finish();
	}

	@Override
	public boolean onUleEvent(WGTContainer container, UleEvent event) {
		if (event.Event == 4608) {
			jump(((UleEventAction) event).act);
			return true;
		}
		return false;
	}

	/**
	 * A scanned code (request 1), a picked contact (8), the union pay answer (17) and a picked file
	 * (32) go to the wgts as events; a code scanned from the personal centre (7) opens its target.
	 */
	@Override
	public void onActivityResult4SingleInstance(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			container.alertUleEvent(new UleEventBarCode(requestCode, data.getStringExtra("SCAN_RESULT")));
		} else if (requestCode == 7 && data != null) {
			QrCodeHelper.processBarcode(this, data.getStringExtra("SCAN_RESULT"));
		} else if (requestCode == 8 && resultCode == RESULT_OK) {
			container.alertUleEvent(new UleEventContactPick(data));
		} else if (requestCode == 17 && data != null) {
			container.alertUleEvent(new UleEventUnionPayResultNew(data.getStringExtra("pay_result")));
		} else if (requestCode == 32) {
			container.alertUleEvent(new UleEventOpenFile(5384, data != null && resultCode == RESULT_OK ? data.getData() : null));
		}
	}

	@Override
	protected void notifyNetworkChange(boolean isAvailable) {
		if (container != null) {
			container.alertUleEvent(new UleEventNetwork(isAvailable));
		}
	}
}
