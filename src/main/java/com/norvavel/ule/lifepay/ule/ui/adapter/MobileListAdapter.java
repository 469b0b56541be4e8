/*
 * An ArrayAdapter over recharge orders that fills each row of the layout given to the constructor
 * with the order's fields. While drawing a row near the end, it asks onNextPagerListener for the
 * next page. The loading flag blocks further requests until setData appends the results. The pay
 * button shows only for status "3" and hands the order to IMobileList.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.RechargeOrdersInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;

/**
 * 手机充值订单列表；未支付的订单可去支付，接近末尾时请求下一页
 */
public class MobileListAdapter extends ArrayAdapter<RechargeOrdersInfo> {

	public interface IMobileList {
		public void gotoPay(RechargeOrdersInfo ordersInfo);
	}

	private int resource;
	private onNextPagerListener nextpagelistener;
	private Page page;
	private boolean loading = false;
	private IMobileList iMobileList;

	public MobileListAdapter(Context context, int resource, List<RechargeOrdersInfo> objects) {
		// super gets 0 because getView always inflates resource itself and never calls
		// super.getView.
		super(context, 0, objects);
		this.resource = resource;
	}

	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		nextpagelistener = listener;
		this.page = page;
	}

	public void setIMobileList(IMobileList l) {
		iMobileList = l;
	}

	/** 加入下一页的订单 */
	public void setData(List<RechargeOrdersInfo> data) {
		addAll(data);
		// loading clears only here, so if a requested page never arrives through setData, no
		// further page is asked for.
		loading = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = View.inflate(getContext(), resource, null);
		}
		final RechargeOrdersInfo order = getItem(position);
		// With 10 rows and prenum 3, drawing position 6 or later asks for a page, but only while
		// getCount() is below page.total. No page is requested until both the listener and the
		// page are set.
		if (page != null && nextpagelistener != null && !loading && position >= getCount() - 1 - page.prenum
				&& getCount() < page.total) {
			loading = true;
			nextpagelistener.NextPage(page);
		}
		text(v, R.id.mobile_order_item_tv_escOrderid, order.escOrderid);
		text(v, R.id.mobile_order_item_tv_orderCreateTime, order.orderCreateTime);
		text(v, R.id.mobile_order_item_tv_prdName, order.prdName);
		text(v, R.id.mobile_order_item_tv_mobile, order.mobile);
		text(v, R.id.mobile_order_item_tv_prdNum, "x" + order.prdNum);
		text(v, R.id.mobile_order_item_tv_amount, getContext().getString(R.string.RMB_character) + UtilTools.formatCurrency(order.amount));
		text(v, R.id.mobile_order_item_tv_status, UtilTools.getOrderShowState(order.status, getContext()));
		View btn = v.findViewById(R.id.mobile_order_item_tv_btn);
		btn.setVisibility("3".equals(order.status) ? View.VISIBLE : View.GONE);
		// The listener is set on each bind, so a recycled button pays for the order now shown.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (iMobileList != null) {
					iMobileList.gotoPay(order);
				}
			}
		});
		return v;
	}

	private static void text(View row, int id, String s) {
		((TextView) row.findViewById(id)).setText(s);
	}
}
