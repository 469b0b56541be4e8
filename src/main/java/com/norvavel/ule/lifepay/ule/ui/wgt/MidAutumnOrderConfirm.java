/*
 * Drives a single-item order confirmation page: it shows one product with its price, the delivery
 * address, an optional invoice title and an image captcha, then submits the order and hands off to
 * the payment page. startFromAction is the entry point: it fills the product fields, binds the
 * passed address or fetches the user's address list, and requests a captcha key and image.
 * Submitting first validates the inputs, then requests a token using the stored captcha key and
 * the typed code. On success it builds the order info, creates the order, fetches the combined
 * order detail and switches to OrderToPay. State passes between these steps through fields:
 * randomKeys from the captcha step, tokenCode from the token step, and info from createOrderInfo.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnCreateOrderService;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGenTokenService;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGetRandomCodeImageService;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGetRandomCodeService;
import com.norvavel.ule.api.ule.service.AsyncShoppingBigOrderService;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.common.ule.domain.BigOrderDetail;
import com.norvavel.ule.common.ule.domain.BigOrderDetailViewModle;
import com.norvavel.ule.common.ule.domain.GenTokenModle;
import com.norvavel.ule.common.ule.domain.MinAutumnCreateOrderModle;
import com.norvavel.ule.common.ule.domain.MinAutumnOrder;
import com.norvavel.ule.common.ule.domain.MinAutumnRandomCodeModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddressInfo;
import com.norvavel.ule.lifepay.ule.util.MidAutumnCreateOrderInfo;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;
import java.util.Map;

/**
 * A container-hosted page (BaseWgt) that handles all of its own clicks through onClick,
 * dispatching on the clicked view's id.
 */
public class MidAutumnOrderConfirm extends BaseWgt implements View.OnClickListener {
	/**
	 * Set from the start parameters or setData; setInfo and every submit request read its
	 * mGoodInfo, so it must be set before the user can submit.
	 */
	private MidAutumnCreateOrderInfo orderInfo;

	private PostLifeApplication uleappcontext;

	private TextView mTotalPrice, mCountPrice, mPrdTotalPrice, mLogisticsprice;

	/**
	 * Current delivery address; null means none is bound, and createPLorder then refuses to
	 * submit.
	 */
	private Address mAddressInfo;

	private LinearLayout mPrdListView;
	private Button goOrderToPay;

	private TextView cl_pro_name, cl_pro_amount;

	private LinearLayout EmptyAddress;

	private TextView mConsignee, mPhoneNum, mAddress;

	private TextView cl_totalprice, cl_prdnum, list_oc_storename;

	private LinearLayout mNeedinvoice, mInvoiceLayout;

	private EditText mInvoiceTitle;

	private LinearLayout goAddress;

	private LinearLayout EmptygoAddress;

	private UleImageView cl_pro_icon;

	private LinearLayout list_oc_prdlayout;

	private EditText oc_coupon;

	private UleImageView oc_coupon_btn;

	public MidAutumnOrderConfirm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MidAutumnOrderConfirm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MidAutumnOrderConfirm(Context context) {
		super(context);
	}

	/**
	 * Static, so it is shared by every instance of this page; initView, getAddresses and the
	 * address event all reset it to false, and onBringToFront refetches addresses only while it is
	 * true.
	 */
	public static boolean isGetAddress = false;

	@Override
	protected void initView(Context context) {
		// The application object supplies the loading indicator and toasts used by every request
		// callback below.
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.mid_autumn_orderconfirm_layout, this);
		isGetAddress = false;
		EmptyAddress = (LinearLayout) findViewById(R.id.oc_address_empty);
		EmptygoAddress = (LinearLayout) findViewById(R.id.goAddress);
		mPrdListView = (LinearLayout) findViewById(R.id.oc_prd_list);
		mCountPrice = (TextView) findViewById(R.id.oc_countprice);

