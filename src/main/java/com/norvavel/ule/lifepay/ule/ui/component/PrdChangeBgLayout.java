/*
 * A LinearLayout that copies its pressed state onto one extra view registered with
 * addLinearlayout, so that view highlights together with it. A touch down marks both pressed
 * before normal touch handling runs.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PrdChangeBgLayout extends LinearLayout {
	private View v;

	public PrdChangeBgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrdChangeBgLayout(Context context) {
		super(context);
	}

	public void addLinearlayout(View v) {
		this.v = v;
	}

	@Override
	public void setPressed(boolean pressed) {
		if (v != null) {
			if (pressed) {
				// The other view's state is changed only when it differs, so it is not refreshed
				// needlessly.
				if (!v.isPressed()) {
					v.setPressed(true);
				}
			} else {
				if (v.isPressed()) {
					v.setPressed(false);
				}
			}
		}
		super.setPressed(pressed);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.setPressed(true);
		}
		return super.onTouchEvent(event);
	}

}
