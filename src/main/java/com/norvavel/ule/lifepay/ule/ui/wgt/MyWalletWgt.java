/*
 * Shows the wallet layout with two entries, the ule card and coupons. Both share one click
 * handler, which switches the container to the matching list by its fully qualified class name.
 * The page has a title with a back button and requires login.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norvavel.ule.lifepay.R;

import java.util.Map;

/**
 * 我的钱包: the user's ule cards and coupons.
 */
public class MyWalletWgt extends BaseWgt implements View.OnClickListener {

	public MyWalletWgt(Context context) {
		super(context);
	}

	public MyWalletWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWalletWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		inflate(context, R.layout.my_wallet_layout, this);
		findViewById(R.id.wallet_ulecard).setOnClickListener(this);
		findViewById(R.id.wallet_coupon).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until the page has a container.
		if (container != null) {
			// Any id other than wallet_ulecard opens CouponList. The class names are plain
			// strings, so renaming either class needs a change here too.
			container.switchView(v.getId() == R.id.wallet_ulecard ? "com.norvavel.ule.lifepay.ule.ui.wgt.ULECardList"
					: "com.norvavel.ule.lifepay.ule.ui.wgt.CouponList");
		}
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return "我的钱包";
	}

	@Override
	public int leftBackVisibility() {
		return View.VISIBLE;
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
		return true;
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

	@Override
	public String getPageName() {
		return "MYWALLET";
	}
}
