/*
 * Draws one button per name in mList, marking the button at index select and disabling each one
 * whose mHasStorageList entry is false. setSelect and setmHasStorageList change that state and
 * then redraw. Both lists are kept by reference, and getView reads both at the same position, so
 * they must be the same length.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

import java.util.List;

/**
 * The colour or specification names of a product as buttons: one selected (-1 for none), and those
 * without stock greyed out.
 */
public class ColorAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	private List<Boolean> mHasStorageList;
	/**
	 * Any value outside 0 to count - 1 selects no button, not just -1.
	 */
	private int select = -1;

	public ColorAdapter(Context context, List<String> list, List<Boolean> hasStorageList) {
		mContext = context;
		mList = list;
		mHasStorageList = hasStorageList;
	}

	public void setSelect(int position) {
		select = position;
		notifyDataSetChanged();
	}

	public int getSelect() {
		return select;
	}

	public boolean getmHasStorageList(int position) {
		return mHasStorageList.get(position);
	}

	public void setmHasStorageList(int position, boolean hasStorage) {
		// The list is the caller's own, so the caller sees this change too.
		mHasStorageList.set(position, hasStorage);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.color_adapter, null);
		}
		TextView button = (TextView) convertView.findViewById(R.id.color_adapter_button);
		button.setText(mList.get(position));
		// Selection, enabled state and background are set on every call because a recycled view
		// still carries the previous row's state.
		button.setSelected(position == select);
		button.setEnabled(mHasStorageList.get(position));
		button.setBackgroundResource(position == select ? R.drawable.color_adapter_selected : R.drawable.color_adapter_normal);
		return convertView;
	}
}
