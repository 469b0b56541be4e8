package com.norvavel.ule.lifepay.flightbooking;

import android.os.Bundle;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

/**
 * Order input for a hotel room. The room detail screen passes hotel_id, room_id, room_type_id,
 * hotel_room_position and the stay dates checkinDate and checkoutDate, which are shown.
 */
public class HotelOrderInputActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_order_input);
		requestTitleBar().setTitle(R.string.hotel_order_input_title);
		((TextView) findViewById(R.id.hotel_order_input_stay)).setText(getIntent().getStringExtra("checkinDate")
				+ " 至 " + getIntent().getStringExtra("checkoutDate"));
	}
}
