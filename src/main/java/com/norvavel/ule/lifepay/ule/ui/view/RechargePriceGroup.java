/*
 * Lays out recharge amounts as a grid of selectable text buttons, three per row, and tracks the
 * selected one in currentView. setData rebuilds all rows from the PrizeInfo list and preselects
 * the amount equal to DEFAULT_PRICE. Each tap restyles the old and new selection and reports the
 * item's position to the listener. The listener must be set before setData for the default
 * selection to be reported.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.RechargeInfoViewModle;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class RechargePriceGroup extends LinearLayout {
	
	private static final String DEFAULT_PRICE = "100";
	
	/**
	 * The highlighted price view; tapping it again does nothing.
	 */
	private View currentView;
	
	private List<RechargeInfoViewModle.PrizeInfo> infos;
	private List<TextView> prices = new ArrayList<TextView>();
	
	private OnPriceItemClickListener listener;

	public RechargePriceGroup(Context context) {
		super(context);
		init();
	}

	public RechargePriceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setData(List<RechargeInfoViewModle.PrizeInfo> info)
	{
		removeAllViews();
		prices.clear();
		this.infos = info;
		int num = 3;
		int length = infos.size();
		// Rows are the ceiling of length / 3: 7 amounts give 7/3 = 2 plus one for the remainder,
		// so 3 rows, the last holding only index 6.
		int blocks = length / num;
		if(length % num != 0) blocks++;
		for(int i = 0; i < blocks; i++){
			LinearLayout ll = obtainLinearLayout();
			addView(ll);
			for(int j = i * num; j < length && j < i * num + num; j++){ //3个一行
				// Columns 0 and 1 get a 7 dp right margin; the third column (j % 3 == 2) gets
				// none.
				int margin = 7;
				if(j % num == 2) margin = 0;
				final TextView text = obtainTextView(margin);
				// Copied into a final local so the click handler reports this item's index in
				// infos.
				final int location = j;
				String showPrice = infos.get(location).prize;
				text.setText(getResources().getString(R.string.mobile_charge_suffix, showPrice));
				text.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if(currentView != arg0){
							// Restores the previous selection's normal background and text colour
							// before highlighting the new one.
							if(currentView != null){
								currentView.setBackgroundResource(R.drawable.moblie_btn_normal);
								((TextView)currentView).setTextColor(getResources().getColor(R.color.text_color_normal));
							}
							currentView = arg0;
							if(listener != null)
								listener.onPriceItemClick(arg0, location);
							arg0.setBackgroundResource(R.drawable.btn_price_chose);
							text.setTextColor(0xFFF30000);
						}
					}
				});
				//默认选中该面额
				if(showPrice.equals(DEFAULT_PRICE)){
					currentView = text;
					if(listener != null)
						listener.onPriceItemClick(text, location);
					text.setBackgroundResource(R.drawable.btn_price_chose);
					text.setTextColor(0xFFF30000);
				}
				ll.addView(text);
			}
		}
	}
	
	public void setOnPriceItemClickListener(OnPriceItemClickListener l)
	{
		listener = l;
	}
	
	//获取一行布局
	private LinearLayout obtainLinearLayout()
	{
		LinearLayout ll = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = UtilTools.dip2Px(getContext(), 25);
		ll.setLayoutParams(params);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.TOP);
		return ll;
	}
	
	//获取价格控件
	private TextView obtainTextView(int margin)
	{
		int width = getResources().getDisplayMetrics().widthPixels;
		// Each button is a third of the screen width left after subtracting 45 dp, converted
		// through dip2Px.
		width = (width - UtilTools.dip2Px(getContext(), 45))/3;
		TextView tt = new TextView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, UtilTools.dip2Px(getContext(), 33));
		params.rightMargin = UtilTools.dip2Px(getContext(), margin);
		tt.setGravity(Gravity.CENTER);
		tt.setTextColor(getResources().getColor(R.color.text_color_normal));
		tt.setTextSize(15);
		tt.setBackgroundResource(R.drawable.moblie_btn_normal);
		tt.setLayoutParams(params);
		return tt;
	}

	public interface OnPriceItemClickListener{
		void onPriceItemClick(View arg0, int position);
	}
}
