/*
 * Binds a card to the signed-in user and looks up a card's balance, both from a card number and
 * password typed into two fields. The number can also be filled from a barcode event. Each of the
 * bind and check buttons first runs checkOfBindUleCard, which stores the trimmed inputs in
 * ule_card_no and ule_card_pw. It then sends an HTTPS request whose listener shows a loading
 * indicator on Start and hides it on Success or Failure. A successful bind posts event 5379 to the
 * parent WGTContainer, which ULECardList handles by reloading, and then goes back, unless the
 * pay-by-card flag is set.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingBindUleCardService;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetCardOverageService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Card;
import com.norvavel.ule.common.ule.domain.CardsViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventBarCode;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.Map;

public class ULECardBind extends BaseWgt {
	public final static String DES = "ULECardBind";
	private EditText mCard_EditText;
	private EditText mPassWord_EditText;
	private Button mCheckBTN;
	private ImageView mBarCoder_ImageView;
	private Button mBind_Button;
	private TextView mRestMoneyTV;
	private LinearLayout mRestMoneyLLY;

	/**
	 * Written only by checkOfBindUleCard and read by both requests, so they hold the values from
	 * the most recent validation.
	 */
	private String ule_card_no;
	private String ule_card_pw;

	private Context mContext;
	private PostLifeApplication app;
	/**
	 * When true, a successful bind stays on this page and neither posts the reload event nor goes
	 * back.
	 */
	private boolean isFromPayByUleCard = false;

	public ULECardBind(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ULECardBind(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ULECardBind(Context context) {
		super(context);
	}

	/**
	 * The layout must be inflated before findViewById, or every lookup returns null. The balance
	 * row starts hidden and is shown only after a successful balance lookup.
	 */
	private void initView() {
		inflate(getContext(), R.layout.ulecardbind, this);
		mContext = getContext();
		app = (PostLifeApplication) mContext.getApplicationContext();
		mContext = getContext();
		mRestMoneyLLY = (LinearLayout) findViewById(R.id.uleCardBind_restMoney_lly);
		mRestMoneyTV = (TextView) findViewById(R.id.uleCardBind_restMoney_tv);
		mCheckBTN = (Button) findViewById(R.id.ulecardBinde_check_btn);
		mCard_EditText = (EditText) findViewById(R.id.ule_cardbind_no);
		mPassWord_EditText = (EditText) findViewById(R.id.ule_cardbind_pw);
		mBarCoder_ImageView = (ImageView) findViewById(R.id.ule_cardbind_barcoder);
		mBind_Button = (Button) findViewById(R.id.ule_cardbind_button);
		mRestMoneyLLY.setVisibility(View.GONE);
		setHandler();
	}

	/**
	 * 设置跳转源
	 */
	public void FromPayByUleCard(boolean isFrompaybyulecard) {
		this.isFromPayByUleCard = isFrompaybyulecard;
	}

	private void setHandler() {
		mBarCoder_ImageView.setOnClickListener(clickListener);
		mBind_Button.setOnClickListener(clickListener);
		mCheckBTN.setOnClickListener(clickListener);
	}

	private void checkUleCardRestMOney() {
		checkstandalonebanlance();
	}

	/**
	 * Any exception from starting the scanner is printed and dropped, so the page stays usable.
	 */
	private void getBarcoder() {
		try {
			startUleCardbarcodereader();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Casts the context to Activity, so it throws ClassCastException if the view is hosted by a
	 * non-Activity context; getBarcoder catches it. The activity is launched with startActivity,
	 * not for a result.
	 */
	public void startUleCardbarcodereader() {
		Intent intent = new Intent((Activity) getContext(), DummyActivityForResultActy.class);
		intent.putExtra("request_code_key", 1);
        ((Activity) getContext()).startActivity(intent);
	}

	/**
	 * Does nothing beyond the toast from checkOfBindUleCard when either field is blank. Otherwise
	 * it builds the request from app-wide config, user and device info plus the stored number and
	 * password.
	 */
	private void BindUleCard() {
		if (checkOfBindUleCard()) {
			String url = PostLifeApplication.config.SERVER_ULE;
			AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
			UserInfo domainUser = PostLifeApplication.domainUser;
			ulifeandroiddevice deviceinfo = PostLifeApplication.dev.deviceInfo;
			String msgId = "ulecardbind" + PostLifeApplication.MSGID;
			String marketId = app.config.marketId;
			String deviceInfoJson = app.dev.deviceInfo.deviceinfojson();
			String userId = app.domainUser.userID;
			AsyncShoppingBindUleCardService as = new AsyncShoppingBindUleCardService(url, domainAppinfo, domainUser,
					deviceinfo, msgId, marketId, deviceInfoJson, userId, ule_card_no, ule_card_pw);
			as.setHttps(true);
			as.setBindUleCardServiceLinstener(new AsyncShoppingBindUleCardService.BindUleCardServiceLinstener() {

				@Override
				public void Success(httptaskresult ht, ResultViewModle ent) {
					Log.v("Success", "Success " + ht.Response);

					app.endLoading();

					// Only returnCode 0 counts as success; any other code, or a null model, goes
					// to the prompt dialog.
					if (ent != null && ent.returnCode == 0) {
						// success
						WGTContainer c = ((WGTContainer) getParent());
						if (c != null) {
							if (!isFromPayByUleCard) {
								// Event 5379 is the code ULECardList's onUleEvent answers with
								// load(), refreshing the card list it returns to.
								UleEvent go2PayByCard = new UleEvent(5379);
								c.alertUleEvent(go2PayByCard);
								c.back();
							}
						}
					} else {
						// Shows the server's message, or an empty message when no model was
						// parsed.
						app.openOptionsDialog(mContext, getResources().getString(R.string.prompting),
								ent != null ? ent.returnMessage : "", null);
					}
				}

				@Override
				public void Start(httptaskresult ht) {
					Log.v("Start", "Start " + ht.Response);
					app.startLoading(mContext);
				}

				@Override
				public void Failure(httptaskresult ht) {
					// A transport failure only hides the loading indicator; no message is shown to
					// the user.
					Log.v("Failure", "Failure " + ht.Response);
					app.endLoading();

				}
			});
			try {
				as.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads only the first entry of cardsInfo, so callers must pass a model with at least one
	 * card, as the returnCode 0 branch assumes.
	 */
	private void showUleCardBalance(CardsViewModle ent) {
		mRestMoneyTV.setText(mContext.getResources().getString(R.string.RMB_character)
				+ UtilTools.formatCurrency(ent.cardsInfo.get(0).cardBalance));
		mRestMoneyLLY.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the same validation as binding, then queries the balance with the card type sent as the
	 * string "1".
	 */
	private void checkstandalonebanlance() {
		if (checkOfBindUleCard()) {
			Card tempCardVO = new Card();
			// card number and password joined as "number:password"
			tempCardVO.cardNum = ule_card_no + ":" + ule_card_pw;
			tempCardVO.cardtype = 1;
			try {
				String url = PostLifeApplication.config.SERVER_ULE;
				AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
				UserInfo domainUser = PostLifeApplication.domainUser;
				ulifeandroiddevice deviceinfo = PostLifeApplication.dev.deviceInfo;
				String msgId = "paybyulecard" + PostLifeApplication.MSGID;
				String marketId = app.config.marketId;
				String deviceInfoJson = app.dev.deviceInfo.deviceinfojson();
				String userId = app.domainUser.userID;
				String cardNum = tempCardVO.cardNum;
				String cardType = "" + tempCardVO.cardtype;

				AsyncShoppingGetCardOverageService as = new AsyncShoppingGetCardOverageService(url, domainAppinfo,
						domainUser, deviceinfo, msgId, marketId, deviceInfoJson, userId, cardNum, cardType);
				as.setHttps(true);
				as.setGetCardOverageServiceLinstener(new AsyncShoppingGetCardOverageService.GetCardOverageServiceLinstener() {

					@Override
					public void Success(httptaskresult ht, CardsViewModle ent) {
						app.endLoading();
						if (ent != null && ent.returnCode == 0) {
							showUleCardBalance(ent);
						} else {
							// Clearing and hiding the row keeps an earlier balance from staying on
							// screen after a failed lookup.
							mRestMoneyTV.setText("");
							mRestMoneyLLY.setVisibility(View.GONE);
							app.openOptionsDialog(mContext, getResources().getString(R.string.prompting),
									ent != null ? ent.returnMessage : "", null);
						}
					}

					@Override
					public void Start(httptaskresult ht) {
						app.startLoading(mContext);
					}

					@Override
					public void Failure(httptaskresult ht) {
						app.endLoading();

					}
				});
				as.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches by view identity, so only the three views registered in setHandler trigger
	 * actions.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBarCoder_ImageView) {
				getBarcoder();
			} else if (mBind_Button == v) {
				BindUleCard();
			} else if (mCheckBTN == v) {
				checkUleCardRestMOney();
			}
		}
	};

	/**
	 * Input is trimmed, so "  " counts as empty and shows the number-empty toast. In that case the
	 * password field is not read, and ule_card_pw keeps its previous value. Returns true only when
	 * both fields are non-empty.
	 */
	public boolean checkOfBindUleCard() {
		boolean finalFlag = false;
		ule_card_no = mCard_EditText.getText().toString().trim();
		if (ule_card_no.equals("")) {
			app.openToast(getContext(), "邮乐卡号不能为空");
		} else {
			ule_card_pw = mPassWord_EditText.getText().toString().trim();
			if (ule_card_pw.equals("")) {
				app.openToast(getContext(), "密码不能为空");
			} else {
				finalFlag = true;
			}
		}
		return finalFlag;
	}

	@Override
	protected void initView(Context context) {
		initView();
	}

	@Override
	protected void startFromAction(Map<String, Object> params) {
	}

	@Override
	protected String getTitleString() {
		return "绑定邮乐卡";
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
	protected boolean needTitle() {
		return true;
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
	public boolean onUleEvent(UleEvent event, BaseWgt pre, WGTContainer c) {
		switch (event.Event) {
		// Only events of code 1793 are handled here. They are cast to UleEventBarCode, and the
		// scanned code fills the card field only when from is 1.
		case 1793:
			UleEventBarCode e = (UleEventBarCode) event;
			if (e.from == 1) {
				mCard_EditText.setText(e.barCode);
			}
			break;

		default:
			break;
		}
		// Every event, handled or not, is still passed to the base class.
		return super.onUleEvent(event, pre, c);
	}

	@Override
	public boolean needLogin() {
		// This page can be opened without a logged-in user, unlike ULECardList.
		return false;
	}

	@Override
	public String getPageName() {
		return null;
	}

}
