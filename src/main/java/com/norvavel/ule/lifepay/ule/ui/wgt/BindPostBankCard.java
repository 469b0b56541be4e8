/*
 * Runs a two-step card binding and payment form. Tapping the get-code button checks the card
 * number, name, ID and phone fields, disables the button and requests a code; a successful reply
 * stores serialNoReq and amount. Tapping the pay button checks the same fields plus the typed code
 * and those two stored values, then sends the bind-and-pay request, which opens PaySuccess on
 * success. Every bind-and-pay outcome clears serialNoReq and amount, so each payment attempt needs
 * a new code. Both requests do nothing until getData has supplied the order's pay parameters.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingBindPayCodeNewService;
import com.norvavel.ule.api.ule.service.AsyncShoppingPostBindPayNewService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.BindPayCodeViewNewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.log.UleMobileLog;

public class BindPostBankCard extends BaseWgtAdapter implements View.OnClickListener {
	
	private PostLifeApplication mApp;
	private Context context = null;
	public static final String DES = "BindPostBankCard";
	private EditText post_pay_bind_card_no;
	private EditText post_pay_bind_user_name;
	private EditText post_pay_bind_cert_no;
	private EditText post_pay_bind_phone_no;
	private EditText post_pay_bind_validate_no;
	private String post_card_no;
	private String post_user_name;
	private String post_cert_no;
	private String post_phone_no;
	private String post_veridate_code;
	private GetValidateCodeButton post_pay_bind_get_code;
	private Button post_pay_bind_and_pay;
	/**
	 * Set only through getData; both service methods return without sending anything while this is
	 * null.
	 */
	private OrderToPay.OrderPayParams mPayParams;
	/**
	 * serialNoReq and amount are filled by a successful code request and cleared after each
	 * bind-and-pay reply or failure; checkVaOfBindPostCard refuses to pay while either is empty.
	 */
	private String serialNoReq;
	private String amount;
	public static String[] payType = {"1","2","3","4","86","88",};
	public static String[] signType = {"1","2"};

	
	public BindPostBankCard(Context context) {
		super(context);
		this.context = context;
	}
	
	public BindPostBankCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void initView(Context context) {
		// Clears any earlier children so that a repeated initView does not stack a second copy of
		// the layout.
		removeAllViews();
		inflate(context, R.layout.v20post_pays_bind, this);
		initBind();
		mApp = (PostLifeApplication) getContext().getApplicationContext();
	}
	public void initBind(){
		post_pay_bind_card_no = (EditText) findViewById(R.id.post_pay_cardno);
		post_pay_bind_user_name = (EditText) findViewById(R.id.post_pay_name);
		post_pay_bind_cert_no = (EditText) findViewById(R.id.post_pay_code);
		post_pay_bind_phone_no = (EditText) findViewById(R.id.post_pay_phone);
		post_pay_bind_validate_no = (EditText) findViewById(R.id.post_check_code);
		post_pay_bind_get_code = (GetValidateCodeButton) findViewById(R.id.post_pay_getcheck);
		post_pay_bind_and_pay = (Button) findViewById(R.id.post_pay_button);
		
		post_pay_bind_get_code.setOnClickListener(this);
		post_pay_bind_and_pay.setOnClickListener(this);
	}
	
	/**
	 * Checks the fields in a fixed order (card, name, ID, phone) and stops at the first empty one
	 * with a toast naming it. Only fields up to that point are copied into the post_* strings. For
	 * example, with the card number empty, the name is never read and false is returned.
	 */
	public boolean checkOfBindPostCard(){
		boolean result = false;
		post_card_no = post_pay_bind_card_no.getText().toString().trim();
		if(post_card_no.equals("")){
			mApp.openToast(context, "银行卡号不能为空");
		}else{
			post_user_name = post_pay_bind_user_name.getText().toString().trim();
			if(post_user_name.equals("")){
				mApp.openToast(context, "开户人姓名不能为空");
			}else{
				post_cert_no = post_pay_bind_cert_no.getText().toString().trim();
				if(post_cert_no.equals("")){
					mApp.openToast(context, "身份证号不能为空");
				}else{
					post_phone_no = post_pay_bind_phone_no.getText().toString().trim();
					if(post_phone_no.equals("")){
						mApp.openToast(context, "手机号不能为空");
					}else {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Adds two checks to checkOfBindPostCard: a non-empty typed code, and a serialNoReq and amount
	 * left by a code request that no payment has used yet.
	 */
	private boolean  checkVaOfBindPostCard(){
		boolean result = false;
		result = checkOfBindPostCard();
		if(result){
			post_veridate_code = post_pay_bind_validate_no.getText().toString().trim();
			if(post_veridate_code.equals("")){
				mApp.openToast(context, "效验码不能为空");
				result = false;
			}else{
				// Reached when no code was requested, or the last one was already used by a
				// payment; the user sees an invalid-code toast instead.
				if((TextUtils.isEmpty(serialNoReq))||(TextUtils.isEmpty(amount))){
					mApp.openToast(context, "效验码无效");
					result = false;
				}else{
					result = true;
				}
		}
		}
	    return result;	
	}
	
	private void setbindAndPayByBankCardService() {
		if (mPayParams != null) {
			String ServerURL = PostLifeApplication.config.SERVER_ULE;
			AppInfo appInfo = PostLifeApplication.domainAppinfo;
			UserInfo userInfo = PostLifeApplication.domainUser;
			ulifeandroiddevice devInfo = PostLifeApplication.dev.deviceInfo;
			String reqID = DES + PostLifeApplication.MSGID;
			// The ID number is upper-cased before sending, so a typed trailing "x" goes out as
			// "X"; the code's serialNoReq and amount travel with the entered fields.
			AsyncShoppingPostBindPayNewService task = new AsyncShoppingPostBindPayNewService(
					ServerURL,
		                      appInfo, userInfo, devInfo, reqID,
		                      mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), mApp.domainUser.userID,
		                      amount, post_veridate_code, serialNoReq,
		                      post_user_name, post_card_no, post_phone_no, post_cert_no.toUpperCase(),
		                      mPayParams.referceOrderId, mPayParams.friendPayAmount);
			
			task.setPostBindPayNewServiceLinstener(new AsyncShoppingPostBindPayNewService.PostBindPayNewServiceLinstener() {
				
				@Override
				public void Success(httptaskresult result,
						ResultViewModle item) {
					mApp.endLoading();
					// A returnCode of 0 counts as success; a null item only ends the loading
					// indicator before the shared fields are cleared below.
					if (item != null && item.returnCode == 0) {
						// Elapsed payment time is logged only when a start time was recorded, that
						// is when payStartTime[0] is non-zero.
						if( mApp.payStartTime[0] != 0 ){
							long stamp = System.currentTimeMillis() - mApp.payStartTime[0];
							UleMobileLog.onAction(getContext(), "POSTCARD", "支付耗时", "0", stamp);
						}
						
						// The order amount is copied into prePayAmount before the params are
						// handed to PaySuccess.
						mPayParams.prePayAmount = mPayParams.orderAmount;
						UleMobileLog.onAction(getContext(), amount, "POSTCARD","4", mPayParams.mEscIds);
						gotoPaySuccess();
					} else if (item != null) {
						setFailureDialog(item);
					}
					// Clearing these forces a fresh code request before the next payment attempt,
					// whether this one succeeded or not.
					amount = null;
					serialNoReq = null;
				}
				
				@Override
				public void Start(httptaskresult result) {
					mApp.startLoading(context);
				}
				
				@Override
				public void Failure(httptaskresult result) {
					mApp.endLoading();
					amount = null;
					serialNoReq = null;
				}
			});
			// An exception thrown directly by getData is printed and not passed on to the click
			// handler.
			try {
				task.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only stores the params; no request is made here.
	 */
	public void getData(OrderToPay.OrderPayParams payParams) {
		mPayParams = payParams;
	}
	
	private void gotoPaySuccess() {
		// setData is skipped if switchView returns null.
		PaySuccess v = (PaySuccess) container.switchView(PaySuccess.class);
		if (v != null) {
			v.setData(mPayParams);
		}
	}
	
	/**
	 * onClick calls checkOfBindPostCard just before this, so all four post_* strings hold the
	 * current field values when the code request is built.
	 */
	private void setgetCodeForBindBankCardService() {
		if (mPayParams != null) {
			String ServerURL = PostLifeApplication.config.SERVER_ULE;
			AppInfo appInfo = PostLifeApplication.domainAppinfo;
			UserInfo userInfo = PostLifeApplication.domainUser;
			ulifeandroiddevice devInfo = PostLifeApplication.dev.deviceInfo;
			String reqID = DES + PostLifeApplication.MSGID;
			AsyncShoppingBindPayCodeNewService task = new AsyncShoppingBindPayCodeNewService(
					ServerURL, appInfo, userInfo, devInfo, reqID,
					mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), mApp.domainUser.userID, mPayParams.payCertificate,
							post_user_name, post_card_no, post_phone_no, post_cert_no.toUpperCase(),PostLifeApplication.config.CHANNEL,mPayParams.referceOrderId, mPayParams.friendPayAmount);
			task.setBindPayCodeNewServiceLinstener(new AsyncShoppingBindPayCodeNewService.BindPayCodeNewServiceLinstener() {
				
				@Override
				public void Success(httptaskresult result,
						BindPayCodeViewNewModle item) {
					mApp.endLoading();
					if (item != null && item.returnCode == 0) {
						// Kept for the later bind-and-pay request, which sends both values back
						// together with the typed code.
						serialNoReq = item.serialNoReq;
						amount = item.amount;
						Toast.makeText(getContext(), String.valueOf(item.returnMessage), Toast.LENGTH_SHORT).show();
					} else if (item != null) {
						setFailureDialog(item);
					} 
				}
				
				@Override
				public void Start(httptaskresult result) {
					mApp.startLoading(context);
				}
				
				@Override
				public void Failure(httptaskresult result) {
					mApp.endLoading();
				}
			});
			try {
				task.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void setFailureDialog(ResultViewModle modle){
		String tip = modle.returnMessage;
    	// Cuts the message at the first "[", so "Card invalid[1002]" shows as "Card invalid";
    	// without a "[" the whole message is shown.
    	int index = tip.indexOf("[");
    	tip = tip.substring(0, index < 0 ? tip.length() : index);
		mApp.openOptionsDialog(getContext(), 
				getContext().getString(R.string.prompting), tip,null);
	}

	@Override
	protected String getTitleString() {
		return this.getContext().getString(R.string.order_to_pay_post_bind);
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
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		// Events 3585 and 3587 both call releaseResource, whose body is empty, and 74597 asks the
		// container to expire this view; the event is reported as handled in every case.
		switch(event.Event){
		case 3585:
			releaseResource();
			break;

		case 3587:
			releaseResource();
			break;
		case 74597:
			container.expireWgt(this);
			break;
		}
		return true;
	}

	public void releaseResource() {

	}

	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.post_pay_getcheck){
			if(checkOfBindPostCard()){
				// The code button is disabled before the request is sent.
				post_pay_bind_get_code.setDisable();
				setgetCodeForBindBankCardService();
			}
		}else if (v.getId() == R.id.post_pay_button) {
			if(checkVaOfBindPostCard()){
				UleMobileLog.onClick(getContext(), "", "邮储绑定", "OFFLINE", mApp.domainUser.userID);
				setbindAndPayByBankCardService();
			}
		}
	}

	@Override
	public String getPageName() {
		return "POSTBINDPAY";
	}
	

	
}
