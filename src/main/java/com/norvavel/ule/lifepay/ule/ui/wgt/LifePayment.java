/*
 * Runs one utility payment page. It loads the service areas for a payment sub type and picks a
 * default area. The choice goes in order: the area passed in, the saved area, the device location,
 * the fixed default, and finally the first area returned. It then loads the companies for that
 * area and shows one of three input layouts (prepayment, postpayment, or bill/code), chosen from
 * the selected company's flags. startFromAction sets subType and starts the chain getDate →
 * getCityAreaNew → requestServiceData → getCompanyFromServer or bindData. Payment goes through
 * validateData and createOrder; in bill mode checkPaymentFromServer runs first. A successful order
 * saves the area, company and account under the subType key and switches to OrderToPay.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.AsyncIndexFeaturedGetService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.life.service.AsyncCreateLifeOrderService;
import com.norvavel.ule.api.life.service.AsyncGetLifeCostService;
import com.norvavel.ule.api.life.service.AsyncGetOverDueBillService;
import com.norvavel.ule.api.life.service.AsyncGetPayLifeAreaServiceNew;
import com.norvavel.ule.api.life.service.AsyncGetPayLifeService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.common.life.domain.CreateLifeOrder;
import com.norvavel.ule.common.life.domain.CreateLifeOrderViewModle;
import com.norvavel.ule.common.life.domain.LifeArea;
import com.norvavel.ule.common.life.domain.LifeAreaViewModle;
import com.norvavel.ule.common.life.domain.LifeCostViewModle;
import com.norvavel.ule.common.life.domain.LifeService;
import com.norvavel.ule.common.life.domain.LifeServiceViewModle;
import com.norvavel.ule.common.life.domain.OverDueBillViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.AddressChooseActivity;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.ErrorDialog;
import com.norvavel.ule.lifepay.ule.ui.LifeActivity;
import com.norvavel.ule.lifepay.ule.ui.LifeRebate;
import com.norvavel.ule.lifepay.ule.ui.SpinnerDialog;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.SpinnerDialogAdapter;
import com.norvavel.ule.lifepay.ule.ui.obj.CitysCache;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View fields are bound once in initView. The data fields (areaData, serviceData, payMode,
 * billKey, the coupon fields and the changed-account flags) are shared between click handlers and
 * network callbacks.
 */
public class LifePayment extends BaseWgt implements View.OnClickListener {

	LinearLayout prePaymentLayout;

	LinearLayout postPaymentLayout;

	LinearLayout paymentByBillLayout;

	RelativeLayout billTotalRow;

	RelativeLayout areaInput;

	RelativeLayout companyInput;

	Button btnFamilyIdConfirm;

	Button btnFamilyIdConfirmForPrePayment;

	Button btnRecharge;

	Button btnSelectOrCancelCoupon;

	EditText etQrCode;

	ImageButton goScanQrCode;

	TextView areaText;

	TextView companyText;

	SpinnerDialog companyDialog;

	/**
	 * Set by setPayMode, or to BILL when the company's desc2 is "1". validateData, the coupon
	 * button and the pay button use it to decide which input fields hold the amount and the
	 * account or code.
	 */
	PayMode payMode;

	EditText etFamilyId;

	EditText etFamilyIdForPrePayment;

	EditText prepaymentMoneyInput;

	EditText billModeMoneyInput;

	TextView prePaymentBalanceLeftValue;

	LinearLayout postPaymentContainer;

	TextView postPaymentTotalAmount;

	/**
	 * Filled by validateData in bill mode, or from a scan result in startFromAction. Sent to the
	 * cost check and to createOrder as the bill key.
	 */
	String paymentDataQrcode;

	/**
	 * Bill-mode amount passed through UtilTools.formatCurrency by validateData. It is sent to the
	 * cost check and compared with the amount the server returns.
	 */
	String paymentDataMoney;

	/**
	 * Screen width in pixels. The banner listener scales the banner height against it.
	 */
	int screenWidth;

	ImageView advBanner;

	FrameLayout bannerLayout;

	ImageView closeBannerIcon;
	private PostLifeApplication app;

	LifeActivity activity;
	SpinnerDialogAdapter companyDialogAdapter;
	SpinnerDialogAdapter areaDialogAdapter;

	/**
	 * Company list for the current area. It comes either from dataCache or from the company
	 * request.
	 */
	List<LifeService> lifeServiceData;
	/**
	 * Currently selected company. While it is null, validateData refuses payment and the company
	 * picker shows the error dialog instead.
	 */
	LifeService serviceData;
	/**
	 * Currently selected area. Its code keys dataCache and is sent with the company and order
	 * requests.
	 */
	LifeArea areaData;
	/**
	 * Company names in server order. They are the dialog's rows, so a dialog position indexes this
	 * list.
	 */
	List<String> companys = new ArrayList<String>();
	/**
	 * Maps a company name back to its LifeService when the user picks a dialog row.
	 */
	Map<String, LifeService> companysMap = new HashMap<String, LifeService>();

	/**
	 * Payment sub type from the "lifepaytype" parameter. It is also the SharedPreferences key for
	 * the saved choice and part of the coupon order type.
	 */
	String subType;

	String invoiceTitle = "default";

	private TextView mPayAreaTitle;
	private TextView mPayUnitTitle;
	private TextView mPayNoTitle;

	TextView couponInputText;// 优惠券输入框
	TextView couponNumberText;// 优惠券金额
	RelativeLayout relayoutGasTip;// 燃气余额提醒，目前仅燃气显示

	private static final String TAG = "PaymentFragment";

	/**
	 * Balance amount from the last successful prepayment account query.
	 */
	private String balAmt;

	/**
	 * Fallback province and city used in getCityAreaNew when neither the current area nor the
	 * device location matches a returned area.
	 */
	public static final String defaultProvince = "上海市";
	public static final String defaultCity = "上海市";

	// 缴费
	public final static String POSTPAYMENT = "1";
	// 充值
	public final static String PREPAYMENT = "2";

	public static final String BUNDLE_SUB_TYPE_KEY = "sub_type";
	/**
	 * Key in startFromAction params for a passed CitysCache. When present, it takes priority over
	 * the saved one.
	 */
	public static final String BUNDLE_CITY_CACHE_KEY = "city_cache";
	/**
	 * Key in startFromAction params for a passed LifeArea. When present, it takes priority over
	 * the saved area.
	 */
	public static final String BUNDLE_LIFEAREA_CACHE_KEY = "lifearea_cache";

	public static final String BUNDLE_PAY_FLAG_KEY = "pay_flag";

	public static final String BUNDLE_AREA_CODE_KEY = "area_code";
	// 城市选择，所选城市
	public static final String COMMON_WATER_CITY_KEY = "water_city";
	// 城市选择，城市所选的公司
	public static final String COMMON_WATER_COMPANY_KEY = "water_company";
	// 城市选择，所选城市
	public static final String COMMON_GAS_CITY_KEY = "gas_city";
	// 城市选择，城市所选的公司
	public static final String COMMON_GAS_COMPANY_KEY = "gas_company";
	// 城市选择，所选城市
	public static final String COMMON_ELECTRICTIY_CITY_KEY = "electrictiy_city";
	// 城市选择，城市所选的公司
	public static final String COMMON_ELECTRICTIY_COMPANY_KEY = "electrictiy_company";

