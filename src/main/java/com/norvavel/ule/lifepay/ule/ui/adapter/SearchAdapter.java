/*
 * Shows category tiles in a grid, each a fixed square a quarter of the screen width wide, and
 * records which tile is chosen. Each tile's background image and name come from the MyCategory at
 * its position.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
	// 要进行展示的类目列表
	public List<MyCategory> list = new ArrayList<MyCategory>();
	public Context context;
	/**
	 * -1 means nothing is chosen; the value is only stored and returned here, and each set
	 * triggers a redraw.
	 */
	private int choosenPosition = -1;
	private int w;
	private int h;

	public SearchAdapter(Context context, List<MyCategory> list) {
		this.context = context;
		this.list = list;
		// Example: a 1080 px wide display gives (1080 - 3) / 4 = 269 px after integer division.
		w = (UtilTools.getDisplayWidth(context)-3) / 4;
		h = w;
	}

	// 设置选中的item的位置
	public void setChoosenPosition(int i) {
		this.choosenPosition = i;
		notifyDataSetChanged();
	}

	// 返回选中的类目的位置
	public int getChoosenPosition() {
		return this.choosenPosition;
	}

	public void setArrowShow(boolean isarrow) {
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Every item reports id 0.
	 */
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A new layout and TextView are built on every call; convertView is not reused. Text sits
	 * bottom-centered on one line and is cut with an ellipsis.
	 */
	public View getView(int i, View view, ViewGroup viewGroup) {
		LinearLayout layout = new LinearLayout(context);
		layout.setBackgroundResource(R.drawable.category_list_bg);
		TextView item = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
		layout.addView(item, params);
		item.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		item.setTextColor(0xFF292929);
		item.setTextSize(14);
		item.setSingleLine();
		item.setHorizontallyScrolling(true);
		item.setEllipsize(TextUtils.TruncateAt.END);
		// A null entry still yields a tile, only without background or text.
		if (list != null && list.get(i) != null) {
			item.setBackgroundResource(list.get(i).getCategory_R());
			item.setText(list.get(i).getCategory_name());
		}
		item.setPadding(0, 0, 0, 5);
		return layout;
	}

	public MyCategory getItem(int i) {
		return list.get(i);
	}
}
