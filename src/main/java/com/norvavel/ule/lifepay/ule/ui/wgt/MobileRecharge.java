/*
 * Runs a phone-recharge screen: it loads price tiers for a phone number, lets the user pick one,
 * optionally checks a coupon, creates a recharge order and hands that order to a payment widget.
 * Typing an 11-character number, picking a contact, or finishing phone binding all end in
 * getInfoData. getInfoData fills prizeInfos and priceGroup. A tier tap copies its prices into
 * salePriceString and priceString. refereshSalePrice combines the sale price with couponPrice. A
 * separate binding path requests an SMS code, and a six-character code triggers goRegister. On
 * success it saves the bind status and refreshes prices. The flags isGetPrice and isRegister keep
 * these asynchronous requests from being resent while one is in flight.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncGetCodeForBindService;
import com.norvavel.ule.api.ule.service.AsyncMobileChargeCheckCouponService;
import com.norvavel.ule.api.ule.service.AsyncMobileChargeCreateOrderService;
import com.norvavel.ule.api.ule.service.AsyncMobileChargeGetInfoService;
import com.norvavel.ule.api.ule.service.AsyncRosterBindMobileService;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.ule.domain.CouponInfoViewModle;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.common.ule.domain.OrderViewModle;
import com.norvavel.ule.common.ule.domain.RechargeInfoViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.mobile.ReadSms;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;
import com.norvavel.ule.lifepay.ule.ui.view.RechargePriceGroup;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventContactPick;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventMobileRegister;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;
import java.util.Map;

/**
 * 手机充值
 */
