package com.norvavel.ule.lifepay.ule.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;

/**
 * A host whose wgts go back with the back key or a swipe to the right from the screen's left edge.
 */
public abstract class SlideActivity extends Base {

	protected WGTContainer container;
	private GestureDetector slide;
	/** The panel that slide() lays over the screen. */
	private View slid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acty_slide_layout);
		container = (WGTContainer) findViewById(R.id.main_front_container);
		if (this instanceof WGTContainer.OnContainerEventListener) {
			container.setOnContainerEventListener((WGTContainer.OnContainerEventListener) this);
		}
		slide = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int width = getWindow().getDecorView().getWidth();
				if (e1 != null && e1.getX() < width / 10 && e2.getX() - e1.getX() > width / 3 && vx > 2 * Math.abs(vy)) {
					onBackPressed();
					return true;
				}
				return false;
			}
		});
		if (!goByAction()) {
			normalLaunch();
		}
	}

	/** Starts without an Action. */
	protected abstract void normalLaunch();

	@Override
	protected void jumpInner(Action act) {
		BaseWgt wgt = container.switchView(act.wgtClass);
		if (wgt != null) {
			wgt.setLaunchParams(act.parameters);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		slide.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Lays the view (a filter panel, say) over five sixths of the screen at its right, or its left
	 * when left; the back key takes it away, or the view removes itself.
	 */
	public void slide(View view, boolean left) {
		if (slid != null && slid.getParent() != null) {
			((ViewGroup) slid.getParent()).removeView(slid);
		}
		slid = view;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 5 / 6,
				FrameLayout.LayoutParams.MATCH_PARENT, left ? Gravity.LEFT : Gravity.RIGHT);
		((FrameLayout) findViewById(android.R.id.content)).addView(view, lp);
	}

	@Override
	public void onBackPressed() {
		if (slid != null && slid.getParent() != null) {
			((ViewGroup) slid.getParent()).removeView(slid);
			slid = null;
			return;
		}
		if (!container.back()) {
			super.onBackPressed();
		}
	}
}
