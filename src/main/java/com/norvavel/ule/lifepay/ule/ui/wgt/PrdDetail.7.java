package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderConfirmInfoService;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.ColorAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChattingPrdObj;
import com.norvavel.ule.log.UleMobileLog;

public class PrdDetail extends BaseWgt {

	private enum TIMESTATUSTYPE {
		/** 即将抢购 */
		NotStart,
		/** 正在抢购 */
		Start,
		/** 抢购结束 */
		End
	}

	private PostLifeApplication uleappcontext;
	private ProductViewModle _product;

	private LinearLayout buyNow;
	private LinearLayout chatIcon;
	private ImageView chatImageView;
	private ChattingPrdObj chattingPrdObj;

	private LinearLayout mFloatBarImageDownIMG, mViHotLy, mBottomBtnLy,headerChatIcon,mPayMethodLLY;
	private EditText mNumberEditBTN;
	private MyGridView mSelectedColorGRD, mSelectedSpecialGRD;
	private String clmId = "";
	private String listID = "";
	private String mJid = "";
	private String mCsNicknam = "";
	private int nNumber = 1;
	private boolean isFriendPay;

	private boolean isFirstResume = false;
	// 抢购控件
	private TextView mSpikePriceTV, mSpikeTimeTV, mSpikeBuyBtn,
			mSpikeShareFirstBtn;
	private LinearLayout mSpikeLayout;
	private RelativeLayout mSpikeNumRl, mBuyNumRl;
	private TIMESTATUSTYPE currentStatus;
	private long currentTime;
	private int temSpikeColorSelect, temSpikeSpecSelect;
	/**
	 * 是否是卖完的标志
	 */
	private boolean isSellOver;
	/**
	 * 是否是分享后购买
	 */
	private boolean hasShareList;

	@Override
	public String getPageName() {
		return "VI";
	}

	@Override
	public void onResume() {
		super.onResume();
		onBringToFront();
		// Logs the page change when there is no listID, or once after isFirstResume is set. The
		// flag is cleared so it logs only once.
		if (TextUtils.isEmpty(listID) || isFirstResume) {
			isFirstResume = false;
			UleMobileLog.onPageChange(mContext, PostLifeApplication.domainUser.userID, container.getCurrentWgt().getPageName(), PostLifeApplication.MSGID, listID);
		}
	}

