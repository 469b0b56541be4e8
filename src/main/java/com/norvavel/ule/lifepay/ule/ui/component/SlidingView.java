package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The sliding layer of a SlidingMain: it holds the center view and moves right to uncover the left
 * view, by 370/480 of its width.
 */
public class SlidingView extends FrameLayout {

	public interface OnSlidingViewScrollChangedLinstener {
		void OnLeftViewOpen();

		void OnLeftViewClose();

		void OnRightViewOpen();

		void OnRightViewClose();
	}

	/** 0: the center view shows; 1: the left view is open. */
	private int currentState = 0;
	private OnSlidingViewScrollChangedLinstener linstener;

	public SlidingView(Context context) {
		super(context);
	}

	public void setOnSlidingViewScrollChangedLinstener(OnSlidingViewScrollChangedLinstener l) {
		linstener = l;
	}

	public int getCurrentState() {
		return currentState;
	}

	public void showLeftView() {
		currentState = 1;
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		setTranslationX(370 * width / 480);
		if (linstener != null) {
			linstener.OnLeftViewOpen();
		}
	}

	public void closeLeftView() {
		currentState = 0;
		setTranslationX(0);
		if (linstener != null) {
			linstener.OnLeftViewClose();
		}
	}
}