public class MobileRecharge extends BaseWgt implements View.OnClickListener, RechargePriceGroup.OnPriceItemClickListener {
	/**
	 * Application object that supplies service configuration, login and bind status, and the
	 * loading, dialog and toast helpers used by every request below.
	 */
	private PostLifeApplication app;
	private RechargePriceGroup priceGroup;
	private EditText phoneNumberInput;
	private EditText couponInput;
	private LinearLayout validateInputLayout;
	private EditText validatePhoneInput;
	private EditText validateCode;
	private TextView salePrice;
	private TextView rule;
	private Button goRecharge;
	private LinearLayout useCoupon;
	private LinearLayout getContactors;
	private GetValidateCodeButton getValidateBtn;
	private LinearLayout validateLayout;
	private LinearLayout IsValidate_layout;
	private ImageView isValidateCheck;
	private UleImageView mBanner;
	private ImageView orderListView;
	private IndexItemInfo mIndexitem;
	/**
	 * Coupon amount from the last successful coupon check; initView sets it to "0" before any
	 * price refresh, because refereshSalePrice always combines it with the sale price.
	 */
	private String couponPrice;
	/**
	 * Sale price of the tapped tier; used only to compute the displayed amount.
	 */
	private String salePriceString;
	/**
	 * Price of the tapped tier; this, not the sale price, is sent when the order is created.
	 */
	private String priceString;
	/**
	 * Trimmed coupon text stored by checkCouponInput, even when empty; it stays null until the
	 * coupon button is first tapped and is sent with both the coupon check and the order.
	 */
	private String couponString;
	/**
	 * Number and code of the latest bind attempt; the code watcher compares against them so the
	 * same pair is not resent while a bind request is running.
	 */
	private String telephone_number = "";
	private String security_code = "";
	/**
	 * Number used for the price query and the order; checkPhoneInput puts this default back
	 * whenever a recharge number fails validation, so price queries always carry an 11-character
	 * number.
	 */
	private String phoneNumber = "13800138000";
	/**
	 * Tiers from the last successful price response; list index matches the position reported by
	 * priceGroup clicks.
	 */
	private List<RechargeInfoViewModle.PrizeInfo> prizeInfos;
	/**
	 * Empty prefix joined to the message id of the order request and passed alone as the message
	 * id of the rule request.
	 */
	private String clmid = "";
	/**
	 * True from the Start callback of goRegister until its Success or Failure callback.
	 */
	private boolean isRegister = false;
	/**
	 * Set in the Start callback of getInfoData and cleared in Success and Failure; onResume and
	 * onBringToFront skip a new price request while it is true.
	 */
	private boolean isGetPrice = false; //是否正在获取价格
	private final String TAG = "MobileRecharge";
	/**
	 * Becomes true once the first banner resize has run, after which later image loads keep the
	 * current banner height.
	 */
	private boolean hasResize = false;
	private String showPriceString;

	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public MobileRecharge(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public MobileRecharge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 * @param defStyle 样式
	 */
	public MobileRecharge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		// The application object must be a PostLifeApplication or this cast throws.
		app = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.wgt_mobile_recharge, this);
		// The host is cast to WorkingActivity; its marker image is shown only on the first build
		// ever, because isFirstLoading flips a stored flag, and onDetachedFromWindow hides it
		// again.
		WorkingActivity workingActivity = (WorkingActivity)getContext();
		if(workingActivity != null){
			if(isFirstLoading()){
				workingActivity.imageViewVisibility(View.VISIBLE);
			}
		}
		// findView must run before setViewListener, which attaches listeners to the views it looks
		// up.
		findView();
		setViewListener();
		resizeDummyFoot(context);
		// Must be set before any price refresh, since refereshSalePrice reads couponPrice.
		couponPrice = "0";
		getActivitRule();
	}

	/**
	 * 判断是否为第一次加载
	 * @return 是-true, 否-false
	 */
	private boolean isFirstLoading(){
		// Reads the flag with a default of true and writes false right away with a synchronous
		// commit, so only the first call across app launches returns true; calling it is never
		// side-effect free.
		final String prefsName = "UleMobileRecharge";
		SharedPreferences shared = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		boolean isFirstLoad = shared.getBoolean("first", true);
		if(isFirstLoad){
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("first", false);
			editor.commit();
		}
		return isFirstLoad;
	}

	/**
	 * 为表尾辅助空间设置高度
	 * @param context 上下文
	 */
	private void resizeDummyFoot(Context context) {
		// Gives the spacer at the end of the form the activity footer height plus 10, e.g. a
		// footer of 120 gives 130, so the last inputs can scroll clear of the footer; other hosts
		// keep the layout's height.
		View dummyFoot = findViewById(R.id.mobile_recharge_dummy_foot);

		ViewGroup.LayoutParams layoutParams = dummyFoot.getLayoutParams();
		if (context instanceof WorkingActivity) {
			WorkingActivity wa = (WorkingActivity) context;
			layoutParams.height = wa.getFootHeight() + 10;
			dummyFoot.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 获取控件
	 */
	private void findView() {
		priceGroup = (RechargePriceGroup) findViewById(R.id.mobile_recharge_price_group);
		phoneNumberInput = (EditText) findViewById(R.id.mobile_recharge_phone_input);
		couponInput = (EditText) findViewById(R.id.mobile_recharge_coupon_input);
		validatePhoneInput = (EditText) findViewById(R.id.mobile_recharge_phoneNum);
		validateCode = (EditText) findViewById(R.id.mobile_recharge_validate_code);
		salePrice = (TextView) findViewById(R.id.mobile_recharge_sale_price);
		rule = (TextView) findViewById(R.id.mobile_recharge_activity_rule);
		goRecharge = (Button) findViewById(R.id.mobile_recharge_go_recharge);
		getContactors = (LinearLayout) findViewById(R.id.mobile_recharge_get_contactors);
		useCoupon = (LinearLayout) findViewById(R.id.mobile_recharge_use_coupon);
		mBanner = (UleImageView) findViewById(R.id.mobile_recharge_banner);
		isValidateCheck = (ImageView) findViewById(R.id.mobile_recharge_IsValidate);
		getValidateBtn = (GetValidateCodeButton) findViewById(R.id.mobile_recharge_getValidate);
		validateLayout = (LinearLayout) findViewById(R.id.mobile_recharge_validate_phonenum_layout);
		validateInputLayout = (LinearLayout) findViewById(R.id.mobile_recharge_input_layout);
		IsValidate_layout = (LinearLayout) findViewById(R.id.mobile_recharge_IsValidate_layout);

		// The bind inputs follow the check mark's selected state, here and on every toggle in
		// onClick.
		validateInputLayout.setVisibility(isValidateCheck.isSelected()?View.VISIBLE:View.GONE);
		// The rule text is underlined twice: the paint flag covers the whole view, and the span
		// covers every character of the loaded string.
		rule.getPaint().setFlags(rule.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		String content = getResources().getString(R.string.mobile_charge_rule);
		SpannableString ss = new SpannableString(content);//定义需要添加下划线的文字
		ss.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		rule.setText(ss);
	}

	/**
	 * 设置监听器
	 */
	private void setViewListener() {
		// onClick tells these sources apart by comparing view identity, so each must be the same
		// instance found in findView.
		priceGroup.setOnPriceItemClickListener(this);
		rule.setOnClickListener(this);
		goRecharge.setOnClickListener(this);
		getContactors.setOnClickListener(this);
		useCoupon.setOnClickListener(this);
		getValidateBtn.setOnClickListener(this);
		mBanner.setOnClickListener(this);
		phoneNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// At exactly 11 characters the field is locked so the number cannot change during
				// the price request; both Success and Failure of getInfoData unlock it. No digit
				// check is made here.
				if (s.length() == 11) {
					phoneNumberInput.setEnabled(false);
					phoneNumber = s.toString();
					getInfoData(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		IsValidate_layout.setOnClickListener(this);
		validateCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Acts only once the trimmed code reaches 6 characters and the account has no
				// bound mobile. If a bind request is running for the same number and code, nothing
				// is sent; otherwise the current number is stored, validated without touching
				// phoneNumber, and the code is stored before goRegister.
				if(s.toString().trim().length() == 6 && !app.mobileIsBind()){
					if(isRegister && telephone_number.equals(validatePhoneInput.getText().toString().trim()) && security_code.equals(s.toString().trim())) {

					}else{
						telephone_number = validatePhoneInput.getText().toString().trim();
						if(checkPhoneInput(telephone_number,false)){
							security_code = s.toString().trim();
							goRegister();
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private View RightView(){
		// Builds a 29dp square icon with 12dp right padding for the title bar; a tap switches the
		// container to the order list widget and, when the switch returns it, asks it to load
		// orders.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UtilTools.dip2Px(app, 29),UtilTools.dip2Px(app, 29));
		orderListView = new ImageView(app);
		orderListView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		orderListView.setPadding(0, 0, UtilTools.dip2Px(app, 12), 0);
		orderListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MobileRecharge.this.container != null){

					MobileOrderListWgt listWgt = (MobileOrderListWgt) container.switchView(MobileOrderListWgt.class);
					if(listWgt != null){
						listWgt.getOrderList();
					}
				}
			}
		});
		orderListView.setImageResource(R.drawable.icon_phoneorders);
		orderListView.setLayoutParams(params);
		return orderListView;
	}
	/**
	 * Hides the activity marker image that initView may have shown on first load.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		WorkingActivity workingActivity = (WorkingActivity)getContext();
		if(workingActivity != null){
			workingActivity.imageViewVisibility(View.GONE);
		}
	}

	@Override
	public void onBringToFront() {
		// Each return to the front drops any pending bind state and reloads prices, unless a price
		// request is still running.
		isRegister = false;
		if(!isGetPrice) {
			getInfoData(true);
		}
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
		return RightView();
	}
	@Override
	public void onResume() {
		// Reloads prices on resume with the current phoneNumber, again skipped while a price
		// request is in flight.
		super.onResume();
		if(!isGetPrice){
			getInfoData(false);
		}
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Runs before the input method sees any key event, so a back key that closes the keyboard
		// also removes the cursor from the focused field.
		clearViewFocus();
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * 清除当前获得焦点控件的焦点
	 */
	private void clearViewFocus() {
		// The host context must be an Activity for this cast.
		View fadeView = ((Activity) getContext()).getCurrentFocus();
		if (fadeView != null) {
			fadeView.clearFocus();
		}
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		// The page opens without login; login is demanded only by the recharge button and the
		// verify check mark in onClick.
		return false;
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		// Events with code 8192 carry a contact intent. The number is read and normalized, and
		// setting it fires the phone watcher, which fetches prices when the result is 11
		// characters; an unusable number clears the field.
		if (event.Event == 8192) {
			UleEventContactPick contact = (UleEventContactPick) event;
			String number = getContactByData(contact.data);
			UleLog.debug("onUleEvent", "number: " + number);
			number = mergePhoneNumber(number);
			UleLog.debug("onUleEvent", "mergePhoneNumber: " + number);
			phoneNumberInput.setText(number);
			return true;
		}else if(event.Event == 5381){
			UleEventMobileRegister mEvent = (UleEventMobileRegister) event;
			String tempphoneNum = phoneNumberInput.getText().toString().trim();
			if(tempphoneNum.length() == 11){
				if(mEvent.phoneNum.equals(tempphoneNum)){
					phoneNumber = mEvent.phoneNum;
					getInfoData(true);
				}
			}else{
				phoneNumberInput.setText(mEvent.phoneNum);
			}
			return true;
		}
		return super.onUleEvent(event, wgt, container);
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.phone_recharge_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
	}

	@Override
	public void onClick(View v) {
		// Both the rule text and the banner lead to goRule.
		if (v == rule) {
			goRule();
		} else if (v == mBanner){
			goRule();
		} else if (v == goRecharge) {
			// Logged-in users have the field re-read and validated before an order is created;
			// others are sent to the Login widget when a container exists.
			if (app.islogin()) {
				UleMobileLog.onClick(getContext(), phoneNumber, "充值按钮", "",
						PostLifeApplication.domainUser.userID);
				phoneNumber = phoneNumberInput.getText().toString().trim();
				if (checkPhoneInput(phoneNumber, true)) {
					createRechargeOrder();
				}
			} else {
				if (container != null) {
					container.switchView(Login.class);
				}
			}

		} else if (v == getContactors) {
			goGetContacts();
		} else if (v == useCoupon) {
			// The coupon is checked only for a valid recharge number and non-empty coupon text; an
			// invalid number also puts phoneNumber back to its default.
			phoneNumber = phoneNumberInput.getText().toString().trim();
			if (checkPhoneInput(phoneNumber, true)) {
				if (checkCouponInput()) {
					checkCoupon();
				}
			}
		} else if (v == IsValidate_layout) {
			// Login is required only when a container is there to show it; in every other case the
			// check mark toggles and the bind inputs follow it.
			if(!app.islogin() && container != null) {
				container.switchView(Login.class);
			}else{
				isValidateCheck.setSelected(!isValidateCheck.isSelected());
				validateInputLayout.setVisibility(isValidateCheck.isSelected()?View.VISIBLE:View.GONE);
			}
		} else if (v == getValidateBtn) {
			// After requesting the code, an SMS reader is started. When it reports a code, it
			// stops the countdown button and fills the code field. That fires the code watcher
			// and, at six characters, the bind request.
			telephone_number = validatePhoneInput.getText().toString().trim();
			if(checkPhoneInput(telephone_number,false)) {
				getSmsValidateCode();

				//验证码自动填充
				ReadSms readSms = new ReadSms((Activity) getContext());
				readSms.read();
				readSms.setCodeListener(new ReadSms.IGetCode() {
					@Override
					public void getCode(String code) {
						UleLog.error("code", code);
						getValidateBtn.cancel();
						validateCode.setText(code);
					}
				});
			}
		}
	}

	/**
	 * RechargePriceGroup项点击事件
	 * @param v 视图
	 * @param position 位置
	 */
	@Override
	public void onPriceItemClick(View v, int position) {
		// Taps are ignored when no tiers are loaded or the position lies past the end of the list.
		if(prizeInfos != null && prizeInfos.size() > position){
			RechargeInfoViewModle.PrizeInfo info = prizeInfos.get(position);
			salePriceString = info.salePrize;
			priceString = info.prize;
			refereshSalePrice();
		}
	}

	/**
	 * 根据所选套餐刷新实付款价格
	 */
	private void refereshSalePrice() {
        // The displayed amount comes from salePriceString and couponPrice through
        // String2Double.sub and is kept in showPriceString.
        showPriceString = String.valueOf(String2Double.sub(salePriceString,couponPrice));
		salePrice.setText(getResources().getString(R.string.mobile_charge_prefix, showPriceString));
	}

	/**
	 * 根据是否成功获取验证码判断输入框的显示
	 * @param isAlive 是否显示
	 */
    @SuppressWarnings("unused")
	private void isShowValidateLayout(boolean isAlive){
		// The bind inputs are visible only when isAlive is true and the user is either logged out
		// or logged in without a bound mobile; in every other case they are hidden.
		if(isAlive){
			if(!app.islogin()){
				validateLayout.setVisibility(View.VISIBLE);
			}else{
				if(app.mobileIsBind())
					validateLayout.setVisibility(View.GONE);
				else
					validateLayout.setVisibility(View.VISIBLE);
			}
		}else{
			validateLayout.setVisibility(View.GONE);
		}
	}

    /**
     * 获取充值价格信息
     * @param first 是否第一次加载
     */
    private void getInfoData(final boolean first) {
		// The query uses phoneNumber as it stands, which is the default number until a valid one
		// has been entered.
		AsyncMobileChargeGetInfoService service = new AsyncMobileChargeGetInfoService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, PostLifeApplication.MSGID + "",
				app.config.marketId, PostLifeApplication.dev.deviceInfo
						.deviceinfojson(), phoneNumber, PostLifeApplication.ULE_ANDROID_ID,PostLifeApplication.domainUser.userID);
		service.setGetInfoServiceLinstener(new AsyncMobileChargeGetInfoService.GetInfoServiceLinstener() {

			@Override
			public void Success(httptaskresult result, RechargeInfoViewModle item) {
				// Tiers are replaced only when returnCode is 0 and the list is non-empty;
				// otherwise the server message is shown and the old tiers stay. The phone field is
				// unlocked in both cases.
				isGetPrice = false;
				app.endLoading();
				if(item!= null && item.returnCode == 0 && item.prizeInfo != null && item.prizeInfo.size() > 0){
					prizeInfos = item.prizeInfo;
					priceGroup.setData(item.prizeInfo);
					refereshSalePrice();
				}else{
					app.openOptionsDialog(getContext(), getContext().getString(R.string.prompting), item.returnMessage, null);
				}
				phoneNumberInput.setEnabled(true);
			}

			@Override
			public void Start(httptaskresult result) {
				isGetPrice = true;
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				isGetPrice = false;
				app.endLoading();
				phoneNumberInput.setEnabled(true);
			}
		});
		// Any exception thrown while sending is only printed, and no callback reports it.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 检查输入框输入的电话号码是否合法
     * @param phoneNum 电话号码
     * @param RechargePhone 是否为充值号码
     * @return 是否合法
     */
	private boolean checkPhoneInput(String phoneNum, boolean RechargePhone) {
		// Only checks for a null or empty string and for a length of exactly 11. For example, ""
		// gives the enter-number toast, "1380013" gives the wrong-number toast, and any 11
		// characters pass. On failure with RechargePhone true, phoneNumber returns to its default.
		boolean mReturn = false;
		if (null == phoneNum || phoneNum.equals("")) {
			app.openToast(getContext(), getResources()
					.getString(R.string.login_pls_input_phone_number_first));
			if (RechargePhone) {
				this.phoneNumber = "13800138000";
			}

		} else {
			if (phoneNum.length() != 11) {
				app.openToast(getContext(), getResources().
						getString(R.string.login_pls_input_right_phone_number));
				if (RechargePhone) {
					this.phoneNumber = "13800138000";
				}

			} else {
				mReturn = true;
			}
		}
		return mReturn;
	}

	/**
	 * 检查优惠券输入是否为空
	 * @return boolean
	 */
	private boolean checkCouponInput() {
		boolean mReturn = false;
		// Stored before the emptiness test, so an empty attempt leaves couponString as an empty
		// string.
		couponString = couponInput.getText().toString().trim();
		if (couponString != null && !couponString.equals("")) {
			mReturn = true;
		} else {
			app.openToast(getContext(), getResources().getString(R.string.mobile_charge_pls_input_correct_coupon));
		}
		return mReturn;
	}

	/**
	 * 显示充值规则
	 */
	private void goRule() {
		UleMobileLog.onClick(getContext(), "", "充值规则", "",
				PostLifeApplication.domainUser.userID);
		// Works only after getActivitRule has stored a banner item with a non-empty attribute3;
		// the Action built from it is raised on the container, and any exception, a missing
		// container included, is caught and printed.
		if(mIndexitem != null && !TextUtils.isEmpty(mIndexitem.attribute3)){
			try {
				Action act = new Action(getContext(), mIndexitem.attribute3);
				UleEventAction uleEventAction = new UleEventAction(act);
				container.alertUleEvent(uleEventAction);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 整理手机号码
	 * @param org 传入手机号码
	 * @return 整理后手机号码
	 */
	private String mergePhoneNumber(String org) {
		// Removes spaces only, then keeps results by length. For example, "138 0013 8000" becomes
		// 11 characters and is kept, and "+86 13800138000" becomes 14 and loses the "+86". A
		// 16-character result loses its first 5 characters. Lengths 12–13, 15, over 16, or a
		// non-"+86" 14 give "". Dashes are kept, so "138-0013-8000" (13 characters) gives "".
		String ret;
		if (org == null || org.trim().length() < 11) {
			return "";
		}

		ret = org.replace(" ", "");
		if (ret.length() < 11) {
			ret = "";
		} else if (ret.length() > 11 && ret.length() < 14) {
			ret = "";
		} else if (ret.length() == 14) {
			if (ret.startsWith("+86")) {
				ret = ret.substring(3);
			} else {
				ret = "";
			}
		} else if (ret.length() > 14 && ret.length() < 16) {
			ret = "";
		} else if (ret.length() == 16) {
			ret = ret.substring(5);
		} else if (ret.length() > 16) {
			ret = "";
		}

		return ret;
	}

	/**
	 * 订单创建成功，跳转至支付方式选择界面。
	 * @param item 订单
	 */
	private void createOrderSuccess(OrderViewModle item){
		// The payment screen is reached by an Action naming ShoppingActivity and the OrderToPay
		// widget, with pay parameters built from the order under the key "orderParam".
		Action action = new Action();
		action.actyName = ShoppingActivity.class.getName();
		action.wgtClass = OrderToPay.class.getName();
		OrderToPay.OrderPayParams p = OrderToPay.OrderPayParams.createPayParams(item.order);
		action.parameters.put("orderParam", p);
		requestSwitchView(new UleEventAction(action));
	}

	/**
	 * 获取通讯录联系人信息
	 */
    private void goGetContacts() {
		UleMobileLog.onClick(getContext(), "", "查看通讯录", "",
				PostLifeApplication.domainUser.userID);
        // Contacts are picked through a helper activity started with request code 8 as an extra,
        // not through startActivityForResult on this view.
        Intent go = new Intent(getContext(), DummyActivityForResultActy.class);
        go.putExtra("request_code_key", 8);
        getContext().startActivity(go);
	}

    /**
     * 获取手机号码
     * @param data 数据
     * @return 手机号码
     */
	private String getContactByData(Intent data) {

		UleLog.debug("getContactByData", "start");

		// Returns an empty string for a null intent, null URI, empty cursor or missing number
		// column; every path that opened a cursor closes it.
		String number = "";

		if (data == null) {
			return number;
		}

		UleLog.debug("getContactByData", "intent is not null");

		Uri uri = data.getData();
		if (uri == null) {
			return number;
		}

		UleLog.debug("getContactByData", "uri is not null");
		UleLog.debug("getContactByData", "uri: " + uri);

		ContentResolver contentResolver = getContext().getContentResolver();
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			UleLog.debug("getContactByData", "columnIndex: " + columnIndex);

			if (columnIndex != -1) {
				number = cursor.getString(columnIndex);
				cursor.close();
				UleLog.debug("getContactByData", "number: " + number);
				return number;
			} else {
				cursor.close();
				return number;
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return number;
	}

    /**
     * 创建充值订单
     */
	private void createRechargeOrder(){
		// The tracking value must split on '#' into exactly two parts, a coupon id and a coupon
		// code; "A#B" gives "A" and "B", while "A" or "A#B#C" leaves both empty.
		String strongParam = PostLifeApplication.STRONG_ITEM_TRACK;
		String couponId="",couponCode="";
		if(!TextUtils.isEmpty(strongParam)){
			String[] temp = strongParam.split("#");
			if(temp.length == 2){
				couponId = temp[0];
				couponCode = temp[1];
			}
		}
		// Sends phoneNumber, couponString, priceString and the fixed type "MOBILE"; the message id
		// is clmid followed by MSGID.
		AsyncMobileChargeCreateOrderService service = new AsyncMobileChargeCreateOrderService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, clmid + PostLifeApplication.MSGID,
				app.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),phoneNumber,couponString,priceString,
				PostLifeApplication.domainUser.userID,PostLifeApplication.PAY_SESSION_ID,"MOBILE",PostLifeApplication.ULE_ANDROID_ID,
				couponId,couponCode);
		service.setCreateOrderServiceLinstener(new AsyncMobileChargeCreateOrderService.CreateOrderServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderViewModle item) {
				app.endLoading();
				// Only returnCode 0 with an order object leads to payment; other results show the
				// server message and are passed to handleResult.
				if(item!= null && item.returnCode == 0 && item.order != null){
					createOrderSuccess(item);
				}else{
					app.openOptionsDialog(getContext(), getContext().getString(R.string.prompting),item.returnMessage,null);
					handleResult(item);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
				app.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查优惠券
	 */
	private void checkCoupon(){
		AsyncMobileChargeCheckCouponService service = new AsyncMobileChargeCheckCouponService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, PostLifeApplication.MSGID + "",
				app.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(),couponString,phoneNumber);
		service.setCheckCouponServiceLinstener(new AsyncMobileChargeCheckCouponService.CheckCouponServiceLinstener() {
			@Override
			public void Success(httptaskresult result, CouponInfoViewModle item) {
				app.endLoading();
				// Integer.valueOf("0000") is 0, so this is the same success test as returnCode ==
				// 0 elsewhere.
				if(item!= null && item.returnCode == Integer.valueOf("0000")){
					// The coupon field and button, disabled in Start, are re-enabled only on
					// rejection or failure, so they stay locked after an accepted coupon.
					couponPrice = item.amount;
					refereshSalePrice();
				}else{
					couponInput.setEnabled(true);
					useCoupon.setEnabled(true);
					app.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				app.startLoading(getContext());
				couponInput.setEnabled(false);
				useCoupon.setEnabled(false);
			}

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
				app.openToast(getContext(), getResources().getString(R.string.net_error));
				couponInput.setEnabled(true);
				useCoupon.setEnabled(true);
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getSmsValidateCode(){
		// The message id is "register" followed by MSGID, the same form as the bind request.
		AsyncGetCodeForBindService getCodeForBindService = new AsyncGetCodeForBindService(PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo,
                PostLifeApplication.domainUser,
                PostLifeApplication.dev.deviceInfo,
				"register" + PostLifeApplication.MSGID,
				app.config.marketId,
                PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				telephone_number);

		getCodeForBindService.setGetCodeForBindServiceLinstener(new AsyncGetCodeForBindService.GetCodeForBindServiceLinstener() {
			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				app.endLoading();
				// Only a returnCode of 0 starts the button's disabled state and the success toast;
				// other codes show the server message.
				if(item.returnCode == Integer.valueOf("0000")){
					getValidateBtn.setDisable();
					app.openToast(getContext(), getResources().getString(R.string.get_validate_code_sucess));
				}else{
					app.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult result) {
			}

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
				app.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		});
		try {
			getCodeForBindService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 */
	private void goRegister() {
		AsyncRosterBindMobileService bindMobileService = new AsyncRosterBindMobileService(PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "register" + PostLifeApplication.MSGID, app.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), PostLifeApplication.domainUser.userID,telephone_number,security_code);

		bindMobileService.setRosterBindMobileServiceLinstener(new AsyncRosterBindMobileService.RosterBindMobileServiceLinstener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				// Clearing isRegister here and in Failure lets the code watcher resend the same
				// number and code later.
				isRegister = false;
				app.endLoading();
				if(item.returnCode == Integer.valueOf("0000")){
					app.openToast(getContext(), getResources().getString(R.string.register_UserRegistSuccess));
					registerSuccess();
				}else{
					app.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				isRegister = true;
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				isRegister = false;
				app.endLoading();
				app.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		});
		try {
			bindMobileService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机验证成功
	 */
	private void registerSuccess() {
		// Records the bind locally, empties the code field (the watcher ignores a zero length),
		// and hides the bind layout. An 11-character recharge number is locked and priced at once;
		// otherwise the bound number is copied into the field, and its watcher starts pricing.
		app.saveMobileBindStatus("true");
		validateCode.setText("");
		validateLayout.setVisibility(View.GONE);
		if(phoneNumberInput.getText().toString().trim().length() == 11){
			phoneNumberInput.setEnabled(false);
			phoneNumber = phoneNumberInput.getText().toString().trim().toString();
			getInfoData(false);
		}else{
			phoneNumber = telephone_number;
			phoneNumberInput.setText(phoneNumber);
		}
	}

    /**
     * 获取手机充值优惠活动规则
     */
    private void getActivitRule(){
        // The rule entry is looked up by a key held in string resources.
        AsyncShoppingNewGetIndexService service = new AsyncShoppingNewGetIndexService(PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
                PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, clmid, app.config.marketId,
                PostLifeApplication.dev.deviceInfo.deviceinfojson(),getContext().getString(R.string.MOBILERECHARGE_RULE_KEY));
        service.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {

            @Override
            public void Success(httptaskresult result, IndexFeatureInfo item) {
                // The first item with a non-empty image URL becomes the banner and rule source,
                // and the return stops the loop. A successful response with no such item hides the
                // banner, and any other response leaves the banner unchanged.
                if (item != null && item.returnCode == Integer.valueOf("0000") && item.indexInfo != null && item.indexInfo.size() > 0) {
                    for(IndexItemInfo indexitem : item.indexInfo){
                        if(!TextUtils.isEmpty(indexitem.imgUrl)){
                            mBanner.setVisibility(View.VISIBLE);
                            mIndexitem = indexitem;
                            reSizeView(indexitem.imgUrl);
                            return;
                        }
                    }
                    mBanner.setVisibility(View.GONE);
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
     * 调整视图
     * @param url 图片链接
     */
	private void reSizeView(String url){
		// The height keeps the image's aspect ratio at full screen width, with integer division.
		// For example, a 750×300 image on a 1080-pixel screen gives 1080×300/750 = 432.
		mBanner.setOnImageLoadCallback(new UleImageView.OnImageLoadCallback() {
			@Override
			public Bitmap handleBitmap(ImageView view, Drawable d) {
				Bitmap bmp = ((BitmapDrawable)d).getBitmap();
				if (!hasResize) {

					int srcWidth = bmp.getWidth();
					int srcHeight = bmp.getHeight();

					DisplayMetrics dm = getResources().getDisplayMetrics();
					int screenWidth = dm.widthPixels;

					int dispWidth = screenWidth;
					int dispHeight = (dispWidth * srcHeight) / srcWidth;

					reSize(dispHeight);
				}

				return bmp;
			}
		});
		mBanner.setImageUrl(url,ImageType.O);
	}

	private void reSize(final int height){
		// Posting defers the layout change out of the image callback; the height is written only
		// when it differs, and hasResize is set only when the posted task runs.
		post(new Runnable() {
			@Override
			public void run() {

				ViewGroup.LayoutParams p = mBanner.getLayoutParams();
				if(p.height != height){
					UleLog.info("FamousSaleListAdapter", "resize");
					p.height = height;
					mBanner.setLayoutParams(p);
				}
				hasResize = true;
			}
		});
	}

	@Override
	public String getPageName() {
		return "RECHARGE";
	}
}
