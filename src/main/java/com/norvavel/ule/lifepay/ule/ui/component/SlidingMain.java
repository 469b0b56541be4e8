/*
 * Stacks a full-size left container under a SlidingView. The later-added sliding layer draws on
 * top, so the left view shows only where the sliding layer has moved aside.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A left view under a sliding center view (see SlidingView).
 */
public class SlidingMain extends FrameLayout {

	private FrameLayout left;
	private SlidingView slidingView;

	public SlidingMain(Context context) {
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		left = new FrameLayout(context);
		addView(left, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		slidingView = new SlidingView(context);
		addView(slidingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setLeftView(View view) {
		// Clearing first means each call replaces the left view instead of piling up children.
		left.removeAllViews();
		left.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		slidingView.removeAllViews();
		slidingView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SlidingView getSlidingView() {
		return slidingView;
	}
}
