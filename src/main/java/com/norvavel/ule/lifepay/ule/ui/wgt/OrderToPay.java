/*
 * Shows a payment page for one or more orders. setData, or startFromAction with an "orderParam"
 * entry, takes an OrderPayParams and fills in the order-number list, the amounts, the optional
 * promotion and utility-bill rows, and only those pay methods listed in supportPayType. A tap on a
 * pay method starts its own path: post card runs the password-exists check and then the bound-card
 * lookup; union pay fetches a transaction number and opens a helper activity, whose result comes
 * back as a UleEvent; Ule card and offline switch to other widgets; friend pay creates an invite
 * code and opens a share popup. Async services answer through Start/Success/Failure callbacks, and
 * their results switch the container to success, partial-payment or failure widgets.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.UiError;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.SignEnc;
import com.norvavel.ule.api.base.secret.SignEncException;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncCreateInsteadOrderService;
import com.norvavel.ule.api.ule.service.AsyncShoppingBindUleCard2PayService;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetBankCardsService;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetUinonPayTnService;
import com.norvavel.ule.api.ule.service.AsyncShoppingPayPwdExistService;
import com.norvavel.ule.api.ule.service.AsyncShoppingSendUnionPayXmlService;
import com.norvavel.ule.api.ule.service.AsyncShoppingUerBalanceInfoService;
import com.norvavel.ule.common.life.domain.CreateLifeOrder;
import com.norvavel.ule.common.ule.domain.BigOrderDetail;
import com.norvavel.ule.common.ule.domain.BindUleCardResult;
import com.norvavel.ule.common.ule.domain.CombinOrderInfo;
import com.norvavel.ule.common.ule.domain.CreateInsteadModle;
import com.norvavel.ule.common.ule.domain.InsteadOrder;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.PostCardsModle;
import com.norvavel.ule.common.ule.domain.RechargeOrdersInfo;
import com.norvavel.ule.common.ule.domain.ResultHaspwdModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.UnionPayTnViewModle;
import com.norvavel.ule.common.ule.domain.UserBalanceInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.DownPopupDialog;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Widget adapter that is also the click and editor-action listener for its own views, so onClick
 * tells the source apart by comparing the view with the stored fields.
 */
