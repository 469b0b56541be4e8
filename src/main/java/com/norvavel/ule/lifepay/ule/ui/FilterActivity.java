/*
 * Shows the filter wgt named by the Action in "launch_action" inside a WGTContainer, and finishes
 * at once when the Intent carries no Action. DummyActivityForResultActy starts it for request 16.
 * Back, from the keys or the title, steps back through the container's wgts and finishes once none
 * remain.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.os.Bundle;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;

/**
 * Hosts the filter wgt that "launch_action" names (city, brand or promotion); the wgt sets the
 * result (18, 19 or 20 with the choice) and finishes it.
 */
public class FilterActivity extends Base implements WGTContainer.OnContainerEventListener {

	private WGTContainer container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_shopping_layout);
		container = (WGTContainer) findViewById(R.id.shopping_container);
		container.setOnContainerEventListener(this);
		// goByAction calls jumpInner, which needs the container set above.
		if (!goByAction()) {
			finish();
		}
	}

	@Override
	protected void jumpInner(Action act) {
		// switchView can return null; parameters are only passed to a wgt it returned.
		BaseWgt wgt = container.switchView(act.wgtClass);
		if (wgt != null) {
			wgt.setLaunchParams(act.parameters);
		}
	}

	@Override
	public void onBackPressed() {
		if (!container.back()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onTitleBackClick() {
		// Title back goes through onBackPressed, so it too tries container.back() first.
		onBackPressed();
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
		return false;
	}

	@Override
	protected void notifyNetworkChange(boolean isAvailable) {
	}
}