	/**
	 * Last saved area code, company code and account id for this subType. It is used to preselect
	 * the company and refill the account field. It is null when nothing valid is stored.
	 */
	CitysCache mCitysCache = null;

	/**
	 * Company lists keyed by area code for the life of this widget. Revisiting an area binds from
	 * here instead of requesting again.
	 */
	Map<String, List<LifeService>> dataCache = new HashMap<String, List<LifeService>>();

	String _provinceCache = null;
	/**
	 * Area passed in through BUNDLE_LIFEAREA_CACHE_KEY. When it is null, the area is read from the
	 * "citychoose_key" preference instead.
	 */
	LifeArea _lifeArea;

	int mProvincePosition = 0;

	/**
	 * Index of the preselected company, handed to the dialog so its highlighted row matches
	 * companyText.
	 */
	int mCompanyPosition = 0;

	List<String> strings = new ArrayList<String>();

	/**
	 * Account id or code taken from the active mode's input by validateData. createOrder and
	 * goToPay read it afterwards.
	 */
	String billKey = null;

	/**
	 * moudleId and moudleDesc are the event ids logged with UleMobileLog when a payment starts.
	 * moudleDesc changes with the pay mode.
	 */
	String moudleDesc = "";
	String moudleId = "";
	/**
	 * Set to "1" for prepayment and "0" for postpayment and bill mode, then sent as the charge
	 * type to createOrder.
	 */
	String chargeType = null;

	/**
	 * Flag parameter for the overdue-bill query: "011" in prepayment mode, "001" in postpayment
	 * mode.
	 */
	String payFlagParam = null;

	/**
	 * Banner entries from getIndexBanner. They are only set to a non-empty list, and
	 * setIndexBanner is only called afterwards.
	 */
	private List<IndexItemInfo> indexInfo;
	private String indexCouponBannerUrl = "";// 优惠券图片地址
	private String action1 = "";//后台返回的跳转链接
	/**
	 * Type tag derived from subType in startFromAction. setIndexBanner shows a banner only when an
	 * entry's limit contains this tag.
	 */
	private String payTypeString = "";
	/**
	 * Customer name from the last successful overdue query, shown as lifeName on the order page.
	 * It is reset whenever the company changes.
	 */
	String familyName = "";

	public LifePayment(Context context) {
		super(context);
	}

	private Context mContext;
	/**
	 * Selected coupon number and value. Both are empty strings when no coupon is chosen;
	 * startFromAction fills them and a successful order clears them.
	 */
	String couponNo = "";
	String couponValue = "";

	@Override
	protected void initView(Context context) {
		// app and activity must be set before getCitysObjectFromXML, which reads preferences
		// through app. startFromAction reloads mCitysCache once subType is known.
		this.mContext = context;
		app = (PostLifeApplication) context.getApplicationContext();
		activity = (LifeActivity) getContext();
		mCitysCache = getCitysObjectFromXML(subType);
		screenWidth = UtilTools.getDisplayWidth(app);
		// The layout is inflated into this widget first, because every findViewById below depends
		// on it.
		inflate(context, R.layout.ulife_payment_main_layout, this);

		mPayAreaTitle = (TextView) findViewById(R.id.row_01_title);
		mPayUnitTitle = (TextView) findViewById(R.id.row_02_title);
		mPayNoTitle = (TextView) findViewById(R.id.mPayNoTitle);

		prePaymentLayout = (LinearLayout) findViewById(R.id.prepayment);
		postPaymentLayout = (LinearLayout) findViewById(R.id.postpayment);
		paymentByBillLayout = (LinearLayout) findViewById(R.id.paymentbybill);

		areaInput = (RelativeLayout) findViewById(R.id.area_input);
		companyInput = (RelativeLayout) findViewById(R.id.company_input);

		areaText = (TextView) findViewById(R.id.area);
		companyText = (TextView) findViewById(R.id.company);

		btnRecharge = (Button) findViewById(R.id.btn_pay);

		advBanner = (ImageView) findViewById(R.id.payment_adv_banner);
		bannerLayout = (FrameLayout) findViewById(R.id.banner_layout);
		closeBannerIcon = (ImageView) findViewById(R.id.close_banner_icon);
		// The banner stays hidden until setIndexBanner finds an entry that matches the province
		// and pay type.
		bannerLayout.setVisibility(GONE);

		couponInputText = (TextView) findViewById(R.id.coupon_input);
		couponNumberText = (TextView) findViewById(R.id.tv_coupon_number);
		btnSelectOrCancelCoupon = (Button) findViewById(R.id.coupon_input_confirm);
		couponNumberText.setText("");
		relayoutGasTip = (RelativeLayout) findViewById(R.id.gas_tip);
		// The component lookups must run before setLinstener, which attaches listeners to the
		// views they bind.
		findBillModeComponent();
		findPrePaymentCompenent();
		findPostPaymentComponent();

		initSpinnerDialog();
		setLinstener();
	}

	/**
	 * The lookups are scoped to prePaymentLayout because postPaymentLayout reuses the id
	 * family_id_input. A widget-wide search could return the wrong field.
	 */
	private void findPrePaymentCompenent() {
		prePaymentBalanceLeftValue = (TextView) prePaymentLayout
				.findViewById(R.id.left_amout);
		prepaymentMoneyInput = (EditText) prePaymentLayout
				.findViewById(R.id.prepayment_money_input);
		etFamilyIdForPrePayment = (EditText) prePaymentLayout
				.findViewById(R.id.family_id_input);
		btnFamilyIdConfirmForPrePayment = (Button) prePaymentLayout
				.findViewById(R.id.pre_family_id_input_confirm);
	}

	private void findPostPaymentComponent() {

		etFamilyId = (EditText) postPaymentLayout
				.findViewById(R.id.family_id_input);
		btnFamilyIdConfirm = (Button) postPaymentLayout
				.findViewById(R.id.family_id_input_confirm);
		postPaymentContainer = (LinearLayout) postPaymentLayout
				.findViewById(R.id.postpayment_container);
		// billTotalRow is found through the whole widget. getODBService detaches it and re-adds it
		// as the first child of postPaymentContainer on each query.
		billTotalRow = (RelativeLayout) findViewById(R.id.bill_total_row);
		postPaymentTotalAmount = (TextView) findViewById(R.id.bill_total_amount);
	}

	private void findBillModeComponent() {
		etQrCode = (EditText) findViewById(R.id.qr_code_input);
		goScanQrCode = (ImageButton) findViewById(R.id.go_scan_qr_code);
		billModeMoneyInput = (EditText) findViewById(R.id.bill_mode_money_input);
	}

	/**
	 * These flags become true on any edit of the matching account field and on every company
	 * change. Only a successful overdue query clears them, and validateData refuses payment while
	 * the active mode's flag is true.
	 */
	boolean isFamilyIdChangedForPrePayment = false;
	boolean isFamilyIdChanged = false;
	boolean isCouponSelected = false;

	/**
	 * Created with the thread that constructs the widget. reSize posts layout changes through it.
	 */
	Handler handler = new Handler();

