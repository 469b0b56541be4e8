/*
 * Shows either the tabbed coupon view or, after setPay, a single list of the coupons the order
 * gives. Each tab tap replaces the content with a new CouponListItem of type 1 or 2 and marks
 * which tab is selected. setPay hides the tabs and the content and fills the pay list from the
 * coupons it receives.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norvavel.ule.common.ule.domain.CouponInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.CouponListAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.CouponListItem;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventCouponInfo;

import java.util.ArrayList;

/**
 * The user's coupons and deductible tickets, a tab each. Opened by an order with setPay, it lists
 * the coupons a store can use instead, and the one tapped goes back to the order (event 16384).
 */
public class CouponList extends BaseWgtAdapter implements View.OnClickListener {
	private FrameLayout mContent;
	private ListView mPayList;
	private View mTabs;
	private View mTabCoupon;
	private View mTabLiving;
	private CouponListAdapter mPayAdapter;

	public CouponList(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		inflate(context, R.layout.couponlist_layout, this);
		mContent = (FrameLayout) findViewById(R.id.coupon_content);
		mPayList = (ListView) findViewById(R.id.coupon_pay_list);
		mTabs = findViewById(R.id.coupon_tabs);
		mTabCoupon = findViewById(R.id.coupon_tab_coupon);
		mTabLiving = findViewById(R.id.coupon_tab_living);
		mTabCoupon.setBackgroundResource(R.drawable.order_tab);
		mTabLiving.setBackgroundResource(R.drawable.order_tab);
		mTabCoupon.setOnClickListener(this);
		mTabLiving.setOnClickListener(this);
		// The pay list stays hidden until setPay; the screen opens on tab type 1.
		mPayList.setVisibility(View.GONE);
		showType(1);
	}

	private void showType(int type) {
		mTabCoupon.setSelected(type == 1);
		mTabLiving.setSelected(type == 2);
		// The old item is dropped and a fresh one built, so a tab's list is rebuilt on each tap.
		mContent.removeAllViews();
		mContent.addView(new CouponListItem(getContext(), type));
	}

	@Override
	public void onClick(View v) {
		// Any click that is not the coupon tab counts as the living tab; only the two tabs have
		// this listener.
		showType(v == mTabCoupon ? 1 : 2);
	}

	/**
	 * Lists the coupons that the order can use; isPay taps send the coupon back.
	 */
	public void setPay(final ArrayList<CouponInfo> coupons, boolean isPay) {
		mTabs.setVisibility(View.GONE);
		mContent.setVisibility(View.GONE);
		mPayList.setVisibility(View.VISIBLE);
		mPayAdapter = new CouponListAdapter(getContext());
		mPayAdapter.setDatas(coupons);
		mPayList.setAdapter(mPayAdapter);
		// Without isPay the list only shows the coupons, and taps do nothing.
		if (isPay) {
			mPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes coupons, the same list handed to the adapter.
					CouponInfo coupon = coupons.get(position);
					// Store id, code and amount go back in the event, then the screen steps back
					// to the order.
					container.alertUleEvent(new UleEventCouponInfo(coupon.storeId, coupon.code, coupon.amount));
					container.stepBack();
				}
			});
		}
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.couponlist_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public String getPageName() {
		return "COUPONLIST";
	}
}
