/*
 * Shows one life-payment order received through the intent extra "order_detail_info", filling the
 * type, number, address, amount, time and status banner from its fields. onCreate reads the order
 * and calls initView, which binds the views and then calls initViewData; that method drives
 * setRowTitle and setBannerIcon before the click listener is attached. For some statuses,
 * setBannerIcon starts an asynchronous area lookup whose success callback stores banner, cityCode
 * and lifeArea in fields. The single action button then opens either an order payment screen
 * through goToPay or a new payment form through goToLifePayment, which passes on the fields the
 * lookup filled.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.life.service.AsyncGetPayLifeAreaServiceNew;
import com.norvavel.ule.common.life.domain.LifeArea;
import com.norvavel.ule.common.life.domain.LifeAreaViewModle;
import com.norvavel.ule.common.life.domain.LifeOrder;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.BaseActivity;
import com.norvavel.ule.lifepay.ule.ui.obj.CitysCache;
import com.norvavel.ule.lifepay.ule.ui.wgt.LifePayment;
import com.norvavel.ule.lifepay.ule.ui.wgt.OrderToPay;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

public class LifeOrderDetailActivity extends BaseActivity {

	public final static String BUNDLE_PROVINCE_KEY = "province_key";
	public final static String BUNDLE_CITY_KEY = "city_key";
	public final static String BUNDLE_SUB_TYPE_KEY = "type";
	public final static String BUNDLE_BILL_KEY = "bill_key";
	public final static String BUNDLE_PAY_TIME_KEY = "order_pay_time";
	public final static String BUNDLE_COMPANY_KEY = "company_name";
	public final static String BUNDLE_BILL_AMOUNT_KEY = "bill_amount";
	public final static String BUNDLE_AMOUNT_KEY = "amount";
	public final static String BUNDLE_NUMBER_KEY = "order_number";
	public final static String BUNDLE_TIME_KEY = "order_time";
	public final static String BUNDLE_ORDERTYPE_KEY = "order_type";
	public final static String BUNDLE_STATE_KEY = "state";
	/**
	 * Row holding the address; initViewData hides it when the order has neither a province nor a
	 * city.
	 */
	LinearLayout addLayout;
	/**
	 * Single action button, hidden when the views are bound and shown only by setBannerIcon; both
	 * its text and what a click does depend on order.status and order.classId.
	 */
	Button btnGoPayOrRe;
	ImageView bannerIcon;
	TextView rowTitle01, rowTitle02,rowTitle02New, rowTitle03, rowTitle04;
	TextView payAmount;
	private TextView payAmountNotice;
	TextView paySubType;
	ImageView subTypeIcon;
	TextView payBillKey;
	TextView payAddr;
	TextView payTime;
	LinearLayout userNameLayout;
	TextView userName;
	private PostLifeApplication app;
	String province, city, subType, billKey, payedTime, companyName,
			billAmount, amount, number, createTime, state, orderTypeString,
			showType, cityCode, showAmount, showState;
	/**
	 * Order shown by this screen; initViewData and its helpers read its fields directly, so the
	 * intent must carry it.
	 */
	private LifeOrder order;
	/**
	 * Taken from the matching area entry when the area lookup succeeds.
	 */
	String banner = "";
	/**
	 * Area entry whose area equals order.transCity, filled by getCityAreaNew's success callback
	 * and passed on by goToLifePayment; null until that callback finds a match.
	 */
	LifeArea lifeArea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PostLifeApplication) getApplicationContext();
		setContentView(R.layout.ulife_order_detail_layout);
		this.requestTitleBar().setTitle("订单详情");
		// The cast happens only when the extra is present; otherwise order stays null.
		if (this.getIntent().getSerializableExtra("order_detail_info") != null) {
			order = (LifeOrder) this.getIntent().getSerializableExtra(
					"order_detail_info");
		}
		// Must run after setContentView, because initView looks up views in that layout.
		initView();
	}

	@Override
	protected void jumpInner(Action act) {

	}

	@Override
	protected void notifyNetworkChange(boolean isConnected) {

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btnGoPayOrRe = (Button) findViewById(R.id.order_start_gopay);
		bannerIcon = (ImageView) findViewById(R.id.order_state_mark_icon);
		rowTitle01 = (TextView) findViewById(R.id.row_title_01);
		rowTitle02 = (TextView) findViewById(R.id.row_title_02);
		rowTitle03 = (TextView) findViewById(R.id.row_title_03);
		rowTitle04 = (TextView) findViewById(R.id.row_title_04);
		payAmountNotice = (TextView) findViewById(R.id.pay_amount_notice);
		payAmount = (TextView) findViewById(R.id.pay_amount);
		paySubType = (TextView) findViewById(R.id.pay_subtype);
		subTypeIcon = (ImageView) findViewById(R.id.subtype_icon);
		payBillKey = (TextView) findViewById(R.id.bill_key);
		payAddr = (TextView) findViewById(R.id.pay_addr);
		payTime = (TextView) findViewById(R.id.pay_time);
		addLayout = (LinearLayout) findViewById(R.id.row_03);
		// Hidden by default; setBannerIcon, reached through initViewData below, reveals it only
		// for orders that can be paid or paid again.
		btnGoPayOrRe.setVisibility(View.GONE);

		userNameLayout = (LinearLayout) findViewById(R.id.row_02_new_add);
		rowTitle02New = (TextView) findViewById(R.id.row_title_02_new_add);
		userName = (TextView) findViewById(R.id.user_name);
		// Data is bound before the listener is attached; both read order.
		initViewData();
		setLinstener();
	}

	private void setLinstener() {
		// The click cases mirror those in which setBannerIcon shows the button: status "3" goes to
		// goToPay, and status "7" with classId "3" goes to goToLifePayment; any other combination
		// does nothing.
		btnGoPayOrRe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order != null) {
					if (order != null) {
						// Logs the click with the order id and the current user id before
						// navigating.
						UleMobileLog.onClick(LifeOrderDetailActivity.this, "",
								"继续缴费", order.escOrderid,
								PostLifeApplication.domainUser.userID);
						if (order.status.equals("3")) {
							goToPay();
						} else if (order.status.equals("7")) {
							if (order.classId.equals("3")) {
								goToLifePayment();
							}
						}

					}
				}
			}
		});

	}

	/**
	 * Opens LifePayment inside LifeActivity with a CitysCache built from the order's company id
	 * and bill key plus cityCode, along with lifeArea and the order's subType; cityCode and
	 * lifeArea come from the area lookup and are null if it has not yet matched.
	 */
	private void goToLifePayment() {

		String type = order.subType;
		CitysCache cityCache = new CitysCache();
		cityCache.mCityCode = cityCode;
		cityCache.mCompanyCode = order.companyId;
		cityCache.mFamilyId = order.billKey;
		LifeArea areaCache = lifeArea;

		UleMobileLog.onClick(this, "", "再次缴费", "",
				PostLifeApplication.domainUser.userID);

		Action action = new Action();
		action.actyName = LifeActivity.class.getName();
		action.wgtClass = LifePayment.class.getName();
		action.parameters.put("city_cache", cityCache);
		action.parameters.put("lifearea_cache", areaCache);
		action.parameters.put("lifepaytype", type);
		jump(action);
	}

	/**
	 * 去支付
	 */
	private void goToPay() {
		// Builds the parameters for OrderToPay inside ProductActivity: the order id serves as both
		// the only sub-order and the pay certificate, the bill amount becomes the order amount,
		// and the prepaid amount is "0".
		Action action = new Action();
		action.actyName = ProductActivity.class.getName();
		action.wgtClass = com.norvavel.ule.lifepay.ule.ui.wgt.OrderToPay.class
				.getName();

		OrderToPay.OrderPayParams orderParmas = new OrderToPay.OrderPayParams(2);
		orderParmas.subOrderList.add(order.escOrderid);
		orderParmas.payCertificate = order.escOrderid;
		orderParmas.orderAmount = order.billAmount;
		orderParmas.supportPayType = order.order_type;
		orderParmas.prePayAmount = "0";
		orderParmas.skipType = "LIFE";
		orderParmas.lifeNumber = order.billKey;
		// Place text follows the same rule as the address row: the province alone, the city alone,
		// or "province-city" when both are present, each passed through UtilTools.stringFilter;
		// province "A" and city "B" give "A-B".
		if (TextUtils.isEmpty(order.transCity)) {
			orderParmas.lifePlace = UtilTools.stringFilter(order.transProvince);
		} else if (TextUtils.isEmpty(order.transProvince)) {
			orderParmas.lifePlace = UtilTools.stringFilter(order.transCity);
		} else {
			orderParmas.lifePlace = UtilTools.stringFilter(order.transProvince
					+ "-" + order.transCity);
		}
		orderParmas.lifeName = order.accountName;
		orderParmas.lifeUnit = order.companyName;

		action.parameters.put("orderParam", orderParmas);
		jump(action);

	}

	/**
	 * 设定页面数据
	 */
	private void initViewData() {
		// When subType is "5004", the type label and icon come from order.orderType; otherwise
		// they come from subType itself.
		if (order.subType.equals("5004")) {
			paySubType.setText(UtilTools
					.getOrderShowType(order.orderType, this));
			subTypeIcon.setImageResource(UtilTools.getOrderShowIcon(
					order.orderType, this));
		} else {
			paySubType.setText(UtilTools.getOrderShowType(order.subType, this));
			subTypeIcon.setImageResource(UtilTools.getOrderShowIcon(
					order.subType, this));
		}
		// Row titles and the banner are set before the value rows; setBannerIcon may start the
		// area request here.
		setRowTitle();
		setBannerIcon();
		// Falls back to the mobile number when the order has no bill key.
		if (TextUtils.isEmpty(order.billKey)) {
			payBillKey.setText(order.mobile);
		} else {
			payBillKey.setText(order.billKey);
		}
		if (TextUtils.isEmpty(order.transCity)) {
			payAddr.setText(UtilTools.stringFilter(order.transProvince));
		} else if (TextUtils.isEmpty(order.transProvince)) {
			payAddr.setText(UtilTools.stringFilter(order.transCity));
		} else {
			payAddr.setText(UtilTools.stringFilter(order.transProvince + "-"
					+ order.transCity));
		}

		if (TextUtils.isEmpty(order.transCity)
				&& TextUtils.isEmpty(order.transProvince)) {
			addLayout.setVisibility(View.GONE);
		}

		// Status "7" shows order.amount under one label. Every other status uses the second label:
		// status "3" shows billAmount with a leading minus sign, and the rest show amount.
		if (order.status.equals("7")) {
			payAmountNotice.setText("支付金额");
			payAmount.setText(UtilTools.formatCurrency(order.amount) + "元");
		} else {
			payAmountNotice.setText("订单金额");
			if (order.status.equals("3")) {
				payAmount.setText("-" + UtilTools.formatCurrency(order.billAmount)
						+ "元");
			} else {
				payAmount.setText(UtilTools.formatCurrency(order.amount) + "元");
			}
			
		}

	}

	/**
	 * 设置行标题
	 */
	private void setRowTitle() {
		// The first row keeps the type label unless subType is "1107". Under subType "5004", rows
		// two and three get their own labels. Otherwise row two depends on classId "3", "2" or "1"
		// and keeps its layout text for any other classId.
		rowTitle01.setText("缴费类型");
		UleLog.error("order_type", order.order_type);
		if (order.subType.equals("5004")) {
			rowTitle02.setText("缴费电话");
			rowTitle03.setText(" 归属地区");
		} else {
			if (order.classId.equals("3")) {

				rowTitle02.setText("缴费户号");
			} else if (order.classId.equals("2")) {
				rowTitle02.setText("设备识别号");
			} else if (order.classId.equals("1")) {
				rowTitle02.setText("条形码");
			}

			rowTitle03.setText("缴费地区");
			if (order.subType.equals("1107")) {
				rowTitle01.setText("预存类型");
				rowTitle03.setText("预存地区");
				rowTitle02.setText("预存户号");
			}
		}

		// Status "7" shows buyerPayTime; every other status shows orderCreateTime, matching the
		// row-four label.
		if (order.status.equals("7")) {
			rowTitle04.setText("支付时间");
			payTime.setText(order.buyerPayTime);
		} else {
			rowTitle04.setText("下单时间");
			payTime.setText(order.orderCreateTime);
		}

	}

	private void setBannerIcon() {
		// Picks the banner drawable by status: "4" and "5" share one image, as do "9" and "1", and
		// any other status keeps the layout default. Status "3" always shows the pay button but
		// starts the area lookup only when subType is not "5004". Status "7" starts the lookup and
		// shows the repay button only when classId is "3".
		if (order.status.equals("3")) {
			if (!order.subType.equals("5004")) {
				getCityAreaNew();
			}
			bannerIcon.setImageResource(R.drawable.ulife_unpayed_marked_icon);
			btnGoPayOrRe.setVisibility(View.VISIBLE);
			btnGoPayOrRe.setText(R.string.post_go_pay);
		} else if (order.status.equals("4")) {
			bannerIcon.setImageResource(R.drawable.ulife_pay_ing_marked);
		} else if (order.status.equals("5")) {
			bannerIcon.setImageResource(R.drawable.ulife_pay_ing_marked);
		} else if (order.status.equals("7")) {
			bannerIcon.setImageResource(R.drawable.ulife_payed_marked_icon);
			if (order.classId.equals("3")) {
				getCityAreaNew();
				btnGoPayOrRe.setVisibility(View.VISIBLE);
				btnGoPayOrRe.setText(R.string.go_repayment);
			}

		} else if (order.status.equals("9")) {
			bannerIcon.setImageResource(R.drawable.ulife_pay_cancel_marked_icon);
		} else if (order.status.equals("1")) {
			bannerIcon.setImageResource(R.drawable.ulife_pay_cancel_marked_icon);
		}
	}

	/**
	 * 获取城市
	 */
	private void getCityAreaNew() {

		// Requests the area list for order.subType; the request tag joins "OrderList" with the
		// application's msgid.
		AsyncGetPayLifeAreaServiceNew service = new AsyncGetPayLifeAreaServiceNew(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "OrderList"
						+ PostLifeApplication.msgid,
				PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				order.subType);
		// The request is marked to go over HTTPS.
		service.setHttps(true);

		service.setGetPayLifeAreaServiceLinstener(new AsyncGetPayLifeAreaServiceNew.GetPayLifeAreaServiceLinstenerNew() {

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {
				// Failure only ends the loading indicator; banner, cityCode and lifeArea keep
				// their values.
				app.endLoading();
			}

			@Override
			public void Success(httptaskresult result,
					LifeAreaViewModle item) {
				app.endLoading();
				if (item != null) {
					if (item.returnCode.equals("0000")) {
						if (item.lifeInfo != null) {
							if (item.lifeInfo.size() != 0) {
								// Scans every entry and keeps the last one whose area equals
								// order.transCity; with no city or no match, the three fields stay
								// unchanged.
								for (int i = 0; i < item.lifeInfo.size(); i++) {
									if (!TextUtils.isEmpty(order.transCity)&&order.transCity.equals(item.lifeInfo.get(i).area)) {
										banner = item.lifeInfo.get(i).banner;
										cityCode = item.lifeInfo.get(i).code;
										lifeArea = item.lifeInfo.get(i);
									}
								}
							}
						}
					}
				}
			}
		});
		// An exception while starting the request is only printed, so the screen stays usable
		// without area data.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
