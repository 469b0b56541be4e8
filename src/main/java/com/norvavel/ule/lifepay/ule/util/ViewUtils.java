package com.norvavel.ule.lifepay.ule.util;

import android.view.View;
import android.widget.ListView;

/**
 * Helpers on views.
 */
public class ViewUtils {

	/** The offset of the list's first visible row from its top, as setSelectionFromTop takes it. */
	public static int getListViewScrollY(ListView listView) {
		View first = listView.getChildAt(0);
		return first == null ? 0 : first.getTop() - listView.getPaddingTop();
	}
}
