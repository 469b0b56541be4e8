/*
 * Shows one order's details as a widget. loadData decides whether the pay button appears, then
 * bindData fills the header, address and product list from the Order and wires a feedback callback
 * into the adapter. Tapping pay branches on orderType: two types go straight to the OrderToPay
 * widget with params built from the Order. Any other type first asks a service to turn esc_orderid
 * into a combined order id, then fetches that combined order's info and hands it to OrderToPay.
 * Product-row taps, except on "2601" orders, ask the container to open PrdDetail in
 * ProductActivity, and the click handlers read fields that bindData sets.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderCombineService;
import com.norvavel.ule.common.ule.domain.CombinOrderInfo;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderCombine;
import com.norvavel.ule.common.ule.domain.OrderItem;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.OrderDetailAdapter;
import com.norvavel.ule.lifepay.ule.ui.view.ScrollInListView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail extends BaseWgtAdapter {
	public static final String DES = "OrderDetail";

	private TextView mOrderNumberTV;
	private TextView mOrderCreateTimeTV;
	private TextView mAddressInfo;
	private TextView mNmaeInfo;
	private TextView mPhoneInf;
	private Context mContext;
	private ScrollInListView mListView;
	private Button mGo2Pay;
	private TextView mTotalPriceTV;
	private TextView mTotalNumbersTV;
	/**
	 * Order last passed to bindData; read by the pay button, createDelevery and
	 * send2EtCommentLayout, and null until loadData has run.
	 */
	private Order mOrderDetail;
	private String RMB;
	private String mOrderId;
	private PostLifeApplication mApp;
	private boolean isComment = false;
	private OrderDetailAdapter orderDetailAdapter;
	/**
	 * Sent as the clmId parameter on every product-detail jump.
	 */
	private String clmId = "orderdetail";
	private Order.Prd goCommentPrd;
	/**
	 * True when the loaded order's orderType is "2601"; while set, product-row taps do nothing.
	 */
	private boolean isMobileTopUp;
	private final String TAG = "OrderDetail";
	private String mCreateTime = "";
	/**
	 * Raw order_amount string; the view shows it through UtilTools.formatCurrency behind the RMB
	 * prefix.
	 */
	private String mBigOrderAmount = "";
	private View mAddressInfoLayout;

	public OrderDetail(Context context) {
		super(context);
	}

	public OrderDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView(Context context) {
		// The local views are inflated and bound before the base class's initView runs.
		initView();
		super.initView(context);
	}

	private void initView() {
		mContext = getContext();
		mApp = (PostLifeApplication) mContext.getApplicationContext();
		setBackgroundColor(mContext.getResources().getColor(R.color.total_bg));
		// Inflates orderdetail_layout with this widget as parent, so the findViewById calls below
		// resolve inside it.
		inflate(mContext, R.layout.orderdetail_layout, this);

		mOrderNumberTV = (TextView) findViewById(R.id.orderDetail_orderNumbers_tv);
		mAddressInfoLayout = (View) findViewById(R.id.address_info_layout);
		mAddressInfo = (TextView) findViewById(R.id.orderDetail_addressInfo_tv);
		mNmaeInfo = (TextView) findViewById(R.id.orderDetail_name_tv);
		mPhoneInf = (TextView) findViewById(R.id.orderDetail_phone_tv);
		mOrderCreateTimeTV = (TextView) findViewById(R.id.orderDetail_orderTime_tv);
		mListView = (ScrollInListView) findViewById(R.id.orderDetail_prdList_lv);
		mGo2Pay = (Button) findViewById(R.id.orderDetail_toPay_tv);
		mTotalPriceTV = (TextView) findViewById(R.id.orderDetail_totalPrice_tv);
		mTotalNumbersTV = (TextView) findViewById(R.id.orderDetail_numbers_tv);

		// Currency prefix placed before the formatted total in bindData.
		RMB = mContext.getResources().getString(R.string.RMB_character);
		setHandler();
	}

	private void setHandler() {
		mGo2Pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The null check ignores taps that arrive before loadData has supplied an order.
				if (v == mGo2Pay && mOrderDetail != null) {
					// Types "2601" and "2201" build pay params straight from the Order; every
					// other type goes through the two-step combined-order lookup.
					if ("2601".equals(mOrderDetail.orderType)) {
						send2OrderToPayLayout(mOrderDetail);
					} else if ("2201".equals(mOrderDetail.orderType)) {
						midAutumnSend2OrderToPayLayout(mOrderDetail);
					} else {
						getCombineOrderNumber(mOrderDetail.esc_orderid);
					}
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter only exists once bindData has run on an order with deliveries, so
				// rows can only be tapped after that.
				if (!isMobileTopUp) {
					Order.Prd orderItem = (Order.Prd) orderDetailAdapter
							.getItem(position);
					send2PrdDetail(orderItem);

				}

			}
		});
	}

	protected void onAttachedToWindow() {
		if (orderDetailAdapter != null) {
			// Redraws the rows from the Prd objects the adapter already holds whenever the widget
			// is attached again.
			orderDetailAdapter.notifyDataSetChanged();
		}

		super.onAttachedToWindow();
	};

	private void send2PrdDetail(Order.Prd orderItem) {

		PostLifeApplication.ITEM_TRACK = "MY_ORDER";
		Action act = new Action();
		act.wgtClass = PrdDetail.class.getName();
		act.actyName = ProductActivity.class.getName();
		act.parameters.put("clmId", clmId);
		act.parameters.put("listId", String.valueOf(orderItem.listing_id));
		// The jump is not performed here; it is handed to the container as a UleEventAction
		// carrying the target widget, activity and parameters.
		UleEventAction uleEventAction = new UleEventAction(act);
		container.alertUleEvent(uleEventAction);
	}

	public void loadData(Order order) {

		// equals is called on order.orderType and order_status, so both must be non-null.
		this.isMobileTopUp = order.orderType.equals("2601");

		// The pay button is shown only when order_status is "3".
		mGo2Pay.setVisibility(order.order_status.equals("3") ? View.VISIBLE
				: View.GONE);
		bindData(order);
	}

	/**
	 * Sums product_num over every product of every delivery with Integer.parseInt; deliveries
	 * holding counts 2 and 1, 3 give 6. A non-numeric count throws NumberFormatException.
	 */
	private int getItemNumers(Order order) {
		int itemNumber = 0;
		for (int j = 0; j < order.delevery.size(); j++) {
			for (int i = 0; i < order.delevery.get(j).prd.size(); i++) {
				itemNumber += Integer.parseInt(order.delevery.get(j).prd.get(i).product_num);
			}
		}

		return itemNumber;
	}

	/**
	 * Flattens the deliveries into one list in delivery order, stamping each Prd in place with its
	 * delivery's delevery_order_id and, for "2601" orders, the order's transMobile. It reads
	 * mOrderDetail, so bindData must assign that field first.
	 */
	private List<Order.Prd> createDelevery(List<Order.Delevery> item) {
		List<Order.Prd> tempArray = new ArrayList<Order.Prd>();
		for (int i = 0; i < item.size(); i++) {
			List<Order.Prd> tmpprd = item.get(i).prd;
			String tempDeleveryOrderId = item.get(i).delevery_order_id;

			for (Order.Prd orderItem : tmpprd) {
				orderItem.delevery_order_id = tempDeleveryOrderId;
				UleLog.debug(TAG, "" + mOrderDetail.orderType);
				if (mOrderDetail.orderType.equals("2601")) {
					orderItem.phoneNum = mOrderDetail.transMobile;
				}

				tempArray.add(orderItem);
			}

		}
		// 从第一件商品的买家评论中取出服务质量和物流质量
		if (tempArray.size() > 0
				&& !TextUtils.isEmpty(tempArray.get(0).buyer_comment)
				&& tempArray.get(0).buyer_comment.length() >= 2) {
			// A first-product buyer_comment starting "54" gives serviceQuality "5" and
			// logisticsQuality "4"; an empty list or a comment shorter than two characters leaves
			// both unchanged.
			mOrderDetail.serviceQuality = tempArray.get(0).buyer_comment
					.substring(0, 1);
			mOrderDetail.logisticsQuality = tempArray.get(0).buyer_comment
					.substring(1, 2);
		}

		return tempArray;
	}

	private void bindData(Order order) {
		mOrderDetail = order;
		// An order with no deliveries skips all binding, leaving the previous texts and adapter in
		// place.
		if (order.delevery.size() > 0) {
			// The address block is hidden for "2601" orders or when transAddress is empty.
			if ("2601".equals(order.orderType)
					|| TextUtils.isEmpty(order.transAddress)) {
				mAddressInfoLayout.setVisibility(View.GONE);
			} else {
				mAddressInfoLayout.setVisibility(View.VISIBLE);
			}
			mOrderId = String.valueOf(order.order_id);
			// Shows the total count from getItemNumers, e.g. "共6件" for six items.
			mTotalNumbersTV.setText("共" + getItemNumers(order) + "件");
			mBigOrderAmount = order.order_amount;
			mTotalPriceTV.setText(RMB + UtilTools.formatCurrency(mBigOrderAmount));
			mCreateTime = order.create_time;
			mOrderCreateTimeTV.setText(mCreateTime);
			mAddressInfo.setText("收货地址：" + order.transProvince
					+ order.transCity + order.transArea + order.transAddress);
			mNmaeInfo.setText("收货人：" + order.transName);
			mPhoneInf.setText(order.transUsrPhone);
			mOrderNumberTV.setText(order.esc_orderid);
			// A new adapter is built on each bind from the flattened product list.
			orderDetailAdapter = new OrderDetailAdapter(mContext, 0,
					createDelevery(order.delevery));

			// Feedback is shown when isOrderComment parses as true (Boolean.valueOf ignores case
			// and gives false for null), otherwise only when feedback equals "0".
			if (Boolean.valueOf(order.isOrderComment)) {
				orderDetailAdapter.isShowFeedback = true;
			} else {
				if(order.feedback.equals("0")){
					orderDetailAdapter.isShowFeedback = true;
				}else{
					orderDetailAdapter.isShowFeedback = false;
				}
				
			}

			if (orderDetailAdapter.isShowFeedback) {
				// The callback records the tapped product in goCommentPrd before switching to the
				// comment widget.
				orderDetailAdapter
						.setOnPrdFeedbackEvent(new OrderDetailAdapter.onPrdFeedbackEvent() {
							@Override
							public void onPrdFeedbackEvents(Order.Prd item) {
								goCommentPrd = item;
								send2EtCommentLayout(item);
							}
						});
			}

			mListView.setAdapter(orderDetailAdapter);

		}

	}

	private void send2EtCommentLayout(Order.Prd prd) {

		// Any is_comment value other than exactly "false" counts as already commented and only
		// shows a toast.
		if (!prd.is_comment.equals("false")) {
			mApp.openToast(mContext, "已经评论过了!");
		} else {
			if (container != null) {
				// switchView yields the OrderComment widget, which is given the whole order rather
				// than the single tapped product.
				OrderComment comment = (OrderComment) container
						.switchView(OrderComment.class);
				if (comment != null) {
					comment.getBigOrderDetail(mOrderDetail);
				}
			}
		}

	}

	private String getPrdPicUrl(String product_pic) {
		if (!TextUtils.isEmpty(product_pic)) {
			String[] prcArray = product_pic.split("[|][*][|]");
			if (prcArray != null && prcArray.length > 0) {
				return prcArray[0];
			}
		}
		return "";
	}

	private String getPrdAttributes(String attributes) {
		if (TextUtils.isEmpty(attributes))
			return "";

		return attributes.replace("|.|", "    ");
	}

	private OrderItem Prd2OrderItem(Order.Prd prd) {
		OrderItem item = new OrderItem();
		item.item_id = Integer.parseInt(prd.item_id);
		item.listing_id = Integer.parseInt(prd.listing_id);
		item.attributes = prd.attributes;
		item.product_name = prd.product_name;
		item.product_num = Integer.parseInt(prd.product_num);
		item.sal_price = prd.sal_price;
		item.item_weight = prd.item_weight;
		item.sku_desc = prd.sku_desc;
		item.product_pic = prd.product_pic;
		item.attribute = prd.attributes;
		item.is_comment = prd.is_comment;
		item.delevery_order_id = prd.delevery_order_id;
		item.phoneNum = prd.phoneNum;
		return item;
	}

	/**
	 * 调用接口将大订单号转换为合并订单号
	 * 
	 * @param escids
	 */
	private void getCombineOrderNumber(String escids) {
		// Start shows the loading indicator; this listener ends it only on failure or a non-zero
		// returnCode, because on success the second lookup's callbacks end it.
		AsyncShoppingOrderCombineService orderCombine = new AsyncShoppingOrderCombineService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"paidorderlist" + mApp.MSGID,
				mApp.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				escids);

		orderCombine.setOnListOrdersCombineServiceLinstener(new AsyncShoppingOrderCombineService.ListOrdersCombineServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderCombine item) {

				// returnCode 0 counts as success and passes the combined id to
				// getCombineOrderInfoDetail; a null item ends loading without any toast.
				if (item != null && item.returnCode == 0) {
					getCombineOrderInfoDetail(item.combinOrderId);
				} else {
					mApp.endLoading();
					if (null != item) {
						mApp.openToast(mContext, item.returnMessage);
					}
				}

			}

			@Override
			public void Start(httptaskresult result) {
				mApp.startLoading(mContext);
			}

			@Override
			public void Failure(httptaskresult result) {
				mApp.endLoading();
			}
		});

		try {
			orderCombine.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据合并订单号查询订单详情
	 * 
	 * @param combinOrderId
	 */
	private void getCombineOrderInfoDetail(String combinOrderId) {
		AsyncShoppingCheckOrderCombineInfoService orderCombineInfo = new AsyncShoppingCheckOrderCombineInfoService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"paidorderlist" + mApp.MSGID,
				mApp.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				combinOrderId);

		orderCombineInfo.setOnCheckCombineOrderDetailServiceLinstener(new AsyncShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener() {

			@Override
			public void Success(httptaskresult result, CombinOrderInfo item) {
				// Loading ends first in every Success outcome; returnCode 0 then opens the pay
				// widget, otherwise the server message is toasted.
				mApp.endLoading();
				if (item != null && item.returnCode == 0) {
					send2OrderToPayLayout(item);
				} else if (item != null) {
					mApp.openToast(mContext, item.returnMessage);
				}
			}

			// Left empty because the indicator was already started by the combine request.
			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {
				mApp.endLoading();
			}
		});

		try {

			orderCombineInfo.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用付款页面方法
	 * 
	 * @param item
	 */
	private void send2OrderToPayLayout(CombinOrderInfo item) {

		// One of two overloads: this one takes combined-order info, the next the Order itself;
		// both switch to OrderToPay and set its params only if switchView returns it.
		OrderToPay wgt = (OrderToPay) container
				.switchView(OrderToPay.class);
		if (wgt != null) {
			wgt.setData(OrderToPay.OrderPayParams.createPayParams(item));
		}
	}

	/**
	 * 跳转付款界面
	 * 
	 * @param order
	 */
	private void send2OrderToPayLayout(Order order) {
		OrderToPay wgt = (OrderToPay) container
				.switchView(OrderToPay.class);
		if (wgt != null) {
			wgt.setData(OrderToPay.OrderPayParams.createPayParams(order));
		}
	}

	private void midAutumnSend2OrderToPayLayout(Order order) {
		// Same flow as send2OrderToPayLayout(Order) but with params from createMidAutumnPayParams,
		// reached for orderType "2201".
		OrderToPay wgt = (OrderToPay) container
				.switchView(OrderToPay.class);
		if (wgt != null) {
			wgt.setData(OrderToPay.OrderPayParams.createMidAutumnPayParams(order));
		}
	}

	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.order_to_pay_order_detail);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public int getLifeCycle() {
		return 3;
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {

		// Events 24577 and 74597 make the container expire this widget; every event, these
		// included, still goes on to the base handler.
		switch (event.Event) {
		case 24577:
		case 74597:
			container.expireWgt(this);
			break;
		default: 
			break;
		}

		return super.onUleEvent(event, wgt, container);
	}

	public enum OrderState {
		UnPaid, UnConfirm, UnFeedback;
	}

	@Override
	public String getPageName() {
		return "ORDERDETAIL";
	}
}
