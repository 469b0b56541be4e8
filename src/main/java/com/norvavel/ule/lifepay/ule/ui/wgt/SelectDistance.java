/*
 * Distance picker page: initView inflates the page, fills four labels and builds one row per
 * label, shading every second row gray. Each row is tagged with its label, and a tap compares that
 * tag against the labels to show only that row's check image and choose the range "1", "2", "5" or
 * "10". The range is sent to the container as a UleEventSelectDistance event, and then the page
 * goes back.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventSelectDistance;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择距离
 */
public class SelectDistance extends BaseWgtAdapter {

	private LinearLayout	layout;
	public static final String DES = "SelectDistance";
	/**显示的距离的字符串**/
	private List<String>	strings;
	/**显示是否被选择的图片**/
	private List<ImageView>	imageViews;

	public SelectDistance(Context context) {
		super(context);
	}



	@Override
	protected void initView(Context context) {
		inflate(context, R.layout.select_distance_com, this);// 把设置加入到当前container的wgt
		layout = (LinearLayout) findViewById(R.id.select_distance_ll);
		strings = new ArrayList<String>();
		imageViews = new ArrayList<ImageView>();
		setstrings();
		setLayout();
	}

	@Override
	public int getLifeCycle() {
		return 1;
	}

	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.choose_distance);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	private void setstrings() {
		strings.add("1 公里");
		strings.add("2 公里");
		strings.add("5 公里");
		strings.add("10 公里");
	}

	private void setLayout() {
		int size = strings.size();
		for(int i = 0; i < size; i++) {
			View view = inflateView(R.layout.select_distance_item);
			// The tag is the label itself; the click handler identifies the row by comparing this
			// tag with the labels.
			view.setTag(strings.get(i));
			layout.addView(view);

			TextView tv = (TextView) view.findViewById(R.id.select_distance_item_tv_com_norvavel_ule_android_lib);
			tv.setText(strings.get(i));
			ImageView iv = (ImageView) view.findViewById(R.id.select_distance_item_iv_com_norvavel_ule_android_lib);
			// Rows with an odd index (the second and fourth) get the gray background.
			if(i % 2 != 0) {
				view.setBackgroundColor(getResources().getColor(R.color.gray));
			}
			imageViews.add(iv);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides every check image, then shows the one whose label matches the tapped
					// row's tag.
					for(int j = 0; j < size; j++) {
						imageViews.get(j).setVisibility(View.INVISIBLE);
						if(String.valueOf(v.getTag()).equals(strings.get(j)))
							imageViews.get(j).setVisibility(View.VISIBLE);
					}
					// "1" is kept when the tag matches none of the four labels.
					String range_String = "1";
					if(v.getTag().equals(strings.get(0))) {
						range_String = "1";
					}
					else if(v.getTag().equals(strings.get(1))) {
						range_String = "2";
					}
					else if(v.getTag().equals(strings.get(2))) {
						range_String = "5";
					}
					else if(v.getTag().equals(strings.get(3))) {
						range_String = "10";
					}
					// The event is raised before container.back() closes this page.
					container.alertUleEvent(new UleEventSelectDistance(String.valueOf(range_String)));
					container.back();
				}
			});
		}
	}

	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; setLayout adds the returned view to the row list itself.
		return vi.inflate(resource, null);
	}

	@SuppressWarnings({
		"incomplete-switch"
	})
	@Override
	public boolean onUleEvent(UleEvent ue, BaseWgt wgt, WGTContainer container) {
		switch(ue.Event) {
		// On event code 3585, releaseResource runs before the default handling in the superclass.
		case 3585:
			releaseResource();
			break;
		}
		return super.onUleEvent(ue, wgt, container);
	}

	public void releaseResource() {
	}

	@Override
	public String getPageName() {
		return "POSTDISTANCE";
	}

}