		mPrdTotalPrice = (TextView) findViewById(R.id.oc_prdtotalprice);

		mLogisticsprice = (TextView) findViewById(R.id.oc_logisticsprice);
		mTotalPrice = (TextView) findViewById(R.id.oc_totalprice);
		goOrderToPay = (Button) findViewById(R.id.goOrderToPay);

		// The three inflate steps create detached views and assign their fields; setHandler must
		// run last because it attaches those views to mPrdListView (header, middle, footer) and
		// sets listeners on them.
		LoadOrderInfo(context);
		initHeaderView(context);
		initFooterView(context);
		setHandler();
	}

	private View mListViewFooter;

	private View mListViewHear;

	private View mInvoiceDivider;

	private View mListViewMind;

	private TextView cl_pro_num;

	private TextView goCouponList;

	private TextView cl_freightamount;

	private void LoadOrderInfo(Context context) {
		EmptyAddress.setVisibility(View.GONE);
		mPrdListView.setVisibility(View.VISIBLE);
		// Inflated with no parent so that setHandler can add it to the list container later.
		mListViewMind = inflate(context, R.layout.mid_autumn_list_orderconfirm_item, null);
		list_oc_prdlayout = (LinearLayout) mListViewMind.findViewById(R.id.list_oc_prdlayout);
		list_oc_storename = (TextView) mListViewMind.findViewById(R.id.list_oc_storename);
		cl_totalprice = (TextView) mListViewMind.findViewById(R.id.cl_totalprice);
		cl_prdnum = (TextView) mListViewMind.findViewById(R.id.cl_prdnum);

		oc_coupon = (EditText) mListViewMind.findViewById(R.id.oc_coupon);
		oc_coupon_btn = (UleImageView) mListViewMind.findViewById(R.id.oc_coupon_btn);
		goCouponList = (TextView) mListViewMind.findViewById(R.id.goCouponList);
		cl_freightamount = (TextView) mListViewMind.findViewById(R.id.cl_freightamount);
		// ORs the underline flag into the existing paint flags so the other flags on the link text
		// are kept.
		goCouponList.getPaint().setFlags(goCouponList.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Needs list_oc_prdlayout, which is assigned a few lines above, to hold the product row.
		getProductView(context);
		oc_coupon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isFinish = false;
				// The keyboard's Go action on the captcha field submits exactly like the pay
				// button; returning true marks the action as handled.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					createPLorder();
					isFinish = true;
				}
				return isFinish;
			}
		});

	}

	private void getProductView(Context context) {
		LayoutInflater inflaters = LayoutInflater.from(context);
		View res = inflaters.inflate(R.layout.mid_autumn_cart_prd, null);
		cl_pro_icon = (UleImageView) res.findViewById(R.id.cl_pro_icon);
		cl_pro_name = (TextView) res.findViewById(R.id.cl_pro_name);
		cl_pro_amount = (TextView) res.findViewById(R.id.cl_pro_amount);
		cl_pro_num = (TextView) res.findViewById(R.id.cl_pro_num);
		// Only one product row is ever added; the page shows a single item.
		list_oc_prdlayout.addView(res);
	}

	private void initHeaderView(Context context) {
		mListViewHear = inflate(context, R.layout.mid_autumn_orderconfirm_listheader, null);
		goAddress = (LinearLayout) mListViewHear.findViewById(R.id.goAddress);
		mConsignee = (TextView) mListViewHear.findViewById(R.id.oc_consignee);
		mPhoneNum = (TextView) mListViewHear.findViewById(R.id.oc_phonenum);
		mAddress = (TextView) mListViewHear.findViewById(R.id.oc_address);
	}

	private void initFooterView(Context context) {
		mListViewFooter = inflate(context, R.layout.mid_autumn_orderconfirm_listfooter, null);
		mNeedinvoice = (LinearLayout) mListViewFooter.findViewById(R.id.oc_invoice);
		mInvoiceLayout = (LinearLayout) mListViewFooter.findViewById(R.id.oc_invoice_layout);
		mInvoiceTitle = (EditText) mListViewFooter.findViewById(R.id.oc_invoicetitle);
		mInvoiceDivider = mListViewFooter.findViewById(R.id.oc_invoice_divider);
		// The invoice option starts deselected, so the visibility calls below hide both the
		// invoice layout and its divider.
		mNeedinvoice.setSelected(false);
		mInvoiceLayout.setVisibility(mNeedinvoice.isSelected() ? VISIBLE : GONE);
		mInvoiceDivider.setVisibility(!mNeedinvoice.isSelected() ? GONE : VISIBLE);
		mInvoiceTitle.setText("");

	}

	private void setHandler() {

		mPrdListView.addView(mListViewHear);
		mPrdListView.addView(mListViewMind);
		mPrdListView.addView(mListViewFooter);
		EmptygoAddress.setOnClickListener(this);
		goAddress.setOnClickListener(this);
		mNeedinvoice.setOnClickListener(this);
		goOrderToPay.setOnClickListener(this);
		goCouponList.setOnClickListener(this);

	}

	/**
	 * Quantity is fixed at 1 and freight at zero, so the line total and the grand total both equal
	 * seckillPrice, formatted by UtilTools.formatCurrency with a ￥ prefix.
	 */
	private void setInfo() {
		list_oc_storename.setText(orderInfo.mGoodInfo.title);
		cl_totalprice.setText("￥" + UtilTools.formatCurrency(orderInfo.mGoodInfo.seckillPrice));
		cl_prdnum.setText("1");
		cl_freightamount.setText("￥0.00");
		cl_pro_name.setText(orderInfo.mGoodInfo.goodsName);
		cl_pro_amount.setText("￥" + UtilTools.formatCurrency(orderInfo.mGoodInfo.seckillPrice));
		cl_pro_num.setText("共1件");
		mTotalPrice.setText("￥" + UtilTools.formatCurrency(orderInfo.mGoodInfo.seckillPrice));
		cl_pro_icon.setImageUrl(orderInfo.mGoodInfo.goodsImgUrl, ImageType.L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goOrderToPay:
			createPLorder();
			break;
		case R.id.goCouponList:
			getRandomCode();
			break;
		case R.id.oc_invoice:
			hideSoftKeyword();
			// Toggles the selection and mirrors it into isNeedInvoid as "1" or "0", which
			// createPLorder reads. Deselecting clears companyName but leaves the typed title in
			// the field.
			mNeedinvoice.setSelected(!mNeedinvoice.isSelected());
			if (mNeedinvoice.isSelected()) {
				isNeedInvoid = "1";
				mInvoiceDivider.setVisibility(VISIBLE);
				mInvoiceLayout.setVisibility(VISIBLE);
			} else {
				isNeedInvoid = "0";
				mInvoiceDivider.setVisibility(GONE);
				mInvoiceLayout.setVisibility(GONE);
				companyName = "";
			}
			break;
		case R.id.goAddress:
			if (container != null) {
				// switchView returns the address list page, or null. The current addressId is
				// passed to it when an address is bound.
				AddressList userinfo_detail = (AddressList) container.switchView(AddressList.class);
				if (userinfo_detail != null) {
					userinfo_detail.setIsFromMain(false);
					// 将地址信息设置进去
					if (mAddressInfo != null) {
						userinfo_detail.setmAddressId(mAddressInfo.addressId);
					}
				}
			}
			break;

		}

	}

	/**
	 * Called from startFromAction with a passed address and from getAddresses after a fetch; the
	 * order info is stored before the address is bound.
	 */
	public void setData(MidAutumnCreateOrderInfo item, Address address) {
		orderInfo = item;
		bindAddressInfo(address);
	}

	private void bindAddressInfo(Address address) {
		mAddressInfo = address;
		// With no address, the product list is hidden, the empty-address panel is shown, all four
		// price fields are zeroed, loading is ended and a toast is shown.
		if (mAddressInfo == null) {
			mConsignee.setText("");
			mPhoneNum.setText("");
			mAddress.setText("");
			uleappcontext.endLoading();
			EmptyAddress.setVisibility(View.VISIBLE);
			mPrdListView.setVisibility(View.GONE);
			mTotalPrice.setText("￥0.00");
			mCountPrice.setText("￥0.00");
			mPrdTotalPrice.setText("￥0.00");
			mLogisticsprice.setText("￥0.00");
			uleappcontext.openToast(getContext(), "未获取到您的收获地址，请重新尝试");
		} else {
			mConsignee.setText(mAddressInfo.userName);
			mPhoneNum.setText(mAddressInfo.phoneNumber);
			// Appends a suffix chosen by getProvinceName after the province name. For example,
			// provinceName "北京" is in big_city, so "市" follows it, while a name in neither array
			// gets "省".
			mAddress.setText(mAddressInfo.provinceName + getProvinceName(mAddressInfo.provinceName) + mAddressInfo.cityName
					+ mAddressInfo.areaName + mAddressInfo.userAddress);
		}
	}

	private String[] auto_area = { "广西", "内蒙古", "新疆", "西藏", "宁夏" };
	private String[] big_city = { "上海", "北京", "天津", "重庆" };

	/**
	 * Starts from the default suffix and scans both arrays in turn; the arrays share no entry, so
	 * at most one loop changes tempName. The labelled breaks act as plain breaks, and the label
	 * can be reused because each loop has its own scope.
	 */
	private String getProvinceName(String name) {
		String tempName = "省";
		arrayB: for (String area : auto_area) {
			if (area.equals(name)) {
				tempName = "自治区";
				break arrayB;
			}
		}
		arrayB: for (String city : big_city) {
			if (city.equals(name)) {
				tempName = "市";
				break arrayB;
			}

		}
		return tempName;
	}

	// 提交订单
	private void createPLorder() {
		// Checks run in order: address, then captcha text, then invoice title. Each failure shows
		// a toast and returns before any request is sent.
		if (mAddressInfo == null || mAddressInfo.userName == null || "".equals(mAddressInfo.userName)) {
			uleappcontext.openToast(getContext(), "请填写正确的用户信息!");
			return;
		}
		String randomCode = oc_coupon.getEditableText().toString();
		if (randomCode == null || randomCode.equals("")) {
			uleappcontext.openToast(getContext(), "请填写验证码!");
			return;
		}
		// Converts the string flag into the boolean sent with the order. Emptiness is tested on
		// the trimmed title, but companyName keeps the untrimmed text.
		if (isNeedInvoid.equals("1")) {
			mNeedInvoid = true;
			if (TextUtils.isEmpty(mInvoiceTitle.getText().toString().trim())) {
				uleappcontext.openToast(getContext(), "请输入发票抬头");
				return;
			}
			UleMobileLog.onClick(getContext(), "", "需要发票", "", PostLifeApplication.domainUser.userID);

			companyName = mInvoiceTitle.getText().toString();
		} else {
			mNeedInvoid = false;
		}

		// The token request carries the goods and activity identifiers, the captcha key stored by
		// getRandomCode and the code the user typed; the message id is prefixed with clmId.
		AsyncMinAutumnGenTokenService service = new AsyncMinAutumnGenTokenService(PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, clmId
						+ PostLifeApplication.MSGID, PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				orderInfo.mGoodInfo.goodsCode, randomKeys, randomCode, orderInfo.mGoodInfo.activityCode,
				orderInfo.mGoodInfo.listingId);
		service.setOnGenTokenServiceLinstener(new AsyncMinAutumnGenTokenService.onGenTokenServiceLinstener() {

			@Override
			public void Success(httptaskresult result, GenTokenModle item) {
				uleappcontext.endLoading();
				if (item != null) {
					// "0000" means success. tokenCode must be stored before createOrderInfo, and
					// createOrderInfo must run before createOrder, because createOrder sends the
					// info object built there.
					if (item.code != null && item.code.equals("0000")) {
						tokenCode = item.data;
						createOrderInfo();
						createOrder();
					} else {
						// Any other code shows the server message; a null item only ends the
						// loading indicator.
						uleappcontext.openToast(getContext(), item.msg);
					}

				}

			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Always empty here; it is passed unchanged into the order info.
	 */
	private String mItemInfo = "";
	private String isNeedInvoid = "0";// 是否需要发票
	private boolean mNeedInvoid = false;
	private String companyName = "";// 发票抬头的名称
	/**
	 * Sent as the transaction type in the order info.
	 */
	private String transType = "3";
	/**
	 * Prefix for the message id of the token, order and order-detail requests.
	 */
	private String clmId = "orderconfirm";
	/**
	 * Captcha key from getRandomCode; the token request sends it alongside the typed code.
	 */
	private String randomKeys = "";
	/**
	 * Filled by a successful token response and read by createOrderInfo.
	 */
	private String tokenCode = "";

	private void createOrderInfo() {

		// Snapshots the current address, user, invoice choice and token into info. companyName
		// fills all three invoice-name slots, and "MOBILE" and the pay session id are also passed.
		info = new AsyncMinAutumnCreateOrderService.MinAutumnNewOrderInfo(mAddressInfo, PostLifeApplication.domainUser.userID,
				PostLifeApplication.domainUser.userName,
				transType,
				mNeedInvoid,
				companyName, companyName, companyName, mItemInfo, uleappcontext.getSessionID(), PostLifeApplication.domainUser.userEmail,
				tokenCode, orderInfo.mGoodInfo.storeId, orderInfo.mGoodInfo.goodsCode, orderInfo.mGoodInfo.listingId,
				"MOBILE", PostLifeApplication.PAY_SESSION_ID);
	}

	private AsyncMinAutumnCreateOrderService.MinAutumnNewOrderInfo info;

	/**
	 * 提交订单信息
	 */
	private void createOrder() {
		// Sends the info built by createOrderInfo to the order-creation endpoint, using the same
		// app, user and device parameters as the token request.
		AsyncMinAutumnCreateOrderService service = new AsyncMinAutumnCreateOrderService(
				PostLifeApplication.config.MIN_AUTUMN_CREATE_ORDER_SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, clmId + PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),// devinfo
				info);
		service.setOnCreateOrderServiceLinstener(new AsyncMinAutumnCreateOrderService.onCreateOrderServiceLinstener() {
			@Override
			public void Success(httptaskresult result, MinAutumnCreateOrderModle item) {
				uleappcontext.endLoading();
				if (item != null) {
					// Only a "0000" code with a non-empty order list moves on to payment; a
					// success with no orders does nothing further.
					if ("0000".equals(item.code)) {
						if (item.orders != null && item.orders.size() > 0) {
							send2OrderToPay(item.orders);
						}
					} else {
						uleappcontext.openToast(getContext(), item.msg);
					}
				}
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void send2OrderToPay(List<MinAutumnOrder> order) {
		hideSoftKeyword();
		// Joins the returned order ids into one comma-separated string for the combined-detail
		// request.
		String escIds = getEscIds(order);
		if ("".equals(escIds)) {
			uleappcontext.endLoading();
			uleappcontext.openToast(getContext(), "订单信息失败!");
		} else {
			UleMobileLog.onClick(getContext(), escIds, "提交订单", "", PostLifeApplication.domainUser.userID);
			getCombineOrderInfoDetail(escIds);
		}
	}

	private String getEscIds(List<MinAutumnOrder> order) {
		StringBuilder tempStr = new StringBuilder("");
		for (int i = 0; i < order.size(); i++) {
			tempStr.append(order.get(i).escOrderId + ",");
		}
		// Drops the trailing comma appended by the loop. For example, ids "101" and "102" build
		// "101,102,", which becomes "101,102".
		return tempStr.toString().substring(0, tempStr.length() - 1);
	}

	private void getCombineOrderInfoDetail(String combinOrderId) {
		// Asks for the combined detail of all created orders in one request, passing the user id,
		// an empty string and the joined ids.
		AsyncShoppingBigOrderService service = new AsyncShoppingBigOrderService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, clmId
						+ PostLifeApplication.MSGID, PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),// devinfo
				PostLifeApplication.domainUser.userID, "", combinOrderId);
		service.setBigOrderServiceLinstener(new AsyncShoppingBigOrderService.BigOrderServiceLinstener() {

			@Override
			public void Success(httptaskresult result, BigOrderDetailViewModle item) {
				uleappcontext.endLoading();
				// A returnCode of 0 opens the payment page. Otherwise the server message is shown,
				// or the network-error text when there is no item at all.
				if (item != null && item.returnCode == 0) {
					send2OrderToPayLayout(item.orderInfo);
				} else {
					uleappcontext.openToast(getContext(),
							item != null ? item.returnMessage : getResources().getString(R.string.net_error));
				}

			}

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void send2OrderToPayLayout(BigOrderDetail item) {

		if (container != null) {
			// Switches to the payment page, expires this page in the container, and passes pay
			// parameters built from the order detail.
			OrderToPay orderToPay = (OrderToPay) container.switchView(OrderToPay.class);
			if (orderToPay != null) {
				container.expireWgt(this);
				orderToPay.setData(OrderToPay.OrderPayParams.createPayParams(item));
			}
		}
	}

	private void getAddresses() {
		// Clears the refetch flag before the request so that onBringToFront does not start a
		// second fetch.
		isGetAddress = false;
		AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "address"
						+ PostLifeApplication.MSGID, PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),// devinfo
				PostLifeApplication.domainUser.userID);
		service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {
			@Override
			public void Success(httptaskresult result, AddressListViewModle item) {
				uleappcontext.endLoading();
				// Integer.valueOf("0000") is 0, so success means a zero returnCode plus at least
				// one address.
				if (item != null && item.returnCode == Integer.valueOf("0000") && item.addressInfo != null
						&& item.addressInfo.size() > 0) {
					List<Address> addressInfo = item.addressInfo;
					Address tempaddress = null;
					// Prefers the address marked primary with "1"; if none is marked, it falls
					// back to the first address in the list.
					for (Address address : addressInfo) {
						if ("1".equals(address.ismyprimaryaddress)) {
							tempaddress = address;
							break;
						}
					}
					if (tempaddress == null) {
						tempaddress = addressInfo.get(0);
					}
					setData(orderInfo, tempaddress);
				} else {
					// handlerError runs only for a missing response or a non-zero code. A
					// successful but empty list skips it, and every branch here shows a toast and
					// opens the new-address page.
					if (item == null || item.returnCode != Integer.valueOf("0000")) {
						handlerError(item);
					}
					uleappcontext.openToast(getContext(), "请填写收货地址");
					if (container != null) {
						AddressNew addressNew = (AddressNew) container.switchView(AddressNew.class);
					}
				}

			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取随机数
	 */
	private void getRandomCode() {
		// Requests a captcha key; the message id uses the "address" prefix rather than clmId.
		AsyncMinAutumnGetRandomCodeService service = new AsyncMinAutumnGetRandomCodeService(
				PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "address" + PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson());
		service.setOnGetRandomCodeServiceLinstener(new AsyncMinAutumnGetRandomCodeService.onGetRandomCodeServiceLinstener() {

			@Override
			public void Success(httptaskresult result, MinAutumnRandomCodeModle item) {
				// A key is stored only when it is non-empty, so an empty response keeps the
				// previous randomKeys. The image is still requested whenever an item arrives,
				// passing item.key as received.
				if (item != null && item.key != null && !item.key.equals("")) {
					randomKeys = item.key;
				}
				if (item != null) {
					// Chains the image request so that the picture shown matches the key just
					// received.
					getRandomCodeImage(item.key);
				}
			}

			@Override
			public void Start(httptaskresult result) {
			}

			@Override
			public void Failure(httptaskresult result) {

			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取验证码图片
	 */
	private void getRandomCodeImage(String key) {
		AsyncMinAutumnGetRandomCodeImageService service = new AsyncMinAutumnGetRandomCodeImageService(
				PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "address" + PostLifeApplication.MSGID,
				PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(), key);
		service.setOnGetRandomCodeImageServiceLinstener(new AsyncMinAutumnGetRandomCodeImageService.onGetRandomCodeImageServiceLinstener() {
			@Override
			public void Success(httptaskresult result, Bitmap bitmap) {
				// On an image, it displays it, clears the old typed code, focuses the field and
				// opens the keyboard; a null bitmap shows the failure drawable instead. Request
				// failures leave the view unchanged.
				if (bitmap != null) {
					oc_coupon_btn.setImageBitmap(bitmap);

					oc_coupon.setText("");
					// 设置获取焦点
					oc_coupon.setFocusable(true);
					oc_coupon.setFocusableInTouchMode(true);
					oc_coupon.requestFocus();
					// 动态显示虚拟小键盘
					InputMethodManager inputManager = (InputMethodManager) oc_coupon.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(oc_coupon, 0);
				} else {
					oc_coupon_btn.setImageResource(R.drawable.code_failed);
				}
			}

			@Override
			public void Start(httptaskresult result) {
			}

			@Override
			public void Failure(httptaskresult result) {
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理错误结果
	 */
	private void handlerError(ResultViewModle result) {
		// Delegates to the base class's shared result handling.
		handleResult(result);
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		switch (event.Event) {
		// Event 1543 is cast to UleEventAddressInfo. It rebinds the address only when userAddress
		// is non-empty, and in every case the event then goes on to the superclass.
		case 1543: {
			UleEventAddressInfo tempEvent = (UleEventAddressInfo) event;
			if (!tempEvent.mAddress.userAddress.equals("")) {
				isGetAddress = false;
				bindAddressInfo(tempEvent.mAddress);
			}
		}
			break;

		}
		return super.onUleEvent(event, wgt, container);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Clears focus from the currently focused view before the input method sees the key. This
		// relies on the page's context being an Activity.
		final View fadeView = ((Activity) getContext()).getCurrentFocus();
		if (fadeView != null) {
			fadeView.clearFocus();
		}
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public void onBringToFront() {
		// Refetches addresses on return to the front only while the static flag is set.
		if (isGetAddress) {
			getAddresses();
		}
	}

	@Override
	public void onSentToBack() {
		// Hides the keyboard when the page leaves the front so it does not stay open over the next
		// page.
		hideSoftKeyword();
	}

	@Override
	public void onAddToStack() {
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onDispose() {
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
		return 2;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.orderconfirm_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
		// Reads the order under "midOrderConfirmInfo" and fills the product fields only when it is
		// present.
		orderInfo = ((MidAutumnCreateOrderInfo) params.get("midOrderConfirmInfo"));
		if (orderInfo != null) {
			setInfo();
		}
		// A passed "address" is bound directly; otherwise the user's addresses are fetched.
		if (((Address) params.get("address")) != null) {
			setData(orderInfo, ((Address) params.get("address")));
		} else {
			getAddresses();
		}
		// A captcha is always requested on entry, so randomKeys is normally set before the first
		// submit.
		getRandomCode();
	}

	@Override
	public String getPageName() {
		return "ORDERCONFIRM";
	}
}