	private void setLinstener() {
		areaInput.setOnClickListener(this);
		companyInput.setOnClickListener(this);
		btnFamilyIdConfirm.setOnClickListener(this);
		btnFamilyIdConfirmForPrePayment.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		closeBannerIcon.setOnClickListener(this);
		goScanQrCode.setOnClickListener(this);
		advBanner.setOnClickListener(this);

		// Any edit of the postpayment account discards the previous query result. The bill rows
		// and the total are removed, so validateData sees an empty total until confirm is pressed
		// again.
		etFamilyId.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isFamilyIdChanged = true;
				if (postPaymentContainer.getVisibility() == View.VISIBLE) {
					postPaymentContainer.removeAllViewsInLayout();
				}
				postPaymentContainer.setVisibility(View.GONE);
				postPaymentTotalAmount.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Any edit of the prepayment account clears the shown balance. Because
		// isInputMoneyLargeEnough then cannot parse an empty balance, a fresh query is needed
		// before recharging.
		etFamilyIdForPrePayment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isFamilyIdChangedForPrePayment = true;
				prePaymentBalanceLeftValue.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		prepaymentMoneyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the recharge amount to one dot and at most two decimals; each delete
				// re-enters this watcher with the shorter text. A leading dot is removed (".":
				// becomes ""). A second trailing dot is removed ("12.5." becomes "12.5"). A third
				// decimal is cut: for "12.345", posDot is 2 and there are 3 decimals, so the
				// character at index 5 goes, leaving "12.34".
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot >= 0) {
					if (posDot == 0) {
						s.delete(temp.length() - 1, temp.length());
						Toast.makeText(app, "输入金额不合法", Toast.LENGTH_SHORT)
								.show();
					} else if (temp.length() > 1
							&& temp.indexOf(".") <= temp.length() - 2
							&& temp.charAt(temp.length() - 1) == '.') {
						s.delete(temp.length() - 1, temp.length());
						Toast.makeText(app, "输入金额不合法",
								Toast.LENGTH_SHORT).show();
					} else if (temp.length() - posDot - 1 > 2) {
						s.delete(posDot + 3, posDot + 4);
					}
				}
			}
		});

		billModeMoneyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Applies the same amount rules as the prepayment field to the bill-mode amount.
				// For example, "8.999" loses its character at posDot + 3 and becomes "8.99".
				String temp = s.toString();
				int posDot = temp.indexOf(".");
				if (posDot >= 0) {
					if (posDot == 0) {
						s.delete(temp.length() - 1, temp.length());
						Toast.makeText(app, "输入金额不合法", Toast.LENGTH_SHORT)
								.show();
					} else if (temp.length() > 1
							&& temp.indexOf(".") <= temp.length() - 2
							&& temp.charAt(temp.length() - 1) == '.') {
						s.delete(temp.length() - 1, temp.length());
						Toast.makeText(app, "输入金额不合法",
								Toast.LENGTH_SHORT).show();
					} else if (temp.length() - posDot - 1 > 2) {
						s.delete(posDot + 3, posDot + 4);
					}
				}
			}
		});

		btnSelectOrCancelCoupon.setOnClickListener(new View.OnClickListener() {
			String mount;

			@Override
			public void onClick(View v) {
				// 统计页面事件
				UleMobileLog.onClick(app, "", "缴费页抵扣券", "", PostLifeApplication.domainUser.userID); 
				// When a coupon is already selected, the button cancels it. The labels and the
				// coupon number and value are reset so the next order carries empty coupon fields.
				if (isCouponSelected) {
					isCouponSelected = false;
					btnSelectOrCancelCoupon
							.setText(R.string.select_coupon_no_btn_str);
					couponInputText
							.setText(R.string.hint_please_select_coupon_no);
					couponNumberText.setText("");
					couponNo = "";
					couponValue = "";
				} else {
					// Choosing a coupon needs the same checks as paying, so a complete area,
					// company and account are required first. The amount passed is read from the
					// field of the current mode.
					if (validateData()) {
						if (payMode == PayMode.PREPAYMENT) {
							mount = prepaymentMoneyInput.getText().toString()
									.trim();
						} else if (payMode == PayMode.BILL) {
							mount = billModeMoneyInput.getText().toString()
									.trim();
						} else if (payMode == PayMode.POSTPAYMENT) {
							mount = postPaymentTotalAmount.getText().toString()
									.trim();
						}
						Intent temp_Intent = new Intent(activity,
								LifeRebate.class);
						// The order type is the prefix followed by subType. startFromAction's
						// rebate branch is what stores a returned coupon number and amount.
						temp_Intent.putExtra("order_type", "5002" + subType);
						temp_Intent.putExtra("order_amount", mount);
						activity.startActivityForResult(temp_Intent, 33);
					}
				}
			}
		});
	}

	/**
	 * The checks run in order and stop at the first failure after showing a toast: area, company,
	 * account or code, then mode-specific checks. The method also has side effects: it sets
	 * billKey, and in bill mode it sets paymentDataQrcode and paymentDataMoney.
	 */
	private boolean validateData() {
		if (areaData == null) {
			Toast.makeText(app, R.string.city_not_chose, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (serviceData == null) {
			Toast.makeText(app, R.string.company_not_chose, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		String mount = null;
		String tipBillkey = null;
		// Each mode reads its own amount and account fields. In postpayment mode the amount is the
		// total shown by the last overdue query, not user input.
		if (payMode == PayMode.PREPAYMENT) {
			mount = prepaymentMoneyInput.getText().toString().trim();
			billKey = etFamilyIdForPrePayment.getText().toString().trim();
			tipBillkey = "请输入正确的户号";
		} else if (payMode == PayMode.BILL) {
			mount = billModeMoneyInput.getText().toString().trim();
			billKey = etQrCode.getText().toString().trim();
			tipBillkey = activity.getString(R.string.qr_code_err);
		} else if (payMode == PayMode.POSTPAYMENT) {
			mount = postPaymentTotalAmount.getText().toString().trim();
			billKey = etFamilyId.getText().toString().trim();
			tipBillkey = "请输入正确的户号";
		}

		if (billKey == null || billKey.equals("")) {
			Toast.makeText(app, tipBillkey, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (payMode == PayMode.PREPAYMENT) {
			if (isFamilyIdChangedForPrePayment) {
				Toast.makeText(app, "输入完缴费户号后，请点击“确定”按钮",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// A value that is not a number leaves amount at 0, so the check below rejects it the
			// same way as an empty or non-positive input.
			float amount = 0;
			try {
				amount = Float.parseFloat(mount);
			} catch (Exception e) {
				UleLog.excaption(e);
			}

			if (mount == null || mount.equals("") || amount <= 0f) {
				Toast.makeText(app, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				return false;
			}
			// The recharge amount is checked against the balance shown from the last query. See
			// isInputMoneyLargeEnough for how the two are combined.
			if (!isInputMoneyLargeEnough(mount,
					prePaymentBalanceLeftValue.getText().toString())) {
				Toast.makeText(app, "您的充值金额必须大于欠费金额",
						Toast.LENGTH_SHORT).show();
				return false;
			}

		}
		if (payMode == PayMode.POSTPAYMENT) {
			if (isFamilyIdChanged) {
				Toast.makeText(app, "输入完缴费户号后，请点击“确定”按钮",
						Toast.LENGTH_SHORT).show();
				return false;
			}
			// An empty total means the overdue query has not succeeded for this account.
			if (mount == null || mount.equals("")) {
				Toast.makeText(app, "", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (payMode == PayMode.BILL) {
			// Stores the code and formatted amount for checkPaymentFromServer and createOrder,
			// which read these fields instead of the inputs.
			paymentDataQrcode = etQrCode.getText().toString().trim();
			paymentDataMoney = UtilTools.formatCurrency(billModeMoneyInput
					.getText().toString().trim());
			if (mount == null || mount.equals("")) {
				Toast.makeText(app, "请输入正确的金额", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Precondition: serviceData is non-null. A flag equal to PREPAYMENT selects recharge mode; any
	 * other value selects postpayment. The flag and charge values set here are sent later to the
	 * overdue query and to createOrder.
	 */
	private void setPayMode() {
		if (serviceData.flag.equals(PREPAYMENT)) {
			payMode = PayMode.PREPAYMENT;
			payFlagParam = "011";
			chargeType = "1";
			moudleDesc = "充值";
			goPrepaymentMode();
		} else {
			payMode = PayMode.POSTPAYMENT;
			payFlagParam = "001";
			chargeType = "0";
			goPostpaymentMode();
			moudleDesc = "缴费";
		}
	}

	/**
	 * Shows only the prepayment layout and blanks the balance. getODBService calls this before it
	 * writes the new balance.
	 */
	private void goPrepaymentMode() {
		prePaymentLayout.setVisibility(View.VISIBLE);
		postPaymentLayout.setVisibility(View.GONE);
		paymentByBillLayout.setVisibility(View.GONE);
		postPaymentLayout.setVisibility(View.GONE);
		prePaymentBalanceLeftValue.setText("");
	}

	/**
	 * Shows the postpayment layout but hides the bill list. goPostpaymentSearchConfirmMode is the
	 * variant that shows it after a query.
	 */
	private void goPostpaymentMode() {
		prePaymentLayout.setVisibility(View.GONE);
		paymentByBillLayout.setVisibility(View.GONE);
		postPaymentLayout.setVisibility(View.VISIBLE);
		postPaymentContainer.setVisibility(View.GONE);
	}

	private void goPostpaymentSearchConfirmMode() {
		prePaymentLayout.setVisibility(View.GONE);
		paymentByBillLayout.setVisibility(View.GONE);
		postPaymentLayout.setVisibility(View.VISIBLE);
		postPaymentContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows only the bill layout, with the code and amount inputs.
	 */
	private void goBillPaymentMode() {
		prePaymentLayout.setVisibility(View.GONE);
		postPaymentLayout.setVisibility(View.GONE);
		paymentByBillLayout.setVisibility(View.VISIBLE);
		postPaymentLayout.setVisibility(View.GONE);
	}

	/**
	 * The company adapter is created once and holds the companys list. mergeCompanyData later
	 * refreshes it with setDatas.
	 */
	private void initSpinnerDialog() {
		companyDialog = new SpinnerDialog(activity,
				R.layout.ulife_spinner_company_layout);
		companyDialog.setTitleData(app.getString(R.string.please_chose_company));
		if (companyDialogAdapter == null) {
			companyDialogAdapter = new SpinnerDialogAdapter(app, companys);
		}
		companyDialog.setSpinnerDialogAdapter(companyDialogAdapter);
		companyDialog
				.setOnDialogItemSelectLinstener(new SpinnerDialog.OnDialogItemSelectLinstener() {

					@Override
					public void onItemSelect(View v, int position) {
						// The dialog position indexes companys, and the name is resolved back to
						// its LifeService through companysMap.
						String companyName = companys.get(position);
						serviceData = companysMap.get(companyName);
						companyText.setText(serviceData.companyName);
						companyDialog.setPrimePositon(position);
						// Changing the company invalidates any earlier query. Both changed flags
						// are set and the amounts and name are cleared, so the user must press
						// confirm again before paying.
						isFamilyIdChanged = true;
						isFamilyIdChangedForPrePayment = true;
						postPaymentTotalAmount.setText("");
						prePaymentBalanceLeftValue.setText("");
						familyName = "";
						// A company with desc2 equal to "1" uses bill mode, following the same
						// rule as bindData. Any other company goes through setPayMode.
						if ("1".equals(serviceData.desc2)) {
							payMode = PayMode.BILL;
							goBillPaymentMode();
							chargeType = "0";
							moudleDesc = "缴费";
						} else {
							setPayMode();
						}
					}
				});

	}

	/**
	 * Precondition: areaData is non-null. A cached list for the area code binds immediately;
	 * otherwise the list is requested and bound in the callback.
	 */
	private void requestServiceData() {
		UleLog.error("areaData.code", String.valueOf(areaData.code));
		lifeServiceData = dataCache.get(areaData.code);
		if (lifeServiceData == null) {
			getCompanyFromServer(areaData.code);
		} else {
			bindData();
		}
	}

	/**
	 * Picks the company whose id matches the saved company code and records its index. If none
	 * matches, it falls back to index 0. The caller guarantees the list is non-empty.
	 */
	private LifeService getLifeService() {
		for (int i = 0; i < lifeServiceData.size(); i++) {
			if (lifeServiceData.get(i).companyId
					.equals(mCitysCache.mCompanyCode)) {
				mCompanyPosition = i;
				return lifeServiceData.get(i);
			}
		}
		mCompanyPosition = 0;
		return lifeServiceData.get(0);
	}

	private void mergeCompanyData() {
		// With no companies, the selection and dialog data are emptied, and bindData then blanks
		// companyText.
		if (lifeServiceData == null || lifeServiceData.size() == 0) {
			serviceData = null;
			companys.clear();
			companysMap.clear();
			return;
		}
		// Without a saved choice, the first company is selected; with one, the saved company is
		// preselected when it is still listed.
		if (mCitysCache == null) {
			serviceData = lifeServiceData.get(0);
		} else {
			serviceData = getLifeService();

		}
		// Names and the map are rebuilt from scratch on each bind, so entries from a previously
		// viewed area never remain.
		companys.clear();
		companysMap.clear();
		for (int i = 0; i < lifeServiceData.size(); i++) {
			LifeService a = lifeServiceData.get(i);
			companys.add(a.companyName);
			companysMap.put(a.companyName, a);
		}
		companyDialogAdapter.setDatas(companys);
	}

	/**
	 * Selects and shows the company, then picks the layout. For prepayment and postpayment, the
	 * saved account id is restored only when the saved company equals the selected one; otherwise
	 * the field is set to "". Calling setText fires the field's TextWatcher, so the changed flag
	 * is set and confirm is still required.
	 */
	private void bindData() {
		String cacheFamilyId = "";
		mergeCompanyData();
		if (serviceData == null) {
			companyText.setText("");
			return;
		}
		companyText.setText(serviceData.companyName);
		companyDialog.setPrimePositon(mCompanyPosition);
		if ("1".equals(serviceData.desc2)) {
			payMode = PayMode.BILL;
			goBillPaymentMode();
			chargeType = "0";
			moudleDesc = "缴费";
			familyName = "";
		} else {
			setPayMode();
			if (mCitysCache != null
					&& mCitysCache.mCompanyCode.equals(serviceData.companyId)) {
				cacheFamilyId = mCitysCache.mFamilyId;
			}
			if (payMode == PayMode.PREPAYMENT) {
				etFamilyIdForPrePayment.setText(cacheFamilyId);
			} else if (payMode == PayMode.POSTPAYMENT) {
				etFamilyId.setText(cacheFamilyId);
			}
		}
	}

	/**
	 * Requests the companies for one area code. Code "0000" with a list caches it under that code
	 * and binds it. Code "6101" opens the error dialog. A failure only ends the loading indicator,
	 * and exceptions from getData are printed.
	 */
	private void getCompanyFromServer(final String area_code) {
		AsyncGetPayLifeService gp = new AsyncGetPayLifeService(
				app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
				app.dev.deviceInfo, "" + app.msgid, app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(), area_code, subType);
		gp.setHttps(true);
		gp.setGetPayLifeServiceLinstener(new AsyncGetPayLifeService.GetPayLifeServiceLinstener() {

			@Override
			public void Success(httptaskresult result, LifeServiceViewModle item) {
				app.endLoading();

				if (item != null && item.returnCode.equals("0000")) {
					if (item.lifeInfo != null) {
						lifeServiceData = item.lifeInfo;
						dataCache.put(area_code, lifeServiceData);
						bindData();
					}
				}
				if (item != null && item.returnCode.equals("6101")) {
					showErrorDialog();
				}

			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();

			}
		});

		try {
			gp.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the selected company before showing the dialog, so the page cannot pay until another
	 * area yields a company.
	 */
	private void showErrorDialog() {
		ErrorDialog ed = new ErrorDialog(activity);
		serviceData = null;
		companyText.setText("");
		ed.setOnErrorDialogConfirmLinstener(new ErrorDialog.OnErrorDialogConfirmLinstener() {
			@Override
			public void onClick(View v) {

			}
		});
		ed.setTitleText(app.getString(R.string.err_prompt));
		ed.setMessageText(app.getString(R.string.not_support_alert));
		ed.show();
	}

	/**
	 * Server-side check for bill mode. Only when "0000" comes back and String2Double.compare
	 * accepts the returned payAmount against the entered amount is the order created. A user who
	 * is not logged in is sent to Login instead. Other return codes show the server's message in
	 * an error dialog.
	 */
	private void checkPaymentFromServer() {
		AsyncGetLifeCostService gcl = new AsyncGetLifeCostService(
				app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
				app.dev.deviceInfo, "" + app.msgid, app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(), paymentDataQrcode,
				serviceData.companyId, paymentDataMoney, invoiceTitle);
		gcl.setHttps(true);
		gcl.setGetLifeCostServiceLinstener(new AsyncGetLifeCostService.GetLifeCostServiceLinstener() {

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
				app.openToast(app, app.getString(R.string.network_err));

			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(getContext());
			}

			@Override
			public void Success(httptaskresult result, LifeCostViewModle item) {
				app.endLoading();
				if (item != null && item.returnCode.equals("0000")) {
					if (item.payAmount != null) {
						if (String2Double
								.compare(item.payAmount, paymentDataMoney)) {
							if (app.islogin()) {
								// 统计页面事件
								UleMobileLog.onClick(app, "", moudleId, moudleDesc,
										PostLifeApplication.domainUser.userID); 
								createOrder(paymentDataQrcode, paymentDataMoney, couponNo, couponValue);
							} else {
								if (container != null) {
									container.switchView(Login.class);
								}
							}
						} else {
							app.openToast(app, "输入金额不正确,请重新输入");
						}
					}
				} else {
					ErrorDialog ed = new ErrorDialog(activity);
					ed.setTitleText(app.getString(R.string.err_prompt));
					ed.setMessageText(item.returnMessage);
					ed.show();

				}

			}
		});

		try {
			gcl.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the balance or overdue bills for the account in the current mode's field. The
	 * company and payFlagParam come from the current selection.
	 */
	private void getODBService() {
		AsyncGetOverDueBillService odb = new AsyncGetOverDueBillService(
				app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
				app.dev.deviceInfo, "" + app.msgid, app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(), payFlagParam,
				serviceData.companyId,
				payMode == PayMode.PREPAYMENT ? etFamilyIdForPrePayment
						.getText().toString().trim() : etFamilyId.getText()
						.toString().trim());
		odb.setHttps(true);
		odb.setGetOverDueBillServiceListener(new AsyncGetOverDueBillService.GetOverDueBillServiceListener() {

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(getContext());
			}

			@Override
			public void Success(httptaskresult result, OverDueBillViewModle item) {
				app.endLoading();
				if (item != null && item.returnCode.equals("0000")) {
					// On success, the mode's changed flag is cleared, which is what lets
					// validateData accept this account.
					if (payMode == PayMode.PREPAYMENT) {
						isFamilyIdChangedForPrePayment = false;
						goPrepaymentMode();
						balAmt = item.balanceAmt;
						prePaymentBalanceLeftValue.setText(UtilTools
								.formatCurrency(item.balanceAmt));
					} else if (payMode == PayMode.POSTPAYMENT) {
						isFamilyIdChanged = false;
						goPostpaymentSearchConfirmMode();
						postPaymentTotalAmount.setText(UtilTools
								.formatCurrency(item.totalAmount));

						// bill list will display
						ArrayList<Bill> dataList = getBillList(item);
						// Old rows are removed and the total row is re-added first, so the
						// container holds the total followed by one inflated row per bill.
						postPaymentContainer.removeAllViewsInLayout();
						postPaymentContainer.addView(billTotalRow);

						int length = dataList.size();
						for (int i = 0; i < length; i++) {
							initPostView(dataList, i);
						}

					}
					// The customer name is kept for both modes and later passed to the order page.
					familyName = item.cstm_name;
				} else {
					if (item.returnMessage != null) {
						app.openToast(app, item.returnMessage);
					}
				}
			}
		});

		try {
			odb.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates one bill row showing the month of its date and the formatted owed amount. The month
	 * is "" when the date does not parse.
	 */
	private void initPostView(ArrayList<Bill> dataList, int i) {
		View v = inflate(mContext, R.layout.ulife_postpayment_item, null);
		TextView billNotice = (TextView) v.findViewById(R.id.item_bill_notice);
		TextView billAmount = (TextView) v.findViewById(R.id.item_bill_amount);
		String month = getDateMonthFromString(dataList.get(i).date);
		billNotice.setText(month + "月需缴费");
		billAmount.setText(UtilTools.formatCurrency(dataList.get(i).oweAmount));
		postPaymentContainer.addView(v);
	}

	/**
	 * Creates the order with the selected area, company, charge type and coupon. On "0000", it
	 * saves the area under "citychoose_key" (startFromAction reads it back) and saves the area,
	 * company and account under subType. It then opens the payment page and resets the coupon so
	 * it is not carried into another order.
	 */
	private void createOrder(final String bill_key, String bill_amount,
			String coupon_no, String par_value) {
		AsyncCreateLifeOrderService co = new AsyncCreateLifeOrderService(
				app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
				app.dev.deviceInfo, TAG + app.msgid, app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(), app.domainUser.userID,
				bill_key, subType, bill_amount, areaData.code,
				serviceData.companyId, serviceData.companyName,
				PostLifeApplication.PAY_SESSION_ID, app.domainUser.userName,
				"3", chargeType,
				app.getSessionID(), coupon_no, par_value);

		co.setHttps(true);
		co.setCreateLifeOrderServiceLinstener(new AsyncCreateLifeOrderService.CreateLifeOrderServiceLinstener() {

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(activity);
			}

			@Override
			public void Success(httptaskresult result, CreateLifeOrderViewModle item) {
				app.endLoading();
				if (item != null && item.returnCode.equals("0000")) {
					try {
						app.setSharedPreferences(
								"citychoose_key",
								UtilTools.toString(areaData));
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveCityCache2XML(bill_key);
					goToPay(item.order);
					isCouponSelected = false;
					btnSelectOrCancelCoupon
							.setText(R.string.select_coupon_no_btn_str);
					couponInputText
							.setText(R.string.hint_please_select_coupon_no);
					couponNumberText.setText("");
					couponNo = "";
					couponValue = "";
				} else {
					if (item.returnMessage != null) {
						Toast.makeText(activity, item.returnMessage,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		try {
			co.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Switches to OrderToPay. When the switch returns a page, this widget is expired and the page
	 * receives the order plus display values, with null values replaced by "". For subType "1107",
	 * the static OrderToPay.subType is set before the switch.
	 */
	private void goToPay(CreateLifeOrder order) {
		if (container != null) {
			if (subType.equals("1107")) {
				OrderToPay.subType = "1107";
			}
			OrderToPay orderToPay = (OrderToPay) container
					.switchView(OrderToPay.class);
			if (orderToPay != null) {
				container.expireWgt(this);
				OrderToPay.OrderPayParams params = OrderToPay.OrderPayParams
						.creatPayParams(order);
				params.lifeNumber = billKey == null ? "" : billKey;
				params.lifePlace = areaData.province == null ? ""
						: areaData.province;
				params.lifeName = familyName == null ? "" : familyName;
				params.lifeUnit = companyText.getText().toString() == null ? ""
						: companyText.getText().toString();
				orderToPay.setData(params);
			}

		}

	}

	/**
	 * PREPAYMENT and POSTPAYMENT come from the company flag; BILL comes from desc2 equal to "1".
	 */
	enum PayMode {
		PREPAYMENT, POSTPAYMENT, BILL
	}

	/**
	 * One overdue entry: its date string, read by getDateMonthFromString, and its owed amount as
	 * text.
	 */
	public static class Bill {

		public String date;
		public String oweAmount;

		public Bill(String date, String oweAmount) {
			this.date = date;
			this.oweAmount = oweAmount;
		}

	}

	/**
	 * Pairs the comma-separated dates in oweId with the amounts in oweAmount1 by index, stopping
	 * at the shorter list. For example, three dates and two amounts give two bills. If either
	 * field is null or empty, the result is an empty list.
	 */
	public ArrayList<Bill> getBillList(OverDueBillViewModle item) {
		String[] dateList = null;
		String[] amountList = null;

		if (item.oweId != null && !item.oweId.equals("")) {
			dateList = item.oweId.split(",");
		}

		if (item.oweAmount1 != null && !item.oweAmount1.equals("")) {
			amountList = item.oweAmount1.split(",");
		}
		ArrayList<Bill> billList;

		if (dateList != null && amountList != null) {

			int i = dateList.length > amountList.length ? amountList.length
					: dateList.length;
			billList = new ArrayList<Bill>();
			for (int j = 0; j < i; j++) {
				Bill bill = new Bill(dateList[j], amountList[j]);
				billList.add(bill);
			}

		} else {
			billList = new ArrayList<Bill>();
		}
		return billList;
	}

	/** 去掉末尾的“省”或“市” */
	public String stringFilter(String str) throws PatternSyntaxException {

		// The $ anchor limits removal to a single final character, and the result is trimmed
		// afterwards.
		String regEx = "[省市]$";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}

	/**
	 * Only entry point for loading areas, reached from startFromAction after subType and the
	 * cached area are set.
	 */
	private void getDate() {
		getCityAreaNew();
	}

	/**
	 * Stores the area code, company id and account id as JSON under the subType key, with a
	 * synchronous commit. Bill mode stores an empty account id, so no code is refilled next time.
	 */
	private void saveCityCache2XML(String bill_key) {
		CitysCache citysCache = new CitysCache();
		citysCache.mCityCode = areaData.code;
		citysCache.mCompanyCode = serviceData.companyId;
		if (payMode == PayMode.PREPAYMENT || payMode == PayMode.POSTPAYMENT) {
			citysCache.mFamilyId = bill_key;
		} else {
			citysCache.mFamilyId = "";
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mCityCode", citysCache.mCityCode);

			jsonObject.put("mCompanyCode", citysCache.mCompanyCode);

			jsonObject.put("mFamilyId", citysCache.mFamilyId);

			SharedPreferences sp = this.getSharedPreferences();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(subType, jsonObject.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the JSON stored by saveCityCache2XML. It returns null when the stored value is empty,
	 * when any of the three keys is missing, or when parsing fails, so callers treat null as no
	 * saved choice.
	 */
	public CitysCache getCitysObjectFromXML(String sub_type) {
		String cityStr = app.getSharedPreferences(sub_type);
		if ("".equals(cityStr)) {
			return null;
		}
		CitysCache citysCache;
		{
			try {
				JSONObject jsonObject = new JSONObject(cityStr);
				if (!jsonObject.has("mCityCode")
						|| !jsonObject.has("mCompanyCode")
						|| !jsonObject.has("mFamilyId")) {
					return null;
				}
				citysCache = new CitysCache();
				citysCache.mCityCode = jsonObject.getString("mCityCode");
				citysCache.mCompanyCode = jsonObject.getString("mCompanyCode");
				citysCache.mFamilyId = jsonObject.getString("mFamilyId");
				return citysCache;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Loads the areas for subType and selects one. The current area is matched first, then the
	 * device province and city when a city is known, then the defaults, then the first returned
	 * area. The selection is shown without province and city suffixes, and its companies are
	 * requested. The banner is requested whenever a response object arrives, even with a
	 * non-"0000" code.
	 */
	private void getCityAreaNew() {

		AsyncGetPayLifeAreaServiceNew ga = new AsyncGetPayLifeAreaServiceNew(
				app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
				app.dev.deviceInfo, "" + app.msgid, app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(), subType);
		ga.setGetPayLifeAreaServiceLinstener(new AsyncGetPayLifeAreaServiceNew.GetPayLifeAreaServiceLinstenerNew() {

			@Override
			public void Success(httptaskresult result,
					final LifeAreaViewModle item) {
				app.endLoading();
				if (item != null) {

					if (item.returnCode.equals("0000")) {

						if (item.lifeInfo != null && item.lifeInfo.size() != 0) {
							List<LifeArea> subLifeAreaData = null;
							
							// An area restored from preferences or passed in is re-matched against
							// the fresh list, so areaData becomes the server's instance, or null
							// if that area is no longer served.
							if (areaData != null) {
								subLifeAreaData = getSubLifeAreaData(
										areaData.province, item.lifeInfo);
								areaData = getLifeAreaDataFromLocation(
										subLifeAreaData, areaData.area);	

							}
							if (areaData == null) {

								if (app.myCity == null
										|| app.myCity.equals("")) {
									subLifeAreaData = getSubLifeAreaData(
											defaultProvince, item.lifeInfo);
									areaData = getLifeAreaDataFromLocation(
											subLifeAreaData, defaultCity);
								} else {
									subLifeAreaData = getSubLifeAreaData(
											app.myProvince, item.lifeInfo);
									areaData = getLifeAreaDataFromLocation(
											subLifeAreaData, app.myCity);

									if (areaData == null) {
										subLifeAreaData = getSubLifeAreaData(
												defaultProvince, item.lifeInfo);
										areaData = getLifeAreaDataFromLocation(
												subLifeAreaData, defaultCity);
									}
								}
							}
							if (areaData == null) {
								areaData = item.lifeInfo.get(0);// 没有匹配的地区时，取后台第一项
							}
							areaText.setText(stringFilter(areaData.province
									+ "-" + areaData.area));
							requestServiceData();
						} else {
							app.openToast(app, "暂无城市");
						}
					}
					getIndexBanner();
				}

			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
				app.openToast(app, "获取城市失败");

			}
		});
		try {
			ga.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Keeps the areas whose province equals the given one after stripping a trailing province or
	 * city suffix from both. This lets a name with the suffix and one without it match.
	 */
	private List<LifeArea> getSubLifeAreaData(String province,
			List<LifeArea> lifeAreaData) {
		List<LifeArea> temp = new ArrayList<LifeArea>();
		for (int i = 0; i < lifeAreaData.size(); i++) {
			LifeArea a = lifeAreaData.get(i);
			if (stringFilter(a.province).equals(stringFilter(province))) {
				temp.add(a);
			}
		}
		return temp;
	}

	/**
	 * Exact match on the area name; the first match wins and null means no match. Callers then
	 * fall through to the next fallback.
	 */
	private LifeArea getLifeAreaDataFromLocation(
			List<LifeArea> subLifeAreaData, String city) {
		for (int i = 0; i < subLifeAreaData.size(); i++) {
			if (subLifeAreaData.get(i).area.equals(city)) {
				return subLifeAreaData.get(i);
			}
		}
		return null;
	}

	/**
	 * Parses "yyyy-MM-dd" and returns the month without a leading zero: a month field of 03 gives
	 * "3", because getMonth is zero-based and 1 is added. A parse failure returns "".
	 */
	private String getDateMonthFromString(String dateStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String month = "";
		try {
			Date date = sdf.parse(dateStr);
			month = String.valueOf(date.getMonth() + 1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return month;
	}

	/**
	 * 判断充值金额是否为正，且加上欠费金额后结果不小于0
	 *
	 * @param input
	 *            充值金额
	 * @param left
	 *            欠费金额
	 * @return 满足条件返回true，不满足或参数错误返回false
	 */
	private boolean isInputMoneyLargeEnough(String input, String left) {
		Double _input;
		Double _left;
		try {
			// Either string failing to parse returns false. This includes an empty balance from an
			// unqueried account.
			_input = Double.parseDouble(input);
			_left = Double.parseDouble(left);
		} catch (NumberFormatException e) {
			return false;
		}

		// Example: input 50 and left -30 give 20, which passes; input 20 and left -30 give -10,
		// which fails; input 0 always fails.
		if (!(_input <= 0) && (_input + _left >= 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the area's own banner URL, or hides both banner views when there is no area or the URL
	 * is empty.
	 */
	private void showAdvBanner() {
		String banner = null;
		if (areaData != null) {
			banner = areaData.indexBanner;
		}
		if (TextUtils.isEmpty(banner)) {
			bannerLayout.setVisibility(View.GONE);
			advBanner.setVisibility(View.GONE);
		} else {
			bannerLayout.setVisibility(View.VISIBLE);
			advBanner.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(banner, advBanner,
					app.option, imageLoaderLisenter);
		}
	}

	/**
	 * Shared by both banner loads in setIndexBanner and by showAdvBanner.
	 */
	private ImageLoadingListener imageLoaderLisenter = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Bitmap bmp = loadedImage;

			int width = bmp.getWidth();

			int height = bmp.getHeight();

			// Keeps the image's aspect ratio at full screen width. For example, a 1080 px screen
			// and a 720x240 image give 1080 * 240 / 720 = 360. The multiplication comes first so
			// integer division does not truncate the ratio to 0.
			int imageHeight = screenWidth * height / width;
			reSize(imageHeight);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Posts through handler so the layout change runs on its thread. The params are only set when
	 * the height differs, avoiding a needless relayout.
	 */
	private void reSize(final int height) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams p = advBanner.getLayoutParams();
				if (p.height != height) {
					UleLog.info("FamousSaleListAdapter",
							"resize");
					p.height = height;
					advBanner.setLayoutParams(p);
				}
			}
		});
	}

	/**
	 * Counts the characters after the first dot. For "12.345", the prefix "12." is removed,
	 * leaving "345", so the result is 3. Without a dot, it returns 0.
	 */
	public int getRateLength(CharSequence rate_Str) {
		int i = 0;
		String rateStr = String.valueOf(rate_Str);
		if (rateStr.indexOf(".") != -1) {
			String dianAfter = rateStr.substring(0, rateStr.indexOf(".") + 1);
			String afterData = rateStr.replace(dianAfter, "");
			i = afterData.length();
		}
		return i;
	}

	@Override
	public void onBringToFront() {

	}

	@Override
	public void onSentToBack() {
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

	/**
	 * The page opens without a login. Login is checked only when an order is about to be created.
	 */
	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected String getTitleString() {
		return "缴费";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	/**
	 * The branches are exclusive and checked in order: area result, scan result, coupon result,
	 * then the initial sub type. Only the first matching key in params is handled per call.
	 */
	@Override
	protected void startFromAction(Map<String, Object> params) {
		if (params.get("addresschoose_resultcode_key") != null) {
			areaData = (LifeArea) params.get("addresschoose_resultcode_key");
			if (areaData != null) {
				areaText.setText(stringFilter(areaData.province + "-"
						+ areaData.area));
				requestServiceData();
			}
			// The banner depends on the province, so it is refreshed after an area change.
			getIndexBanner();
		}

		else if (!TextUtils.isEmpty((String) params
				.get("life_scan_result"))) {
			String barCode = (String) params.get("life_scan_result");
			paymentDataQrcode = barCode;
			// Putting the scanned code into the field also lets validateData pick it up as
			// billKey.
			etQrCode.setText(paymentDataQrcode);
		} else if (!TextUtils.isEmpty((String) params
				.get("rebate_number"))
				&& !TextUtils.isEmpty((String) params
						.get("rebate_amount"))) {
			// Both the coupon number and amount must be present; createOrder later sends them.
			couponNo = (String) params.get("rebate_number");
			couponValue = (String) params.get("rebate_amount");
			couponNumberText.setText("此券可抵扣" + couponValue + "元缴费");
			couponInputText.setText(couponNo);
			isCouponSelected = true;
			btnSelectOrCancelCoupon.setText(R.string.cancel_coupon_no_btn_str_);
		}

		else if (!TextUtils.isEmpty((String) params
				.get("lifepaytype"))) {
			subType = (String) params.get("lifepaytype");
			// The gas tip is hidden first and shown again only for the gas sub type. payTypeString
			// must match the tags in the banner entries' limit field.
			relayoutGasTip.setVisibility(View.GONE);
			if (subType.equals("1101")) {
				payTypeString = "WATER";
				changeTitleText("水费");

			} else if (subType.equals("1102")) {
				payTypeString = "ELECT";
				changeTitleText("电费");

			} else if (subType.equals("1103")) {
				payTypeString = "GAS";
				changeTitleText("燃气费");
				relayoutGasTip.setVisibility(View.VISIBLE);
			} else if (subType.equals("1104")) {
				payTypeString = "TV";
				changeTitleText("有线电视");

			} else if (subType.equals("1105")) {
				payTypeString = "FIXED_PHONE";
				changeTitleText("固话");

			} else if (subType.equals("1107")) {
				payTypeString = "PRESTORE";
				changeTitleText("商户预存");
				mPayAreaTitle.setText("预存地区");
				mPayUnitTitle.setText("预存单位");
				mPayNoTitle.setText("预存户号");
			}

			CitysCache _cityCache = (CitysCache) params
					.get(BUNDLE_CITY_CACHE_KEY);
			_lifeArea = (LifeArea) params.get(BUNDLE_LIFEAREA_CACHE_KEY);
			UleLog.error("subType", String.valueOf(subType));
			// A cache passed in params overrides the one saved under this subType.
			if (_cityCache == null) {
				mCitysCache = getCitysObjectFromXML(subType);
			} else {
				mCitysCache = _cityCache;
			}
			// Without a passed area, the area saved by createOrder is deserialized. The finally
			// block makes sure the area list is still loaded when deserialization throws.
			if (_lifeArea == null) {
				try {
					areaData = (LifeArea) UtilTools.fromString(app
							.getSharedPreferences("citychoose_key"));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} finally {
					getDate();
				}
			} else {
				areaData = _lifeArea;
				getDate();
			}
		}
	}

	@Override
	public String getPageName() {
		return null;
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		return super.onUleEvent(event, wgt, container);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.area_input:
			// Opens the area chooser with the current area as its default. The chosen area returns
			// through startFromAction's addresschoose branch.
			Intent intent = new Intent(app, AddressChooseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("modeType", 21);
			bundle.putString("addresschoose_subtype_key", subType);
			bundle.putSerializable("addresschoose_defaultarea_key",
					areaData);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 3000);
			break;

		case R.id.company_input:
			// With more than four companies, the list height is capped at 220 dp; otherwise it
			// matches its parent.
			if (companys.size() > 4) {
				companyDialog.adjustListView(UtilTools.dip2Px(app, 220));
			} else {
				companyDialog.adjustListView(ViewGroup.LayoutParams.MATCH_PARENT);
			}

			// With no selected company, for example after code "6101", the unsupported-area dialog
			// is shown instead of the list.
			if (serviceData == null) {
				showErrorDialog();
			} else {
				companyDialog.show();
			}

			break;

		// Both confirm buttons run getODBService, which reads the account field of the current
		// payMode.
		case R.id.family_id_input_confirm:
			String familyid = etFamilyId.getText().toString();
			if (TextUtils.isEmpty(familyid)) {
				Toast.makeText(app, "请输入正确的户号", Toast.LENGTH_SHORT).show();
			} else {
				getODBService();
			}
			break;

		case R.id.pre_family_id_input_confirm:
			String familyId = etFamilyIdForPrePayment.getText().toString();
			if (familyId == null || familyId.equals("")) {
				Toast.makeText(app, "请输入正确的户号", Toast.LENGTH_SHORT).show();
			} else {
				getODBService();
			}

			break;
		case R.id.btn_pay:
			String mount = "";
			// validateData sets billKey here. For prepayment and postpayment, the order is created
			// directly with that billKey.
			if (validateData()) {
				if (payMode == PayMode.PREPAYMENT) {
					mount = prepaymentMoneyInput.getText().toString().trim();
				} else if (payMode == PayMode.POSTPAYMENT) {
					mount = postPaymentTotalAmount.getText().toString().trim();
				} else if (payMode == PayMode.BILL) {
					mount = billModeMoneyInput.getText().toString().trim();
					// Bill mode goes through the server amount check, which does its own login
					// check and order creation, so this case breaks early.
					checkPaymentFromServer();
					break;
				}

				if (app.islogin()) {
					// 统计页面事件
					UleMobileLog.onClick(app, "", moudleId, moudleDesc,
							PostLifeApplication.domainUser.userID); 
					createOrder(billKey, mount, couponNo, couponValue);
				} else {
					if (container != null) {
						container.switchView(Login.class);
					}
				}
			}
			break;
		case R.id.go_scan_qr_code:
			// 统计页面事件
			UleMobileLog.onClick(app, "", "扫码查询", "",
					PostLifeApplication.domainUser.userID);
			goQrcode();
			break;
		case R.id.payment_adv_banner:
			break;
		case R.id.close_banner_icon:
			bannerLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the helper activity with request key 22. startFromAction's life_scan_result branch is
	 * what fills the code field from a scan.
	 */
	private void goQrcode() {
		Intent dummy = new Intent(getContext(),
				DummyActivityForResultActy.class);
		dummy.putExtra("request_code_key", 22);
		activity.startActivity(dummy);
	}

	/**
	 * Fetches banner entries. Only a response with return code 0 and a non-empty list is stored
	 * and applied; failures are ignored.
	 */
	private void getIndexBanner() {
		AsyncIndexFeaturedGetService gi = new AsyncIndexFeaturedGetService(
				app.config.SERVER_ULE, app.domainAppinfo, app.domainUser,
				app.dev.deviceInfo, "", app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(), app.config.TRANS_BANNER);

		gi.setIndexFeaturedGetServiceLinstener(new AsyncIndexFeaturedGetService.IndexFeaturedGetServiceLinstener() {

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Success(httptaskresult result,
					IndexFeatureInfo featureInfo) {

				if (featureInfo != null
						&& featureInfo.returnCode == 0
						&& featureInfo.indexInfo != null
						&& featureInfo.indexInfo.size() > 0) {
					indexInfo = featureInfo.indexInfo;
					setIndexBanner();

				}

			}

			@Override
			public void Failure(httptaskresult result) {

			}
		});
		try {
			gi.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setIndexBanner() {
		if (areaData != null && !TextUtils.isEmpty(areaData.province)) {
			String province;

			// Removes a single trailing province or city suffix so the province can be compared
			// with the banner entry titles.
			if (areaData.province.subSequence(areaData.province.length() - 1,
					areaData.province.length()).equals("省")
					|| areaData.province.subSequence(
							areaData.province.length() - 1,
							areaData.province.length()).equals("市")) {
				province = (String) areaData.province.subSequence(0,
						areaData.province.length() - 1);

			} else {
				province = areaData.province;
			}

			for (int i = 0; i < indexInfo.size(); i++) {

				// The first entry titled with the province decides the result. Even when its limit
				// does not include payTypeString, the method returns, so the nationwide entry is
				// not used.
				if (indexInfo.get(i).title.equals(province)) {
					indexCouponBannerUrl = indexInfo.get(i).imgUrl;
					action1 = indexInfo.get(i).action1;
					UleLog.error("url", indexCouponBannerUrl);
					if (indexInfo.get(i).limit.contains(payTypeString)
							&& !TextUtils.isEmpty(indexCouponBannerUrl)) {
						bannerLayout.setVisibility(View.VISIBLE);
						advBanner.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								indexCouponBannerUrl, advBanner, app.option,
								imageLoaderLisenter);

					}
					return;
				}

			}
			// Reached only when no entry matches the province. It falls back to the entry titled
			// as nationwide, under the same limit and URL checks.
			for (int i = 0; i < indexInfo.size(); i++) {

				if (indexInfo.get(i).title.equals("全国")) {
					indexCouponBannerUrl = indexInfo.get(i).imgUrl;
					action1 = indexInfo.get(i).action1;
					if (indexInfo.get(i).limit.contains(payTypeString)
							&& !TextUtils.isEmpty(indexCouponBannerUrl)) {
						bannerLayout.setVisibility(View.VISIBLE);
						advBanner.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								indexCouponBannerUrl, advBanner, app.option,
								imageLoaderLisenter);

					}
					return;
				}
			}
		}
	}
}
