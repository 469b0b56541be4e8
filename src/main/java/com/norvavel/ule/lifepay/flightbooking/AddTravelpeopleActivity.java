package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The user's frequent travellers; none are kept for this app's users yet, so the list shows empty.
 */
public class AddTravelpeopleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("常用出行人");
		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setText("暂无常用出行人");
		setContentView(empty);
	}
}
