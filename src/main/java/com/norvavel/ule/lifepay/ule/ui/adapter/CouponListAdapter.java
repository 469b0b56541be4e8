/*
 * Fills coupon_list_item for each CouponInfo: the amount as currency after a yuan sign, the
 * description after kind(), the code, and the validity range. A subclass relabels rows by
 * overriding only kind(). setDatas keeps the caller's list by reference and does not redraw, so
 * the caller must call notifyDataSetChanged.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.CouponInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupons, one row each: the amount, what it is for, its code and when it can be used.
 */
public class CouponListAdapter extends BaseAdapter {
	protected Context mContext;
	/**
	 * Starts empty, so getCount is 0 before setDatas. setDatas must not be given null, because
	 * getCount reads the list's size.
	 */
	private List<CouponInfo> mDatas = new ArrayList<CouponInfo>();

	public CouponListAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(List<CouponInfo> datas) {
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public CouponInfo getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The kind of coupon, shown before its description. */
	protected String kind() {
		return "优惠券";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with parent and false takes layout params from the list without attaching the
		// row.
		View view = convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.coupon_list_item, parent, false);
		CouponInfo coupon = getItem(position);
		((TextView) view.findViewById(R.id.coupon_item_amount)).setText("￥" + UtilTools.formatCurrency(coupon.amount));
		((TextView) view.findViewById(R.id.coupon_item_desc)).setText(kind() + " " + coupon.couponDesc);
		((TextView) view.findViewById(R.id.coupon_item_code)).setText(coupon.code);
		((TextView) view.findViewById(R.id.coupon_item_date)).setText(coupon.activeDate + " - " + coupon.expiredDate);
		// An activeDate A and an expiredDate B show as "A - B".
		return view;
	}
}