public class OrderToPay extends BaseWgtAdapter implements
		View.OnClickListener,TextView.OnEditorActionListener {
	public static final String TOPAY_KEY = "@to_pay_key";
	private View mPayMethodFriendLayout;
	private View mPayMethodPostLayout;
	private View mPayMethodQuickLayout;
	private View mPayMethodUleCardLayout;
	private View mPayMethodOfflineLayout;
	private View mPayMethodQuickDivide;
	private View mPayMethodPostDivide;
	private View mPayMethodUleCardDivide;

	private View mPayAmountLine;
	private View mUleBalanceLayout;
	private View mUlePayPasswordLayout;
	private View mUleDivider;
	private View mSubmitUleCard  ;
	
	private LinearLayout mOrderNumContainer;
	private TextView mOrderTotalAmount;
	private TextView mShould2PayPriceTV;
	private TextView mPaiedAmountTV;
	private TextView mPayMethodFriendText;
	private TextView mPayMethodPostText;
	private TextView mPayMethodQuickText;
	private TextView mPayMethodUleCardText;
	private TextView mPayMethodOfflineText;
	private TextView mUleBalanceTv;
	private TextView mNeedToPayText;
	private TextView activityDescText;
	private EditText mPasswordText;
	private LinearLayout preAmountLayout;
	private ImageView mArrowsImg;
	private View mFriendPayDivider;
	/**
	 * Static, so it is shared by every instance. initView reads it when it relabels the
	 * utility-bill titles, so it has to be set before the view is built for those labels to
	 * change.
	 */
	public static String subType;
	private UleImageView activityImage;
	
	private LinearLayout lifePayLayout;
	private TextView lifeName;
	private TextView lifeNumberContent;
	private TextView lifePlace;
	private TextView lifeUnit;
	private View lifeNameLine;
	private Button mMsn;
	private Button mWeChat;  //微信
	private Button mCancelBn   ;
	private DownPopupDialog edit;
	private LinearLayout lifeNameLayout;
	private TextView lifeNumber;
	/**
	 * Set to true once the server reports that a payment password exists. While it stays false,
	 * each tap on the password field repeats the check.
	 */
	private boolean mIsHasPayPwd = false;
	/**
	 * Non-null only while a password-exists request is in flight. isHasPayPwd skips new requests
	 * until a callback clears it, so repeated taps do not stack requests.
	 */
	private AsyncShoppingPayPwdExistService mIsHasPayPwdService = null;
	/**
	 * Same in-flight guard as mIsHasPayPwdService, for the union-pay transaction-number request.
	 */
	private AsyncShoppingGetUinonPayTnService mUinonPay = null;
	private OrderPayParams mPayParams;
	/**
	 * Pay-method code mapped to its display label, parsed from supportPayType. It is rebuilt on
	 * every setData and drives both which rows are visible and whether the Ule card balance is
	 * fetched.
	 */
	private Map<String , String> mPayType;
	/**
	 * Last transaction number received. onUleEvent needs it to check the union-pay result after
	 * the helper activity reports back.
	 */
	private String unionPayTn;
	/**
	 * Invite code from the last successful createInviteCode call; the share text is built from it.
	 */
	private String invitedCode = "";
	private String RMBChar;
	private final String TAG = "OrderToPay" ;
	private PostLifeApplication mApp;
	public OrderToPay(Context context) {
		super(context);
		mApp = (PostLifeApplication) context.getApplicationContext();
	}

	public OrderToPay(Context context, AttributeSet attrs) {
		super(context, attrs);
		mApp = (PostLifeApplication) context.getApplicationContext(); 
	}

	public OrderToPay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mApp = (PostLifeApplication) context.getApplicationContext(); 
	}

	/**
	 * Binds every view field after inflating the layout. setHandler must run last, because it
	 * registers listeners on the views found here.
	 */
	@Override
	protected void initView(Context context) {
		inflate(context, R.layout.ordertopay_layout, this);
		RMBChar = getContext().getString(R.string.RMB_character);
		mUleBalanceLayout = findViewById(R.id.ule_balance_layout);
		mUlePayPasswordLayout = findViewById(R.id.ule_pay_password_layout);
		mUleDivider = findViewById(R.id.ule_divider);
		mOrderNumContainer = (LinearLayout) findViewById(R.id.order_id_container);
		mOrderTotalAmount = (TextView) findViewById(R.id.order_total_amount);
		mShould2PayPriceTV = (TextView) findViewById(R.id.order_should_2_pay);
		mPaiedAmountTV = (TextView) findViewById(R.id.order_paied_total_amount);
		mPayMethodFriendLayout = findViewById(R.id.pay_method_friend);
		
		preAmountLayout = (LinearLayout)findViewById(R.id.pre_amount_layout);
		mPayMethodPostLayout = findViewById(R.id.pay_method_post);
		mPayMethodQuickLayout = findViewById(R.id.pay_method_quickly);
		mPayMethodUleCardLayout = findViewById(R.id.pay_method_ulecard);
		mPayMethodOfflineLayout = findViewById(R.id.pay_method_offline);
		mPayMethodPostDivide = findViewById(R.id.pay_method_post_divide);
		mPayMethodQuickDivide = findViewById(R.id.pay_method_quickly_divide);
		mPayMethodUleCardDivide = findViewById(R.id.pay_method_ulecard_divide);
		mPayAmountLine =  findViewById(R.id.pre_amount_line);
		mArrowsImg = (ImageView) findViewById(R.id.arrows_icon);
		mFriendPayDivider = findViewById(R.id.pay_method_friend_divide);
		mPayMethodFriendText = (TextView) findViewById(R.id.pay_method_friend_text);
		mPayMethodPostText = (TextView) findViewById(R.id.pay_method_post_text);
		mPayMethodQuickText = (TextView) findViewById(R.id.pay_method_quickly_text);
		mPayMethodUleCardText = (TextView) findViewById(R.id.pay_method_ulecard_text);
		mPayMethodOfflineText = (TextView) findViewById(R.id.pay_method_offline_text);
		
		
		
		mUleBalanceTv = (TextView)findViewById(R.id.order_paied_ulecard_balance);
		mNeedToPayText = (TextView) findViewById(R.id.need_to_pay_text);
		activityDescText = (TextView) findViewById(R.id.activityDesc);
		mPasswordText = (EditText) findViewById(R.id.ule_pay_password_edit);
		mSubmitUleCard = findViewById(R.id.submit_ulecard) ;
		activityImage = (UleImageView) findViewById(R.id.activity_image);
		lifePayLayout = ( LinearLayout) findViewById(R.id.ordertopay_layout_ll_life);
		lifeName = (TextView) findViewById(R.id.ordertopay_layout_tv_name);
		lifeNumber = (TextView) findViewById(R.id.ordertopay_layout_tv_number);
		lifeNumberContent = (TextView) findViewById(R.id.ordertopay_layout_tv_number_content);
		lifePlace = (TextView) findViewById(R.id.ordertopay_layout_tv_place);
		lifeUnit = (TextView) findViewById(R.id.ordertopay_layout_tv_unit);
		lifeNameLayout = (LinearLayout) findViewById(R.id.ordertopay_layout_ll_name);
		lifeNameLine = (View) findViewById(R.id.ordertopay_layout_view_name_line);
		// For sub-type "1107" the four utility-bill titles are replaced with the prepayment
		// wording. setLifeLayout later leaves the number label alone in this case so that this
		// wording stays.
		if(subType != null && subType.equals("1107")){
			TextView payNameTitle = (TextView)findViewById(R.id.payNameTitle);
			TextView payAreaTitle = (TextView)findViewById(R.id.payAreaTitle);
			TextView payUnitTitle = (TextView)findViewById(R.id.payUnitTitle);
			payNameTitle.setText("预存户名");
			lifeNumber.setText("预存户号");
			payAreaTitle.setText("预存地区");
			payUnitTitle.setText("预存单位");
		}
		setHandler();
	}

	private void setHandler() {
		mPayMethodFriendLayout.setOnClickListener(this);
		mPayMethodPostLayout.setOnClickListener(this);
		mPayMethodQuickLayout.setOnClickListener(this);
		mPayMethodUleCardLayout.setOnClickListener(this);
		mPayMethodOfflineLayout.setOnClickListener(this);
		mArrowsImg.setOnClickListener(this);
		mOrderNumContainer.setOnClickListener(this);
		mSubmitUleCard.setOnClickListener(this);
		mPasswordText.setOnClickListener(this);
		mPasswordText.setOnEditorActionListener(this);
	}

	/**
	 * Asks the server whether the user has a payment password. If none is set, a dialog offers to
	 * open the set-password widget. If one is set, the flag is marked, and for POST_CARD the flow
	 * continues to the bound-card lookup; for ULE_CARD it stops there, so the user can type the
	 * password.
	 */
	private void isHasPayPwd(final int type) {
		// Only one request at a time: while the field is non-null, a call does nothing.
		if (mIsHasPayPwdService == null) {
			mIsHasPayPwdService = new AsyncShoppingPayPwdExistService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo,
					"paidorderlist" + mApp.MSGID,
					mApp.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					mApp.domainUser.userID, mApp.getSessionID()
					);
			mIsHasPayPwdService.setHttps(true);
			mIsHasPayPwdService
					.setPayPwdExistServiceLinstener(new AsyncShoppingPayPwdExistService.PayPwdExistServiceLinstener() {
						@Override
						public void Success(httptaskresult result,
								ResultHaspwdModle item) {
							mApp.endLoading();
							// returnCode 0 means the server answered normally. Any other code
							// shows the server's message, and a null item shows the no-network
							// text.
							if (item != null && item.returnCode == 0) {
								if (!item.isSetPaymentPwd) {
									new AlertDialog.Builder(getContext())
											.setTitle(
													R.string.order_to_set_pay_password)
											.setMessage(
													R.string.order_to_nopay_pwd_reset)
											.setPositiveButton(
													R.string.order_to_set,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															send2SetPwdLayout();
															hideSoftKeyword();
														}
													})
											.setNegativeButton(
													R.string.order_to_cancel,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															hideSoftKeyword();
														}
													}).show();
								} else {
									if (type == ULE_CARD) {
										mIsHasPayPwd = true;
									} else if (type == POST_CARD) {
										mIsHasPayPwd = true;
										checkHasBindPostCard();
									}
								}
							} else {
								if (item != null) {
									mApp.openToast(getContext(),
											item.returnMessage);
								} else {
									mApp.openToast(getContext(), getContext()
											.getString(
													R.string.order_to_pay_no_net));
								}
							}
							// Clearing the guard here and in Failure lets the next tap send a
							// fresh request.
							mIsHasPayPwdService = null;
						}

						@Override
						public void Start(httptaskresult result) {
							mApp.startLoading(getContext());
						}

						// On failure the flag is reset only for ULE_CARD, so the password field
						// asks again on its next tap.
						@Override
						public void Failure(httptaskresult result) {
							mApp.endLoading();
							if (type == ULE_CARD) {
								mIsHasPayPwd = false;
							}
							mIsHasPayPwdService = null;
						}
					});
			try {
				mIsHasPayPwdService.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the user's bound post bank cards. A list with at least one card goes to the
	 * pay-by-card widget with that list; an empty list, a null item or a nonzero returnCode all go
	 * to the bind-and-pay widget instead. Only a transport failure stays on this page, with a
	 * toast.
	 */
	private void checkHasBindPostCard() {
		AsyncShoppingGetBankCardsService abcs = new AsyncShoppingGetBankCardsService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"ordertopay" + mApp.MSGID, mApp.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				mApp.domainUser.userID);
		abcs.setHttps(true);
		abcs.setGetBankCardsServiceLinstener(new AsyncShoppingGetBankCardsService.GetBankCardsServiceLinstener() {

			@Override
			public void Success(httptaskresult result, PostCardsModle item) {
				mApp.endLoading();
				if (item != null && item.returnCode == 0) {
					if (item.cardsInfo != null && item.cardsInfo.size() > 0) {
						goPayByPostCard(item);
					} else {
						goBindAndPayPostCard();
					}
				} else {
					goBindAndPayPostCard();
				}
			}

			@Override
			public void Start(httptaskresult result) {
				mApp.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				mApp.endLoading();
				mApp.openToast(
						getContext(),
						getContext().getString(R.string.order_to_pay_no_net));
			}
		});
		try {
			abcs.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point that renders one OrderPayParams. The steps are ordered: loadSupportPayMethod
	 * builds mPayType before the containsKey check reads it, and the Ule card block is hidden
	 * before the balance request, which may show it again.
	 */
	public void setData(OrderPayParams item) {
		mPayParams = item;
		// The collapsed list shows the first two order numbers, so the expand arrow is needed only
		// for three or more. For example, 3 sub-orders show the arrow and 2 do not.
		if(item.subOrderList.size()<=2)
		{
			mArrowsImg.setVisibility(View.GONE);
		}
		else
		{
			mArrowsImg.setVisibility(View.VISIBLE);
		}
		loadActivityView(item);
		loadOrderNumbersList(item);
		loadBasicInfo(item);
		loadSupportPayMethod(item);

		showUlePayLayout(false);
		// Code "6" is the Ule card method; the balance is fetched only when the order accepts it.
		if (mPayType.containsKey("6")) {
			getUleCardBalanceInfo();
		}
		setLifeLayout();
	}
	/**
	 * Shows the utility-bill block only for params whose skipType is SKIP_TYPE_LIFE. For every
	 * other skipType, including the default "", the block is hidden.
	 */
	private void setLifeLayout(){
		if (mPayParams.skipType != null && mPayParams.skipType.equals(OrderPayParams.SKIP_TYPE_LIFE)) {
			lifePayLayout.setVisibility(View.VISIBLE);
			UleLog.error("mPayParams.lifeName", mPayParams.lifeName+"123");
			if(mPayParams.lifeName != null){
				// An empty lifeName switches to the barcode form: the number label reads as a
				// barcode and the name row is hidden. A null lifeName skips the name handling
				// altogether and leaves the labels as they were.
				if(mPayParams.lifeName.equals("")){
					lifeNumber.setText("条形码：");
					lifeNameLayout.setVisibility(View.GONE);
					lifeNameLine.setVisibility(View.GONE);
				}else{
					// The number label is rewritten only when subType is set and is not "1107", so
					// the prepayment label from initView survives.
					if(subType != null && !subType.equals("1107")){
					lifeNumber.setText("缴费户号：");
					}
					lifeNameLayout.setVisibility(View.VISIBLE);
					lifeNameLine.setVisibility(View.VISIBLE);
					lifeName.setText(mPayParams.lifeName);
				}
			}
			lifeNumberContent.setText(mPayParams.lifeNumber);
			lifePlace.setText(mPayParams.lifePlace);
			lifeUnit.setText(mPayParams.lifeUnit);
		}else{
			lifePayLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * The description is written only when it is non-empty, so an empty value leaves the layout's
	 * own text. The image row is shown only when a URL is given.
	 */
	private void loadActivityView(OrderPayParams orderParam){
		if(!TextUtils.isEmpty(orderParam.activityDesc)){
			activityDescText.setText(orderParam.activityDesc);
		}
		
		if(!TextUtils.isEmpty(orderParam.activityUrl)){
			activityImage.setVisibility(View.VISIBLE);
			activityImage.setImageUrl(orderParam.activityUrl, ImageType.L);
		}else{
			activityImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks the server for an invite code for the given order ids (the callers pass mEscIds). A
	 * non-empty code is stored and immediately opens the share popup. A normal reply without a
	 * code does nothing, an error reply shows a toast, and a failure opens a no-network dialog.
	 */
	private void createInviteCode(String orderId) {
		AsyncCreateInsteadOrderService insteadOrderService = new AsyncCreateInsteadOrderService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "",
				mApp.config.marketId, "", "android",
				mApp.domainUser.userID, mApp.domainUser.userMobile, mApp.domainUser.userName, orderId);

		insteadOrderService.setHttps(true);
		insteadOrderService.setOnBindUleCardResultServiceLinstener(
				new AsyncCreateInsteadOrderService.onAccountBalancePayServiceLinstener() {

					@Override
					public void Start(httptaskresult result) {
						mApp.startLoading(OrderToPay.this.getContext());
					}

					@Override
					public void Success(httptaskresult result, CreateInsteadModle item) {
						mApp.endLoading();
						if (item != null && item.returnCode == 0) {
							if (!TextUtils.isEmpty(item.inviteCode)) {
								invitedCode = item.inviteCode;
								umengShare(invitedCode);
							}
						} else {
							mApp.openToast(
									OrderToPay.this.getContext(),
									"生成邀请码失败");
						}
					}

					@Override
					public void Failure(httptaskresult result) {
						mApp.endLoading();
						mApp.openOptionsDialog(OrderToPay.this.getContext(),
								getContext().getString(R.string.order_to_prompt),
								getContext().getString(R.string.order_to_pay_no_net),
								null);
					}
				});

		try {
			insteadOrderService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses supportPayType, a comma-separated list of code:label pairs. For example,
	 * "1:PostCard,6:UleCard" gives {1=PostCard, 6=UleCard}. A null or empty string leaves the map
	 * empty, so every method row is hidden.
	 */
	private void loadSupportPayMethod(OrderPayParams item) {
		String sypportMethods = item.supportPayType;
		mPayType = new HashMap<String, String>();
		if (!TextUtils.isEmpty(sypportMethods)) {
			// Only the whole string is trimmed, so a space after a comma becomes part of the next
			// key and that key then matches no method code.
			String[] sMethodArr = sypportMethods.trim().split(",");
			for (int i = 0; i < sMethodArr.length; i++) {
				// Pieces without a colon are skipped. For "a:b:c" only "b" is kept as the label. A
				// repeated code keeps its last label, because put overwrites.
				String[] keyValue = sMethodArr[i].split(":");
				if (keyValue != null && keyValue.length > 1) {
					mPayType.put(keyValue[0], keyValue[1]);
				}
			}
		}
		refreshPayTypeVisible();
	}

	/**
	 * Hides every method row and divider first, then shows only the ones whose codes are in
	 * mPayType. Code "1" is post card, "2" is the quick row, "6" is Ule card and "4" is offline.
	 * Code "7" only sets the friend-pay label text; whether that row is visible depends on
	 * buyerNote below.
	 */
	private void refreshPayTypeVisible() {
		mPayMethodPostLayout.setVisibility(View.GONE);
		mPayMethodQuickLayout.setVisibility(View.GONE);
		mPayMethodUleCardLayout.setVisibility(View.GONE);
		mPayMethodOfflineLayout.setVisibility(View.GONE);
		
		mPayMethodPostDivide.setVisibility(View.GONE);
		mPayMethodQuickDivide.setVisibility(View.GONE);
		mPayMethodUleCardDivide.setVisibility(View.GONE);
		
		mPayMethodFriendLayout.setVisibility(View.GONE);
		mFriendPayDivider.setVisibility(View.GONE);
		mPayMethodPostText  = (TextView) findViewById(R.id.pay_method_post_text);
		mPayMethodQuickText  = (TextView) findViewById(R.id.pay_method_quickly_text);
		mPayMethodUleCardText  = (TextView) findViewById(R.id.pay_method_ulecard_text);
		mPayMethodOfflineText  = (TextView) findViewById(R.id.pay_method_offline_text);
		Set<Map.Entry<String, String>> set = mPayType.entrySet();
		
		// Each code maps to its own views, so the HashMap's iteration order does not change the
		// result.
		for (Map.Entry<String, String> entry : set) {
			UleLog.error("entry","" + entry.getKey());
			if ("1".equals(entry.getKey())) {
				mPayMethodPostLayout.setVisibility(View.VISIBLE);
				mPayMethodPostDivide.setVisibility(View.VISIBLE);
				mPayMethodPostText.setText(entry.getValue());
			} else if ("2".equals(entry.getKey())) {
				mPayMethodQuickLayout.setVisibility(View.VISIBLE);
				mPayMethodQuickDivide.setVisibility(View.VISIBLE);
				mPayMethodQuickText.setText(entry.getValue());
			}else if ("6".equals(entry.getKey())) {
				mPayMethodUleCardLayout.setVisibility(View.VISIBLE);
				mPayMethodUleCardDivide.setVisibility(View.VISIBLE);
				mPayMethodUleCardText.setText(entry.getValue());
			
			} else if ("4".equals(entry.getKey())) {
				mPayMethodOfflineLayout.setVisibility(View.VISIBLE);
				mPayMethodOfflineText.setText(entry.getValue());
			}else if("7".equals(entry.getKey())){
				mPayMethodFriendText.setText(entry.getValue());
			}
		}
		// The friend-pay row is shown only for orders whose buyerNote is "DAIGOUORDER". Among the
		// factories shown, only the CombinOrderInfo one sets buyerNote; the others leave it "".
		if(mPayParams.buyerNote.equals("DAIGOUORDER"))
		{
			mPayMethodFriendText.setText("邀请好友付款");
			mFriendPayDivider.setVisibility(View.VISIBLE);
			mPayMethodFriendLayout.setVisibility(View.VISIBLE);
			mFriendPayDivider.setVisibility(View.VISIBLE);
		}else
		{
			mFriendPayDivider.setVisibility(View.GONE);
			mPayMethodFriendLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills in the three amounts. The amount still to pay is String2Double.sub(orderAmount,
	 * prePayAmount), formatted with the currency sign.
	 */
	private void loadBasicInfo(OrderPayParams item) {
		mOrderTotalAmount.setText(RMBChar
				+ UtilTools.formatCurrency(item.orderAmount));
		mPaiedAmountTV.setText(RMBChar
				+ UtilTools.formatCurrency(item.prePayAmount));
		mShould2PayPriceTV.setText(RMBChar
				+ UtilTools.formatCurrency(String.valueOf(String2Double.sub(item.orderAmount,item.prePayAmount))));
		// A non-empty referceOrderId marks a friend payment. The to-pay figure is then replaced by
		// friendPayAmount without formatting, and the pre-paid rows are hidden.
		if(!TextUtils.isEmpty(item.referceOrderId))
		{
			mNeedToPayText.setText("本次支付：");
			mShould2PayPriceTV.setText(RMBChar + item.friendPayAmount);
			mPayAmountLine.setVisibility(View.GONE);
			preAmountLayout.setVisibility(View.GONE);
			mPaiedAmountTV.setVisibility(View.GONE);
		}
		else
		{
			mNeedToPayText.setText(getResources().getString(R.string.order_to_still_pay_amount));
			mPayAmountLine.setVisibility(View.VISIBLE);
			preAmountLayout.setVisibility(View.VISIBLE);
			mPaiedAmountTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Toggles the balance row, the password row and their divider together, so the Ule card
	 * password entry is never shown without the balance.
	 */
	private void showUlePayLayout(boolean show) {
		int visiblity = show ? View.VISIBLE : View.GONE;
		mUleBalanceLayout.setVisibility(visiblity);
		mUlePayPasswordLayout.setVisibility(visiblity);
		mUleDivider.setVisibility(visiblity);
	}

	/**
	 * Fetches the Ule card balance for the Ule card pay block. The block is shown only when
	 * String2Double.sub(balance, prePayAmount) is above zero; an empty balance hides it. An error
	 * reply or a failure leaves the block hidden, as setData left it, and this request shows no
	 * loading indicator.
	 */
	private void getUleCardBalanceInfo() {
		AsyncShoppingUerBalanceInfoService userBlance = new AsyncShoppingUerBalanceInfoService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"paidorderlist", mApp.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson());
		userBlance.setHttps(true);
		userBlance
				.setOnUserBalanceInfoServiceLinstener(new AsyncShoppingUerBalanceInfoService.UserBalanceInfoServiceLinstener() {
					@Override
					public void Success(httptaskresult result,
							UserBalanceInfo item) {
						if (item != null && item.returnCode == 0) {
							if (!TextUtils.isEmpty(item.uleCardBalance)) {
								if(String2Double.sub(item.uleCardBalance, mPayParams.prePayAmount)<=0)
								{
									showUlePayLayout(false);
								}
								else
								{
									showUlePayLayout(true);
									mUleBalanceTv.setText(RMBChar
											+ UtilTools
											.formatCurrency(item.uleCardBalance));
								}
							} else {
								showUlePayLayout(false);
							}
						}
					}

					@Override
					public void Start(httptaskresult result) {
					}

					@Override
					public void Failure(httptaskresult result) {
					}
				});
		try {
			userBlance.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the order-number list from scratch on each call, so earlier rows and dividers are
	 * removed first. An empty subOrderList hides the whole container.
	 */
	private void loadOrderNumbersList(OrderPayParams item) {
		ViewGroup subGroup = (ViewGroup) mOrderNumContainer.findViewById(R.id.sub_order_id_container);
		if(subGroup.getChildCount() > 0){
			subGroup.removeAllViews();
		}
		if(item.subOrderList.size() <= 0){
			
			mOrderNumContainer.setVisibility(View.GONE);
		}else{
			mOrderNumContainer.setVisibility(View.VISIBLE);
			final int N = item.subOrderList.size();
			View[] divide = null;
			// N orders need N-1 dividers, one after each order except the last. A single order
			// gets none, and divide stays null.
			if(N - 1 > 0){
				divide = new View[N-1];
				for(int i = 0; i < divide.length; ++i){
					divide[i] = new View(getContext());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilTools.dip2Px(getContext(), 1));
					params.setMargins(UtilTools.dip2Px(getContext(), 17), 0, 0, 0); 
					divide[i].setLayoutParams(params);
					divide[i].setBackgroundColor(Color.parseColor("#CCCCCC"));
				}
			}
			for (int i = 0; i < N; i++) {
				TextView orderNum = (TextView)inflate(getContext(),
						R.layout.ordertopay_simple_text, null);
				orderNum.setText(item.subOrderList.get(i));
				subGroup.addView(orderNum);
				// Child order after interleaving is order0, divider0, order1, divider1, order2...
				// Hiding orders from index 2 and dividers from index 1 leaves order0, divider0 and
				// order1 visible. These are children 0 to 2, the same set that showAllOrderList
				// keeps visible when collapsed.
				if (i >= 2 ) {
					orderNum.setVisibility(View.GONE);
				} 
				if(divide != null && divide.length > i && divide[i] != null){
					subGroup.addView(divide[i]);
					if( i >= 1){
						divide[i].setVisibility(View.GONE);
					}
				}
			}
			
		
		}
	}

	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.order_to_pay_title_name);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	/**
	 * Tells isHasPayPwd which flow asked; it decides what happens after a password is confirmed.
	 */
	public static final int ULE_CARD = 1;
	public static final int POST_CARD = 2;

	/**
	 * Serializable payment data passed between pay widgets. The static factories map each source
	 * order type onto the same fields. payCertificate is the id sent to the pay services, mEscIds
	 * is the id string used for logging and invite codes, and referceOrderId and friendPayAmount
	 * are non-empty only for friend payment.
	 */
	public static class OrderPayParams implements Serializable {

		private static final long serialVersionUID = 1052735789889525466L;
		
		public static final int SINGLE_ORDER = 1;  //单个订单
		public static final int COMBINE_ORDER = 2;      
		public static final String SKIP_TYPE_LIFE = "LIFE";      
		public static final String SKIP_TYPE_FLIGHT = "FLIGHT";
		/**
		 * SINGLE_ORDER or COMBINE_ORDER, fixed at construction and read only through
		 * isCombineOrder.
		 */
		private int type;
		public String payCertificate;
		public String supportPayType;
		public String orderAmount;
		public String prePayAmount;
		public String mEscIds;
		public String activityUrl = "";
		public String activityDesc = "";
		public ArrayList<String> subOrderList = new ArrayList<String>();
		public String friendPayAmount = "";
		public String referceOrderId = "";
		public String buyerNote = "";
		public String skipType = "";
		public String lifeName = "";
		public String lifeNumber = "";
		public String lifePlace = "";
		public String lifeUnit = "";

		public OrderPayParams(int param) {
			this.type = param;
		}

		public boolean isCombineOrder() {
			return this.type == COMBINE_ORDER;
		}

		/**
		 * Merges a combined order. Every sub-order id goes into subOrderList and, joined with
		 * commas, into mEscIds. OrderInfo needs at least one entry, because its first element
		 * supplies buyerNote.
		 */
		public static OrderPayParams createPayParams(CombinOrderInfo item) {
			OrderPayParams params = new OrderPayParams(COMBINE_ORDER);
			StringBuilder tempStr = new StringBuilder("");
			for (CombinOrderInfo.subOrderInfo info : item.OrderInfo) {
				params.subOrderList.add(info.escOrderId);
				tempStr.append(info.escOrderId + ",");
			}
			params.activityDesc = item.activityDesc;
			params.activityUrl = item.activityUrl;
			// Concatenating with "" turns a null buyerNote into the text "null", so
			// refreshPayTypeVisible never sees null from this factory.
			params.buyerNote = ""+item.OrderInfo.get(0).buyerNote;
			params.payCertificate = item.combinOrderId;
			params.orderAmount = item.OrderAmount;
			params.prePayAmount = item.prePay;
			params.supportPayType = item.supportBuyType;
			// Drops the trailing comma: for ids A and B, the builder holds "A,B," and this keeps
			// "A,B".
			params.mEscIds = tempStr.toString().substring(0, tempStr.length()-1);
			return params;
		}
		
		/**
		 * Friend-payment params. referceOrderId and friendPayAmount are set here, which makes
		 * loadBasicInfo show the friend amount and the pay services receive it. mEscIds is not set
		 * and stays null.
		 */
		public static OrderPayParams createPayParams(InsteadOrder item,String money) {
			UleLog.error("payParams",item.supportBuyType);
			OrderPayParams params = new OrderPayParams(COMBINE_ORDER);
			params.subOrderList.add(item.esc_orderid);
			params.payCertificate = item.esc_orderid;
			params.orderAmount = item.order_amount;
			params.prePayAmount = item.pay_amount;
			params.supportPayType = item.supportBuyType;
			params.friendPayAmount = money;
			params.referceOrderId = item.esc_orderid;
			return params;
		}
		//生活缴费支付
		public static OrderPayParams creatPayParams(CreateLifeOrder item) {
			// Utility-bill params. skipType LIFE makes setLifeLayout show the bill block, and the
			// pay methods come from order_type. The life fields keep their "" defaults unless the
			// caller fills them, and an empty lifeName shows the barcode form.
			OrderPayParams params = new OrderPayParams(COMBINE_ORDER);
			params.subOrderList.add(item.esc_orderid);
			params.payCertificate = item.esc_orderid;
			params.orderAmount = item.order_amount;
			params.supportPayType = item.order_type;
			params.prePayAmount = "0";
			params.skipType = SKIP_TYPE_LIFE;
			return params;
		}

		/**
		 * Only this factory and the recharge one build a SINGLE_ORDER; the rest use COMBINE_ORDER
		 * even for one id.
		 */
		public static OrderPayParams createPayParams(Order item) {
			OrderPayParams params = new OrderPayParams(SINGLE_ORDER);
			params.subOrderList.add(item.esc_orderid);
			params.payCertificate = item.esc_orderid;
			params.orderAmount = item.order_amount;
			params.prePayAmount = item.pay_amount;
			params.supportPayType = item.supportBuyType;
			params.mEscIds = item.esc_orderid;
			params.activityDesc = item.activityDesc;
			params.activityUrl = item.activityUrl;
			return params;
		}
		
		/**
		 * Same field mapping as createPayParams(Order), but typed COMBINE_ORDER.
		 */
		public static OrderPayParams createMidAutumnPayParams(Order item) {
			OrderPayParams params = new OrderPayParams(COMBINE_ORDER);
			params.subOrderList.add(item.esc_orderid);
			params.payCertificate = item.esc_orderid;
			params.orderAmount = item.order_amount;
			params.prePayAmount = item.pay_amount;
			params.supportPayType = item.supportBuyType;
			params.mEscIds = item.esc_orderid;
			params.activityDesc = item.activityDesc;
			params.activityUrl = item.activityUrl;
			return params;
		}
		
		public static OrderPayParams createLifePayParams(Order item) {
			OrderPayParams params = new OrderPayParams(COMBINE_ORDER);
			params.subOrderList.add(item.esc_orderid);
			params.payCertificate = item.esc_orderid;
			params.orderAmount = item.order_amount;
			params.prePayAmount = item.pay_amount;
			params.supportPayType = item.supportBuyType;
			params.mEscIds = item.esc_orderid;
			params.activityDesc = item.activityDesc;
			params.activityUrl = item.activityUrl;
			return params;
		}
		
		/**
		 * Recharge orders carry no prepayment, so prePayAmount is "0" and the to-pay amount equals
		 * the full amount.
		 */
		public static OrderPayParams createPayParams(RechargeOrdersInfo item) {
			OrderPayParams params = new OrderPayParams(SINGLE_ORDER);
			params.subOrderList.add(item.escOrderid);
			params.payCertificate = item.escOrderid;
			params.orderAmount = item.amount;
			params.prePayAmount = String.valueOf(0);
			params.supportPayType = item.supportBuyType;
			params.mEscIds = item.escOrderid;
			return params;
		}
		
		/**
		 * Uses big_order_amount as the order total; the other fields map as in the Order factory.
		 */
		public static OrderPayParams createPayParams(BigOrderDetail item) {
			OrderPayParams params = new OrderPayParams(COMBINE_ORDER);
			params.subOrderList.add(item.esc_orderid);
			params.payCertificate = item.esc_orderid;
			params.orderAmount = item.big_order_amount;
			params.prePayAmount = item.pay_amount;
			params.supportPayType = item.supportBuyType;
			params.mEscIds = item.esc_orderid;
			params.activityDesc = item.activityDesc;
			params.activityUrl = item.activityUrl;
			return params;
		}
	}

	/**
	 * Dispatches on the clicked view. Pay-method taps log the choice with mEscIds first, then
	 * start their own flow.
	 */
	@Override
	public void onClick(View v) {
		UleLog.debug(TAG, "mPayParams.mEscIds" + mPayParams.mEscIds);
		// Friend pay needs a logged-in user. Otherwise the container switches to Login, and only
		// when a container is attached.
		if (v == mPayMethodFriendLayout) {//邀请好友付款
			if (mApp.islogin() == true) {
				UleMobileLog.onClick(getContext(), mPayParams.mEscIds,
						"支付方式选择",
						"INVITEPAY",mApp.domainUser.userID);
				createInviteCode(mPayParams.mEscIds);
			} else {
				if (container != null) {
					container.switchView(Login.class);
				}
			}
		} else if (v == mPayMethodPostLayout) {//邮储卡支付
			// Slot 0 is post card, 1 is union pay and 2 is Ule card. Only slot 1 is read back in
			// this class, to log union-pay duration once the result is confirmed.
			mApp.payStartTime[0] = System.currentTimeMillis();
			UleMobileLog.onClick(getContext(), mPayParams.mEscIds,
					"支付方式选择",
					"POSTCARD",mApp.domainUser.userID);
			isHasPayPwd(POST_CARD);
		} else if (v == mPayMethodQuickLayout) { //银联
			mApp.payStartTime[1] = System.currentTimeMillis();
			UleMobileLog.onClick(getContext(), mPayParams.mEscIds,
					"支付方式选择",
					"UNIONPAY",mApp.domainUser.userID);
			send2UnionPay();
		} else if (v == mPayMethodUleCardLayout) { //邮乐卡支付
			mApp.payStartTime[2] = System.currentTimeMillis();
			UleMobileLog.onClick(getContext(), mPayParams.mEscIds,
					"支付方式选择",
					"ULECARD",mApp.domainUser.userID);
			order2PayByUleCard();
		} else if (v == mPayMethodOfflineLayout) { //到付
			UleMobileLog.onClick(getContext(), mPayParams.mEscIds,
					"支付方式选择",
					"OFFLINE",mApp.domainUser.userID);
			order2PayByOffeLine();
		} else if (v == mSubmitUleCard) {
			if (TextUtils.isEmpty(mPasswordText.getText())) {
				mApp.openToast(getContext(), getContext()
						.getString(R.string.order_to_prompt_input_pay_pwd));
			} else {
				hideSoftKeyword();
				bindUleCard2Pay();
			}
		} else if (v == mPasswordText) {
			if (!mIsHasPayPwd) {
				isHasPayPwd(ULE_CARD);
			}
		} else if(v == mArrowsImg || v== mOrderNumContainer) {//展开或者收起全部订单列表
			if (mPayParams.subOrderList.size() > 2) {
				// The arrow's tag holds the expanded state. A null tag, before the first toggle,
				// counts as collapsed, so the first tap expands.
				Boolean flag = (Boolean) mArrowsImg.getTag();
				if (flag != null && flag ) {
					mArrowsImg.setTag(false);
					smallIconAnimation(false);
				}
				else
				{
					mArrowsImg.setTag(true);
					smallIconAnimation(true);
				}
			}
		}
		else if(v==mCancelBn)
		{
			if (edit.isShowing()) {
				edit.dismiss();
 			}
		}
	}

	/**
	 * The keyboard's Done key submits like the submit button. An empty password returns false, so
	 * the action is not consumed. Other action ids fall through and return true.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (TextUtils.isEmpty(mPasswordText.getText())) {
				mApp.openToast(getContext(), getContext()
						.getString(R.string.order_to_prompt_input_pay_pwd));
				return false;
			} else {
				hideSoftKeyword();
				bindUleCard2Pay();
			}
		}
		return true;
	}

	
	/**
	 * Rotates the arrow between 0 and -180 degrees around its center over 500 ms, then shows or
	 * collapses the list to match.
	 */
	private void smallIconAnimation(boolean isOpen) {
		//展开图标动画
		if (isOpen) {
			RotateAnimation rotateAnima = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lir = new LinearInterpolator();
			rotateAnima.setInterpolator(lir);
			rotateAnima.setDuration(500);
			// fillAfter keeps the arrow at its end angle after the animation; without it the arrow
			// would snap back and stop showing the state.
			rotateAnima.setFillAfter(true);
			mArrowsImg.startAnimation(rotateAnima);
			
		} else {
			RotateAnimation rotateAnima = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lir = new LinearInterpolator();
			rotateAnima.setInterpolator(lir);
			rotateAnima.setDuration(500);
			rotateAnima.setFillAfter(true);
			mArrowsImg.startAnimation(rotateAnima);
		}
		
		showAllOrderList(isOpen);
	}
	
	/**
	 * Expanding shows every order row and divider. Collapsing keeps children 0 to 2 (order0,
	 * divider0, order1), the same view that loadOrderNumbersList builds at first.
	 */
	private void showAllOrderList(boolean isOpen) {
		ViewGroup subGroup = (ViewGroup) mOrderNumContainer.findViewById(R.id.sub_order_id_container);
		if (subGroup != null) {
			for (int i = 0; i < subGroup.getChildCount(); i++) {
				if (isOpen) {
					subGroup.getChildAt(i).setVisibility(View.VISIBLE);
				} else {
					if ( i == 0 || i == 1 || i == 2) {
						subGroup.getChildAt(i).setVisibility(View.VISIBLE);
					} else {
						subGroup.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}
		}
		
		
	}
	/**
	 * Requests a union-pay transaction number for payCertificate, passing the friend-pay id and
	 * amount, which are empty for ordinary orders. A number is kept in unionPayTn and handed to
	 * the helper activity. An error reply or a failure opens a prompt dialog instead.
	 */
	private void startPreUnionPayServiceNew() {
		// Ignored while a request is in flight; both callbacks clear the field.
		if (mUinonPay == null) {
			mUinonPay = new AsyncShoppingGetUinonPayTnService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser,
					PostLifeApplication.dev.deviceInfo,
					"ordertopay" + mApp.MSGID, mApp.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					mApp.domainUser.userID, mPayParams.payCertificate,
					PostLifeApplication.config.CHANNEL,"",
					mPayParams.referceOrderId, mPayParams.friendPayAmount
					);
			mUinonPay.setHttps(true);
			mUinonPay
					.setGetUnionPayTnServiceLinstener(new AsyncShoppingGetUinonPayTnService.GetUnionPayTnServiceLinstener() {

						@Override
						public void Success(httptaskresult result,
								UnionPayTnViewModle item) {
							mApp.endLoading();
							if (item != null && item.returnCode == 0) {
								unionPayTn = item.tn;
								goUnionPayByTn(item.tn);
							} else {
								if (item != null) {
									mApp.openOptionsDialog(
											getContext(),
											getContext().getString(
													R.string.order_to_prompt),
											item.returnMessage, null);
								} else {
									mApp.openOptionsDialog(
											getContext(),
											getContext().getString(
													R.string.order_to_prompt),
											getContext()
													.getString(
															R.string.order_to_pay_no_net),
											null);
								}
							}
							mUinonPay = null;
						}

						@Override
						public void Start(httptaskresult result) {
							mApp.startLoading(getContext());
						}

						@Override
						public void Failure(httptaskresult result) {
							mApp.endLoading();
							mUinonPay = null;
							mApp.openOptionsDialog(
									getContext(),
									getContext().getString(
											R.string.order_to_prompt),
									getContext().getString(
											R.string.order_to_pay_no_net), null);
						}
					});
			try {
				mUinonPay.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pays with the Ule card password. The signature covers payCertificate, the trimmed password
	 * and userID, keyed with the app secret; if signing throws, sign stays "" and the request is
	 * still sent.
	 */
	private void bindUleCard2Pay() {
		String sign = "";
		try {
			sign = SignEnc.sign(
					AsyncShoppingBindUleCard2PayService.buildSignParam(
							mPayParams.payCertificate,
							mPasswordText.getText().toString().trim(),
							mApp.domainUser.userID),
					mApp.domainAppinfo.Appsec);
		} catch (SignEncException e1) {
			e1.printStackTrace();
		}

		AsyncShoppingBindUleCard2PayService bindUlecard = new AsyncShoppingBindUleCard2PayService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "paidorderlist"
						+ mApp.MSGID, mApp.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				mPayParams.payCertificate, mPasswordText.getText().toString()
						.trim(), sign, "2", mPayParams.referceOrderId, mPayParams.friendPayAmount
						 );
		bindUlecard.setHttps(true);
		bindUlecard
				.setOnBindUleCardResultServiceLinstener(new AsyncShoppingBindUleCard2PayService.BindUleCardResultServiceLinstener() {

					@Override
					public void Success(httptaskresult result,
							BindUleCardResult item) {
						mApp.endLoading();
						if (item != null && item.returnCode == 0) {
							// "PAY" means the full amount was paid and goes to the success widget.
							// "PRE_PAY" goes to PartPaySuccess with the result item. Any other
							// operateType leaves the page as it is.
							if (item.operateType
									.equalsIgnoreCase("PAY")) {
								//统计
								UleMobileLog.onAction(getContext(), item.amount, "ULECARD", "4", mPayParams.mEscIds);
								send2PaySuccessLayout();
							} else if (item.operateType
									.equalsIgnoreCase("PRE_PAY")) {
								send2PayFailureLayout(item);
							}
						} else {
							if (item != null) {
								mApp.openToast(mApp, item.returnMessage);
							}
						}
					}

					@Override
					public void Start(httptaskresult result) {
						mApp.startLoading(OrderToPay.this.getContext());
					}

					@Override
					public void Failure(httptaskresult result) {
						mApp.endLoading();
					}
				});
		try {
			bindUlecard.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the union-pay result and its transaction number to the server for verification. Only a
	 * confirmed reply logs the payment and opens the success widget; other outcomes show a tip
	 * dialog.
	 */
	private void checkUnionPayResultService(String rspXml, final String tn) {
		AsyncShoppingSendUnionPayXmlService sendXml = new AsyncShoppingSendUnionPayXmlService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"ordertopay" + mApp.MSGID,
				mApp.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				mApp.domainUser.userID, rspXml, tn);
		sendXml.setHttps(true);
		sendXml.setSendUnionPayXmlServiceLinstener(new AsyncShoppingSendUnionPayXmlService.SendUnionPayXmlServiceLinstener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				mApp.endLoading();
				if (item != null && item.returnCode == 0) {
					// A zero start time means no union-pay tap was timed, so no duration is
					// logged.
					if(mApp.payStartTime[1] != 0)
					{
						long time = System.currentTimeMillis() - mApp.payStartTime[1];
						UleMobileLog.onAction(getContext(), "UNIONPAY", "支付耗时", "0", time);
					}
					// The logged amount is the full order amount for ordinary orders and the
					// friend's amount for friend payment.
					if(mPayParams.referceOrderId.equals(""))
					{
						UleMobileLog.onAction(getContext(), mPayParams.orderAmount, "UNIONPAY", "4", mPayParams.mEscIds);
					}
					else
					{
						UleMobileLog.onAction(getContext(), mPayParams.friendPayAmount, "UNIONPAY", "4", mPayParams.mEscIds);
					}
					send2PaySuccessLayout();// 银联验证成功
				} else {
					if (item != null) {
						mApp.openOptionsDialogTip(
								getContext(),
								getContext()
										.getString(R.string.prompting),
								item.returnMessage);
					} else {
						mApp.openOptionsDialogTip(
								getContext(),
								getContext()
										.getString(R.string.prompting),
								mApp.getResources().getString(
										R.string.order_to_pay_no_net));
					}
				}
			}

			@Override
			public void Start(httptaskresult result) {
				mApp.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				mApp.endLoading();
				mApp.openOptionsDialogTip(
						mApp,
						getContext()
								.getString(R.string.prompting),
						mApp.getResources().getString(
								R.string.order_to_pay_no_net));
			}
		});
		try {
			sendXml.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSentToBack() {
		hideSoftKeyword();
	}

	/**
	 * Opens the invite-sent widget and passes on the params; this widget stays alive underneath.
	 */
	private void send2FriendPaySuccessLayout() {
		FriendPayInvitedSuccess wgt = (FriendPayInvitedSuccess) container
				.switchView(FriendPayInvitedSuccess.class);
		if (wgt != null) {
			wgt.setData(mPayParams);
		}
	}
	
	private void send2FriendPayFailureLayout() {
		UleLog.error("send2FriendPayFailureLayout","OK");
		FriendPayInvitedFailure wgt = (FriendPayInvitedFailure) container
				.switchView(FriendPayInvitedFailure.class);
		if (wgt != null) {
			UleLog.error("send2FriendPayFailureLayout",""+wgt);
			// The failure path drops this widget from the container before handing over the
			// params.
			container.expireWgt(this);
			wgt.setData(mPayParams);
		}
	}

	private void send2PaySuccessLayout() {
		PaySuccess wgt = (PaySuccess) container
				.switchView(PaySuccess.class);
		if (wgt != null) {
			wgt.setData(mPayParams);
		}
	}

	/**
	 * Despite the name, this opens the partial-payment widget with the result item, and drops this
	 * widget from the container first.
	 */
	private void send2PayFailureLayout(BindUleCardResult item) {
		PartPaySuccess wgt = (PartPaySuccess) container
				.switchView(PartPaySuccess.class);
		if (wgt != null) {
			container.expireWgt(this);
			wgt.setData(mPayParams,item);
		}
	}

	
	/**
	 * Starts the helper activity with request code 17 and the transaction number. The outcome
	 * comes back as a UleEvent handled in onUleEvent, not as a return value here.
	 */
	private void goUnionPayByTn(final String tn_number) {
		Intent intent1 = new Intent(getContext(),
				DummyActivityForResultActy.class);
		intent1.putExtra("request_code_key",
				17);
		intent1.putExtra("tn_number", tn_number);
		getContext().startActivity(intent1);
	}

	
	private void send2UnionPay() {
		startPreUnionPayServiceNew();
	}

	/**
	 * Hands the params to the Ule card widget. The switched widget is used without a null check,
	 * unlike the post card paths.
	 */
	private void order2PayByUleCard() {
		PayByUleCard wgt = (PayByUleCard) container
				.switchView(PayByUleCard.class);
		wgt.getData(mPayParams);
	}

	private void order2PayByOffeLine() {
		PayByOffLine wgt = (PayByOffLine) container
				.switchView(PayByOffLine.class);
		wgt.getData(mPayParams);
	}

	private void send2SetPwdLayout() {
		container.switchView(SetUlePayPassword.class);
	}

	/**
	 * Called when the user already has bound cards; the card list goes along with the params.
	 */
	private void goPayByPostCard(PostCardsModle item) {
		PayByPostBankCard wgt = (PayByPostBankCard) container
				.switchView(PayByPostBankCard.class);
		if (wgt != null) {
			wgt.getData(item, mPayParams);
		}
	}

	/**
	 * Called when no card is bound or the card lookup returned an error.
	 */
	private void goBindAndPayPostCard() {
		BindPostBankCard wgt = (BindPostBankCard) container
				.switchView(BindPostBankCard.class);
		if (wgt != null) {
			wgt.getData(mPayParams);
		}
	}

	/**
	 * Event 4098 triggers verification with the stored transaction number and an empty response
	 * string. Event 74597 removes this widget from the container. All events are then passed to
	 * the base class.
	 */
	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt,
			WGTContainer container) {
		UleLog.error("OrderToPay", "onUleEvent " + event.Event);
		switch(event.Event)
		{
		case 4098://银联支付结果
			checkUnionPayResultService("", unionPayTn);
			break;
		case 74597:
			container.expireWgt(this);
			break;
		}
		return super.onUleEvent(event, wgt, container);
	}

	/**
	 * Builds the invite text from the code, sets the same title, text and link on every share
	 * target, and registers result listeners. A reported share success opens the invite-sent
	 * widget, and an error opens the failure widget.
	 */
	private void umengShare(String code) {
		// 分享的文字内容
		String invitedtemp = "凭邀请码为您的好友支付，凭邀请码" + code
				+ "，（http://link.example/invite），至我的订单-送礼订单帮我支付，么么哒！";
		String content = invitedtemp;
		
		ShareSdk shareObj = new ShareSdk(mApp);
		String title = content;
		String imgUrl = "";
		String targetUrl = "http://www.shop.example/html/downLoad.html" + "?" + "src"
				+ "=" + ShareSdk.inviteSrc + "&" + "userId"
				+ "=" + mApp.domainUser.userID;
		
		shareObj.setWXFriendShare(title, content, imgUrl,targetUrl);
		shareObj.setWXShareInfo(title, content, imgUrl,targetUrl);
		shareObj.setQZZoneShare(title, content, imgUrl, targetUrl);
		
		// This listener is set through a static method, so it is registered again on each share.
		WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener() {
			
			@Override
			public void ShareSucess() {
				UleMobileLog.onAction(getContext(), mPayParams.mEscIds,"微信", ShareSdk.INVITEPAY_Share_action_type,"");
				send2FriendPaySuccessLayout();
				
			}
			
			@Override
			public void ShareFailed() {
				send2FriendPayFailureLayout();
			}
		});
		
		shareObj.setQzShareResp(new ShareSdk.IQQzShareResp() {
			@Override
			public void onError(UiError e) {
				send2FriendPayFailureLayout();
			}
			@Override
			public void onComplete(Object response) {
				UleMobileLog.onAction(getContext(),mPayParams.mEscIds, "QQ空间", ShareSdk.INVITEPAY_Share_action_type, "");
				send2FriendPaySuccessLayout();
			}
			// A cancelled share leaves the page unchanged.
			@Override
			public void onCancel() {
			}});
		
		// The popup is anchored to the friend-pay row, the view that started this flow.
		shareObj.showPopCenter(mPayMethodFriendLayout, R.drawable.ule_sharesdk_share_bg_default);
		

	}

	@Override
	public boolean onBackKeyDown() {
		return super.onBackKeyDown();
	}

	/**
	 * Params arrive under the "orderParam" key. If it is absent, nothing is rendered.
	 */
	@Override
	protected void startFromAction(Map<String, Object> params) {
		OrderPayParams payParams = (OrderPayParams) params.get("orderParam");
		if(payParams != null)
		{
			UleLog.error(TAG,"PAY_AMOUNT: " + payParams.prePayAmount);
			setData(payParams);
		}
	}
	
	@Override
	public String getPageName() {
		return "ORDERPAY";
	}

	
}
