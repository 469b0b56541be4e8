/*
 * On every intercept check the pager asks its parent to stop intercepting, then leaves the
 * decision to ViewPager as usual.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滚动父容器（列表、下拉刷新）中的ViewPager：触摸时让父容器不拦截横向滑动。
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getParent() != null) {
			// The request passes up through each ancestor ViewGroup for the current gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}
}
