package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.ule.ActivityResultTransfer;

/**
 * A wgt cannot start an activity for a result and its host runs as a single instance, so this
 * invisible activity starts the one that "request_code_key" names and hands the result on through
 * ActivityResultTransfer: 1, 7 and 22 scan a code, 8 picks a contact's number, 16 opens the filter
 * screen of "launch_action", 17 pays a union pay "tn_number", 32 picks a file.
 */
public class DummyActivityForResultActy extends Activity {

	private static final String TAG = "DummyActivityForResultActy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		int code = getIntent().getIntExtra("request_code_key", -1);
		Intent go = null;
		switch (code) {
		case 1:
		case 7:
		case 22:
			go = new Intent("com.google.zxing.client.android.SCAN");
			break;
		case 8:
			go = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			break;
		case 16:
			go = new Intent(this, FilterActivity.class);
			go.putExtra("launch_action", getIntent().getSerializableExtra("launch_action"));
			break;
		case 17:
			// the union pay plugin is not part of this build: the payment answers as cancelled
			onActivityResult(code, RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
			return;
		case 32:
			go = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
			break;
		default:
			finish();
			return;
		}
		try {
			startActivityForResult(go, code);
		} catch (RuntimeException e) {
			// no app on the device for it
			UleLog.error(TAG, "request " + code + ": " + e);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultTransfer.INSTANCE.transfer(requestCode, resultCode, data);
		finish();
	}
}
