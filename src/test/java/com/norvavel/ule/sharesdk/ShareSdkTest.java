/*
 * Checks that ShareSdk routes a share through WXEntryActivity, which launches an ACTION_SEND
 * chooser, and that the chooser's result reaches the listener of the chosen target. share builds a
 * plain host, sets both QQ zone and WeChat share info and listeners that record into results, then
 * starts WXEntryActivity from the captured intent. Each test then feeds a result back with
 * receiveResult.
 */
package com.norvavel.ule.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A share goes out as ACTION_SEND through WXEntryActivity, and the share sheet's result reaches the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareSdkTest {
	/**
	 * JUnit makes a new instance per test, so results starts empty and each expected list holds
	 * exactly one entry.
	 */
	private final List<String> results = new ArrayList<String>();

	private WXEntryActivity share(ShareSdk.SHARE_ITEM_INDEX item) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShareSdk ss = new ShareSdk(host);
		ss.setQZZoneShare("T", "content", "", "http://localhost/x");
		ss.setWXShareInfo("T", "content", "", "http://localhost/x");
		ss.setQzShareResp(new ShareSdk.IQQzShareResp() {
			public void onComplete(Object response) { results.add("qz ok"); }
			public void onError(UiError e) { results.add("qz error"); }
			public void onCancel() { results.add("qz cancel"); }
		});
		// Registered on the WXEntryActivity class itself rather than on an instance, so it must be
		// set before that activity receives a result.
		WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener() {
			public void ShareSucess() { results.add("wx ok"); }
			public void ShareFailed() { results.add("wx failed"); }
		});
		ss.share(item);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
		// Only create is run, which is enough for WXEntryActivity to have started the chooser that
		// the tests read next.
		return Robolectric.buildActivity(WXEntryActivity.class, started).create().get();
	}

	@Test
	public void qqZoneShareCompletes() {
		WXEntryActivity a = share(ShareSdk.SHARE_ITEM_INDEX.QQZONE);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT, whose text is the
		// content, a newline, then the link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("content\nhttp://localhost/x", send.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals("[qz ok]", results.toString());
	}

	@Test
	public void cancelledWeChatShareFails() {
		WXEntryActivity a = share(ShareSdk.SHARE_ITEM_INDEX.WX);
		// A cancelled chooser result must reach the WeChat listener as ShareFailed.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("[wx failed]", results.toString());
	}
}
