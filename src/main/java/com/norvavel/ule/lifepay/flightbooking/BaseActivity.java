package com.norvavel.ule.lifepay.flightbooking;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.Base;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;

/**
 * Base of the stand-alone screens: the application, the title bar, toasts and login. Screens that
 * take no Action or network change need not override jumpInner or notifyNetworkChange.
 */
public class BaseActivity extends Base {

	protected PostLifeApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = uleappcontext;
	}

	/**
	 * The window's action bar, which takes the screen's title.
	 */
	protected ActionBar requestTitleBar() {
		return getActionBar();
	}

	protected void goActy(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void hideSoftInuputKeyboards() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	protected boolean isLogin() {
		return app.islogin();
	}

	/**
	 * Opens the login wgt on the main screen.
	 */
	protected void login() {
		Action act = new Action();
		act.actyName = WorkingActivity.class.getName();
		act.wgtClass = "com.norvavel.ule.lifepay.ule.ui.wgt.Login";
		jump(act);
	}

	@Override
	protected void jumpInner(Action act) {
	}

	@Override
	protected void notifyNetworkChange(boolean isConnected) {
	}
}
