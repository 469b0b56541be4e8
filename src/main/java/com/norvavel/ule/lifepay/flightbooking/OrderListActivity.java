package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The user's flight ticket orders (order_type 1); none are kept for this app's users yet, so the list shows empty.
 */
public class OrderListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("机票订单");
		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setText("暂无机票订单");
		setContentView(empty);
	}
}
