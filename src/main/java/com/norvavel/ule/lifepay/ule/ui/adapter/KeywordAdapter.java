/*
 * Renders a ranked keyword list. Each row shows its 1-based rank in a square badge next to the
 * keyword text, and the first three places get distinct badge backgrounds.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Keyword;
import com.norvavel.ule.lifepay.R;

import java.util.List;

public class KeywordAdapter extends ArrayAdapter<Keyword> {

	/**
	 * While true, every row is set INVISIBLE, which keeps its space in the list but draws nothing;
	 * false shows the rows.
	 */
	public boolean isInVisible = true;

	/**布局加载器*/
	private LayoutInflater mLayoutInfalter;

	private Context mContext;

	public KeywordAdapter(Context context, int textViewResourceId, List<Keyword> objects) {
		super(context, textViewResourceId, objects);
		mContext = getContext();
		mLayoutInfalter = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mLayoutInfalter.inflate(R.layout.keyword_list_item, null);
		}
		
		if (isInVisible) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		
		View lastView = view.findViewById(R.id.keyword_lastShow_V);
		// Only the last row keeps its spacer view, as INVISIBLE so it still takes room; the other
		// rows drop it with GONE.
		if (position == (getCount() - 1)) {
			lastView.setVisibility(View.INVISIBLE);
		} else {
			lastView.setVisibility(View.GONE);
		}
		view.clearAnimation();
		
		TextView textNumber = (TextView) view.findViewById(R.id.keyword_number_tv);
		Paint tempPaint = textNumber.getPaint();
		// Sizes the badge as a square wide enough for the text "100", so ranks of up to three
		// digits fit in the same box.
		int width = (int) Math.ceil(tempPaint.measureText("100") + tempPaint.getTextScaleX());
		LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) textNumber.getLayoutParams();
		tempParams.width = width;
		tempParams.height = width;

		TextView textContent = (TextView) view.findViewById(R.id.keyword_content_tv);
		
		showNumber(position, textNumber);
		textContent.setText(getItem(position).keyWord);
		
		return view;
	}
	/**显示数据的序号*/
	private void showNumber(int position, TextView view) {
		
		if (position == 0) {
			view.setBackgroundResource(R.drawable.keyword_first);
		} else if (position == 1) {
			view.setBackgroundResource(R.drawable.keyword_second);
		} else if (position == 2) {
			view.setBackgroundResource(R.drawable.keyword_third);
		} else {
			view.setBackgroundResource(R.drawable.keyword_other);
		}
		
		// Rank is position plus one; for example, position 0 shows 1 on the keyword_first
		// background.
		view.setText((position + 1) + "");
	}
}
