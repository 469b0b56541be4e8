/*
 * Pay-password form: initView inflates the layout and wires the button so that checkOfBindPostCard
 * runs first and setstorePayPwdService only on success. The validation stores the trimmed password
 * in password_String, which the request then reads, so the two must run in that order. The request
 * goes over HTTPS with the user id and session id. Return code 0 shows the server's message and
 * goes back; any other result opens a dialog, and a transport failure only ends the loading
 * indicator.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingStorePayPwdService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;

/**
 * 设置U乐支付密码
 */
public class SetUlePayPassword extends BaseWgtAdapter {

	public static final int	ID								= 1200002;
	public static final String DES="SetUlePayPassword";
	private Context			context;
	private EditText		password_EditText;
	private EditText		confirmPassword_EditText;
	/**
	 * Set by checkOfBindPostCard and read by setstorePayPwdService, so it holds a value only after
	 * a validation run.
	 */
	private String			password_String;
	private String			confirmPassword_String;
	private Button			button;

	private PostLifeApplication			mApp;

	public SetUlePayPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SetUlePayPassword(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void initView(Context context) {
		mApp = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.v20post_pays_bind_password, this);

		password_EditText = (EditText) findViewById(R.id.post_password_password);
		confirmPassword_EditText = (EditText) findViewById(R.id.post_password_password_confirm);
		button = (Button) findViewById(R.id.post_password_button);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkOfBindPostCard()) {
					setstorePayPwdService();
				}
			}
		});
	}

	private void setstorePayPwdService() {
		String URL = PostLifeApplication.config.SERVER_ULE;
		AppInfo appInfo = PostLifeApplication.domainAppinfo;
		UserInfo userinfo = PostLifeApplication.domainUser;
		ulifeandroiddevice device = PostLifeApplication.dev.deviceInfo;
		// The message id is "setulepaypassword" followed by the application's MSGID.
		String msgid = "setulepaypassword" + mApp.MSGID;
		String marketid = mApp.config.marketId;
		String devinfo = PostLifeApplication.dev.deviceInfo.deviceinfojson();

		String userId = mApp.domainUser.userID;
		// The value passed as the service's password argument is password_String, the trimmed text
		// of the first field.
		String confirmPassword = password_String;
		// The device's session id goes into the argument named encrypt.
		String encrypt = mApp.dev.deviceInfo.getSessionID();

		AsyncShoppingStorePayPwdService stroe = new AsyncShoppingStorePayPwdService(URL, appInfo, userinfo, device, msgid, marketid, devinfo, userId, confirmPassword, encrypt);
		stroe.setHttps(true);
		stroe.setStorePayPwdServiceLinstener(new AsyncShoppingStorePayPwdService.StorePayPwdServiceLinstener() {

			@Override
			public void Success(httptaskresult hr, ResultViewModle rvm) {
				mApp.endLoading();
				// A null result goes down the failure path, where setFailureDialog shows an empty
				// message.
				if(rvm != null && rvm.returnCode == 0) {
					Toast.makeText(context, rvm.returnMessage + "", Toast.LENGTH_SHORT).show();
					container.back();
				}
				else {
					setFailureDialog(rvm);
				}
			}

			@Override
			public void Start(httptaskresult hr) {
				mApp.startLoading(context);
			}

			@Override
			public void Failure(httptaskresult hr) {
				mApp.endLoading();
			}
		});

		try {
			stroe.getData();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkOfBindPostCard() {
		boolean result = false;
		// do/while(false) lets each failed check break to the single return; only the first
		// failing check shows its toast, and trimming makes whitespace-only input count as empty.
		do {
			/** 密码 **/
			password_String = password_EditText.getText().toString().trim();
			if(password_String.equals("")) {
				mApp.openToast(context, "密码不能为空");
				break;
			}

			/** 确认密码 **/
			confirmPassword_String = confirmPassword_EditText.getText().toString().trim();
			if(confirmPassword_String.equals("")) {
				mApp.openToast(context, "重新输入的密码为空");
				break;
			}

			// The comparison runs on the trimmed values, so fields that differ only in surrounding
			// spaces still match.
			if(!password_String.equals(confirmPassword_String)) {
				mApp.openToast(context, "两次输入的密码不一致");
				break;
			}

			result = true;
		} while(false);

		return result;
	}

	/**
	 * 统一的异常
	 */
	private void setFailureDialog(ResultViewModle svm) {
		String exception = (svm == null || svm.returnMessage == null) ? "" : svm.returnMessage;
		// Keeps the text before the first "[": "Invalid input[code 5]" becomes "Invalid input",
		// and a message without "[" is shown whole.
		int indexPosition = exception.indexOf("[") < 0 ? exception.length() : exception.indexOf("[");
		exception = exception.substring(0, indexPosition);
		mApp.openOptionsDialog(getContext(), getContext().getString(R.string.prompting), exception, null);
	}

	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.order_to_set_pay_pwd_p);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public int getLifeCycle() {
		return 1;
	}

	@Override
	public String getPageName() {
		return "PAYPWD";
	}
	


 
}
