/*
 * Screen widget that shows the manager bound to the logged-in user, or an empty form for adding
 * one, and binds a new manager by phone number. On setup it fetches the user's information and
 * switches between the info panel and the empty form. A number can come from the text field, a
 * contact pick or a scanned string delivered to onUleEvent, and each is looked up with
 * findMyAccountManage, whose result fills a dialog that is built once and reused. Confirming the
 * dialog sends manageMobileNum to the bind service, and a successful bind fetches the user
 * information again to refresh the panel.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingBindMyAccountManageService;
import com.norvavel.ule.api.ule.service.AsyncShoppingFindMyAccountManageService;
import com.norvavel.ule.api.ule.service.AsyncShoppingFindUserInformationService;
import com.norvavel.ule.common.ule.domain.FindMyAccountManageModle;
import com.norvavel.ule.common.ule.domain.FindUserInformationModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.view.CustomDialog;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventContactPick;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventManageInfo;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyManagerWgt extends BaseWgt implements View.OnClickListener {

	//扫描 通讯录 
	private LinearLayout mScanBtn;
	private LinearLayout mContactBtn;
	
	//无客户经理
	private LinearLayout mManageEmptyLayout;
	private EditText mPhoneInputET;
	private Button mAddBtn;
	//有客户经理
	private RelativeLayout mManageInfoLayout;
	private TextView mManageName;
	private TextView mManageBranch;
	private TextView mManagePhone;
	private TextView mManageCallBtn;
	private TextView mManageEditBtn;
	
	//dialog
	private CustomDialog dialog;
	/**
	 * Number the dialog's OK button binds: set by a non-edit lookup or, in edit mode, copied from
	 * the dialog input by verificationParams, and reset to empty on every openDialog.
	 */
	private String manageMobileNum = "";
	private TextView mTitleTV;
	private TextView mDNameTV;
	private TextView mDBranchTV;
	private TextView mDPhoneTV;
	private Button mDOkBtn;
	private Button mDCancelBtn;
	private EditText mDPhoneInputET;
	

	private PostLifeApplication app;
	
	private final String TAG = "MyManagerWgt";
	
	public MyManagerWgt(Context context) {
		super(context);
	}

	public MyManagerWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyManagerWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void initView(Context context) {
		// The cast requires the application object to be a PostLifeApplication, which supplies
		// login state, loading indicator and toasts.
		app = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.mymanager_layout, this);
		
		mScanBtn = (LinearLayout) findViewById(R.id.mm_scan);
		mContactBtn = (LinearLayout) findViewById(R.id.mm_contacts);
		
		mManageEmptyLayout = (LinearLayout) findViewById(R.id.mm_empty_ll);
		mManageInfoLayout = (RelativeLayout) findViewById(R.id.mm_manage_info_rl);
		mPhoneInputET = (EditText) findViewById(R.id.mm_phonenum_edit);
		mAddBtn = (Button) findViewById(R.id.mm_addcontact_btn);
		mManageName = (TextView) findViewById(R.id.mm_manage_name);
		mManageBranch = (TextView) findViewById(R.id.mm_manage_agencies);
		mManagePhone = (TextView) findViewById(R.id.mm_manage_call);
		mManageCallBtn = (TextView) findViewById(R.id.mm_call_btn);
		mManageEditBtn = (TextView) findViewById(R.id.mm_edit_btn);
		
		setListener();
		
		// The user lookup runs only when logged in with a non-empty login number; otherwise
		// neither layout's visibility is set here.
		if (app.islogin()) {
			if(!TextUtils.isEmpty(PostLifeApplication.domainUser.loginMobileNum)){
				findUserInformation(PostLifeApplication.domainUser.loginMobileNum);
			}
		}
	}
	/**
	 * Builds the dialog and its views on the first call only, so the dialog fields are null until
	 * this has run once. Each call then resets every field and manageMobileNum, shows the editable
	 * input in edit mode or the read-only phone text otherwise, and sets the title to match.
	 */
	private void openDialog(boolean isEditPhoneNum){
		if(dialog == null){
			dialog = new CustomDialog(getContext(), R.style.noTitleBar);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.mymanager_dialog_layout, null);
			dialog.addContentView(view);
			
			mDPhoneInputET = (EditText) view.findViewById(R.id.mmd_phone_et);
			mTitleTV = (TextView) view.findViewById(R.id.mmd_title_tv);
			mDNameTV = (TextView) view.findViewById(R.id.mmd_name_tv);
			mDBranchTV = (TextView) view.findViewById(R.id.mmd_branch_tv);
			mDPhoneTV = (TextView) view.findViewById(R.id.mmd_phone_tv);
			mDOkBtn = (Button) view.findViewById(R.id.mmd_ok_btn);
			mDCancelBtn = (Button) view.findViewById(R.id.mmd_cancel_btn);
			
			mDOkBtn.setOnClickListener(dialogClickListener);
			mDCancelBtn.setOnClickListener(dialogClickListener);
			mDPhoneInputET.addTextChangedListener(dialogTextWatcher);
		}
		mDPhoneTV.setVisibility(isEditPhoneNum ? View.GONE : View.VISIBLE);
		mDPhoneInputET.setVisibility(isEditPhoneNum ? View.VISIBLE : View.GONE);
		mTitleTV.setText(isEditPhoneNum ? "修改客户经理" :"添加客户经理");
		mDNameTV.setText("");
		mDBranchTV.setText("");
		mDPhoneTV.setText("");
		// Clearing the input fires dialogTextWatcher with length 0, which starts no lookup.
		mDPhoneInputET.setText("");
		manageMobileNum = "";
		dialog.show();
	}
	
	private void setListener(){
		mScanBtn.setOnClickListener(this);
		mContactBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		mManageCallBtn.setOnClickListener(this);
		mManageEditBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mm_scan://扫描
			goQrcode();
			break;
		case R.id.mm_contacts://通讯录
			goGetContacts();
			break;
		case R.id.mm_addcontact_btn://添加客户经理按钮
			String phoneNum = mPhoneInputET.getText().toString();
			// Only the length is checked: exactly 11 characters passes, so "12345678901" goes to
			// lookup while a 10- or 12-character entry shows the toast.
			if(TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11){
				Toast.makeText(getContext(), "请正确输入客户经理手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			findMyAccountManage(phoneNum, false);
			break;
		case R.id.mm_call_btn://打电话
			String callNum = mManagePhone.getText().toString();
			if(!TextUtils.isEmpty(callNum)){
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+callNum));
				// NEW_TASK lets the intent start from a context that may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
			}
			break;
		case R.id.mm_edit_btn://修改
			// openDialog runs first so the dialog views exist and are cleared before they are
			// filled from the info panel.
			openDialog(true);
			mDNameTV.setText(mManageName.getText().toString());
			mDBranchTV.setText(mManageBranch.getText().toString());
			// Setting an 11-character number here fires dialogTextWatcher, which starts an
			// edit-mode lookup to refresh name and branch.
			mDPhoneInputET.setText(mManagePhone.getText().toString());
			moveCursor(mDPhoneInputET);
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onUleEvent(UleEvent evt, BaseWgt target, WGTContainer manager) {
		// 8192: contact picked, 5633: manager info scanned
		if(evt.Event == 8192){
			UleEventContactPick uleevt = (UleEventContactPick)evt;
			String str = getContactByData(uleevt.data);
			// The picked number is normalised first; an empty result (too short or an odd length)
			// shows the same toast as manual entry.
			str = mergePhoneNumber(str);
			if (TextUtils.isEmpty(str)) {
				Toast.makeText(getContext(), "请正确输入客户经理手机号码", Toast.LENGTH_SHORT).show();
				return true;
			}
			findMyAccountManage(str, false);
			return true;
		}else if (evt.Event == 5633){
			// The scanned path looks up a number only if one is found, then always hands the event
			// to the superclass.
			UleEventManageInfo uleManageInfo = (UleEventManageInfo)evt;
			String str = "";
			str=MatcherStr(uleManageInfo.manageinfo);
			if (!TextUtils.isEmpty(str)) {
				findMyAccountManage(str, false);
			}
		}
		return super.onUleEvent(evt, target, manager);
	}
	
	/**
	 * Extracts the digits after the last "&phone=" in the text, since the leading greedy ".*"
	 * backtracks to the final match; "a=1&phone=123&b=2" yields "123". Text with no "&" before
	 * "phone=", or no digits after it, yields "".
	 */
	private String MatcherStr(String data){
		String matcherstr="";
		UleLog.debug(TAG, "data"+data);
		String mode = "^.*&phone=(\\d+).*$";
		Pattern pattern = Pattern.compile(mode);
		Matcher matcher = pattern.matcher(data);
		try {
			if (matcher.find() && matcher.groupCount() >= 1) {
				matcherstr = matcher.group(1);
			}
		} catch (Exception e) {
		}
		return matcherstr;
	}
	
	private void goQrcode() {
		Intent innerintent=new Intent(getContext(), DummyActivityForResultActy.class);
		// Opens the helper activity with request code 7; the result is expected to come back as a
		// UleEvent handled in onUleEvent.
		innerintent.putExtra("request_code_key", 7);
		getContext().startActivity(innerintent);
	}
	
	private void goGetContacts() {
		Intent innerintent = new Intent(getContext(), DummyActivityForResultActy.class);
		// Same helper activity, with request code 8.
		innerintent.putExtra("request_code_key", 8);
		getContext().startActivity(innerintent);
	}
	/**
	 * Reads column "data1" from the first row of the content URI in the returned intent. A null
	 * intent, null URI, empty cursor or absent column all give ""; the cursor is closed on every
	 * path that opens one.
	 */
	private String getContactByData(Intent data) {
		UleLog.debug("getContactByData", "start");
		if (data == null) {
			return "";
		}

		String number = "";
		UleLog.debug("getContactByData", "intent is not null");
		Uri uri = data.getData();
		if (uri == null) {
			return "";
		}

		UleLog.debug("getContactByData", "uri is not null");
		UleLog.debug("getContactByData", "uri: " + uri);
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex("data1");

			UleLog.debug("getContactByData", "columnIndex: " + columnIndex);

			if (columnIndex == -1) {
				cursor.close();
				return "";
			}
			number = cursor.getString(columnIndex);// 手机号

			cursor.close();

			UleLog.debug("getContactByData", "number: " + number);
		} else {
			if (cursor != null) {
				cursor.close();
			}

			return "";
		}
		return number;
	}
	
	/**
	 * Normalises a phone string by its length after removing spaces: 11 is kept, 14 must start
	 * with "+86" and loses those 3 characters, 16 loses its first 5 characters, and any other
	 * length gives "". For example, "+86 123 4567 8901" becomes "+8612345678901" (14) and then
	 * "12345678901".
	 */
	private String mergePhoneNumber(String org) {
        String ret = "";
        // The first check uses the trimmed length, which still includes inner spaces, so inputs
        // with spaces can pass here and be rejected below.
        if ((org == null) || (org.trim().length() < 11)) {
            return "";
        }

        ret = org.replace(" ", "");
        if (ret.length() < 11) {
            ret = "";
        } else if ((ret.length() > 11) && (ret.length() < 14)) {
            ret = "";
        } else if (ret.length() == 14) {
            if (ret.startsWith("+86")) {
                ret = ret.substring(3);
            } else {
                return "";
            }
        } else if ((ret.length() > 14) && (ret.length() < 16)) {
            ret = "";
        } else if (ret.length() == 16) {
            ret = ret.substring(5);
        } else if (ret.length() > 16) {
            ret = "";
        }

        return ret;
    }
	/**
	 * Keeps exactly one of the info panel and the empty form visible.
	 */
	private void setManageInfoLayoutVisibility(boolean isHasManageInfo){
		mManageInfoLayout.setVisibility(isHasManageInfo ? View.VISIBLE : View.GONE);
		mManageEmptyLayout.setVisibility(isHasManageInfo ? View.GONE : View.VISIBLE);
	}
	/**
	 * Fetches the logged-in user's record and shows the info panel only when a manager phone is
	 * present. A missing phone, a non-zero return code or a failure shows the empty form, and the
	 * first two also toast the server message. A null result only stops the loading indicator.
	 */
	private void findUserInformation(String userMobile){
		AsyncShoppingFindUserInformationService myservice = new AsyncShoppingFindUserInformationService(PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(), userMobile);
		myservice.setOnFindUserInformationServiceListener(new AsyncShoppingFindUserInformationService.FindUserInformationServiceListener() {
			@Override
			public void Success(httptaskresult taskret, FindUserInformationModle info) {
				app.endLoading();
				if (info != null) {
					if (info.returnCode == 0) {
						if(!TextUtils.isEmpty(info.CustManagerPhone)){
							setManageInfoLayoutVisibility(true);
							mManageName.setText(info.CustManagerName);
							mManagePhone.setText(info.CustManagerPhone);
							mManageBranch.setText(info.BranchName);
						}else{
							setManageInfoLayoutVisibility(false);
							app.openToast(getContext(), info.returnMessage);
						}
					} else {
						setManageInfoLayoutVisibility(false);
						app.openToast(getContext(), info.returnMessage);
					}
				}
			}
			@Override
			public void Start(httptaskresult taskret) {
				app.startLoading(getContext());
			}
			@Override
			public void Failure(httptaskresult taskret) {
				app.endLoading();
				setManageInfoLayoutVisibility(false);
			}
		});
		// Any exception thrown while starting the request is swallowed, so no callback or message
		// follows it.
		try {
			myservice.getData();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Looks up a manager by phone. With isEditManager true it only refreshes the name and branch
	 * in an already open edit dialog. With false it opens the dialog in add mode, fills it and
	 * stores the returned phone as the number to bind.
	 */
	private void findMyAccountManage(String custManagerPhone,final boolean isEditManager){
		AsyncShoppingFindMyAccountManageService myservice = new AsyncShoppingFindMyAccountManageService(PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(), custManagerPhone);
		myservice.setOnFindMyAccountManageServiceListener(new AsyncShoppingFindMyAccountManageService.FindMyAccountManageServiceListener() {
			@Override
			public void Success(httptaskresult taskret, FindMyAccountManageModle info) {
				app.endLoading();
				if (info != null) {
					if (info.returnCode == 0) {
						if(!TextUtils.isEmpty(info.CustManagerPhone)){
							if(isEditManager){
								mDNameTV.setText(info.CustManagerName);
								mDBranchTV.setText(info.BranchName);
							}else{
								openDialog(false);
								mDNameTV.setText(info.CustManagerName);
								mDBranchTV.setText(info.BranchName);
								mDPhoneTV.setText(info.CustManagerPhone);
								manageMobileNum = info.CustManagerPhone;
							}
						}else{
							app.openToast(getContext(), info.returnMessage);
						}
					} else {
						app.openToast(getContext(), info.returnMessage);
					}
				}
			}
			@Override
			public void Start(httptaskresult taskret) {
				app.startLoading(getContext());
			}
			@Override
			public void Failure(httptaskresult taskret) {
				app.endLoading();
			}
		});
		try {
			myservice.getData();
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * OK dismisses and binds only after validation passes, and Cancel just dismisses. The keyboard
	 * is hidden and focus cleared after any click, including a failed validation.
	 */
	private OnClickListener dialogClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == mDOkBtn){
				if(verificationParams()){
					dialog.dismiss();
					bindMyAccountManage(manageMobileNum, PostLifeApplication.domainUser.userName, PostLifeApplication.domainUser.loginMobileNum);
				}
			}else if(v == mDCancelBtn){
				dialog.dismiss();
			}
			cancelKeyboard();
			clearViewFocus();
		}
	};
	/**
	 * In edit mode the typed text replaces manageMobileNum even if no lookup for it succeeded. The
	 * only check is at least 11 characters, so longer input passes.
	 */
	private boolean verificationParams(){
		if(mDPhoneInputET.getVisibility() == View.VISIBLE){
			manageMobileNum = mDPhoneInputET.getText().toString();
		}
		if(TextUtils.isEmpty(manageMobileNum) || manageMobileNum.length() < 11){
			Toast.makeText(getContext(), "请正确输入客户经理手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Binds the manager phone to the user. On return code 0 it refreshes the panel through
	 * findUserInformation; any other code toasts the server message.
	 */
	private void bindMyAccountManage(String custManagerPhone,String userName,String userMobile){
		final AsyncShoppingBindMyAccountManageService myservice = new AsyncShoppingBindMyAccountManageService(PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", PostLifeApplication.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(), custManagerPhone, userName, userMobile);
		myservice.setOnBindMyAccountManageServiceListener(new AsyncShoppingBindMyAccountManageService.BindMyAccountManageServiceListener() {
			@Override
			public void Success(httptaskresult taskret, ResultViewModle info) {
				app.endLoading();
				if (info.returnCode==0) {
					findUserInformation(PostLifeApplication.domainUser.loginMobileNum);
				}else {
					app.openToast(getContext(), info.returnMessage);
				}
			}
			@Override
			public void Start(httptaskresult taskret) {
				app.startLoading(getContext());
			}
			@Override
			public void Failure(httptaskresult taskret) {
				app.endLoading();
			}
		});
		try {
			myservice.getData();
		} catch (Exception e) {
			
		}
	}
	private TextWatcher dialogTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A lookup starts each time the text reaches exactly 11 characters, whether typed or
			// set in code, and each one reopens no dialog because edit mode is passed.
			if(s.length() == 11){
				findMyAccountManage(s.toString(), true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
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
	/**
	 * The value is passed to the widget framework as is.
	 */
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
		return "我的客户经理";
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
		return "MYMANAGER";
	}
	/**
	 * Clears focus on every key event before the input method sees it.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		clearViewFocus();
		return super.dispatchKeyEventPreIme(event);
	}

	/**
	 * Requires the widget's context to be an Activity, because of the cast; it does nothing when
	 * no view has focus.
	 */
	private void clearViewFocus() {
		Activity activity = (Activity) getContext();
		View view = activity.getCurrentFocus();
		if (view != null) {
			view.clearFocus();
		}
	}
	
	 /**
	  * Hides the soft keyboard using the focused view's window token, then drops this widget's own
	  * focus.
	  */
	 public void cancelKeyboard() {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			Activity activity = (Activity) getContext();
			View v = activity.getCurrentFocus();
			if((imm != null) && (v != null)) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			clearFocus();
	}
	 
	/** 将光标移动到编辑框的末尾 */
	private void moveCursor(EditText pEditText) {
		Editable editable = pEditText.getText();
		int position = editable.length();
		// Skipped for empty text, so the cursor moves only when there is at least one character.
		if (position >= 1) 
			Selection.setSelection(editable, position);
	}
}
