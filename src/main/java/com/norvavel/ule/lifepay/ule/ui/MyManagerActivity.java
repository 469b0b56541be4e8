package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.content.Intent;

import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventContactPick;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventManageInfo;

/**
 * Host of the customer manager wgt: a picked contact (request 8) and a scanned manager code
 * (request 7) go to it as events.
 */
public class MyManagerActivity extends LifeActivity {

	@Override
	public void onActivityResult4SingleInstance(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == 8) {
			container.alertUleEvent(new UleEventContactPick(data));
		} else if (requestCode == 7) {
			container.alertUleEvent(new UleEventManageInfo(data.getStringExtra("SCAN_RESULT")));
		}
	}
}