	private void buyNow() {
		// Returns without any toast while an add-to-cart request is held.
		if (service != null) {
			return;
		}
		if (_product == null) {
			uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
			return;
		}

		try {
			// Empty or non-numeric text shows the error toast and stops. Zero and negatives are
			// rejected below.
			nNumber = Integer.parseInt(mNumberEditBTN.getText().toString());
		} catch (Exception e) {
			Toast.makeText(mContext, getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT).show();
			return;
		}
		if (nNumber <= 0) {
			Toast.makeText(mContext, getContext().getString(R.string.shopping_cart_error_number), Toast.LENGTH_SHORT).show();
			return;
		}

		// Falls back to the first item's storage when nothing is selected. The value is turned
		// into a string and parsed, so it must be integer text.
		int selectStorage = Integer.parseInt(String.valueOf(getSelectItem() != null ?getSelectItem().storage : _product.itemInfos.get(0).storage));
		if(nNumber > selectStorage){
			showToast(getContext(), "库存不足");
			return;
		}
		// 限购：0 为不限购，4 为最少购买数，其他为最多购买数
		if(Integer.parseInt(_product.limitWay) != 0){
			if(Integer.parseInt(_product.limitWay) != 4 && Integer.parseInt(_product.limitNum) < nNumber){
				Toast.makeText(mContext, UtilTools.LimitWayString(_product.limitWay,_product.limitNum), Toast.LENGTH_SHORT).show();
				return;
			}else if(Integer.parseInt(_product.limitWay) == 4 && Integer.parseInt(_product.limitNum) > nNumber){//最少购买数
				Toast.makeText(mContext, UtilTools.LimitWayString(_product.limitWay,_product.limitNum), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		PrdIteminfo prd = getSelectItem();
		confirmOrder(prd, nNumber);
	}

	private void confirmOrder(final PrdIteminfo prd, int nNumber) {
		StringBuilder sb = new StringBuilder();
		// Order line "itemId:listID:count:marketPrice", for example "12:34:2:9.90". prd must be
		// non-null.
		sb.append(prd.itemId)
				.append(":")
				.append(listID)
				.append(":")
				.append(nNumber)
				.append(":")
				.append(prd.marketPrice);

		UleLog.debug("prddetail", sb.toString());

		AsyncShoppingOrderConfirmInfoService confirm = new AsyncShoppingOrderConfirmInfoService(
				uleappcontext.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, clmId + uleappcontext.MSGID,
				uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				sb.toString());

		confirm.setOnOrderConfirmInfoServiceLinstener(new AsyncShoppingOrderConfirmInfoService.OrderConfirmInfoServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderConfirmInfo item) {
				UleLog.debug("prddetail", "confirm order success");
				uleappcontext.endLoading();
				// Only code 0 stores the settle info and moves on to the address lookup. Any other
				// code shows the server's message.
				if (item.returnCode == 0) {
					mSettleInfo = item;
					if (mSettleInfo != null) {
						getAddresses();
					}
				} else {
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				UleLog.debug("prddetail", "confirm order start");
				// Loading starts here, and Success or Failure ends it. The address request starts
				// it again.
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				UleLog.debug("prddetail", "confirm order failure");
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});

		try {
			// A thrown exception is only printed, with no toast and no loading change.
			confirm.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Address tempaddress;

	private void getAddresses() {
		AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(
				uleappcontext.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, "address"
						+ uleappcontext.MSGID, uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID);

		service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {
			@Override
			public void Success(httptaskresult result, AddressListViewModle item) {
				uleappcontext.endLoading();
				// Integer.valueOf("0000") is 0, so success means a code of 0 and a non-empty
				// address list.
				if (item != null && item.returnCode == Integer.valueOf("0000")
						&& item.addressInfo != null
						&& item.addressInfo.size() > 0) {
					Address tempaddress = null;
					for (Address address : item.addressInfo) {
						// The first address marked "1" wins. Otherwise the first address in the
						// list is used.
						if ("1".equals(address.ismyprimaryaddress)) {
							tempaddress = address;
							break;
						}
					}
					if (tempaddress == null)
						tempaddress = item.addressInfo.get(0);
					if (container != null) {
						Action action = new Action();
						action.actyName = ShoppingActivity.class.getName();
						action.wgtClass = OrderConfirm.class.getName();
						action.parameters.put("address", tempaddress);
						action.parameters.put("orderConfirmInfo", mSettleInfo);
						// The flag is only added when true, so its absence means not a friend
						// payment.
						if (isFriendPay) {
							action.parameters.put("friend_pay", true);
						}

						UleEventAction uea = new UleEventAction(action);
						container.alertUleEvent(uea);
					}
				} else {
					// Only a null result or a non-zero code goes to the error handler. An empty
					// list with code 0 goes straight to the new-address page. The toast shows in
					// both cases.
					if (item == null
							|| item.returnCode != Integer.valueOf("0000")) {
						handlerError(item);
					}
					uleappcontext.openToast(getContext(), "请填写收货地址");
					if (container != null) {
						AddressNew addressNew = (AddressNew) container
								.switchView(AddressNew.class);
						if (addressNew != null) {
							// Passes the settle info on so the new-address page can carry on with
							// the order.
							addressNew.setData(mSettleInfo);
						}
					}
				}
			}

			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handlerError(ResultViewModle result) {
		handleResult(result);
	}

	private OrderConfirmInfo mSettleInfo;
	private Context mContext;
	/**
	 * 不为空时不响应立即购买
	 */
	private AsyncShoppingAddCartService service = null;

	private View.OnClickListener mSpikeClickListener;
	private String mColorId, mSpecId;
	private AdapterView.OnItemClickListener mSpikeItemClickListener;
	private LoadingView loading;
	private FindItemByListingIdModel item;


	private ColorAdapter mColorAdapter;
	private ColorAdapter mSpecificationAdapter;

	private void dismissLoading() {
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	private void initSpikeView() {
		mSpikeNumRl = (RelativeLayout) findViewById(R.id.vi_spikenum_rl);
		mSpikeLayout = (LinearLayout) findViewById(R.id.vi_spike_ll);
		mSpikePriceTV = (TextView) findViewById(R.id.vi_spike_price);
		mSpikeTimeTV = (TextView) findViewById(R.id.vi_spike_time);
		mSpikeBuyBtn = (TextView) findViewById(R.id.vi_spike_buy_btn);

		mSpikeShareFirstBtn = (TextView) findViewById(R.id.vi_spike_share_btn);
	}

	private void showSpikeViews(boolean isSpike) {
		// Normal and spike views are toggled as opposite sets.
		mFloatBarImageDownIMG.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mBuyNumRl.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mViHotLy.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mBottomBtnLy.setVisibility(isSpike ? View.GONE : View.VISIBLE);
		mPayMethodLLY.setVisibility(isSpike ? View.GONE : View.VISIBLE);

		mSpikeNumRl.setVisibility(isSpike ? View.VISIBLE : View.GONE);
		mSpikeLayout.setVisibility(isSpike ? View.VISIBLE : View.GONE);
		if (isSpike) {
			// When beforeShare is 1, the share button stays visible until the list has been
			// shared. This reads the first item, so itemInfos must be non-empty.
			if(_product.itemInfos.get(0).goodInfo.beforeShare == 1){//分享 
				mSpikeShareFirstBtn.setVisibility(hasShareList ? View.GONE : View.VISIBLE);
				mSpikeBuyBtn.setVisibility(hasShareList ? View.VISIBLE : View.VISIBLE);
			}else{//不分享
				mSpikeShareFirstBtn.setVisibility(View.GONE);
				mSpikeBuyBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 卖完显示
	 */
	private void showSellOver() {
		// 卖完
		if (isSellOver) {
			if (currentStatus == TIMESTATUSTYPE.End) {
				mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
			} else {
				mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_sellover));
			}
			mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
			mSpikeBuyBtn.setVisibility(View.VISIBLE);
			mSpikeShareFirstBtn.setVisibility(View.GONE);
		} else {
			if (currentStatus == TIMESTATUSTYPE.NotStart) {// 即将抢购
				mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_yuanjia_price));
				mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.f21717));
			} else {
				if (currentStatus == TIMESTATUSTYPE.Start) {// 正在抢购
					mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_price));
					mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.f21717));
				} else {
					mSpikeBuyBtn.setText(getResources().getString(R.string.vi_buy_buy_end));
					mSpikeBuyBtn.setBackgroundColor(getResources().getColor(R.color.ffc3c3c3));
				}
			}
		}
	}

	private void setSpikeListener() {
		mSpikeBuyBtn.setOnClickListener(mSpikeClickListener);
		mSpikeShareFirstBtn.setOnClickListener(mSpikeClickListener);
		mSelectedColorGRD.setOnItemClickListener(mSpikeItemClickListener);
		mSelectedSpecialGRD.setOnItemClickListener(mSpikeItemClickListener);
	}

	private PrdIteminfo getSpikeSelectItem() {
		PrdIteminfo prd = null;
		// Both adapters must be non-null and have a selection. An item matches when both ids are
		// set and equal to it, or when only one id is set and matches. With no match this returns
		// null.
		if (mColorAdapter.getSelect() >= 0 && mSpecificationAdapter.getSelect() >= 0) {
			if (_product.itemInfos != null && _product.itemInfos.size() > 0) {
				for (int i = 0; i < _product.itemInfos.size(); i++) {
					prd = _product.itemInfos.get(i);

					if (prd != null) {
						if ((!TextUtils.isEmpty(mColorId) && !TextUtils.isEmpty(prd.colorId) && mColorId.equals(prd.colorId) && !TextUtils.isEmpty(mSpecId)
								&& !TextUtils.isEmpty(prd.specificationId) && mSpecId.equals(prd.specificationId))
								|| (TextUtils.isEmpty(mColorId) && !TextUtils.isEmpty(mSpecId) && !TextUtils.isEmpty(prd.specificationId) && mSpecId.equals(prd.specificationId))
								|| (!TextUtils.isEmpty(mColorId) && !TextUtils.isEmpty(prd.colorId) && mColorId.equals(prd.colorId) && TextUtils.isEmpty(mSpecId))) {
							break;
						}
						prd = null;
					}
				}
			}
		}
		return prd;
	}

	private void setSpikeTime(String txt) {
		int colorBg = getResources().getColor(R.color.count_down_text);
		SpannableString msp = new SpannableString(txt);
		// Offsets assume a 6-character label followed by " 00  :  00  :  00 ", which is 24
		// characters in all. Chars 0–6 are the 13sp label and 6–24 are bold, and the three
		// background spans cover " 00 " at 6–10, 13–17 and 20–24. Text shorter than 24 characters
		// makes setSpan throw.
		msp.setSpan(new AbsoluteSizeSpan(UtilTools.sp2px(getContext(), 13.0F)), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 6, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(colorBg), 6, 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(colorBg), 13, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		msp.setSpan(new BackgroundColorSpan(colorBg), 20, 24, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mSpikeTimeTV.setText(msp);
	}

	/**
	 * 显示抢购页面
	 */
	private void bindSpikeData() {

		long countdown;
		// Times share currentTime's unit. With start 1000, end 5000 and now 3000, this counts down
		// 2000 to the end. A start equal to now counts as started. Only the ended branch sets
		// currentStatus here.
		if (item.startDate.time - currentTime > 0) {// 即将抢购
			countdown = item.startDate.time - currentTime;
			setDisEnabled(true);
			startCountDownTimer(false, countdown);
		} else if (item.endDate.time - currentTime > 0) {// 正在抢购
			countdown = item.endDate.time - currentTime;
			setDisEnabled(true);
			startCountDownTimer(true, countdown);
		} else {// 抢购结束
			setSpikeTime(getResources().getString(R.string.vi_distance_end_time) + " 00  :  00  :  00 ");
			currentStatus = TIMESTATUSTYPE.End;
			setDisEnabled(false);
		}
		setSpikeListener();
		bindData();
		// Snapshot of the current selections, with -1 when an adapter is absent.
		temSpikeColorSelect = mColorAdapter != null ? mColorAdapter.getSelect() : -1;
		temSpikeSpecSelect = mSpecificationAdapter != null ? mSpecificationAdapter.getSelect() : -1;
		UleLog.debug("prddetail", "=============Spike=============temSpikeColorSelect" + temSpikeColorSelect);
		UleLog.debug("prddetail", "=============Spike=============temSpikeSpecSelect" + temSpikeSpecSelect);
		getSpikeData(item.goodInfos);
		if (_product.itemInfos.get(0).goodInfo.beforeShare == 1) {// 分享
			// Once true, hasShareList is kept and not rechecked.
			if (!hasShareList) {
				hasShareList = hasShareThisList();
			}
		}
		UleLog.debug("prddetail", "=============Spike=============hasShareList" + hasShareList);
		// Must run before showSellOver, which overrides the buy and share visibility set here when
		// the item is sold out.
		showSpikeViews(true);
		showSellOver();
		setSpikeData();
	}

	private void bindData() {

		mJid = _product.jid;
		UleLog.debug("prddetail", "jid" + mJid);
		if (chatIcon != null) {
			// An empty jid disables both chat entries.
			if (TextUtils.isEmpty(mJid)) {
				// 未开通店铺，设置图片和背景色。可点击事件
				chatImageView
						.setImageResource(R.drawable.prddetail_chat_icon_un);

				chatIcon.setBackgroundColor(getResources().getColor(
						R.color.eaeaea));
				chatIcon.setClickable(false);
			} else {
				// 已开通店铺，设置图片和背景色。可点击事件
				chatImageView
						.setImageResource(R.drawable.prddetail_chat_icon);

				chatIcon.setBackgroundColor(getResources().getColor(
						R.color.white));
				chatIcon.setClickable(true);
			}
		}
		if (headerChatIcon != null ) {
			// 未开通店铺时不可点击
			if (TextUtils.isEmpty(mJid)) {
				headerChatIcon.setClickable(false);
			}else{
				headerChatIcon.setClickable(true);
			}
		}
		mCsNicknam = _product.csNickname;
		if (_product.itemInfos.size() > 0
				&& !TextUtils.isEmpty(_product.itemInfos.get(0).categoryId)) {
			getPromoPay(_product.itemInfos.get(0).categoryId);
		}
		// 商品名称要显示品牌名称
		if (_product.brandName.trim().length() > 0) {
			chattingPrdObj.setStoreName("[" + _product.brandName + "]"
					+ _product.listName);
		} else {
			chattingPrdObj.setStoreName(_product.listName);
		}

	}
	
	
}
