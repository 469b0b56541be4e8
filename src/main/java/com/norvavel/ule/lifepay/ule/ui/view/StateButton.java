/*
 * A text view that keeps an on/off flag and shows it through its selected state, text and
 * background. It listens to its own clicks, flipping the flag before it tells the listener.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 开关按钮：点击在开/关之间切换，并通知监听者。
 */
public class StateButton extends TextView implements View.OnClickListener {
	private boolean state = false;
	private OnStateChangeListener listener;

	public StateButton(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public StateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * Only sets the flag and the look; the listener hears of clicks, not of this call.
	 */
	public void setState(boolean state) {
		this.state = state;
		setSelected(state);
		setText(state ? "ON" : "OFF");
		setBackgroundColor(state ? 0xFF4CAF50 : 0xFFBBBBBB);
	}

	public void setOnStateChangeListener(OnStateChangeListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// The state is toggled first, so the listener receives the new state.
		setState(!state);
		if (listener != null) {
			listener.onStateChange(this, state);
		}
	}

	public interface OnStateChangeListener {
		public void onStateChange(StateButton v, boolean state);
	}
}
