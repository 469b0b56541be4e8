/*
 * A phone-number registration page: two buttons each start a chain of asynchronous server calls,
 * and a tappable rule text opens the user agreement. The send button checks the phone number, asks
 * the server whether it is already registered, and only if not requests an SMS code. The register
 * button validates all inputs, sends DES-encrypted credentials to the register service, then logs
 * in with the same encrypted values and reports the login to the container. The string fields
 * filled by the check methods are shared state that the later network calls read, so each request
 * sends whatever the last validation captured.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.DESSecret;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingHasRegisterByMobileService;
import com.norvavel.ule.api.ule.service.AsyncShoppingLoginByMobileService;
import com.norvavel.ule.api.ule.service.AsyncShoppingRegisterCodeService;
import com.norvavel.ule.api.ule.service.AsyncShoppingRegisterCommonService;
import com.norvavel.ule.common.ule.domain.RegisterCheckModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.UserViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventUserLogin;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.Map;

@SuppressWarnings("unused")
public class Register extends BaseWgt implements View.OnClickListener {
	/**
	 * Application object used for toasts, the shared loading indicator and storing login state;
	 * set in initView, so it must run before any click handler.
	 */
	private PostLifeApplication app;

	private EditText register_phone_num,register_password,register_confirm_password,register_security_code,
	register_user_nickname;

	private Button register_login;
	private TextView register_rule;
	private GetValidateCodeButton register_send_mms;

	/**
	 * These four fields are written only by the matching check methods and read by the network
	 * calls, so they hold the values from the most recent validation rather than live field
	 * contents.
	 */
	private String telephone_number;
	private String password;
	private String confirm_password;
	private String security_code;
	/**
	 * Snapshot of the phone number taken when registration starts; registerSuccess writes it into
	 * the returned user info.
	 */
	private String loginMobile="";

	private final String TAG=Register.class.getSimpleName();

	public Register(Context context) {
		super(context);
	}

	public Register(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Register(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView(Context context) {
		// Inflates the layout into this widget and then looks up the views, so the lookups must
		// follow the inflate call.
		app=(PostLifeApplication)context.getApplicationContext();
		inflate(context, R.layout.wgt_register, this);
		register_phone_num=(EditText) findViewById(R.id.register_phone_num);
		register_password=(EditText) findViewById(R.id.register_password);
		register_confirm_password=(EditText) findViewById(R.id.register_confirm_password);
		register_security_code=(EditText) findViewById(R.id.register_security_code);
		register_user_nickname=(EditText) findViewById(R.id.register_user_nickname);
		register_rule=(TextView) findViewById(R.id.register_rule);
		register_send_mms=(GetValidateCodeButton) findViewById(R.id.register_send_mms);
		register_login=(Button) findViewById(R.id.register_login);
		setTVStyle(context);
		setViewListener();
	}
	
	// Enlarges and darkens the agreement name inside the rule text
	private void setTVStyle(Context context){
		// Precondition: the rule text must contain both marker characters, with the first before
		// the last, or the span bounds become invalid and setSpan throws.
		String text=register_rule.getText().toString();
		int start =text.indexOf('邮');
		// Adding 1 makes the exclusive end include the last marker; for example markers at indices
		// 2 and 7 give a span over 2 to 8, styling characters 2 through 7.
		int end =text.lastIndexOf('议')+1;
		// AbsoluteSizeSpan takes a size in pixels, so the 16sp value is converted here for the
		// current display.
		int tetxSize=UtilTools.sp2px(context, 16.0F);
		Spannable word = new SpannableString(text);
		word.setSpan(new AbsoluteSizeSpan(tetxSize),start,end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		word.setSpan(new ForegroundColorSpan(0xFF333333), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		register_rule.setText(word);
		
	}
	
	private void setViewListener(){
		register_send_mms.setOnClickListener(this);
		register_login.setOnClickListener(this);
		register_rule.setOnClickListener(this);
	}
	
	@Override
	public void onBringToFront() { }

	@Override
	public void onSentToBack() { }

	@Override
	public void onAddToStack() { }

	@Override
	public void onDestory() { }

	@Override
	public void onDispose() { }

	@Override
	public int leftBackVisibility() { return 0; }

	@Override
	public View setRightView() { return null; }

	@Override
	protected void startFromAction(Map<String, Object> paramMap) {
		
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.login_register_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public int getLifeCycle() { return 0; }

	@Override
	public boolean needLogin() { return false; }

	@Override
	public void onClick(View v) {
		if(v==register_send_mms){
			if(checkPhoneInput()){
				// Only the phone number is validated here, since the SMS step needs nothing else.
				checkRegistered();
			}
		}else if(v==register_login){
			if(checkInput()){
				goRegister();
			}
		}else if(v==register_rule){
			// Asks the container to open the agreement page in a ProductDetail widget, passing its
			// address and title as parameters.
			Action act = new Action();
			act.actyName=ProductActivity.class.getName();
			act.wgtClass=ProductDetail.class.getName();
			act.parameters.put("url", "http://www.mall.example/help/xieyi.html");
			act.parameters.put("title", "用户协议");
			UleEventAction uleEventAction=new UleEventAction(act);
			container.alertUleEvent(uleEventAction);
		}
	}
	
	private boolean checkInput(){		
		// The checks short-circuit left to right, so only the first failing field shows a toast.
		// The confirm check must come after the password check because it compares against the
		// password field that checkPwdInput sets.
		return checkPhoneInput()&&checkValidateCode()&&checkPwdInput()&&checkConfirmPwdInput();
	}
	
	private boolean checkPwdInput(){
		boolean res=false;
		// Trimmed length must be 6 to 20 inclusive; for example "abc12" (5) and a 21-character
		// value are rejected, and surrounding spaces do not count.
		password=register_password.getText().toString().trim();
		if(password==null||password.equals("")){
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_pwd_first));
		}else{
			if(password.length()<6||password.length()>20){
				app.openToast(getContext(), getResources().getString(R.string.login_pls_input_pwd_length));
			}else{
				res=true;
			}
		}
		return res;
	}
	
	private boolean checkConfirmPwdInput(){
		boolean res=false;
		confirm_password=register_confirm_password.getText().toString().trim();
		if(confirm_password==null||confirm_password.equals("")){
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_confirm_pwd_first));
		}else if(!confirm_password.equals(password)){
			app.openToast(getContext(), getResources().getString(R.string.login_new_pwd_error));
		}else{
			res=true;
		}
		return res;
	}

	private boolean checkValidateCode(){
		boolean res=false;
		security_code=register_security_code.getText().toString().trim();
		if(security_code==null||security_code.equals("")){
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_validate_code_first));
		}else if(security_code.length()!=6){
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_validate_code));
		}else{
			res=true;
		}
		return res;
	}

	private boolean checkPhoneInput(){
		boolean res=false;
		telephone_number=register_phone_num.getText().toString().trim();
		if(telephone_number==null||telephone_number.equals("")){
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_phone_number_first));
		}else if(telephone_number.length()!=11){
			app.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_phone_number));
		}else{
			res=true;
		}
		return res;
	}
	
	private void checkRegistered(){
		AsyncShoppingHasRegisterByMobileService hasRegisterByMobileService=new AsyncShoppingHasRegisterByMobileService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo,
				"register"+PostLifeApplication.MSGID, 
				PostLifeApplication.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				telephone_number);
		hasRegisterByMobileService.sethasRegisterByMobileServiceLinstener(new AsyncShoppingHasRegisterByMobileService.hasRegisterByMobileServiceLinstener() {

			@Override
			public void Success(httptaskresult taskResult,
					RegisterCheckModle item) {
				// Integer.valueOf("0000") parses to 0, so a result counts as success only when
				// returnCode is 0.
				if(item.returnCode==Integer.valueOf("0000")){
					if(item.hasRegist.equals("1")){
						app.endLoading();
						Toast.makeText(getContext(), R.string.login_register_already_register, Toast.LENGTH_SHORT).show();
					}else if(item.hasRegist.equals("0")){
						// The loading indicator started in Start is left running here;
						// getSmsValidateCode's callbacks end it.
						getSmsValidateCode();
					}
				}else{
					app.endLoading();
					app.openToast(getContext(), item.returnMessage);
				}
			}
				
			@Override
			public void Start(httptaskresult taskResult) {
				app.startLoading(getContext());
			}
			
			@Override
			public void Failure(httptaskresult taskResult) {
				app.endLoading();
				app.openToast(getContext(), getResources().getString(R.string.net_error));
			}
		});
		try {
			hasRegisterByMobileService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getSmsValidateCode(){
		AsyncShoppingRegisterCodeService service=new AsyncShoppingRegisterCodeService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
				"register"+PostLifeApplication.MSGID, 
				PostLifeApplication.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), 
				telephone_number);
		service.setRegisterCodeServiceLinstener(new AsyncShoppingRegisterCodeService.RegisterCodeServiceLinstener() {

			@Override
			public void Success(httptaskresult taskResult, ResultViewModle item) {
				app.endLoading();
				if(item.returnCode==Integer.valueOf("0000")){
					// The send button is disabled only after the server confirms the code was
					// sent, so a failed request leaves it usable for a retry.
					register_send_mms.setDisable();
					app.openToast(getContext(), getResources().getString(R.string.get_validate_code_sucess));
				}else{
					app.openToast(getContext(), item.returnMessage);
				}
			}
			
			// Nothing happens here because the loading indicator is already showing from the
			// registration check.
			@Override
			public void Start(httptaskresult taskResult) {
				
			}
			
			@Override
			public void Failure(httptaskresult taskResult) {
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
	
	private String name="",pwd="",confirmpwd="";
	private void goRegister(){
		loginMobile=telephone_number;
		// Reset before encrypting so values from an earlier attempt are never reused; if
		// encryption throws, the fields that did not finish stay empty and the request is still
		// sent with them.
		name="";pwd="";confirmpwd="";
		try {
			name=DESSecret.encryptDES(telephone_number, PostLifeApplication.password,PostLifeApplication.iv);
			pwd=DESSecret.encryptDES(password, PostLifeApplication.password,PostLifeApplication.iv);
			confirmpwd=DESSecret.encryptDES(confirm_password, PostLifeApplication.password,PostLifeApplication.iv);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		AsyncShoppingRegisterCommonService.RegisterInfoForPostLife regster_info=new AsyncShoppingRegisterCommonService.RegisterInfoForPostLife(
				"", name, pwd, confirmpwd, telephone_number, register_user_nickname.getText().toString(), security_code, "mobile");
		AsyncShoppingRegisterCommonService service=new AsyncShoppingRegisterCommonService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
				"register"+PostLifeApplication.MSGID, 
				PostLifeApplication.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), 
				regster_info);
		service.setRegisterCommonServerListener(new AsyncShoppingRegisterCommonService.RegisterCommonServerListener() {
			
			@Override
			public void Success(httptaskresult result, UserViewModle item) {
				if(item.returnCode==Integer.valueOf("0000")){
					app.openToast(getContext(), getResources().getString(R.string.register_UserRegistSuccess));
					// Loading stays shown through the chained login call and is ended in
					// loginByMobile's callbacks.
					loginByMobile();
				}else{
					app.endLoading();
					app.openToast(getContext(), item.returnMessage);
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
	
	private void loginByMobile(){
		AsyncShoppingLoginByMobileService service=new AsyncShoppingLoginByMobileService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
				"login"+PostLifeApplication.MSGID, 
				PostLifeApplication.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), 
				name, pwd);
		service.setLoginByMobileServiceLinstener(new AsyncShoppingLoginByMobileService.LoginByMobileServiceLinstener() {
			
			@Override
			public void Success(httptaskresult result, UserViewModle item) {
				app.endLoading();
				if(item.returnCode==Integer.valueOf("0000")){
					// Loading has already been ended above, before the result code is checked, so
					// registerSuccess runs with the indicator hidden.
					registerSuccess(item);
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
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}
	
	private void registerSuccess(UserViewModle item){
		// The server's user info is given the phone number captured when registration started
		// before it is handed to the application.
		item.UserInfo.loginMobileNum=loginMobile;
		UleLog.debug("TAG","loginMobile"+loginMobile);
		app.loginSuccess(item.UserInfo);
		app.saveMobileBindStatus("true");
		// Without a container the login is still recorded in the application, but no event is
		// posted and the page does not close.
		if (this.container != null) {
			container
					.alertUleEvent(new UleEventUserLogin(
							513,
							item.UserInfo));
			// Steps back only after posting the login event, so listeners get the user info before
			// this page leaves the stack.
			container.stepBack();
		}
	}

	@Override
	public String getPageName() {
		return "REGISTER";
	}

}
