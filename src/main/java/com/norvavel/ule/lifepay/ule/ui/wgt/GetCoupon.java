/*
 * A coupon-claiming screen: on creation it inflates its layout, asks the server for a list of
 * coupon items and shows each item's image as a page in a view pager, with a page indicator.
 * Pressing the button turns the item on the current page into an Action. If the user is logged in,
 * it claims that coupon at once. Otherwise it checks the phone number, requests an SMS code, reads
 * incoming SMS to prefill a code dialog, logs in by mobile with the entered code and then claims
 * the coupon. The fields action, phoneNum, indexInfo and isLoginCode carry state between these
 * asynchronous callbacks, so getAction must run before any claim request.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingCheckUserLoginByMobile;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.api.ule.service.AsyncShoppingReceivePrizeCouponService;
import com.norvavel.ule.api.ule.service.AsyncShoppingRegisterCodeService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.UserViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.mobile.ReadSms;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.CouponAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.CouponDialog;
import com.norvavel.ule.lifepay.ule.ui.component.CouponLoginDialog;
import com.norvavel.ule.lifepay.ule.ui.component.Indicator;
import com.norvavel.ule.lifepay.ule.ui.view.ChildViewPager;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * The widget itself listens for the claim button, for pager page changes and for adapter child
 * clicks; child clicks are ignored.
 */
public class GetCoupon extends BaseWgt implements View.OnClickListener, ViewPager.OnPageChangeListener, CouponAdapter.OnChildClickLinstener {

	/**
	 * Application object that supplies server config, session and device data, login state, toasts
	 * and the shared loading indicator.
	 */
	private PostLifeApplication uleappcontext;

	private ChildViewPager mViewPager;
	private EditText mPhoneNum;
	private Button mGetCoupon;

	private Indicator indicator;

	private CouponAdapter adapter;

	/**
	 * Set by the first posted resize, so only the first loaded bitmap sets the pager height.
	 */
	private boolean _reSized = false;

	private CouponDialog dialog;
	private Action action;
	/**
	 * Items from the last successful load; null until then, which checkData reports instead of
	 * claiming.
	 */
	private ArrayList<IndexItemInfo> indexInfo;

	private ReadSms readSms;
	/**
	 * Last code read from SMS; while a login request is in flight (isLoginCode true), an SMS with
	 * this same code is not pushed into the dialog again.
	 */
	private String vCode = "";
	private boolean isLoginCode = false;

	private CouponLoginDialog inputValidatedialog;

	/**
	 * Set by checkPhoneNum and read later by the SMS-code request and by the login dialog's
	 * callback.
	 */
	private String phoneNum;

	/**
	 * Sent alone as the message id for the list request and as a prefix (plus MSGID) for the other
	 * three requests.
	 */
	private final String clmId = "GetCoupon";
	private final String TAG = "GetCoupon";

	public GetCoupon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GetCoupon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GetCoupon(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.getcoupon_layout, this);

		mViewPager = (ChildViewPager) findViewById(R.id.gc_viewpager);
		indicator = (Indicator) findViewById(R.id.gc_indicator);
		mPhoneNum = (EditText) findViewById(R.id.gc_phonenum_edit);
		mGetCoupon = (Button) findViewById(R.id.gc_getcoupon_btn);

		// The bottom margin is the host's footer height plus 10 so the button sits above the
		// footer; the cast assumes the button's parent is a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mGetCoupon.getLayoutParams();
		if (context instanceof WorkingActivity) {
			WorkingActivity activity = (WorkingActivity) context;
			params.setMargins(0, 0, 0, activity.getFootHeight() + 10);
		}
		mGetCoupon.setLayoutParams(params);

