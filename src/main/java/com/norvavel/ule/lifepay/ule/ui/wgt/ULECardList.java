/*
 * Lists the cards of type "1" bound to the logged-in user, with each card's amount and balance and
 * a summed total. Building the view triggers load(), and load() runs again whenever event 5379
 * arrives. load() sends an HTTPS request; on success, setData switches the layout between the card
 * list and the empty state and fills the list through setUleCardView. The bind button opens
 * ULECardBind in the same WGTContainer, and that page posts 5379 after binding.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetCardsService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Card;
import com.norvavel.ule.common.ule.domain.CardsViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ULECardList extends BaseWgt {
	public final static String DES = "ULECardList";

	public static final int IMAGEVIEW_ID = 0;
	public static final int GRAY_TYPE = 1;// 灰色
	private Context mContext;
	private PostLifeApplication app;

	private LinearLayout ule_card_list;
	private LinearLayout uleLayout;
	private LinearLayout uleTopLayout;
	private LinearLayout mEmptyTipLLY;
	private Button goBindUleCard;
	private TextView balances;

	public ULECardList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ULECardList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ULECardList(Context context) {
		super(context);
	}

	/**
	 * load() runs last, so the request starts only after every view reference is set; a fast
	 * response therefore finds no null fields.
	 */
	private void initView() {
		mContext = getContext();
		app = (PostLifeApplication) (mContext.getApplicationContext());
		inflate(mContext, R.layout.v20ule_card_binding, this);
		mEmptyTipLLY = (LinearLayout) findViewById(R.id.empty_layout);
		ule_card_list = (LinearLayout) findViewById(R.id.ulecard_list_lly);
		uleLayout = (LinearLayout) findViewById(R.id.ule_card_ll);
		uleTopLayout = (LinearLayout) findViewById(R.id.ule_card_top_ll);
		goBindUleCard = (Button) findViewById(R.id.ule_card_button);
		balances = (TextView) findViewById(R.id.balances);
		goBindUleCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null when the view is not attached to a container, in which case the button does
				// nothing.
				WGTContainer c = ((WGTContainer) getParent());
				if (c != null) {
					c.switchView(ULECardBind.class);
				}
			}
		});
		load();
	}

	/**
	 * A null model or an empty or null card list selects the empty layout. setVisibility always
	 * makes the empty tip visible, so the list case relies on setUleCardView, called right after,
	 * to hide it again.
	 */
	public void setData(CardsViewModle ent) {
		if (null != ent && null != ent.cardsInfo && !ent.cardsInfo.isEmpty()) {
			setVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
			setUleCardView(ent);
		} else {
			setVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
		}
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
		return "邮乐卡";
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
		return 2;
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt pre, WGTContainer c) {
		switch (event.Event) {
		// Posted by ULECardBind after a successful bind; reloading pulls the newly bound card into
		// the list.
		case 5379:
			load();
			break;

		default:
			break;
		}
		return super.onUleEvent(event, pre, c);
	}

	@Override
	public boolean needLogin() {
		// Requires a logged-in user, since load() reads the user ID from the app.
		return true;
	}

	@Override
	public String getPageName() {
		return null;
	}

	/**
	 * The empty tip is set visible on every call regardless of the arguments; callers that show
	 * cards hide it afterwards.
	 */
	private void setVisibility(int uleLayout_Visibility, int uleTopLayout_Visibility, int ule_card_list_Visibility,
			int ulecard_list_mes_Visibility, int goBindUleCard_Visibility) {
		this.uleLayout.setVisibility(uleLayout_Visibility);
		this.uleTopLayout.setVisibility(uleTopLayout_Visibility);
		this.ule_card_list.setVisibility(ule_card_list_Visibility);
		mEmptyTipLLY.setVisibility(View.VISIBLE);
		this.goBindUleCard.setVisibility(goBindUleCard_Visibility);
	}

	/***************************************************************************
	 * 添加卡片
	 */
	private void setUleCardView(CardsViewModle result) {
		// 服务器返回数据
		List<com.norvavel.ule.common.ule.domain.Card> cartList = result.cardsInfo;
		BigDecimal total_balance = new BigDecimal("0");// 余额汇总
		if (cartList != null && cartList.size() > 0) {
			if (ule_card_list.getChildCount() > 0) {
				ule_card_list.removeAllViews();
			}
			mEmptyTipLLY.setVisibility(View.GONE);
			int size = cartList.size();

			ule_card_list.removeAllViews();

			for (int i = 0; i < size; i++) {
				// The row is inflated with a null parent, so addView gives it the list's default
				// layout parameters.
				View linearLayout = LayoutInflater.from(getContext()).inflate(R.layout.v20ule_card_binding_item, null);
				TextView card_num = (TextView) linearLayout.findViewById(R.id.card_item_num);
				TextView card_total = (TextView) linearLayout.findViewById(R.id.card_item_total);
				TextView card_balance = (TextView) linearLayout.findViewById(R.id.card_item_balance);

				card_num.setText(cartList.get(i).cardNum);
				card_total.setText(getResources().getString(R.string.RMB_character)
						+ UtilTools.formatCurrency(cartList.get(i).cardAmount));
				card_balance.setText(getResources().getString(R.string.RMB_character)
						+ UtilTools.formatCurrency(cartList.get(i).cardBalance));
				// Summing in BigDecimal avoids binary rounding between cards. For example,
				// balances 10.50 and 5.25 give 15.75.
				BigDecimal decimal = new BigDecimal(cartList.get(i).cardBalance);
				total_balance = total_balance.add(decimal);
				ule_card_list.addView(linearLayout);
			}
			// The total is printed through doubleValue rather than formatCurrency, so a total of
			// 10.00 shows as 10.0.
			balances.setText(getResources().getString(R.string.RMB_character) + total_balance.doubleValue());
		} else {// 显示空添加页
			mEmptyTipLLY.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the request on each call from current app config and user, so a changed login is
	 * used on the next reload.
	 */
	public void load() {
		String url = PostLifeApplication.config.SERVER_ULE;
		AppInfo domainAppinfo = PostLifeApplication.domainAppinfo;
		UserInfo domainUser = PostLifeApplication.domainUser;
		ulifeandroiddevice deviceinfo = PostLifeApplication.dev.deviceInfo;
		String msgId = "ulecardlist" + PostLifeApplication.MSGID;
		String marketId = app.config.marketId;
		String deviceInfoJson = app.dev.deviceInfo.deviceinfojson();
		String userId = app.domainUser.userID;
		String cardType = "1";// 邮乐卡
		AsyncShoppingGetCardsService as = new AsyncShoppingGetCardsService(url, domainAppinfo, domainUser, deviceinfo,
				msgId, marketId, deviceInfoJson, userId, cardType);
		as.setHttps(true);
		as.setGetCardsServiceLinstener(new AsyncShoppingGetCardsService.GetCardsServiceLinstener() {

			@Override
			public void Success(httptaskresult ht, CardsViewModle ent) {

				app.endLoading();
				// A null model leaves whatever list is already on screen unchanged.
				if (null != ent) {
					setData(ent);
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
		try {
			as.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void releaseResource() {
	}
}
