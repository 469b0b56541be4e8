package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;

/**
 * Deductible tickets of life payments, shown like coupons.
 */
public class CouponType2ListAdapter extends CouponListAdapter {

	public CouponType2ListAdapter(Context context) {
		super(context);
	}

	@Override
	protected String kind() {
		return "抵扣券";
	}
}
