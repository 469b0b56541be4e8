/*
 * Renders each order as a card: its id, total amount with a currency sign, one sub-row per
 * delivery with status and product thumbnails, the total product count, and at most one action
 * button. The nested views are recycled by index. Delivery rows inside `orderDetail` and
 * thumbnails inside each delivery's picture strip are reused when present, inflated when missing,
 * and extra children are removed, so a recycled card shows exactly the current order's parts.
 * Clicks are routed to AllOrderItemActionListener through view tags: the title carries the Order,
 * and the button carries a ButtonTag holding the row position and an action name. `inflater`,
 * `context` and getItem come from UleBaseAdapter.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.Order.Delevery;
import com.norvavel.ule.common.ule.domain.Order.Prd;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.OrderStatus;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllOrderListAdapter extends UleBaseAdapter<Order> {

	private static final String TAG = "AllOrderListAdapter";

	/**
	 * Action names stored in ButtonTag.tag and compared in the button's click handler. `gone`
	 * matches no branch there, so clicks on a hidden button do nothing.
	 */
	private static final String TAG_BUTTON_TOPAY = "toPay";
	private static final String TAG_BUTTON_CONFIRM = "confirm";
	private static final String TAG_BUTTON_TOCOMMENT = "toComment";
	private static final String TAG_BUTTON_GONE = "gone";

	private AllOrderItemActionListener _l;

	public AllOrderListAdapter(Context context) {
		super(context);
	}

	public AllOrderListAdapter(Context context, List<Order> _datas) {
		super(context, _datas);
	}
	
	public void setAllOrderItemActionListener(AllOrderItemActionListener l) {
		this._l = l;
	}

	@Override
	public View getView(int position, View v, ViewGroup vg) {
		return showView(position, v);
	}

	/**
	 * Reuses any non-null recycled view and assumes its tag is a ViewHolder. Delivery views are
	 * bound before the product count is set, because that count is summed while binding them.
	 */
	private View showView(int position, View v) {
		Order dataItem = getItem(position);
		ViewHolder vh;

		if (v == null) {
			v = inflater.inflate(R.layout.item_order_list_all, null);
			vh = new ViewHolder(v);
			v.setTag(vh);
		} else {
			vh = (ViewHolder)v.getTag();
		}

		vh.escOrderId.setText(dataItem.esc_orderid);
		vh.orderAmount.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(dataItem.order_amount));
		OrderInfo oi = analysisOrder(dataItem,vh);
		vh.orderPrdNum.setText(context.getString(R.string.order_item_num_unit, oi.allPrdNum));

		setOperateBtn(position, dataItem, vh);
		return v;
	}

	/**
	 * Binds each delivery to the child view at the same index and adds up their product counts.
	 * The loop index ends as the number of deliveries, which is used to trim the rest.
	 */
	private OrderInfo analysisOrder(Order order, ViewHolder vh) {

		// 给运单设置标题点击事件
		vh.mainTitle.setTag(order);

		OrderInfo oi = new OrderInfo();
		List<Delevery> deleverys = order.delevery;
		Iterator<Delevery> iter = deleverys.iterator();

		int orderIndex = 0;
		while (iter.hasNext()) {
			Delevery delevery = iter.next();
			DeleveryInfo di = analysisDelevery(orderIndex, order,delevery, vh);
			oi.allPrdNum += di.prdNum;
			++orderIndex;
		}

		// 移除结余的子
		if (orderIndex < vh.orderDetail.getChildCount()) {
			vh.orderDetail.removeViews(orderIndex, vh.orderDetail.getChildCount() - orderIndex);
		}
		return oi;
	}

	/**
	 * Returns the delivery's status, first-picture URLs and product count, and binds its view at
	 * `position` inside the order's detail layout.
	 */
	private DeleveryInfo analysisDelevery(int position, final Order order,final Delevery delevery, ViewHolder holder) {

		DeleveryInfo di = new DeleveryInfo();
		View deleveryView;
		DeleveryViewHolder dvh;
		int viewCacheCount = holder.orderDetail.getChildCount();
		final OrderStatus status0 = OrderStatus.value(delevery.order_status);
		String statusString0 = "";
		// A signed delivery on a "2601" order shows a fixed success text instead of the generic
		// status name.
		if ( order.orderType.equals("2601") && status0 == OrderStatus.SIGNED ) {
			statusString0 = "充值成功";
		} else {
			statusString0 = OrderStatus.toString(status0);
		}

		// 运单状态
		di.status = status0;
		// 重用缓存的View去展示
		if (position < viewCacheCount) {
			deleveryView = holder.orderDetail.getChildAt(position);
			dvh = (DeleveryViewHolder)deleveryView.getTag();
		} else {
			deleveryView = inflater.inflate(R.layout.item_delevery_layout, null);
			holder.orderDetail.addView(deleveryView, position);
			dvh = new DeleveryViewHolder(deleveryView);
			deleveryView.setTag(dvh);
		}
		
		// 点击运单进入详情或物流
		deleveryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( _l == null ) return;
				if ( status0 == OrderStatus.TO_PAY || order.orderType.equals("2601") ) {
					_l.goDetail(order);
				} else {
					_l.goLogistics(order,delevery);
				}
			}
		});
		dvh.orderStatus.setText(statusString0);
		for (int i = 0; i < delevery.prd.size(); i++) {
			Prd prd = delevery.prd.get(i);
			// The regex matches the literal three-character separator `|*|`, and only the first
			// part is used as the thumbnail. For example, "a.jpg|*|b.jpg" shows a.jpg.
			String[] pics = prd.product_pic.split("[|][*][|]");
			if (pics != null && pics.length > 0) {
				di.picUrls.add(pics[0]);
				showPrdPic(i, pics[0], dvh.prdPics);
			}
			
			// A product_num that fails to parse counts as zero instead of stopping the binding.
			try {
				di.prdNum += Integer.valueOf(prd.product_num);
			} catch(Exception e) {}
		}

		// Drops thumbnail views beyond the number of pictures shown, so a recycled delivery view
		// does not keep an earlier order's images.
		if (di.picUrls.size() < dvh.prdPics.getChildCount()) {
			dvh.prdPics.removeViews(di.picUrls.size(), dvh.prdPics.getChildCount() - di.picUrls.size());
		}
		
		return di;
	}

	private class DeleveryInfo {

		private ArrayList<String> picUrls = new ArrayList<String>();
		// 此运单的订单状态
		private OrderStatus status;
		// 此运单的商品个数
		private int prdNum;
	}

	private class DeleveryViewHolder {

		private TextView orderStatus;
		private LinearLayout prdPics;

		private DeleveryViewHolder(View v) {
			orderStatus = (TextView)v.findViewById(R.id.delevery_status);
			prdPics = (LinearLayout)v.findViewById(R.id.delevery_prd_pic_layout);
		}
	}

	// 缓存用到
	private static final int PIC_IMAGE_ID = 1;

	/**
	 * Reuses the thumbnail frame at `position` if it exists; otherwise it builds a new one and
	 * inserts it at that index, then loads the URL into its image.
	 */
	private void showPrdPic(int position, String picUrl, LinearLayout parent) {
		View prdPicView;

		if (position < parent.getChildCount()) {
			UleLog.info(TAG, "PIC CACHE");
			prdPicView = parent.getChildAt(position);
		} else {
			prdPicView = obtainImageView();
			parent.addView(prdPicView, position);
			UleLog.info(TAG, "PIC NEW");
		}
		UleImageView imageView = (UleImageView)prdPicView.findViewById(PIC_IMAGE_ID);
		imageView.setImageUrl(picUrl,ImageType.L);
	}

	/**
	 * Builds a fixed-size framed container with a right margin and a padded background around a
	 * centred UleImageView. The view is created in code, so it is found by PIC_IMAGE_ID rather
	 * than by a layout resource id.
	 */
	private View obtainImageView() {

		LinearLayout.LayoutParams picLayoutLayoutParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, 46.0F), UtilTools.dip2Px(context,
			46.0F));
		LinearLayout picLayout = new LinearLayout(context);
		picLayout.setBackgroundResource(R.drawable.loadlist_smallicon_bg);
		picLayout.setGravity(Gravity.CENTER);
		picLayoutLayoutParams.rightMargin = UtilTools.dip2Px(context, 5.0F);
		picLayout.setPadding(UtilTools.dip2Px(context, 1.0F), UtilTools.dip2Px(context, 1.0F), UtilTools.dip2Px(context, 1.0F), UtilTools.dip2Px(context, 1.0F));
		picLayout.setLayoutParams(picLayoutLayoutParams);

		LinearLayout.LayoutParams picLayoutParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, 45.0F), UtilTools.dip2Px(context, 45.0F));
		picLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		UleImageView picImg = new UleImageView(context);
		picImg.setId(PIC_IMAGE_ID);
		picImg.setScaleType(ImageView.ScaleType.FIT_XY);
		picImg.setAdjustViewBounds(true);
		// 居中纵向显示
		picImg.setLayoutParams(picLayoutParams);
		picImg.setBackgroundResource(R.drawable.default_img);
		picLayout.addView(picImg);
		return picLayout;
	}

	/**
	 * At most one action is offered, in this priority: pay when order_status is "3", then confirm
	 * receipt, then comment. Otherwise the button is made invisible, which keeps its space, and
	 * its text is cleared.
	 */
	private void setOperateBtn(int position,final Order order, ViewHolder vh) {
		ButtonTag tag = new ButtonTag();
		tag.position = position;
		// 处理订单可能进行的操作
		if (order.order_status.equals("3")) {
			vh.operateBtn.setVisibility(View.VISIBLE);
			vh.operateBtn.setText(R.string.order_go_to_pay);
			tag.tag = TAG_BUTTON_TOPAY;
			vh.operateBtn.setTag(tag);
		} else if (Boolean.valueOf(order.isConfirmOrder)) {
			vh.operateBtn.setVisibility(View.VISIBLE);
			vh.operateBtn.setText(R.string.order_confirm_receive);
			tag.tag = TAG_BUTTON_CONFIRM;
			vh.operateBtn.setTag(tag);
		} else if (Boolean.valueOf(order.isOrderComment)) {
			vh.operateBtn.setVisibility(View.VISIBLE);
			vh.operateBtn.setText(R.string.order_go_comment);
			tag.tag = TAG_BUTTON_TOCOMMENT;
			vh.operateBtn.setTag(tag);
		} else {
			vh.operateBtn.setVisibility(View.INVISIBLE);
			vh.operateBtn.setText("");
			tag.tag = TAG_BUTTON_GONE;
			vh.operateBtn.setTag(tag);
		}
	}

	private class ViewHolder {

		private RelativeLayout mainTitle;
		private TextView escOrderId;
		private LinearLayout orderDetail;
		private TextView orderAmount;
		private TextView orderPrdNum;
		private TextView operateBtn;

		private ViewHolder(View v) {

			mainTitle = (RelativeLayout)v.findViewById(R.id.order_main_title);
			escOrderId = (TextView)v.findViewById(R.id.order_id);
			orderDetail = (LinearLayout)v.findViewById(R.id.order_delivery_layout);

			orderAmount = (TextView)v.findViewById(R.id.order_amount);
			orderPrdNum = (TextView)v.findViewById(R.id.order_prd_num);

			operateBtn = (TextView)v.findViewById(R.id.order_operate_button);

			// The handler is installed once per holder and reads the Order from the title's tag,
			// which analysisOrder refreshes on each bind.
			mainTitle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Order order = (Order)v.getTag();
					if (_l != null && order != null) {
						_l.goDetail(order);
					}
				}
			});

			// Looks the order up by the stored position at click time, so the action applies to
			// whatever item now sits at that index.
			operateBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					ButtonTag tag = (ButtonTag)v.getTag();
					if (_l != null && tag != null) {

						if (TAG_BUTTON_TOPAY.equals(tag.tag)) {
							_l.goToPay(getItem(tag.position));
						} else if (TAG_BUTTON_CONFIRM.equals(tag.tag)) {
							_l.goConfirm(getItem(tag.position));
						} else if (TAG_BUTTON_TOCOMMENT.equals(tag.tag)) {
							_l.goComment(getItem(tag.position));
						}
					}
				}
			});
		}
	}

	private class OrderInfo {

		private int allPrdNum; // 所有商品的数量
	}

	private class ButtonTag {

		private int position;
		private String tag;
	}

	public interface AllOrderItemActionListener {
		
		public void goDetail(Order order);

		public void goLogistics(Order order, Delevery delevery);

		public void goToPay(Order order);

		public void goConfirm(Order order);

		public void goComment(Order order);
	}
}
