package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

/**
 * A BaseWgt with the usual answers: back button shown, no right view, no login needed, kept in the
 * stack (life cycle 0), and nothing to do on the stack's calls.
 */
public abstract class BaseWgtAdapter extends BaseWgt {

	public BaseWgtAdapter(Context context) {
		super(context);
	}

	public BaseWgtAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWgtAdapter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Nothing more to build; a subclass calls it after building its own views. */
	@Override
	protected void initView(Context context) {
	}

	@Override
	public int leftBackVisibility() {
		return VISIBLE;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 0;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
	}

	@Override
	public void onAddToStack() {
	}

	@Override
	public void onBringToFront() {
	}

	@Override
	public void onSentToBack() {
	}

	@Override
	public void onDispose() {
	}

	@Override
	public void onDestory() {
	}
}
