package com.norvavel.ule.lifepay.ule.ui.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.norvavel.ule.sharesdk.ShareSdk;
import com.tencent.tauth.UiError;

/**
 * Runs one share that ShareSdk started: opens Android's share sheet (ACTION_SEND) with the text,
 * then reports the result and closes. A share sheet that returns RESULT_OK counts as shared; any
 * other return as failed (WeChat) or cancelled (QQ Zone); no sheet at all as an error.
 */
public class WXEntryActivity extends Activity {

	public interface IShareResultListener {
		void ShareSucess();

		void ShareFailed();
	}

	public static final String EXTRA_CHANNEL = "share_channel";
	public static final int RESULT_ERROR = 2;
	private static IShareResultListener listener;

	public static void setShareResultListener(IShareResultListener l) {
		listener = l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return;
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
		try {
			startActivityForResult(Intent.createChooser(send, getIntent().getStringExtra(Intent.EXTRA_SUBJECT)), 1);
		} catch (ActivityNotFoundException e) {
			report(getIntent().getStringExtra(EXTRA_CHANNEL), RESULT_ERROR, e.getMessage());
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		report(getIntent().getStringExtra(EXTRA_CHANNEL), resultCode, null);
		finish();
	}

	/** Hands a result to the listener of its channel. */
	public static void report(String channel, int resultCode, String error) {
		if (ShareSdk.SHARE_ITEM_INDEX.QQZONE.name().equals(channel)) {
			ShareSdk.IQQzShareResp resp = ShareSdk.pendingQzResp;
			ShareSdk.pendingQzResp = null;
			if (resp == null)
				return;
			if (resultCode == RESULT_OK)
				resp.onComplete(null);
			else if (resultCode == RESULT_ERROR)
				resp.onError(new UiError(-1, error, null));
			else
				resp.onCancel();
		} else if (listener != null) {
			if (resultCode == RESULT_OK)
				listener.ShareSucess();
			else
				listener.ShareFailed();
		}
	}
}
