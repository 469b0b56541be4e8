/*
 * A phone registration page that binds an 11-character number using a 6-character SMS code. The
 * send button checks the phone, requests a code and starts ReadSms, whose callback fills the code
 * field and submits at once; the login button submits by hand. Each submission checks both fields
 * again and then calls AsyncRosterBindMobileService. On a returnCode of 0 the page saves the bind
 * status, posts the optional LoginSuccessTask and steps back. The task is set either through
 * startFromAction's "loginTask" parameter or through setExecuteSuccessTask.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.norvavel.ule.lifepay.ule.ui.action.task.LoginSuccessTask;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;

import java.util.Map;

public class MobileRegister extends BaseWgt implements View.OnClickListener {

	private PostLifeApplication app;
	private EditText register_phone_num;
	private EditText register_security_code;
	private GetValidateCodeButton register_send_mms;
	private Button register_login;

	/**
	 * Both fields are set as a side effect of checkPhoneInput and checkValidateCode.
	 * getSmsValidateCode and goRegister read them, so the checks must run before those calls.
	 */
	private String telephone_number;
	private String security_code;
	/**
	 * Run after a successful bind; when null, the page only steps back.
	 */
	private LoginSuccessTask task;

	public MobileRegister(Context context) {
		super(context);
	}

	public MobileRegister(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MobileRegister(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		app = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.mobile_register, this);
		register_phone_num = (EditText) findViewById(R.id.mobile_register_phone_num);
		register_security_code = (EditText) findViewById(R.id.mobile_register_security_code);
		register_send_mms = (GetValidateCodeButton) findViewById(R.id.mobile_register_send_mms);
		register_login = (Button) findViewById(R.id.mobile_register_login);
		setViewListener();
	}

	private void setViewListener() {
		register_send_mms.setOnClickListener(this);
		register_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == register_send_mms) {
			if (checkPhoneInput()) {
				getSmsValidateCode();
				// The context must be an Activity for this cast to succeed.
				ReadSms readSms = new ReadSms((Activity) getContext());
				readSms.read();
				readSms.setCodeListener(new ReadSms.IGetCode() {
					@Override
					public void getCode(String code) {
						UleLog.error("code", code);
						register_security_code.setText(code);
						// Submits as soon as the SMS code arrives. Register checks both fields
						// again before sending.
						Register();
					}
				});
			}
		} else if (v == register_login) {
			Register();
		}

	}

	/**
	 * checkInput uses &&, so when the phone is invalid the code is never checked and only the
	 * phone toast appears.
	 */
	private void Register() {
		if (checkInput()) {
			goRegister();
		}
	}

	private boolean checkInput() {
		return checkPhoneInput() && checkValidateCode();
	}

	/**
	 * Example: "12345" shows the wrong-code toast, an empty field shows the enter-code-first
	 * toast, and any 6 characters pass; digits are not checked.
	 */
	private boolean checkValidateCode() {
		boolean valid = false;
		security_code = register_security_code.getText().toString().trim();
		if (security_code != null && !security_code.equals("")) {
			if (security_code.length() != 6) {
				app.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_validate_code));
			} else {
				valid = true;
			}
		} else {
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_validate_code_first));
		}
		return valid;
	}

	/**
	 * Accepts only non-empty text of exactly 11 characters, and stores the trimmed value in
	 * telephone_number for the request methods.
	 */
	private boolean checkPhoneInput() {
		boolean valid = false;
		telephone_number = register_phone_num.getText().toString().trim();
		if (telephone_number != null && !telephone_number.equals("")) {
			if (telephone_number.length() != 11) {
				app.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_phone_number));
			} else {
				valid = true;
			}
		} else {
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_phone_number_first));
		}
		return valid;
	}

	private void getSmsValidateCode() {
		final String serverUle = PostLifeApplication.config.SERVER_ULE;
		final AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
		final UserInfo domainUser = PostLifeApplication.domainUser;
		final ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;
		final String registerMsgId = "register" + PostLifeApplication.MSGID;
		final String marketId = app.config.marketId;
		final String deviceinfojson = app.dev.deviceInfo.deviceinfojson();
		final String phone = telephone_number;
		AsyncGetCodeForBindService getCodeForBindService = new AsyncGetCodeForBindService(serverUle, domainAppinfo, domainUser, deviceInfo, registerMsgId, marketId, deviceinfojson, phone);

		getCodeForBindService.setGetCodeForBindServiceLinstener(new AsyncGetCodeForBindService.GetCodeForBindServiceLinstener() {
			@Override
			public void Success(httptaskresult httpResult, ResultViewModle viewModle) {
				app.endLoading();
				// A returnCode of 0 means the code was sent; the send button is then disabled
				// through setDisable.
				if (viewModle.returnCode == Integer.valueOf("0000")) {
					register_send_mms.setDisable();// 成功后禁用按钮
					app.openToast(getContext(), getResources().getString(R.string.get_validate_code_sucess));
				} else {
					app.openToast(getContext(), viewModle.returnMessage);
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
		// Exceptions thrown while starting the request are only printed, so no toast is shown for
		// them.
		try {
			getCodeForBindService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goRegister() {
		final String serverUle = PostLifeApplication.config.SERVER_ULE;
		final AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
		final UserInfo domainUser = PostLifeApplication.domainUser;
		final ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;
		final String registerMsgId = "register" + PostLifeApplication.MSGID;
		final String marketId = app.config.marketId;
		final String deviceinfojson = app.dev.deviceInfo.deviceinfojson();
		final String userId = app.domainUser.userID;
		final String phone = telephone_number;
		final String validatecode = security_code;
		AsyncRosterBindMobileService bindMobileService = new AsyncRosterBindMobileService(serverUle, domainAppinfo, domainUser, deviceInfo, registerMsgId, marketId, deviceinfojson, userId, phone, validatecode);

		bindMobileService.setRosterBindMobileServiceLinstener(new AsyncRosterBindMobileService.RosterBindMobileServiceLinstener() {
			@Override
			public void Success(httptaskresult httpResult, ResultViewModle viewModles) {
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
				// The loading indicator starts here; both the Success and Failure callbacks end
				// it.
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult httpResult) {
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

	private void registerSuccess() {
		app.saveMobileBindStatus("true");
		if (task != null) {
			// post queues the task on this view's message queue, so it runs after this callback
			// returns, before stepBack's effects are seen by the task.
			post(task);
		}
		if (container != null) {
			container.stepBack();
		}
	}

	@Override
	public void onBringToFront() {

	}

	@Override
	public int leftBackVisibility() {
		// 0 is the value of View.VISIBLE.
		return 0;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 0;
	}

	@Override
	public void onSentToBack() {

	}

	@Override
	public void onAddToStack() {
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onDispose() {

	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.mobile_login_register_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
		// params must not be null here. The value replaces any task set earlier through
		// setExecuteSuccessTask, becomes null when the key is absent, and throws if it is not a
		// LoginSuccessTask.
		task = (LoginSuccessTask) params.get("loginTask");
	}

	@Override
	public String getPageName() {
		return "MOBILE_REGISTER";
	}

	/**
	 * Another way to supply the task. A later startFromAction call overwrites it.
	 */
	public void setExecuteSuccessTask(LoginSuccessTask task) {
		this.task = task;
	}

}
