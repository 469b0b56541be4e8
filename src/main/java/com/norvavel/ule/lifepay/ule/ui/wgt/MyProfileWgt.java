/*
 * Shows the signed-in user's profile page: the nickname, an optional email, a bound mobile number
 * and a link to change the password. initView fills the views from the application's cached
 * domainUser. Each time the page comes to the front, getBindPhone asks the server whether a mobile
 * number is bound, stores the answer on the application, and shows either the number or an edit
 * icon. The nickname switches between a read-only label and an edit box through nameState.
 * Confirming an edit calls modifyUsrName, which sends the new name and then calls showNameState to
 * bring the label back.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncCheckRosterBindService;
import com.norvavel.ule.api.ule.service.AsyncShoppingModifyUsrService;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.RosterBindModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;

import java.util.Map;

public class MyProfileWgt extends BaseWgt implements View.OnClickListener {
	private PostLifeApplication app;
	private LinearLayout email_linear, phone_linear;
	private EditText edit_user_name;
	private TextView change_pwd, phone_value, email_value, showUserName;
	private ImageView editOrConfirmImg, phone_edit;
	public static final String EDIT_STATE = "0";
	public static final String CONFIRM_STATE = "1";
	public static final String SHOW_STATE = "2";
	/**
	 * Holds one of the three state constants and is compared by reference, so it must only ever be
	 * assigned those constants. initView starts it as SHOW_STATE.
	 */
	String nameState;

	public MyProfileWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyProfileWgt(Context context) {
		super(context);
	}

	public MyProfileWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		app = (PostLifeApplication) (context.getApplicationContext());
		inflate(context, R.layout.my_profile, this);
		// initView
		phone_linear = (LinearLayout) findViewById(R.id.phone_linear);
		email_linear = (LinearLayout) findViewById(R.id.email_linear);
		change_pwd = (TextView) findViewById(R.id.change_pwd);
		edit_user_name = (EditText) findViewById(R.id.edit_user_name);
		showUserName = (TextView) findViewById(R.id.show_user_name);
		phone_value = (TextView) findViewById(R.id.phone_value);
		email_value = (TextView) findViewById(R.id.email_value);
		editOrConfirmImg = (ImageView) findViewById(R.id.btn_edit_or_confirm);
		phone_edit = (ImageView) findViewById(R.id.phone_edit);
		// set Listener
		change_pwd.setOnClickListener(this);
		editOrConfirmImg.setOnClickListener(this);
		phone_edit.setOnClickListener(this);
		// init Data
		showUserName.setText(app.domainUser.userName);
		// A null email hides the whole email row rather than showing an empty value.
		if (app.domainUser.userEmail != null) {
			email_value.setText(app.domainUser.userEmail);
		} else {
			email_linear.setVisibility(View.GONE);
		}
		nameState = SHOW_STATE;
	}

	@Override
	public void onBringToFront() {
		// Runs on every return to the page, so the shown binding is fetched again each time rather
		// than kept from initView.
		getBindPhone();
		// the phone number itself is not clickable
		phone_value.setOnClickListener(null);
	}

	private void getBindPhone() {
		AsyncCheckRosterBindService async = new AsyncCheckRosterBindService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, PostLifeApplication.MSGID,
				app.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				app.domainUser.userID);
		async.setHttps(true);
		async.setCheckRosterBindServiceLinstener(new AsyncCheckRosterBindService.CheckRosterBindServiceLinstener() {

			@Override
			public void Success(httptaskresult result, RosterBindModle rosterBind) {
				// Only returnCode 0 makes the bind flag usable. The flag is a string, saved as
				// received and then compared with "true". Any other code is saved as "false" and
				// offers the edit icon.
				if (rosterBind.returnCode == 0) {
					app.saveMobileBindStatus(rosterBind.bind);
					if (rosterBind.bind.equals("true")) {
						// When a number is bound, its value is shown and the edit icon is hidden.
						phone_value.setText(rosterBind.mobile);
						phone_edit.setVisibility(View.GONE);
					} else {
						phone_edit.setVisibility(View.VISIBLE);
					}
				} else {
					app.saveMobileBindStatus("false");
					phone_edit.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void Start(httptaskresult result) {

			}

			@Override
			public void Failure(httptaskresult result) {
				// A failed request marks the phone as unbound on the application but leaves the
				// icon's visibility as it was.
				app.saveMobileBindStatus("false");
			}
		});
		// Errors raised while starting the request are printed and dropped, and the page keeps
		// what it showed before.
		try {
			async.getData();
		} catch (Exception e) {
			e.printStackTrace();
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
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return "个人资料";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> extra) {
	}

	@Override
	public String getPageName() {
		return "MYPROFILE";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_or_confirm:
			// First tap: swaps the label for the edit box, fills it with the current name, places
			// the cursor at the end and switches the icon to the confirm image.
			if (nameState == SHOW_STATE) {
				edit_user_name.setVisibility(View.VISIBLE);
				showUserName.setVisibility(View.GONE);
				edit_user_name.requestFocus();
				edit_user_name.setText(app.domainUser.userName);
				moveCursor(edit_user_name);
				editOrConfirmImg.setImageResource(R.drawable.icon_right_green);
				nameState = EDIT_STATE;
			} else if (nameState == EDIT_STATE) {
				nameState = SHOW_STATE;
				modifyUsrName();
			}

			break;
		case R.id.change_pwd:
			// With a null container the tap does nothing.
			if (container != null) {
				container.switchView(PasswordChangeWgt.class);
			}
			break;
		case R.id.phone_value:
			if (container != null) {
				container.switchView(MobileRegister.class);
			}
			break;
		case R.id.phone_edit:
			if (container != null) {
				container.switchView(MobileRegister.class);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 编辑框要把光标定位在末尾
	 * 
	 * @param editText
	 */
	private void moveCursor(EditText editText) {
		Editable ea = editText.getText();
		// Empty text needs no cursor move.
		if (ea.length() < 1)
			return;
		// Collapses the selection to the end of the text. For example, "abc" puts the cursor at
		// offset 3.
		Selection.setSelection(ea, ea.length());
	}

	private void modifyUsrName() {
		final String name = edit_user_name.getText().toString();
		// An empty box shows a toast and returns to the label with the old name, and no request is
		// sent.
		if (TextUtils.isEmpty(name)) {
			app.openToast(getContext(), "请您输入正确的昵称");
			showNameState();
		} else if (name.trim().equals(app.domainUser.userName)) {
			showNameState();
		} else {
			AsyncShoppingModifyUsrService async = new AsyncShoppingModifyUsrService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo, "PERSONAL_CENTER",
					app.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					app.domainUser.userID, name, name);
			async.setHttps(true);
			async.setModifyUsrServiceLinstener(new AsyncShoppingModifyUsrService.ModifyUsrServiceLinstener() {

				@Override
				public void Success(httptaskresult result,
						ResultViewModle resultModle) {
					app.endLoading();
					if (resultModle != null) {
						app.openToast(getContext(), resultModle.returnMessage);
						// Integer.valueOf("0000") is 0, so only returnCode 0 updates the cached
						// name. The server's message is toasted either way.
						if (resultModle.returnCode == Integer.valueOf("0000")) {
							app.domainUser.userName = name;
						}
						// showNameState reads app.domainUser.userName, so the label shows the new
						// name on success and the old one otherwise.
						showNameState();
					}
				}

				@Override
				public void Start(httptaskresult result) {
					app.startLoading(getContext());
				}

				@Override
				public void Failure(httptaskresult result) {
					// Hides the loading indicator that Start showed and restores the label without
					// changing the name.
					app.endLoading();
					showNameState();
				}
			});
			try {
				async.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Applies nameState to the views. SHOW_STATE shows the label with the cached name and the edit
	 * icon. EDIT_STATE shows a filled edit box with the cursor at the end. CONFIRM_STATE changes
	 * nothing.
	 */
	public void showNameState() {
		if (nameState == SHOW_STATE) {
			edit_user_name.setVisibility(View.GONE);
			showUserName.setVisibility(View.VISIBLE);
			showUserName.setText(app.domainUser.userName);
			editOrConfirmImg.setImageResource(R.drawable.nickname_edit);
		} else if (nameState == EDIT_STATE) {
			edit_user_name.setVisibility(View.VISIBLE);
			showUserName.setVisibility(View.GONE);
			edit_user_name.requestFocus();
			edit_user_name.setText(app.domainUser.userName);
			moveCursor(edit_user_name);
			editOrConfirmImg.setImageResource(R.drawable.icon_return_red);
		} else if (nameState == CONFIRM_STATE) {

		}
	}
}
