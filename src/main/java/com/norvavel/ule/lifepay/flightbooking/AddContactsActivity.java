package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The user's frequent contacts; none are kept for this app's users yet, so the list shows empty.
 */
public class AddContactsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("常用联系人");
		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setText("暂无常用联系人");
		setContentView(empty);
	}
}
