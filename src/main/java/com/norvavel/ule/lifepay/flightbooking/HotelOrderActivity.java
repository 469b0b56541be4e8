package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The user's hotel orders; none are kept for this app's users yet, so the list shows empty.
 */
public class HotelOrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("酒店订单");
		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setText("暂无酒店订单");
		setContentView(empty);
	}
}
