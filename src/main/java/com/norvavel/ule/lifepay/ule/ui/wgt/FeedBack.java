/*
 * Shows a feedback page that takes a contact, either an email address or a mobile number, plus
 * free-text feedback, and posts them through an asynchronous advice-submit service. A click on
 * upload first applies a fifteen-minute cooldown kept as a timestamp in shared preferences, then
 * validates the input, which fills the fields that submit reads. The service callbacks drive the
 * loading indicator and toasts. Only a successful reply clears the form and restarts the cooldown.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingAdviceSubmitService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.util.StringTools;

import java.util.Map;

public class FeedBack extends BaseWgt {
	private PostLifeApplication app;
	
	private EditText contactInput;
	private EditText detailInput;
	private Button upload;
	
	/**
	 * Filled by checkInput on each valid click and then passed to submit. Exactly one of
	 * phoneNumber and email holds the contact; the other is set to an empty string.
	 */
	private String phoneNumber;
	private String email;
	private String detailFeedback;

	public FeedBack(Context context) {
		super(context);
	}
	
	public FeedBack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FeedBack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		app = (PostLifeApplication) context.getApplicationContext();
		
		inflate(context, R.layout.wgt_feedback_layout, this);
		
		contactInput = (EditText) findViewById(R.id.feedback_contact_input);
		detailInput = (EditText) findViewById(R.id.feedback_detail_input);
		upload = (Button) findViewById(R.id.feedback_upload);
		
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cooldown is checked first, so short-circuit evaluation skips validation and
				// shows only the wait toast while the interval runs. checkInput must run before
				// submit because it sets the fields that submit is given.
				if (checkTimeInterval() && checkInput()) {
					submit(email, phoneNumber, detailFeedback);
				}
				
			}
		});
		
	}
	
	/**
	 * Returns true only when the trimmed contact passes the email or mobile check and the trimmed
	 * detail text is non-empty. It toasts the message for the first check that fails.
	 */
	private boolean checkInput() {
		boolean result = false;
		
		// 检查邮箱或者电话
		String contact = contactInput.getText().toString().trim();
		if (contact == null || contact.equals("")) {
			app.openToast(getContext(), getResources().getString(R.string.customer_et_user_info_note));
			return result;
		}else if (StringTools.checkEmail(contact)) {// 验证邮箱
			phoneNumber = "";
			email = contact;
		}else if (StringTools.checkTelephoneNum(contact)) {// 验证手机
			phoneNumber = contact;
			email = "";
		}else {
			app.openToast(getContext(), getResources().getString(R.string.feedback_contact_correct));
			return result;
		}
		
		// 检查反馈内容
		detailFeedback = detailInput.getText().toString().trim();
		if(detailFeedback == null || detailFeedback.equals("")){
			app.openToast(getContext(), getResources().getString(R.string.customer_et_content_note));
			return result;
		}
		
		result = true;
		return result;
	}
	
	private boolean checkTimeInterval() {
		boolean result = true;
		
		String lastString = app.getSharedPreferences("last_submit_kf_msg_time");
		
		long last = 0;
		
		// A missing, empty or unparsable stored value leaves last at 0. Then now - last equals the
		// current epoch time, and the check passes.
		if (lastString != null && !lastString.equals("")) {
			
			try {
				last = Long.valueOf(lastString);
			} catch (Exception e) {
			}
			
		}
		
		// The limit is 60 * 15 * 1000 = 900000 ms. For example, a click 600000 ms after the last
		// success gives 600000 < 900000 and is refused with a toast, while one at 900000 ms
		// passes.
		long now = System.currentTimeMillis();
		//如果时间小于60 * 15 * 1000 提示等待
		if(now - last < (60 * 15 * 1000)){
			app.openToast(getContext(), getResources().getString(R.string.feedback_time_prompt));
			result = false;
		}
		
		return result;
	}
	
	private void submit(String email, String phoneNumber, String msg) {
		String server = PostLifeApplication.config.SERVER_ULE;
		AppInfo appInfo = PostLifeApplication.domainAppinfo;
		UserInfo userInfo = PostLifeApplication.domainUser;
		ulifeandroiddevice devinfo = PostLifeApplication.dev.deviceInfo;
		String protocol = "servicesinfo" + PostLifeApplication.MSGID;
		String marketId = app.config.marketId;
		String deviceinfojson = app.dev.deviceInfo.deviceinfojson();
		String userId = app.domainUser.userID;
		String userName = app.domainUser.userName;
		String address = "";
		String hopeServiceType= "";
		
		AsyncShoppingAdviceSubmitService service = new AsyncShoppingAdviceSubmitService(
				server, appInfo, userInfo, devinfo, protocol, marketId, deviceinfojson, 
				userId, userName, email, phoneNumber, 
				address, hopeServiceType, msg);
		service.setAdviceSubmitServiceLinstener(new AsyncShoppingAdviceSubmitService.AdviceSubmitServiceLinstener() {
			
			@Override
			public void Success(httptaskresult httptaskResult, ResultViewModle result) {
				app.endLoading();
				// Only returnCode 0 counts as success. A non-null reply with another code shows
				// its message but keeps the inputs and does not start the cooldown. A null reply
				// just ends the loading indicator.
				if(result != null && result.returnCode == 0){
					app.openToast(getContext(), result.returnMessage);
					contactInput.setText("");
					detailInput.setText("");
					
					long now = System.currentTimeMillis();
					String nowToString = String.valueOf(now);
					
					// The time is saved only here, so failed or rejected submissions never block
					// the next attempt.
					app.setSharedPreferences("last_submit_kf_msg_time", nowToString);
					
				}else if(result != null){
					app.openToast(getContext(), result.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult httptaskResult) {
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult httptaskResult) {
				// A network failure ends loading and shows a generic error toast, leaving the
				// cooldown timestamp untouched.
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

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.feedback_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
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
		return VISIBLE;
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
		return false;
	}

	@Override
	public String getPageName() {
		return "FEEDBACK";
	}

	@Override
	protected void startFromAction(Map<String, Object> map) {
		
	}

}
