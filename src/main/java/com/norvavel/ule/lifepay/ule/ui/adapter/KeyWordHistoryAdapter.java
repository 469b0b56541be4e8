/*
 * Shows each keyword as a plain TextView built in code rather than inflated. A recycled view is
 * reused as it is, and only its text is reset.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;

/**
 * Rows of the search history, one keyword each.
 */
public class KeyWordHistoryAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;

	public KeyWordHistoryAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list.size();
	}

	public String getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because the views this list recycles are the TextViews built below.
		TextView item = (TextView) convertView;
		if (item == null) {
			item = new TextView(context);
			// 12 dp becomes pixels so that the padding scales with screen density. setTextSize(15)
			// is in sp.
			int pad = UtilTools.dip2Px(context, 12);
			item.setPadding(pad, pad, pad, pad);
			item.setTextSize(15);
			item.setTextColor(0xFF333333);
		}
		item.setText(list.get(position));
		return item;
	}
}
