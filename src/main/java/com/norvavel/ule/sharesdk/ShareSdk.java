package com.norvavel.ule.sharesdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.tencent.tauth.UiError;

/**
 * Shares a title, text, image address and link to WeChat moments, a WeChat chat or QQ Zone. The
 * choice shows in a popup; the share itself goes through Android's share sheet (ACTION_SEND),
 * opened by WXEntryActivity, which reports the result: WeChat results to its listener, QQ Zone
 * results to this object's IQQzShareResp.
 */
public class ShareSdk {

	/** Log types of shares: a listing, a special-price listing, an activity page, a friend-pay invitation. */
	public static final String Share_action_type = "5";
	public static final String VI_Share_action_type = "6";
	public static final String Activity_Share_action_type = "8";
	public static final String INVITEPAY_Share_action_type = "9";
	/** The src value of invitation links. */
	public static final String inviteSrc = "android_invite";

	public enum SHARE_ITEM_INDEX {
		WXFRIENDS("朋友圈"), WX("微信好友"), QQZONE("QQ空间");

		final String label;

		SHARE_ITEM_INDEX(String label) {
			this.label = label;
		}
	}

	public interface IQQzShareResp {
		void onComplete(Object response);

		void onError(UiError e);

		void onCancel();
	}

	/** The QQ Zone callback of the share in progress, for WXEntryActivity. */
	public static IQQzShareResp pendingQzResp;

	private final Context context;
	private final SHARE_ITEM_INDEX[] items;
	private final String[][] contents = new String[SHARE_ITEM_INDEX.values().length][];
	private IQQzShareResp qzResp;
	private PopupWindow pop;

	public ShareSdk(Context context) {
		this(context, SHARE_ITEM_INDEX.values());
	}

	public ShareSdk(Context context, SHARE_ITEM_INDEX... items) {
		this.context = context;
		this.items = items;
	}

	/** Android's share sheet needs no app keys, so there is nothing to register. */
	public static void register(Context context, String qqZoneKey, String wxKey) {
	}

	public void setWXFriendShare(String title, String content, String imageUrl, String linkUrl) {
		contents[SHARE_ITEM_INDEX.WXFRIENDS.ordinal()] = new String[] { title, content, imageUrl, linkUrl };
	}

	public void setWXShareInfo(String title, String content, String imageUrl, String linkUrl) {
		contents[SHARE_ITEM_INDEX.WX.ordinal()] = new String[] { title, content, imageUrl, linkUrl };
	}

	public void setQZZoneShare(String title, String content, String imageUrl, String linkUrl) {
		contents[SHARE_ITEM_INDEX.QQZONE.ordinal()] = new String[] { title, content, imageUrl, linkUrl };
	}

	public void setQzShareResp(IQQzShareResp resp) {
		qzResp = resp;
	}

	public String viContent4WX(String salePrice, String name) {
		return "仅售￥" + salePrice + "，" + name;
	}

	public String viContent4WXFriend(String salePrice, String name) {
		return name + " 仅售￥" + salePrice;
	}

	public String viLinkUrl(String listId) {
		return "http://mw.shop.example/item/" + listId + ".html";
	}

	/** Shows the items that have content, centred over the anchor's window, on the given background. */
	public void showPopCenter(View anchor, int background) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundResource(background);
		for (final SHARE_ITEM_INDEX item : items) {
			if (contents[item.ordinal()] == null)
				continue;
			Button b = new Button(context);
			b.setText(item.label);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
					share(item);
				}
			});
			box.addView(b);
		}
		pop = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		pop.showAtLocation(anchor.getRootView(), android.view.Gravity.CENTER, 0, 0);
	}

	/** Opens the share sheet for one item through WXEntryActivity. */
	void share(SHARE_ITEM_INDEX item) {
		String[] c = contents[item.ordinal()];
		if (item == SHARE_ITEM_INDEX.QQZONE)
			pendingQzResp = qzResp;
		Intent i = new Intent(context, WXEntryActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(WXEntryActivity.EXTRA_CHANNEL, item.name());
		i.putExtra(Intent.EXTRA_SUBJECT, c[0]);
		i.putExtra(Intent.EXTRA_TEXT, join(c[1], c[2], c[3]));
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			WXEntryActivity.report(item.name(), WXEntryActivity.RESULT_ERROR, e.getMessage());
		}
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts)
			if (p != null && p.length() > 0)
				sb.append(sb.length() > 0 ? "\n" : "").append(p);
		return sb.toString();
	}
}