		indicator.setStyle(1);
		adapter = new CouponAdapter(context);
		adapter.setOnImageBitmapLoadedLinstener(new CouponAdapter.OnImageBitmapLoadedLinstener() {

			@Override
			public void onBitmapLoaded(Bitmap bmp) {

				// Keeps the image's aspect ratio at full screen width, e.g. a 640x320 bitmap on a
				// 1080-pixel screen gives 1080*320/640 = 540; integer division truncates.
				int bW = bmp.getWidth();
				int bH = bmp.getHeight();
				int sW = mViewPager.getResources().getDisplayMetrics().widthPixels;
				int h = (sW * bH) / bW;
				reSize(h);
			}
		});
		adapter.setOnChildClickLinstener(this);

		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);

		mGetCoupon.setOnClickListener(this);
		// Called last, so the adapter and listeners exist before any result is bound.
		getData();
	}

	private void reSize(final int height) {

		// Posted to the view's message queue so the change runs on the UI thread; the flag check
		// inside the runnable lets only the first request apply.
		post(new Runnable() {

			@Override
			public void run() {
				if (!_reSized) {
					ViewGroup.LayoutParams mLayoutParams = mViewPager.getLayoutParams();
					mLayoutParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
					mLayoutParams.height = height;
					mViewPager.setLayoutParams(mLayoutParams);
					_reSized = true;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.gc_getcoupon_btn:
			// checkData must pass first, because getAction indexes indexInfo.
			if (checkData()) {
				getAction();
				if (uleappcontext.islogin()) {
					getPrizeCoupon(action.mCouponType);
				} else {
					// The SMS reader is created on the first request only; later presses reuse it
					// and its listener.
					if (checkPhoneNum()) {
						getSmsValidateCode();
						if (readSms == null) {
							readSms = new ReadSms((Activity) getContext());
							readSms.read();
							readSms.setCodeListener(new ReadSms.IGetCode() {

								@Override
								public void getCode(String code) {
									UleLog.error("code", code);
									if (!uleappcontext.islogin()) {
										// The code is stored and pushed to the dialog unless a
										// login is running with that same code.
										if (!isLoginCode || !code.equals(vCode)) {
											vCode = code;
											// If the SMS arrives before the code dialog was ever
											// created, the code is only stored in vCode.
											if (inputValidatedialog != null) {
												inputValidatedialog.setEditText(code);
											}
										}
									}
								}
							});
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	private boolean checkPhoneNum() {

		boolean can = false;

		phoneNum = mPhoneNum.getText().toString().trim();

		// An empty number and a number whose length is not exactly 11 (e.g. 10 digits) each show
		// their own toast and return false.
		if (phoneNum == null || phoneNum.equals("")) {
			uleappcontext.openToast(getContext(), getResources().getString(R.string.login_pls_input_phone_number_first));
		} else if (phoneNum.length() != 11) {
			uleappcontext.openToast(getContext(), getResources().getString(R.string.login_pls_input_right_phone_number));
		} else {
			can = true;
		}

		return can;
	}

	private boolean checkData() {
		boolean can = false;

		if (indexInfo == null) {
			uleappcontext.openToast(getContext(), "未获取优惠券信息，请稍后再试~");
		} else if (indexInfo.size() <= 0) {
			uleappcontext.openToast(getContext(), "没有可领取的优惠券");
		} else {
			can = true;
		}

		return can;
	}

	private void getAction() {

		// The page index maps straight to indexInfo because bindData adds images in list order.
		int position = mViewPager.getCurrentItem();

		IndexItemInfo item = indexInfo.get(position);

		try {
			// If the constructor throws, action keeps whatever value it had before.
			action = new Action(getContext(), item, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialog(String title) {
		// One dialog is reused; later calls only update its title and prompt text.
		if (dialog != null) {
			dialog.setTextString(title, action.mPromtStr);
			dialog.show();
		} else {
			dialog = new CouponDialog(getContext(), title, action.mPromtStr);
			dialog.setOnCouponDialogClickListener(new CouponDialog.CouponDialogClickListener() {

				@Override
				public void onClick() {
					// Confirming navigates via the current action, then closes the dialog.
					if (action != null) {
						goByAction();
					}
					dialog.dismiss();
				}
			});
			dialog.show();

		}
	}

	private void showValidateDialog() {

		// A reused dialog has its previous code cleared before it is shown again.
		if (inputValidatedialog != null) {
			inputValidatedialog.clearEdit();
			inputValidatedialog.show();
		} else {
			inputValidatedialog = new CouponLoginDialog(getContext());
			inputValidatedialog.setOnCouponLoginListener(new CouponLoginDialog.CouponLoginListener() {

				@Override
				public void checkLoginByMobile(String mobileValidateCode) {
					// The dialog is closed and focus cleared before the login request starts.
					inputValidatedialog.dismiss();
					clearViewFocus();
					checkUserLoginByMobile(phoneNum, mobileValidateCode, getResources().getString(R.string.GETCOUPON_CHANNEL));

				}
			});
			inputValidatedialog.show();
		}
	}

	private void goByAction() {
		// The widget steps back in its container first, then the host activity jumps using the
		// action; the cast requires a WorkingActivity context.
		container.stepBack();
		WorkingActivity w = (WorkingActivity) getContext();
		w.jump(action);
	}

	@Override
	public void onChildClick(View v, int position, int length) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {

		// Keeps the indicator on the same page as the pager.
		indicator.go2(position);
	}

	@Override
	public void onAddToStack() {
	}

	/**
	 * Returns false so logged-out users can open the screen; login is handled inline by phone
	 * number and code.
	 */
	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	protected void startFromAction(Map<String, Object> paramsMap) {
	}

	@Override
	public void refereshData() {
		// Reloads the list; a successful reload rebinds the pager and resets it to page 0.
		getData();
	}

	@Override
	public void onDestory() {
	}

	@Override
	public void onDispose() {
	}

	@Override
	public String getPageName() {
		return "GETCOUPON";
	}

	private void getData() {

		String serverUrl = uleappcontext.config.SERVER_ULE;
		AppInfo domainAppinfo = uleappcontext.domainAppinfo;
		UserInfo domainUser = uleappcontext.domainUser;
		ulifeandroiddevice deviceInfo = uleappcontext.dev.deviceInfo;
		String msgId = clmId;
		String marketId = uleappcontext.config.marketId;
		String deviceInfoJson = uleappcontext.dev.deviceInfo.deviceinfojson();
		String couponListKey = getContext().getString(R.string.COUPONLIST_KEY);

		AsyncShoppingNewGetIndexService service = new AsyncShoppingNewGetIndexService(serverUrl, domainAppinfo, domainUser, deviceInfo, msgId, marketId, deviceInfoJson, couponListKey);

		service.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {

			@Override
			public void Success(httptaskresult result, IndexFeatureInfo item) {

				uleappcontext.endLoading();

				if (item != null) {
					// Integer.valueOf("0000") is 0, so the check is for return code 0; an unboxed
					// int comparison.
					if (item.returnCode == Integer.valueOf("0000")) {

						// A null or empty list only shows a toast and leaves the previous
						// indexInfo and pages in place.
						if (item.indexInfo != null && item.indexInfo.size() > 0) {

							bindData(item.indexInfo);

						} else {
							uleappcontext.openToast(getContext(), "无任何优惠券");
						}

					} else {
						// Any other return code shows the server's message; a null item just ends
						// loading.
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}
			}

			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
			};
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindData(ArrayList<IndexItemInfo> indexInfo) {

		// The adapter is released before the new image URLs are added, in list order.
		adapter.release();
		this.indexInfo = indexInfo;
		int total = indexInfo.size();
		for (int i = 0; i < total; i++) {
			adapter.addData(indexInfo.get(i).imgUrl);
		}

		// Setting the adapter again makes the pager rebuild its pages for the new data.
		mViewPager.setAdapter(adapter);
		indicator.reSet(total, 0);
		// With zero or one item the indicator is hidden.
		indicator.setVisibility(total <= 1 ? View.GONE : View.VISIBLE);
		mViewPager.setCurrentItem(0);
	}

	// 获取短信验证码
	private void getSmsValidateCode() {
		String serverUrl = uleappcontext.config.SERVER_ULE;
		AppInfo domainAppinfo = uleappcontext.domainAppinfo;
		UserInfo domainUser = uleappcontext.domainUser;
		ulifeandroiddevice deviceInfo = uleappcontext.dev.deviceInfo;
		// Unlike the list request, this message id appends the application's MSGID to clmId.
		String msgId = clmId + uleappcontext.MSGID;
		String marketId = uleappcontext.config.marketId;
		String deviceInfoJson = uleappcontext.dev.deviceInfo.deviceinfojson();
		String mobileNumber = phoneNum;

		AsyncShoppingRegisterCodeService service = new AsyncShoppingRegisterCodeService(serverUrl, domainAppinfo, domainUser, deviceInfo, msgId, marketId, deviceInfoJson, mobileNumber);

		service.setRegisterCodeServiceLinstener(new AsyncShoppingRegisterCodeService.RegisterCodeServiceLinstener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				uleappcontext.endLoading();
				// The code dialog opens only after the server accepts the SMS request; failure
				// shows the server message or a network-error toast.
				if (item.returnCode == Integer.valueOf("0000")) {
					uleappcontext.openToast(getContext(), getResources().getString(R.string.get_validate_code_sucess));
					showValidateDialog();
				} else {
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
			}

			@Override
			public void Start(httptaskresult result) {
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * 手机号绑定优惠券用SERVICE
	 * 
	 * @param mobileNumber
	 *            手机号
	 * @param mobileValidateCode
	 *            手机验证码
	 * @param channel
	 *            注册渠道
	 */
	public void checkUserLoginByMobile(String mobileNumber, String mobileValidateCode, String channel) {

		// Called from the code dialog with the number saved by checkPhoneNum and the channel
		// string from resources.
		UleLog.debug(TAG, "checkUserLoginByMobile");

		String serverUrl = uleappcontext.config.SERVER_ULE;
		AppInfo domainAppinfo = uleappcontext.domainAppinfo;
		UserInfo domainUser = uleappcontext.domainUser;
		ulifeandroiddevice deviceInfo = uleappcontext.dev.deviceInfo;
		String msgId = clmId + uleappcontext.MSGID;
		String marketId = uleappcontext.config.marketId;
		String deviceInfoJson = uleappcontext.dev.deviceInfo.deviceinfojson();

		AsyncShoppingCheckUserLoginByMobile service = new AsyncShoppingCheckUserLoginByMobile(serverUrl, domainAppinfo, domainUser, deviceInfo, msgId, marketId, deviceInfoJson, mobileNumber,
				mobileValidateCode, channel);

		service.setCheckUserLoginByMobileListener(new AsyncShoppingCheckUserLoginByMobile.CheckUserLoginByMobileListener() {

			@Override
			public void Success(httptaskresult result, UserViewModle item) {
				// Success and Failure both clear isLoginCode, so SMS codes reach the dialog again
				// afterwards.
				isLoginCode = false;
				uleappcontext.endLoading();
				if (item != null) {
					if (item.returnCode == Integer.valueOf("0000")) {
						// After the session is stored, the phone field is hidden and the coupon
						// chosen at button press is claimed.
						uleappcontext.loginSuccess(item.UserInfo);
						mPhoneNum.setVisibility(GONE);
						getPrizeCoupon(action.mCouponType);
					} else {
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}
			}

			@Override
			public void Failure(httptaskresult result) {
				isLoginCode = false;
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
			}

			@Override
			public void Start(httptaskresult result) {
				// Start marks the login as in flight, which stops a repeated SMS with the same
				// code from overwriting the dialog text.
				isLoginCode = true;
				uleappcontext.startLoading(getContext());
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}
	}

	// 获取优惠券
	private void getPrizeCoupon(String couponType) {

		String serverUrl = uleappcontext.config.SERVER_ULE;
		AppInfo domainAppinfo = uleappcontext.domainAppinfo;
		UserInfo domainUser = uleappcontext.domainUser;
		ulifeandroiddevice deviceInfo = uleappcontext.dev.deviceInfo;
		String msgId = clmId + uleappcontext.MSGID;
		String marketId = uleappcontext.config.marketId;
		String deviceInfoJson = uleappcontext.dev.deviceInfo.deviceinfojson();
		String userID = uleappcontext.domainUser.userID;
		// String concatenation with "" leaves a non-null value unchanged and turns null into the
		// text "null".
		couponType += "";

		AsyncShoppingReceivePrizeCouponService service = new AsyncShoppingReceivePrizeCouponService(serverUrl, domainAppinfo, domainUser, deviceInfo, msgId, marketId, deviceInfoJson, userID,
				couponType);

		service.setReceivePrizeCouponListener(new AsyncShoppingReceivePrizeCouponService.ReceivePrizeCouponListener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				uleappcontext.endLoading();
				if (item != null) {
					if (item.returnCode == Integer.valueOf("0000")) {
						uleappcontext.openToast(getContext(), "优惠券领取成功");
						// On success the application flag is set and an event goes to the
						// container before the confirmation dialog opens with an empty title.
						uleappcontext.getcoupon_success = true;
						refreshMain();

						showDialog("");
					} else if (item.returnCode == 9012) {
						showDialog(item.returnMessage);
					} else {
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}

	}

	public void refreshMain() {

		// Wraps event id 5377 and sends it through the container.
		UleEvent event = new UleEvent(5377);
		container.alertUleEvent(event);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Any key event seen before the input method clears the current focus first.
		clearViewFocus();
		return super.dispatchKeyEventPreIme(event);
	}

	private void clearViewFocus() {
		// 获取输入控件焦点
		View fadeView = ((Activity) getContext()).getCurrentFocus();
		if (fadeView != null) {
			fadeView.clearFocus();
		}
	}

	@Override
	public void onBringToFront() {
		// On return to the front, the in-flight login flag is reset and the phone field is shown
		// only for logged-out users.
		isLoginCode = false;
		if (mPhoneNum != null) {
			mPhoneNum.setVisibility(uleappcontext.islogin() ? GONE : VISIBLE);
		}
	}

	@Override
	public void onRefreshGetCoupon() {
		isLoginCode = false;
		UleLog.debug(TAG, "onRefreshGetCoupon");
		if (mPhoneNum != null) {
			mPhoneNum.setVisibility(uleappcontext.islogin() ? GONE : VISIBLE);
		}
	}

	@Override
	public int leftBackVisibility() {
		return View.VISIBLE;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.getcoupon_title);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public void onSentToBack() {
		// Hides the soft keyboard when the widget goes to the back.
		hideSoftKeyword();
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 0;
	}

}
