package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.TitleBar;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;

import java.util.Locale;
import java.util.Map;

/**
 * A screen shown in a WGTContainer. WGTFactory builds it, the container calls build() (initView)
 * once, stacks it and drives its title bar from needTitle, getTitleString, leftBackVisibility and
 * setRightView.
 *
 * getLifeCycle tells the container what a new switch to the same class does: 0 builds a fresh wgt
 * in place of the one in the stack, 1 likewise and the wgt also leaves the stack as soon as another
 * covers it, 2 brings the wgt in the stack back as it was, 3 stacks one more (a detail over a
 * detail).
 */
public abstract class BaseWgt extends RelativeLayout {

	protected WGTContainer container;
	/** The container's title bar, set when the wgt is built. */
	protected TitleBar header;
	/** The title bar's height in pixels. */
	protected int titleHight = (int) (48 * getResources().getDisplayMetrics().density);
	private String titleText;

	public BaseWgt(Context context) {
		super(context);
	}

	public BaseWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract void initView(Context context);

	protected abstract boolean needTitle();

	protected abstract String getTitleString();

	/** View.VISIBLE, INVISIBLE or GONE for the title bar's back button. */
	public abstract int leftBackVisibility();

	/** The view at the right of the title bar, or null. */
	public abstract View setRightView();

	public abstract int getLifeCycle();

	/** A wgt that needs a logged-in user is replaced by Login until there is one. */
	public abstract boolean needLogin();

	/** Gets the parameters of the Action that opened it. */
	protected abstract void startFromAction(Map<String, Object> params);

	public abstract void onAddToStack();

	public abstract void onBringToFront();

	public abstract void onSentToBack();

	/** The wgt left the stack. */
	public abstract void onDispose();

	/** The host went away with the wgt still in the stack. */
	public abstract void onDestory();

	public String getPageName() {
		return getClass().getSimpleName().toUpperCase(Locale.US);
	}

	/**
	 * @return true when the event is handled, which stops it going to the wgts below
	 */
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		return false;
	}

	/**
	 * @return true when the wgt handled the back key itself
	 */
	public boolean onBackKeyDown() {
		return false;
	}

	/** The title bar's back button. */
	public void onBackClick() {
		container.titleBack();
	}

	/** The host resumed with this wgt on top. */
	public void onResume() {
	}

	/** Loads the wgt's data again. */
	public void refereshData() {
	}

	/** The login state may have changed while the wgt was open. */
	public void onRefreshGetCoupon() {
	}

	public void setLaunchParams(Map<String, Object> params) {
		startFromAction(params);
	}

	protected void requestSwitchView(UleEvent event) {
		if (container != null) {
			container.alertUleEvent(event);
		}
	}

	/**
	 * A lost session (return code 23 or 24) logs the user out and shows Login; other answers are
	 * left to the wgt.
	 */
	public void handleResult(ResultViewModle result) {
		if (result != null) {
			app().ErroCodeNoUserToken(container, null, String.format(Locale.US, "%04d", result.returnCode),
					result.returnMessage);
		}
	}

	/** Shows this title instead of getTitleString's from now on. */
	protected void changeTitleText(String text) {
		titleText = text;
		if (onTop()) {
			header.titleView.setText(text);
		}
	}

	protected void hideTitle(int visibility) {
		if (onTop()) {
			header.setVisibility(visibility);
		}
	}

	protected void changeRightView(View view) {
		if (onTop()) {
			header.setRightView(view);
		}
	}

	protected void hideRightView(int visibility) {
		if (onTop()) {
			header.findViewById(R.id.view_right).setVisibility(visibility);
		}
	}

	protected void hideSoftKeyword() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	protected void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	protected SharedPreferences getSharedPreferences() {
		return app().getSharedPreferences();
	}

	protected void goActy(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getContext(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		getContext().startActivity(intent);
	}

	/** Keeps the text under the key with the time it was kept. */
	protected void saveCache(String key, String value) {
		app().setSharedPreferences(key, value);
		app().setSharedPreferences(key + "_time", String.valueOf(System.currentTimeMillis()));
	}

	/**
	 * @return the text kept under the key, or null when there is none or it is older than maxAge
	 *         milliseconds
	 */
	protected String getCacheData(String key, long maxAge) {
		String time = app().getSharedPreferences(key + "_time");
		try {
			if (time != null && System.currentTimeMillis() - Long.parseLong(time) <= maxAge) {
				return app().getSharedPreferences(key);
			}
		} catch (NumberFormatException e) {
			// no valid time: no cache
		}
		return null;
	}

	protected void removeCache(String key) {
		app().removeSharedPreferences(key);
		app().removeSharedPreferences(key + "_time");
	}

	private PostLifeApplication app() {
		return (PostLifeApplication) getContext().getApplicationContext();
	}

	private boolean onTop() {
		return header != null && container.getCurrentWgt() == this;
	}

	/** Called by the container: sets the container and its title bar and builds the views. */
	public final void build(WGTContainer container, TitleBar header) {
		this.container = container;
		this.header = header;
		initView(getContext());
	}

	public final boolean hasTitle() {
		return needTitle();
	}

	/** The title: getTitleString's, or the one changeTitleText gave. */
	public final String titleString() {
		String text = getTitleString();
		return titleText != null ? titleText : text;
	}
}
