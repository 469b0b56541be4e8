/*
 * Lists orders waiting for payment, each row showing the order number, amount, date, total item
 * count and a selection checkbox. Rows keep a holder in their tag and rebind it on every
 * `getView`; tapping the choose area passes the bound order and its checkbox to the
 * `WaitPaidOrderCheck` callback. Paging works through `getItem` at `page.prenum` rows before the
 * end, which asks the listener for the next page once, until `setData` installs the result and
 * clears the flag.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;

public class WaitPaidOrderAdapter extends ArrayAdapter<Order> {

	private onNextPagerListener nextpagelistener = null;
	private boolean loading = false;
	private WaitPaidOrderCheck mWaitPaidOrderCheck;

	/**
	 * Pending page handed to `setData`, emptied by `installData`.
	 */
	private List<Order> _data = null;
	private Page page;
	private int resourceXML;
	private String co_order_status;

	public WaitPaidOrderAdapter(Context context, int textViewResourceId,
			List<Order> objects) {
		super(context, 0, objects);
		resourceXML = textViewResourceId;
	}

	public void setCo_order_status(String co_order_status) {
		this.co_order_status = co_order_status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println(position);
		View rowView = convertView;
		// Calling `getItem` here is what drives paging while rows are bound.
		Order order = getItem(position);
		if (rowView == null) {
			Activity activity = (Activity) getContext();
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(resourceXML, null);
			// The holder is made once per inflated row and reused, through the tag, whenever the
			// row is recycled.
			orderlistItemcache itemcache = new orderlistItemcache(rowView);
			rowView.setTag(itemcache);
		}
		orderlistItemcache cache = (orderlistItemcache) rowView.getTag();
		cache.setOrder(order);
		// Only the first row shows the top padding view; recycled rows hide it again.
		cache.wpo_headpadding.setVisibility(position==0?View.VISIBLE:View.GONE);
		return rowView;
	}

	@Override
	public Order getItem(int position) {

		// `page` must have been set through `setOnNextPageListener` first, as it is read without a
		// null check.
		if (position == getCount() - 1 - page.prenum) {
			fatchNextPage();
		}
		return super.getItem(position);
	}

	public void setOnNextPageListener(onNextPagerListener listener, Page page) {
		if (listener == null || page == null) {
			return;
		}
		this.nextpagelistener = listener;
		this.page = page;
	}

	public class orderlistItemcache {
		private TextView orderid;
		private TextView num_TextView;
		private TextView orderamount;
		private TextView createTime;
		private LinearLayout sc_choose_layout;
		private CheckBox chooseImg;
		private View wpo_headpadding;
		public Order order;

		public orderlistItemcache(View rowView) {
			wpo_headpadding = rowView.findViewById(R.id.wpo_headpadding);
			orderid = (TextView) rowView
					.findViewById(R.id.wpo_ordernumber_tv);
			orderamount = (TextView) rowView
					.findViewById(R.id.wpo_itemprice_tv);
			num_TextView = (TextView) rowView
					.findViewById(R.id.wpo_itemacount_tv);
			createTime = (TextView) rowView.findViewById(R.id.wpo_time_tv);
			sc_choose_layout = (LinearLayout) rowView
					.findViewById(R.id.wpo_choose_layout);
			chooseImg = (CheckBox) rowView
					.findViewById(R.id.wpo_chooseIcon_img);

			sc_choose_layout.setVisibility(View.VISIBLE);
			setHandler();
		}

		private View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == sc_choose_layout) {

					// The order comes from the layout's tag, which `setOrder` refreshes on each
					// bind, so a recycled row reports its current order.
					Order order = (Order) v.getTag();
					if (null != mWaitPaidOrderCheck) {
						mWaitPaidOrderCheck
								.WaitPaidOrderCheckClick(order, chooseImg);
					}
				}
			}
		};

		private void setHandler() {
			sc_choose_layout.setOnClickListener(onClick);
		}

		private void setOrder(Order order) {
			sc_choose_layout.setTag(order);
			// The checkbox mirrors `isChoose` on every bind; the click only informs the callback,
			// which receives the checkbox to update itself.
			chooseImg.setChecked(order.isChoose);

			this.order = order;
			orderid.setText(order.esc_orderid);
			String rmbpre = orderamount.getContext().getString(
					R.string.RMB_character);
			orderamount.setText(rmbpre
					+ UtilTools.formatCurrency(order.order_amount));
			// Keeps only the text before the first space of the creation time.
			createTime.setText(order.create_time.split(" ")[0]);

			setPrdInfo(order);
		}

		private void setPrdInfo(Order order) {
			List<Order.Delevery> deleveries = order.delevery;
			int delevery_size = deleveries.size();
			int allPrdSize = 0;
			for (int i = 0; i < delevery_size; i++) {
				List<Order.Prd> prds = deleveries.get(i).prd;
				int prd_size = prds.size();

				for (int n = 0; n < prd_size; n++) {
					// A blank or missing quantity counts as one item, so for example quantities
					// "2", "" and "3" total 6件.
					if (prds.get(n).product_num == null
							|| prds.get(n).product_num.equals(""))
						allPrdSize++;
					else
						allPrdSize += Integer.parseInt(prds.get(n).product_num);
				}
			}

			num_TextView.setText(String.valueOf(allPrdSize) + "件");

		}
	}

	public void setData(List<Order> data) {
		_data = data;
		installData();
		loading = false;

	}

	private boolean installData() {
		boolean result = false;
		if (_data == null || _data.size() == 0)
			return result;
		while (_data.size() > 0) {

			// Taking from the front keeps the page order; each `super.add` notifies the list of
			// the change.
			super.add(_data.remove(0));
		}
		result = true;
		return result;
	}

	private void fatchNextPage() {

		// A pending page counts as the next page, so the listener is asked only when nothing was
		// pending and no request is already running.
		if (false == installData() && loading == false) { // 如果没有需要安装的要求,则加载下一页

			if (nextpagelistener == null)
				return;
			loading = true;
			nextpagelistener.NextPage(page);

		}

	}

	public void setWaitPaidOrderCheck(WaitPaidOrderCheck waitpaidordercheck) {
		this.mWaitPaidOrderCheck = waitpaidordercheck;
	}

	/**
	 * Receives the tapped order and its row's checkbox.
	 */
	public interface WaitPaidOrderCheck {
		public void WaitPaidOrderCheckClick(Order order, CheckBox chooseImg);
	}

}
