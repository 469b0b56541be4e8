/*
 * A settings-style page widget that inflates its layout, wires each row to an action and keeps the
 * push switch and logout row in step with stored and login state. Taps on the rows open the
 * cache-clearing activity, dial a number, switch the hosting container to the feedback or about
 * page, start the update service, or log out. Each tap is logged with the current user's id before
 * its action runs. The push switch writes an inverted flag to shared preferences and starts or
 * stops the push service. The logout row is shown or hidden from login state when the page comes
 * to the front, and shown on event 513.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.DeleteCacheActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.update.UpdateService;
import com.norvavel.ule.lifepay.ule.ui.view.AppRecommond;
import com.norvavel.ule.lifepay.ule.ui.view.StateButton;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.log.UleMobileLog;

import java.util.Map;

public class IndexMore extends BaseWgt implements View.OnClickListener,
		StateButton.OnStateChangeListener {

	private StateButton stateButton;
	private AppRecommond recommend;

	private LinearLayout clearCache;
	private LinearLayout callService;
	private LinearLayout feedback;
	private LinearLayout about;
	private LinearLayout versionCheck;
	private LinearLayout logoutLayout;
	private Button logout;
	private View dummyFoot;
	private TextView life_version;
	private PostLifeApplication app;

	public IndexMore(Context context) {
		super(context);
	}

	public IndexMore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		// The application object supplies the version name, login state, loading indicator and
		// push service control used below.
		app = (PostLifeApplication) context.getApplicationContext();
		// Inflation must come before findView, because the lookups there search the inflated
		// children; resizeFoot runs after findView because it needs dummyFoot.
		inflate(context, R.layout.wgt_more_layout, this);
		findView();
		setListener();
		resizeFoot(context);
	}

	private void findView() {
		stateButton = (StateButton) findViewById(R.id.more_open_push_flag);
		clearCache = (LinearLayout) findViewById(R.id.more_clear_cahce);
		callService = (LinearLayout) findViewById(R.id.more_call_service);
		feedback = (LinearLayout) findViewById(R.id.more_feedback);
		about = (LinearLayout) findViewById(R.id.more_about_ule);
		versionCheck = (LinearLayout) findViewById(R.id.more_version_check);
		logoutLayout = (LinearLayout) findViewById(R.id.setting_logout_layout);
		logout = (Button) findViewById(R.id.setting_logout);
		dummyFoot = findViewById(R.id.setting_dummy_foot);
		this.recommend = (AppRecommond) this.findViewById(R.id.more_app_recommend);
		// Loading of the recommendation view's data is started as soon as the view is found.
		this.recommend.getData();

		// "open_push" is stored inverted: true means push is turned off
		boolean closePush = getSharedPreferences().getBoolean("open_push",
				false);
		// With no stored value the default false makes the switch start in the on state.
		stateButton.setState(!closePush);
		
		TextView lifeVersion = (TextView) findViewById(R.id.life_version);
		// The label is the package version name with a "v" prefix, so a versionName of "2.1" shows
		// "v2.1".
		lifeVersion.setText("v" + app.packageinfo.versionName);
	}

	private void setListener() {
		stateButton.setOnStateChangeListener(this);
		clearCache.setOnClickListener(this);
		callService.setOnClickListener(this);
		feedback.setOnClickListener(this);
		about.setOnClickListener(this);
		versionCheck.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	private void resizeFoot(Context context) {
		// Only a WorkingActivity host resizes the spacer to its footer height; under any other
		// context the spacer keeps its layout height.
		if(context instanceof WorkingActivity && dummyFoot != null) {
			WorkingActivity wa = (WorkingActivity) context;
			int footHeight = wa.getFootHeight();
			ViewGroup.LayoutParams layoutParams = dummyFoot.getLayoutParams();
			layoutParams.height = footHeight;
			dummyFoot.setLayoutParams(layoutParams);
		}
	}

	private void confirmClearCache() {

		Intent showDeleteDialog = new Intent(getContext(),
				DeleteCacheActivity.class);
		getContext().startActivity(showDeleteDialog);

	}

	private void callService() {
		Intent intent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:555-0100"));
		// NEW_TASK is set because getContext() need not be an Activity, and starting an activity
		// from a non-Activity context requires this flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	private void feedback() {
		// With no container attached the tap does nothing.
		if (container != null) {
			container.switchView(FeedBack.class);
		}
	}

	private void about() {
		if (container != null) {
			container.switchView(About.class);
		}
	}

	private void checkUpdate() {
		// The loading indicator is shown before the service starts, and the extra is passed to
		// UpdateService as true.
		app.startLoading(getContext());
		Intent updateService = new Intent(getContext(), UpdateService.class);
		updateService.putExtra("show_failure", true);
		getContext().startService(updateService);
	}

	@Override
	public void onBringToFront() {
		// The logout row's visibility is recomputed from login state each time the page is brought
		// to the front.
		if (app.islogin()) {
			logoutLayout.setVisibility(View.VISIBLE);
		} else {
			logoutLayout.setVisibility(View.GONE);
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
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public void onClick(View v) {
		// Each case logs the tap with the current user id first and then runs its action.
		switch (v.getId()) {
		case R.id.more_clear_cahce:
			UleMobileLog.onClick(getContext(), "", "清除缓存", "",
					PostLifeApplication.domainUser.userID);
			confirmClearCache();
			break;
		case R.id.more_call_service:
			UleMobileLog.onClick(getContext(), "", "拨打客服", "",
					PostLifeApplication.domainUser.userID);
			callService();
			break;
		case R.id.more_feedback:
			UleMobileLog.onClick(getContext(), "", "我有建议", "",
					PostLifeApplication.domainUser.userID);
			feedback();
			break;
		case R.id.more_about_ule:
			UleMobileLog.onClick(getContext(), "", "关于星禾", "",
					PostLifeApplication.domainUser.userID);
			about();
			break;
		case R.id.more_version_check:
			UleMobileLog.onClick(getContext(), "", "版本检查", "",
					PostLifeApplication.domainUser.userID);
			checkUpdate();
			break;
		case R.id.setting_logout:
			UleMobileLog.onClick(getContext(), "", "注销", "",
					PostLifeApplication.domainUser.userID);
			// After logout the row is hidden at once, without waiting for the next onBringToFront,
			// and two cached entries are removed by key.
			app.LogOut();
			logoutLayout.setVisibility(View.GONE);
			removeCache("cache_coupon_number_unuse");
			removeCache("cache_order_number");
			break;
		}
	}

	@Override
	public void onStateChange(StateButton v, boolean state) {
		SharedPreferences sp = this.getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		// Turning the switch on stores false and starts the push service, and turning it off
		// stores true and stops it, which keeps the inversion that findView reads.
		if (v == stateButton) {
			if (state) {
				UleMobileLog.onClick(getContext(), "", "推送开关", "打开",
						PostLifeApplication.domainUser.userID);
				editor.putBoolean("open_push", false);
				app.startPushMsgService();
			} else {
				UleMobileLog.onClick(getContext(), "", "推送开关", "关闭",
						PostLifeApplication.domainUser.userID);
				editor.putBoolean("open_push", true);
				app.stopPushMsgService();
			}
		}
		// commit writes synchronously and runs for every state change; for a button other than
		// stateButton the editor holds no changes.
		editor.commit();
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
	public boolean needLogin() {
		return false;
	}

	@Override
	public boolean onUleEvent(final UleEvent event, final BaseWgt wgt,
			final WGTContainer container) {
		switch (event.Event) {
		// Event 513 only reveals the logout row, and every event, handled or not, is still passed
		// on to the base class.
		case 513:
			logoutLayout.setVisibility(View.VISIBLE);
			break;
		}
		return super.onUleEvent(event, wgt, container);
	}

	@Override
	public String getPageName() {
		return "MORE";
	}

	@Override
	protected String getTitleString() {
		return this.getResources().getString(R.string.more_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> param) {
		
	}
}
