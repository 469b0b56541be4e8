/*
 * Runs the form for binding a postal savings card: four inputs (card number, holder name, ID
 * number, phone), a verification code field, a get-code button and a bind button. onClick sends
 * the get-code button through checkOfBindPostCard and then a code request, and the bind button
 * through the full checks and then the bind request. checkOfBindPostCard stores the trimmed inputs
 * in fields that both service methods read, so it must succeed before either request is built. A
 * successful bind raises event 5378 and steps back, so that the card list page reloads.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingBindBankCodeService;
import com.norvavel.ule.api.ule.service.AsyncShoppingBindBankPayService;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.log.UleMobileLog;

public class PersonBindPost extends BaseWgtAdapter implements View.OnClickListener {
	/**
	 * 绑定邮储卡卡号
	 */
	private EditText post_pay_bind_card_no;
	/**
	 * 绑定邮储卡用户名
	 */
	private EditText post_pay_bind_user_name;
	/**
	 * 绑定邮储卡证件号码
	 */
	private EditText post_pay_bind_cert_no;
	/**
	 * 绑定邮储卡手机号
	 */
	private EditText post_pay_bind_phone_no;
	/**
	 * 绑定邮储卡的验证码
	 */
	private EditText post_pay_bind_validate_no;
	/**
	 * 绑定邮储卡的获取验证码按钮
	 */
	private GetValidateCodeButton post_pay_bind_get_code;
	/**
	 * 绑定邮储卡的确认绑定按钮
	 */
	private Button post_pay_bind_and_pay;
	/**
	 * Set in initView and used for toasts, the loading indicator, dialogs and the user ID, so no
	 * click handling may run before initView.
	 */
	private PostLifeApplication mApp;

	/**
	 * 绑定邮储卡的卡号
	 */
	private String post_card_no;
	/**
	 * 绑定邮储卡的用户名
	 */
	private String post_user_name;
	/**
	 * 绑定邮储卡的证件号码
	 */
	private String post_cert_no;
	/**
	 * 绑定邮储卡的手机号
	 */
	private String post_phone_no;

	public PersonBindPost(Context context) {
		super(context);
	}

	@Override
	public String getPageName() {
		return "BINDPOST";
	}

	@Override
	protected void initView(Context context) {
		// The layout must be inflated into this view before the findViewById calls below can find
		// the inputs and buttons.
		inflate(context, R.layout.bind_post_card, this);
		post_pay_bind_card_no = (EditText) this.findViewById(R.id.post_pay_cardno);// 邮储卡的输入框
		post_pay_bind_user_name = (EditText) this.findViewById(R.id.post_pay_name);// 邮储卡用户名
		post_pay_bind_cert_no = (EditText) this.findViewById(R.id.post_pay_code);// 邮储卡证件号码
		post_pay_bind_phone_no = (EditText) this.findViewById(R.id.post_pay_phone);// 绑定邮储卡的手机号
		post_pay_bind_validate_no = (EditText) this.findViewById(R.id.post_check_code);// 验证码
		post_pay_bind_get_code = (GetValidateCodeButton) this.findViewById(R.id.post_pay_getcheck);// 获取验证码的按钮
		post_pay_bind_and_pay = (Button) this.findViewById(R.id.post_pay_button);
		post_pay_bind_get_code.setOnClickListener(this);
		post_pay_bind_and_pay.setOnClickListener(this);
		this.mApp = (PostLifeApplication) this.getContext().getApplicationContext();
	}

	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return "绑定邮储卡";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only after the four inputs pass validation is the get-code button disabled and the code
		// requested, so an empty form leaves the button usable.
		if (v.getId() == R.id.post_pay_getcheck) {// 获取验证码绑定卡的按钮事件
			if (this.checkOfBindPostCard()) {
				post_pay_bind_get_code.setDisable();
				this.setGetCodeForBindBankCardService();
			}

		} else if (v.getId() == R.id.post_pay_button) {// 验证码绑定并支付
			if (this.checkOfBindPostCard() && this.checkVaOfBindPostCard()) {// 验证信息是否填写

				// Logs the bind click with the current user's ID, so domainUser must be set; the
				// page requires login.
				UleMobileLog.onClick(getContext(), "", "邮储绑定", "OFFLINE", mApp.domainUser.userID);
				this.setbindAndPayByBankCardService();
			}

		}

	}

	/**
	 * 绑定邮储卡所有输入框是否为空
	 */
	public boolean checkOfBindPostCard() {
		// Fields are checked in a fixed order and the check stops at the first empty one, showing
		// one toast. For example, with a card number but an empty name, post_card_no is stored,
		// post_user_name becomes "", and the ID and phone fields keep their earlier values.
		boolean result = false;
		post_card_no = post_pay_bind_card_no.getText().toString().trim();
		if (post_card_no.equals("")) {
			mApp.openToast(getContext(), "银行卡号不能为空");
		} else {
			post_user_name = post_pay_bind_user_name.getText().toString().trim();
			if (post_user_name.equals("")) {
				mApp.openToast(getContext(), "开户人姓名不能为空");
			} else {
				post_cert_no = post_pay_bind_cert_no.getText().toString().trim();
				if (post_cert_no.equals("")) {
					mApp.openToast(getContext(), "身份证号不能为空");
				} else {
					post_phone_no = post_pay_bind_phone_no.getText().toString().trim();
					if (post_phone_no.equals("")) {
						mApp.openToast(getContext(), "手机号不能为空");
					} else {
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 绑定邮储卡的验证码以及所有信息是否填写完成
	 */
	private boolean checkVaOfBindPostCard() {
		// The verification code is only checked here and not stored;
		// setbindAndPayByBankCardService reads it again from the field.
		boolean result = this.checkOfBindPostCard();
		if (result) {
			String post_pay_validate_no = post_pay_bind_validate_no.getText().toString().trim();
			if (post_pay_validate_no.equals("")) {
				mApp.openToast(getContext(), "效验码不能为空");
				result = false;
			}
		}
		return result;
	}

	/**
	 * 设置失败的弹出框
	 */
	private void setFailureDialog(ResultViewModle resultModel) {
		// The server message is cut at its first "[": "Card invalid[1001]" shows "Card invalid".
		// With no "[", indexOf returns -1, the index becomes the length, and the whole message is
		// shown.
		String subString = resultModel.returnMessage;
		int index = subString.indexOf("[");
		int length = subString.length();
		index = index < 0 ? length : index;
		mApp.openOptionsDialog(getContext(), getContext().getString(R.string.prompting),
				subString.substring(0, index), null);
	}

	/**
	 * 通过邮储卡绑定接口,获取验证码
	 */
	private void setGetCodeForBindBankCardService() {
		// Built from the values stored by checkOfBindPostCard; toUpperCase turns any lowercase
		// letter in the ID number into uppercase.
		AsyncShoppingBindBankCodeService.BindBanckCardInfo info = new AsyncShoppingBindBankCodeService.BindBanckCardInfo(
				mApp.domainUser.userID, post_user_name, post_phone_no, "1", post_cert_no.toUpperCase(), post_card_no,
				false, "", "");
		AsyncShoppingBindBankCodeService service = new AsyncShoppingBindBankCodeService(
				PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, ("BindPostBankCard" + PostLifeApplication.MSGID),
				mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), info);
		// Sends the request over HTTPS.
		service.setHttps(true);
		service.setBindBankCodeServiceLinstener(new AsyncShoppingBindBankCodeService.BindBankCodeServiceLinstener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				// Success and Failure both end the loading indicator that Start began, so it
				// closes on either outcome.
				mApp.endLoading();

				// A return code of 0 shows the server message as a toast, a nonzero code opens the
				// trimmed failure dialog, and a null item does nothing beyond ending the loading
				// indicator.
				if (item != null && item.returnCode == 0) {

					Toast.makeText(getContext(), String.valueOf(item.returnMessage), Toast.LENGTH_SHORT).show();
				} else if (item != null) {
					setFailureDialog(item);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				mApp.startLoading(getContext());

			}

			@Override
			public void Failure(httptaskresult result) {
				mApp.endLoading();
			}
		});
		// Exceptions thrown by getData are only printed, so the user sees no message for them.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 验证卡绑定和支付
	 */
	private void setbindAndPayByBankCardService() {
		// Carries the same card details as the code request; the code typed by the user is passed
		// separately as valicode.
		AsyncShoppingBindBankCodeService.BindBanckCardInfo info = new AsyncShoppingBindBankCodeService.BindBanckCardInfo(
				mApp.domainUser.userID, post_user_name, post_phone_no, "1", post_cert_no.toUpperCase(), post_card_no,
				false, "", "");
		String valicode = post_pay_bind_validate_no.getText().toString().trim();
		AsyncShoppingBindBankPayService service = new AsyncShoppingBindBankPayService(
				PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, ("BindPostBankCard" + PostLifeApplication.MSGID),
				mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), info, valicode);
		service.setHttps(true);
		service.setBindBankPayServiceLinstener(new AsyncShoppingBindBankPayService.BindBankPayServiceLinstener() {
			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				mApp.endLoading();
				if (item != null && item.returnCode == 0) {
					// On a successful bind the page first notifies the card list and goes back,
					// then shows the server message.
					goBack();
					Toast.makeText(getContext(), String.valueOf(item.returnMessage), Toast.LENGTH_SHORT).show();
				} else if (item != null) {
					setFailureDialog(item);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				mApp.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				mApp.endLoading();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raises event 5378 before stepping back; PersonShowBindPostCard.onUleEvent handles 5378 by
	 * fetching its card list again.
	 */
	private void goBack() {
		// 通知已绑定卡列表刷新
		container.alertUleEvent(new UleEvent(5378));
		container.stepBack();
	}

}
