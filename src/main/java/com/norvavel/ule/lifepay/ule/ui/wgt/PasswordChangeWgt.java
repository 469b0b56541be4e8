/*
 * Shows a login-required page where the user types the old password and the new one twice; the
 * confirm button runs the checks in onClick and, if they pass, changePwd sends the change to the
 * server. The server call reports back through a listener. That listener shows and hides the app's
 * loading indicator, shows the server's message, and steps the container back on a success code.
 * The application object fetched in initView gives access to the toasts, the loading indicator,
 * the config and the user data.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingUpdatePasswordService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;

import java.util.Map;

public class PasswordChangeWgt extends BaseWgt implements View.OnClickListener {
	private EditText redo_new_password;
	private EditText new_password;
	private EditText old_password;
	private Button comfirm_password;

	/**
	 * Set in initView from the application context. onClick and changePwd use it for toasts, the
	 * loading indicator, the config and the user id, so they rely on initView having run first.
	 */
	private PostLifeApplication app;

	public PasswordChangeWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PasswordChangeWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordChangeWgt(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		app = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.password_change, this);

		redo_new_password = (EditText) findViewById(R.id.redo_new_password);
		new_password = (EditText) findViewById(R.id.new_password);
		old_password = (EditText) findViewById(R.id.old_password);
		comfirm_password = (Button) findViewById(R.id.comfirm_password);
		// The widget is its own click listener; onClick tells buttons apart by view id.
		comfirm_password.setOnClickListener(this);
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
		return 0;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return "密码修改";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {

	}

	@Override
	public String getPageName() {
		return "PASSWORDCHANGE";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comfirm_password: {
				// The length is counted after trimming, so " 12345 " counts as 5 characters and is
				// rejected.
				if (new_password.getText().toString().trim().length() < 6) {
					app.openToast(getContext(), "新密码至少为6位");
					return;
				}
				// The old password is compared with both new fields after trimming. If old is
				// "abc123", a new entry of "abc123 " is still rejected as the same password.
				if (old_password.getText().toString().trim().equals(redo_new_password.getText().toString().trim()) || old_password.getText().toString().trim().equals(new_password.getText().toString().trim())) {
					app.openToast(getContext(), "新密码与原密码相同");
					return;
				}
				// This match is checked without trimming, so "123456" and "123456 " count as
				// different and show the mismatch toast. changePwd runs only when all three checks
				// pass.
				if (redo_new_password.getText().toString().equals(new_password.getText().toString())) {
					changePwd();
				} else {
					app.openToast(getContext(), "新密码两次输入不一致");
					return;
				}
				break;
			}
			default: {

			}
		}
	}

	private void changePwd() {
		// Old and new passwords are trimmed here, as in the length and same-as-old checks
		// above.
		AsyncShoppingUpdatePasswordService service = new AsyncShoppingUpdatePasswordService(app.config.SERVER_ULE, PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "PERSONAL_CENTER", app.config.marketId, app.dev.deviceInfo.deviceinfojson(), app.domainUser.userID, old_password.getText().toString().trim(), new_password.getText().toString().trim());

		AsyncShoppingUpdatePasswordService.UpdatePasswordServiceLinstener updatePasswordServiceLinstener = new AsyncShoppingUpdatePasswordService.UpdatePasswordServiceLinstener() {

			@Override
			public void Success(httptaskresult arg0, ResultViewModle resultViewModle) {
				// Loading ends before the null check, so the indicator closes even when no result
				// model arrives. The page steps back only when the server accepted the change.
				app.endLoading();
				if (resultViewModle != null) {
					app.openToast(getContext(), resultViewModle.returnMessage);
					// Integer.valueOf("0000") parses to 0, so the page goes back only when
					// returnCode equals 0; for any other code the message toast stays on the page.
					if (resultViewModle.returnCode == Integer.valueOf("0000")) {
						container.stepBack();
					}
				}
			}

			// Called when the request starts; the loading indicator it opens is closed in Success
			// or Failure.
			@Override
			public void Start(httptaskresult result) {
				app.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				// On failure only the loading indicator is closed; no message is shown.
				app.endLoading();
			}
		};
		service.setUpdatePasswordServiceLinstener(updatePasswordServiceLinstener);
		try {
			service.getData();
		} catch (Exception e) {

		}
	}
}
