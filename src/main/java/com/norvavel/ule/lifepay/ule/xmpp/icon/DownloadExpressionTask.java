package com.norvavel.ule.lifepay.ule.xmpp.icon;

import com.norvavel.ule.lifepay.R;

/**
 * Chat expressions: those the app carries as drawables are used before any download.
 */
public class DownloadExpressionTask {

	/**
	 * @return the id of the app's drawable of that name, or -1 when the app has none
	 */
	public static int getResValue(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}
}
