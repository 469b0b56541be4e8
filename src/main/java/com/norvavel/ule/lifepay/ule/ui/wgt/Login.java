/*
 * A login form page shown inside a container: it checks the account and password, sends both
 * DES-encrypted over HTTPS to an e-mail or mobile login service, and on success hands the returned
 * user to the application. After a successful login it saves or clears the remembered account,
 * fetches the user's icon URL, raises a login event, posts an optional follow-up task and steps
 * back. The task comes from startFromAction or setLoginSuccessTask. The isBack flag makes sure a
 * web-login result event ("true" after login, "false" on back) is sent before back handling passes
 * to the superclass.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingLogin4getUserIconService;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMailService;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMobileService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.UserUrl;
import com.norvavel.ule.common.ule.domain.UserViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.action.task.LoginSuccessTask;
import com.norvavel.ule.lifepay.ule.ui.view.UleCheckBox;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventUserLogin;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventWebLogin;

import java.util.Map;

public class Login extends BaseWgt implements View.OnClickListener{

	public static final String		DES	= "Login";

	private static final String		encoding	= "utf-8";

	private static final String		iv	= "138316236115";

	public static String		secretKey	= "SECRET_KEY_PLACEHOLDER";

	private PostLifeApplication uleappcontext;

	private TextView					findPwd;

	private Button						loginButton;

	private Button						goRegister;
	
	/**
	 * rbm controls whether the account is remembered after login; showPwd toggles password
	 * visibility.
	 */
	private UleCheckBox rbm, showPwd;
	
	/**
	 * user and password hold the last values read by the validators; isrememberMe is the flag read
	 * back from shared preferences.
	 */
	private String user,password, isrememberMe;
	
	
	private EditText username;
	
	private EditText userpwd;
	
	/**
	 * Runnable-style follow-up posted to this view's message queue once login finishes; may stay
	 * null.
	 */
	private LoginSuccessTask task;
	
	/**
	 * Set once a web-login result event has been sent, so the next back key goes straight to the
	 * superclass.
	 */
	private boolean isBack = false;
	
	/**
	 * Raw text of the account field at mobile login, attached to the user only when the mobile
	 * path succeeds.
	 */
	private String loginMobile = "";
	
	public Login(Context context) {
		super(context);
	}

	public Login(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Login(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void initView(Context context) {
		// Views are looked up before initdata runs, because initdata writes into the username
		// field and the remember checkbox.
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.wgt_login, this);
		loginButton = (Button) findViewById(R.id.login_login);
		goRegister = (Button) findViewById(R.id.login_register);
		username = (EditText) findViewById(R.id.user);
		userpwd = (EditText) findViewById(R.id.pw);
		rbm = (UleCheckBox) findViewById(R.id.login_remenber);
		rbm.setChecked(true);
		findPwd = (TextView) findViewById(R.id.login_find_pwd);
		findPwd.getPaint().setFlags(findPwd.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		showPwd = (UleCheckBox) findViewById(R.id.login_checkbox_show_pw);
		showPwd.setChecked(false);
		initdata();
		setViewListener();
	}

	private void initdata() {
		isBack = false;
		user = uleappcontext.getSharedPreferences("isAlreadyLogin");
		isrememberMe = uleappcontext.getSharedPreferences("isrememberMe");
		// Only the exact stored value "rememberMe" restores the saved account; a missing key
		// leaves the fields empty.
		if (isrememberMe != null && !isrememberMe.equals("") && isrememberMe.equals("rememberMe")) {
			username.setText(user);
			userpwd.setText(password);
			rbm.setChecked(true);
		}
	}

	private boolean validateEmail() {
		user = username.getText().toString();
		return user == null || user.indexOf("@") <= 0 ? false : true;
	}
	
	/**
	 * Accepts any text of exactly 11 characters; whether the characters are digits is not checked.
	 */
	private boolean validateTelNum() {
		user = username.getText().toString();
		return user == null || user.length() != 11 ? false : true;
	}

	/**
	 * The length check uses the trimmed text, so "  12345 " (5 characters after trim) fails; the
	 * login requests read the field again without trimming.
	 */
	private boolean validatePwd() {
		password = userpwd.getText().toString().trim();
		return password == null || password.length() < 6 ? false : true;
	}

	private void setViewListener() {
		loginButton.setOnClickListener(this);
		goRegister.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		showPwd.setListener(new UleCheckBox.onClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switching the input type between visible and hidden password keeps the text
				// class, and moveCursor then puts the caret back at the end.
				if (showPwd.getCheckedState()) {
					userpwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					userpwd.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				moveCursor();
			}
		});
		
	}

	private void moveCursor() {
		if (userpwd != null) {
			Editable etext = userpwd.getText();
			// Skipped for an empty field, where there is no end position to move to.
			if (etext.length() >= 1) {
				Selection.setSelection(etext, etext.length());
			}
		}
	}

	private void login() {
		// 1: login by e-mail, 2: login by mobile number
		int userType = 1;
		// The e-mail test runs first, so an 11-character account containing '@' goes by mail;
		// "13800000000" has no '@' and falls through to type 2.
		if (validateEmail()) {// 邮箱
			userType = 1;
		} else if (validateTelNum()) {
			userType = 2;
		} else {
			// 请输入正确的邮箱或手机号码
			uleappcontext.openToast(getContext(), getResources().getString(R.string.login_account_error));
			return;
		}
		if (!validatePwd()) {
			uleappcontext.openToast(getContext(), getResources().getString(R.string.login_pwd_format_error));
			return;
		} else {
			dologin(userType);
		}
	}

	private void dologin(int loginType) {
		try {
			if (loginType == 1) {
				loginByMail();
			} else if (loginType == 2) {
				loginByMobile();
			}
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}
	
	private void loginByMobile() {
		loginMobile = username.getText().toString();
		String name = "";
		String pwd = "";
		try {
			// If encryption throws, name and pwd stay empty strings and the request is still sent
			// with them.
			name = DESSecret.encryptDES(username.getText().toString(), PostLifeApplication.password, PostLifeApplication.iv);
			pwd = DESSecret.encryptDES(userpwd.getText().toString(), PostLifeApplication.password, PostLifeApplication.iv);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		
		AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener linstener = new AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener() {

			@Override
			public void Success(httptaskresult result, UserViewModle item) {
				// Success here only means a reply arrived; loginResultParse checks its return
				// code, and loading stays on until the icon request ends.
				loginResultParse(item, true);
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		};
		final String server = PostLifeApplication.config.SERVER_ULE;
		final AppInfo appinfo = PostLifeApplication.domainAppinfo;
		final UserInfo userinfo = PostLifeApplication.domainUser;
		final ulifeandroiddevice deviceinfo = PostLifeApplication.dev.deviceInfo;
		// Request id is "login" followed by the application's MSGID.
		final String uuid = "login" + PostLifeApplication.MSGID;
		final String marketId = PostLifeApplication.config.marketId;
		final String deviceVersion = PostLifeApplication.dev.deviceInfo.deviceinfojson();

		AsyncShoppingLoginByMobileService service = new AsyncShoppingLoginByMobileService(server, appinfo, userinfo, deviceinfo, uuid, marketId, deviceVersion, name, pwd, "false");
		service.setHttps(true);
		service.setLoginByMobileServiceLinstener(linstener);
		try {
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * 用户记住登录
	 */
	private void rememberInfo() {
		// When the box is checked, the account is stored only if it still passes one of the
		// validators; unchecking removes both stored keys.
		if (rbm.getCheckedState()) {
			UleLog.error("LOGIN", "rmb");
			if (validateEmail() || validateTelNum()) {
				rememberMe();
			}
		} else {
			forgetMe();
		}
	}

	
	private void getUserUrl(String userId){
		AsyncShoppingLogin4getUserIconService.LoginBy4getUserIconServiceLinstener linstener = new AsyncShoppingLogin4getUserIconService.LoginBy4getUserIconServiceLinstener() {

			@Override
			public void Start(httptaskresult result) {
			}

			@Override
			public void Success(httptaskresult result, UserUrl item) {
				// Loading ends here rather than at login success because this request is the last
				// step of the chain.
				uleappcontext.endLoading();
				// The icon URL is copied only for return code 0 and a non-empty URL; otherwise the
				// user keeps its previous value.
				if (item != null && item.returnCode == 0
						&& !TextUtils.isEmpty(item.userPicUrl)) {
					PostLifeApplication.domainUser.userIconUrl = item.userPicUrl;
				}
				// Runs again after the icon URL is set, so the saveLogin inside rememberMe stores
				// domainUser with that URL.
				rememberInfo();
				alertLoginSuccess();
				if (task != null) {
					post(task);
					loginBack();
				}else{
					loginBack();
				}
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				// A failed icon lookup still completes the login: the event, the task and the back
				// step all run, with no second rememberInfo.
				alertLoginSuccess();
				if (task != null) {
					post(task);
				}
				loginBack();
			}

		};
		AsyncShoppingLogin4getUserIconService service = null;
		final String server = PostLifeApplication.config.SERVER_ULE;
		final AppInfo appinfo = PostLifeApplication.domainAppinfo;
		final UserInfo userinfo = PostLifeApplication.domainUser;
		final ulifeandroiddevice deviceinfo = PostLifeApplication.dev.deviceInfo;
		final String uuid = "login" + PostLifeApplication.MSGID;
		final String marketId = PostLifeApplication.config.marketId;
		final String deviceVersion = PostLifeApplication.dev.deviceInfo
				.deviceinfojson();
		service = new AsyncShoppingLogin4getUserIconService(server, appinfo,
				userinfo, deviceinfo, uuid, marketId, deviceVersion, userId);
		service.setLoginBy4getUserIconServiceLinstener(linstener);
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loginBack(){
		// With no container nothing happens, and isBack stays false.
		if (container != null) {
			web4LoginBack();
			container.stepBack();
		}
	}
	
	private void alertLoginSuccess() {
		if (container != null) {
			// 513: user login success event
			container.alertUleEvent(new UleEventUserLogin(513, PostLifeApplication.domainUser));
		}
	}
	
	private void loginByMail() {
		String name = "";
		String pwd = "";
		try {
			name = DESSecret.encryptDES(username.getText().toString(), PostLifeApplication.password, PostLifeApplication.iv);
			pwd = DESSecret.encryptDES(userpwd.getText().toString(), PostLifeApplication.password, PostLifeApplication.iv);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		AsyncShoppingLoginByMailService.LoginByMailServiceLinstener linstener = new AsyncShoppingLoginByMailService.LoginByMailServiceLinstener() {

			@Override
			public void Success(httptaskresult result, UserViewModle item) {
				loginResultParse(item, false);
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		};
		final String server = PostLifeApplication.config.SERVER_ULE;
		final AppInfo appinfo = PostLifeApplication.domainAppinfo;
		final UserInfo userinfo = PostLifeApplication.domainUser;
		final ulifeandroiddevice deviceinfo = PostLifeApplication.dev.deviceInfo;
		final String uuid = "login" + PostLifeApplication.MSGID;
		final String marketId = PostLifeApplication.config.marketId;
		final String deviceVersion = PostLifeApplication.dev.deviceInfo.deviceinfojson();

		AsyncShoppingLoginByMailService service = new AsyncShoppingLoginByMailService(server, appinfo, userinfo, deviceinfo, uuid, marketId, deviceVersion, name, pwd, "false");
		service.setHttps(true);
		service.setLoginByMailServiceLinstener(linstener);
		try {
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	private void loginResultParse(UserViewModle item,boolean isMobile) {
		// Integer.valueOf("0000") is 0, so only return code 0 counts as success; any other code
		// shows the server's message.
		if (item.returnCode == Integer.valueOf("0000")) {
			loginSuccess(item,isMobile);
		} else {
			uleappcontext.endLoading();
			loginFailure(item);
		}
	}
	
	/**
	 * 软键盘隐藏
	 */
	public void cancelKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		// Clears focus held inside this widget once the keyboard has been asked to hide.
		clearFocus();
	}
	
	private void loginSuccess(UserViewModle item,boolean isMobile) {
		cancelKeyboard(username);
		cancelKeyboard(userpwd);
		// Only the mobile path records the login number; e-mail logins store an empty string.
		item.UserInfo.loginMobileNum = isMobile ? loginMobile : "";
		// The user must be handed to the application before rememberInfo, whose saveLogin stores
		// PostLifeApplication.domainUser.
		uleappcontext.loginSuccess(item.UserInfo);
		rememberInfo();
		getUserUrl(item.UserInfo.userID);
	}

	private void loginFailure(UserViewModle item) {
		uleappcontext.openToast(getContext(), item.returnMessage);
	}

	private void rememberMe() {
		// Writes the two keys that initdata reads back on the next start of this page.
		uleappcontext.setSharedPreferences("isrememberMe", "rememberMe");
		uleappcontext.setSharedPreferences("isAlreadyLogin", username.getText().toString());
		uleappcontext.saveLogin(PostLifeApplication.domainUser);
	}
	
	private void forgetMe() {
		uleappcontext.removeSharedPreferences("isrememberMe");
		uleappcontext.removeSharedPreferences("isAlreadyLogin");
		
	}
	

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.login_login);
	}

	@Override
	public int leftBackVisibility() {
		return View.GONE;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
		// Cast to LoginSuccessTask; a missing "loginTask" entry leaves task null, so no task is
		// posted after login.
		task = (LoginSuccessTask) params.get("loginTask");
	}
	
	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 0;
	}

	public void releaseResource() {

	}
	
	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		// After local handling every event is still passed to the superclass, whose result is
		// returned.
		switch (event.Event) {
			// 3585: dispose event
			case 3585:
				releaseResource();
				break;
			default:
				break;
		}
		return super.onUleEvent(event, wgt, container);
	}

	@Override
	public boolean needLogin() {
		return false;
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
	public void onClick(final View v) {
		if (v == loginButton) {
			login();
		} else if (v == goRegister) {
			// Register and find-password pages open only when the widget sits in a container.
			if (container!=null) {
				container.switchView(Register.class);
			}
		} else if (v == findPwd) {
			if (container!=null) {
				container.switchView(FindLoginPwd.class);
			}
		}
	}

	@Override
	public String getPageName() {
		return "LOGIN";
	}
	
	@Override
	public boolean onBackKeyDown() {
		// Once a web-login event has been sent, back behaves as the superclass defines.
		if (isBack) {
			return super.onBackKeyDown();
		}
		// The first back press steps back and signals "false", consuming the key; without a
		// container the superclass handles it.
		if (!notLoginBack()) {
			return super.onBackKeyDown();
		}
		return true;
	}
	
	private void showBindPhoneNumberDialog(String msg){
		// The negative button only dismisses the dialog; confirming opens the mobile registration
		// page.
		AlertDialog d = new AlertDialog.Builder(getContext()).setTitle(R.string.prompting)
			.setMessage(msg)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						
				}
			}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goBindPhoneNumber();	
				}
			}).create();
		d.show();
	}
	
	private void goBindPhoneNumber(){
		//跳转绑定手机号
		container.switchView(MobileRegister.class);
	}
	
	public void setLoginSuccessTask(LoginSuccessTask task) {
		this.task = task;
	}
	
	private boolean notLoginBack(){
		// isBack is set even when there is no container, so later back presses go to the
		// superclass.
		isBack = true;
		if (container != null) {
			container.stepBack();
			container.alertUleEvent(new UleEventWebLogin("false"));
			return true;
		}
		return false;
		
	}
	
	private void web4LoginBack(){
		isBack = true;
		if (container != null) {
			// "true" tells listeners the login finished; loginBack sends it before stepping back.
			container.alertUleEvent(new UleEventWebLogin("true"));
		}
	}
}
