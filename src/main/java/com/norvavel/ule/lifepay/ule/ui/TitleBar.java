package com.norvavel.ule.lifepay.ule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

/**
 * The title bar of a WGTContainer: back button and custom views at the left, the title, a right
 * view, and layers a wgt lays over the whole bar (a search box, say).
 */
public class TitleBar extends FrameLayout {

	public TextView titleView;
	View back;
	ViewGroup left;
	ViewGroup right;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView) findViewById(R.id.title);
		back = findViewById(R.id.view_left);
		left = (ViewGroup) findViewById(R.id.side_bar);
		right = (ViewGroup) findViewById(R.id.view_right);
	}

	public void addLayer(View layer) {
		addView(layer);
	}

	public void removeLayer(View layer) {
		removeView(layer);
	}

	public void addCustomView(View view) {
		left.addView(view);
	}

	/** Drops what the last wgt added: layers, custom views, right view and title icon. */
	void reset() {
		removeViews(1, getChildCount() - 1);
		left.removeViews(1, left.getChildCount() - 1);
		right.removeAllViews();
		right.setVisibility(VISIBLE);
		titleView.setCompoundDrawables(null, null, null, null);
	}

	public void setRightView(View view) {
		right.removeAllViews();
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			right.addView(view);
		}
	}
}
