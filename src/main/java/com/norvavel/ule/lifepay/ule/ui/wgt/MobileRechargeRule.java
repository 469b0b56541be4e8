/*
 * Shows a web page whose address comes from the start parameters, with a form below it for binding
 * a phone number by SMS code. The get-code button checks the number, then requests a code through
 * AsyncGetCodeForBindService and starts ReadSms, whose callback fills the code field. A complete
 * 6-character code in that field makes the text watcher call goRegister, so the bind is sent
 * without a separate submit button. isRegister, telephone_number and security_code are shared by
 * the watcher and the bind callbacks. On a successful bind the page saves the bind status, raises
 * UleEventMobileRegister and steps back.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncGetCodeForBindService;
import com.norvavel.ule.api.ule.service.AsyncRosterBindMobileService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.mobile.ReadSms;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventMobileRegister;

import java.util.Map;

public class MobileRechargeRule extends BaseWgt implements View.OnClickListener {
	private PostLifeApplication	app;
	private RelativeLayout		validateLayout;
	private GetValidateCodeButton	getValidateBtn;
	private EditText				validatePhoneInput;
	private EditText				validateCode;
	/**
	 * True from the bind request's Start callback until its Success or Failure callback. Together
	 * with the stored phone and code, the text watcher uses it to skip resubmitting the same pair
	 * while a request is running.
	 */
	private boolean			isRegister				= false;
	private String				telephone_number		= "";
	private String				security_code			= "";
	private WebView			webview;
	private String				url						= "";
	private String				titleStr				= "";
	/**
	 * Read from the "exist" start parameter and parsed with Boolean.valueOf, so only "true" in any
	 * letter case counts; null or any other text counts as false.
	 */
	private String				exist					= "";
	private final String		TAG					= "MobileRechargeRule";

	public MobileRechargeRule(Context context) {
		super(context);
	}

	public MobileRechargeRule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MobileRechargeRule(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		// The cast requires the application object to be a PostLifeApplication, or a
		// ClassCastException is thrown.
		app = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.mobilerechargerule_layout, this);
		validateLayout = (RelativeLayout) findViewById(R.id.mobile_recharge_validate_phonenum_layout);
		getValidateBtn = (GetValidateCodeButton) findViewById(R.id.mobile_recharge_getValidate);
		validatePhoneInput = (EditText) findViewById(R.id.mobile_recharge_phoneNum);
		validateCode = (EditText) findViewById(R.id.mobile_recharge_validate_code);
		webview = (WebView) findViewById(R.id.mobile_recharge_webview);
		// These calls must come after inflate and the lookups, because they use the view fields
		// assigned above.
		setViewListener();
		webViewSetting();
		resizeDummyFoot(context);
	}

	private void setViewListener() {
		getValidateBtn.setOnClickListener(this);
		validateCode.addTextChangedListener(new TextWatcher() {

			// Example: with phone P and code 123456 in flight (isRegister true), setting the field
			// to 123456 again matches both stored values and is skipped. Changing either the phone
			// or the code submits again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Bind automatically once a full 6-digit code is entered, unless the same phone/code is already being submitted
				if (s.toString().trim().length() == 6 && !app.mobileIsBind()
						&& (!isRegister || !telephone_number.equals(validatePhoneInput.getText().toString().trim()) || !security_code.equals(s.toString().trim()))) {
					// The phone is stored before it is checked, so an invalid number still
					// replaces the value the duplicate guard compares against.
					telephone_number = validatePhoneInput.getText().toString().trim();
					if (checkPhoneInput(telephone_number)) {
						// The code is stored only when the phone passes, so an invalid phone shows
						// a toast and leaves the previous code in place.
						security_code = s.toString().trim();
						goRegister();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@SuppressLint("NewApi")
	private void webViewSetting() {
		// Ties the app's loading indicator to the start and finish of each page load inside the
		// WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				app.startLoading(getContext());
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				app.endLoading();
			}
		});
		// Wide viewport together with overview mode fits the page width to the view, zoom controls
		// allow scaling, and JavaScript is enabled for the loaded page.
		WebSettings webSettings = webview.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
	}

	/**
	 * Matches the dummy footer's height to WorkingActivity.getFootHeight(). For any other host
	 * context the layout height is left unchanged.
	 */
	private void resizeDummyFoot(Context context) {
		View dummyFoot = findViewById(R.id.mobile_recharge_dummy_foot);
		ViewGroup.LayoutParams layoutParams = dummyFoot.getLayoutParams();
		if (context instanceof WorkingActivity) {
			WorkingActivity wa = (WorkingActivity) context;
			layoutParams.height = wa.getFootHeight();
			dummyFoot.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == getValidateBtn) {
			// A user who is not logged in is sent to the Login widget instead, and only when a
			// container is attached.
			if (app.islogin()) {
				telephone_number = validatePhoneInput.getText().toString().trim();
				if (checkPhoneInput(telephone_number)) {
					getSmsValidateCode(telephone_number);
					// The context must be an Activity for this cast. When ReadSms reports a code,
					// cancel() is called on the button and the code is written into the field,
					// which fires the text watcher and so the bind.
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
			} else {
				if (container != null) {
					container.switchView(Login.class);
				}
			}
		}
	}

	/**
	 * Returns true only for a non-empty string of exactly 11 characters; the characters are not
	 * checked to be digits. Example: a 10-character entry shows the wrong-number toast, and an
	 * empty one shows the enter-number-first toast.
	 */
	private boolean checkPhoneInput(String phoneNum) {
		boolean valid = false;
		if (phoneNum != null && !phoneNum.equals("")) {
			if (phoneNum.length() != 11) {
				app.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_phone_number));
			} else {
				valid = true;
			}
		} else {
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_phone_number_first));
		}
		return valid;
	}

	private void getSmsValidateCode(String telephone_number) {
		// The request parameters are read from the application's static configuration, user and
		// device state at the moment of the call.
		final String serverUle = PostLifeApplication.config.SERVER_ULE;
		final AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
		final UserInfo domainUser = PostLifeApplication.domainUser;
		final ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;
		final String registerMsgId = "register" + PostLifeApplication.MSGID;
		final String marketId = app.config.marketId;
		final String deviceinfojson = app.dev.deviceInfo.deviceinfojson();
		AsyncGetCodeForBindService getCodeForBindService = new AsyncGetCodeForBindService(serverUle, domainAppinfo, domainUser, deviceInfo, registerMsgId, marketId, deviceinfojson, telephone_number);
		getCodeForBindService.setGetCodeForBindServiceLinstener(new AsyncGetCodeForBindService.GetCodeForBindServiceLinstener() {
			@Override
			public void Success(httptaskresult httpResult, ResultViewModle viewModel) {
				app.endLoading();
				// Integer.valueOf("0000") is 0, so a returnCode of 0 counts as success. Any other
				// code shows the server's returnMessage.
				if (viewModel.returnCode == Integer.valueOf("0000").intValue()) {
					getValidateBtn.setDisable();// 成功后禁用按钮
					app.openToast(getContext(), getResources().getString(R.string.get_validate_code_sucess));
				} else {
					app.openToast(getContext(), viewModel.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult httpResult) {

			}

			@Override
			public void Failure(httptaskresult httpResult) {
				app.endLoading();
				app.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		});
		// Exceptions thrown while starting the request are only printed, so the user sees no toast
		// for them.
		try {
			getCodeForBindService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies telephone_number and security_code into finals when called, so edits made later do
	 * not change the request already built.
	 */
	private void goRegister() {
		final String serverUle = PostLifeApplication.config.SERVER_ULE;
		final AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
		final UserInfo domainUser = PostLifeApplication.domainUser;
		final ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;
		final String registerMsgId = "register"+ app.MSGID;
		final String marketId = app.config.marketId;
		final String deviceinfojson = app.dev.deviceInfo.deviceinfojson();
		final String userId = app.domainUser.userID;
		final String phone = telephone_number;
		final String validatecode = security_code;
		AsyncRosterBindMobileService bindMobileService = new AsyncRosterBindMobileService(serverUle, domainAppinfo, domainUser, deviceInfo,registerMsgId,marketId,deviceinfojson, userId, phone, validatecode);
		bindMobileService.setRosterBindMobileServiceLinstener(new AsyncRosterBindMobileService.RosterBindMobileServiceLinstener() {
			@Override
			public void Success(httptaskresult httpResult, ResultViewModle viewModles) {
				// Clearing the flag lets the text watcher submit again, including the same phone
				// and code after a rejected attempt.
				isRegister = false;
				app.endLoading();
				if (viewModles.returnCode == Integer.valueOf("0000")) {
					app.openToast(getContext(), getResources().getString(R.string.register_UserRegistSuccess));
					registerSuccess();
				} else {
					app.openToast(getContext(), viewModles.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult httpResult) {
				// The duplicate guard takes effect only once this Start callback sets the flag,
				// not at the moment goRegister is called.
				isRegister = true;
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult httpResult) {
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
	 * Persists the bound state as the string "true", notifies the container with the bound phone
	 * number, then leaves this page.
	 */
	private void registerSuccess() {
		app.saveMobileBindStatus("true");
		UleEventMobileRegister event = new UleEventMobileRegister(telephone_number);
		container.alertUleEvent(event);
		container.stepBack();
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
		return 3;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public void onBringToFront() {
		UleLog.debug(TAG, "onBringToFront");
		// Uses the same visibility rule as onResume and startFromAction: the form is hidden only
		// when exist is true, the user is logged in and the phone is already bound.
		if (Boolean.valueOf(exist) && app.islogin() && app.mobileIsBind()) {
			validateLayout.setVisibility(View.GONE);
		} else {
			validateLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UleLog.debug(TAG, "onResume");
		if (Boolean.valueOf(exist) && app.islogin() && app.mobileIsBind()) {
			validateLayout.setVisibility(View.GONE);
		} else {
			validateLayout.setVisibility(View.VISIBLE);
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
	protected String getTitleString() {
		return getResources().getString(R.string.mobilerechargerule_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	/**
	 * Takes "url", "title" and "exist" from the parameters; each value must be a String or the
	 * cast throws. When params is null, nothing is loaded and visibility is not updated here.
	 */
	@Override
	protected void startFromAction(Map<String, Object> params) {
		UleLog.debug(TAG, "startFromAction");
		if (params != null) {
			url = (String) params.get("url");
			titleStr = (String) params.get("title");
			exist = (String) params.get("exist");
			if (!TextUtils.isEmpty(titleStr)) {
				changeTitleText(titleStr);
			}
			webview.loadUrl(url);
			if (Boolean.valueOf(exist) && app.islogin() && app.mobileIsBind()) {
				validateLayout.setVisibility(View.GONE);
			} else {
				validateLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public String getPageName() {
		return "";
	}
}
