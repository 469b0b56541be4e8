/*
 * Shows the logged-in user's bound postal savings cards. initView inflates the layout, makes the
 * bind button switch to PersonBindPost, and starts getBindCard. The service callbacks choose
 * between the empty layout and the list, and show rebuilds the list rows with masked card numbers.
 * onUleEvent fetches again on event 5378, which PersonBindPost raises after a successful bind.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetBankCardsService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.PostCard;
import com.norvavel.ule.common.ule.domain.PostCardsModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;

/**
 * 显示已绑定的邮储卡
 */
public class PersonShowBindPostCard extends BaseWgtAdapter {
	/**
	 * 绑定邮储卡列表信息的展示
	 */
	private ViewGroup mPostList;
	/**
	 * 绑定邮储卡的按钮
	 */
	private Button mBindPostBtn;
	/**
	 * 邮储卡的空布局
	 */
	private View emptyLayout;
	/**
	 * Assigned first in initView, because getBindCard, which initView calls, needs it for the
	 * loading indicator and the user ID.
	 */
	private PostLifeApplication mApp;

	public PersonShowBindPostCard(Context context) {
		super(context);

	}

	@Override
	public String getPageName() {
		return "SHOWBINDPOST";
	}

	@Override
	protected void initView(Context context) {
		mApp = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.show_bind_post_card, this);
		emptyLayout = findViewById(R.id.empty_layout);
		mBindPostBtn = (Button) this.findViewById(R.id.post_pay_bind);
		mPostList = (ViewGroup) findViewById(R.id.post_pay_password_rg);
		mBindPostBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				container.switchView(PersonBindPost.class);
			}
		});
		// The card list is loaded as soon as the view is built.
		getBindCard();
	}

	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return "已绑定邮储卡";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	private void getBindCard() {
		String url = PostLifeApplication.config.SERVER_ULE;
		AppInfo appInfo = PostLifeApplication.domainAppinfo;
		UserInfo userInfo = PostLifeApplication.domainUser;
		ulifeandroiddevice dev = PostLifeApplication.dev.deviceInfo;
		String deviceInfo = mApp.dev.deviceInfo.deviceinfojson();
		// Message ID is the "ordertopay" prefix followed by the application's MSGID.
		String msgId = "ordertopay" + PostLifeApplication.MSGID;

		AsyncShoppingGetBankCardsService service = new AsyncShoppingGetBankCardsService(url, appInfo, userInfo, dev,
				msgId, mApp.config.marketId, deviceInfo, mApp.domainUser.userID);
		service.setHttps(true);
		service.setGetBankCardsServiceLinstener(new AsyncShoppingGetBankCardsService.GetBankCardsServiceLinstener() {
			@Override
			public void Success(httptaskresult result, PostCardsModle item) {
				mApp.endLoading();
				// An empty list, a null item and a nonzero return code all show the empty layout;
				// none of them shows an error message.
				if (item != null && item.returnCode == 0) {
					if (item.cardsInfo != null && item.cardsInfo.size() > 0) {// 有卡列表
						showEmptyLayout(false);
						show(item);
					} else {
						showEmptyLayout(true);
					}
				} else {
					showEmptyLayout(true);
				}
			}

			@Override
			public void Start(httptaskresult result) {
				mApp.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult result) {
				// On a network failure only a toast appears, and the views keep whatever they
				// showed before.
				mApp.endLoading();
				mApp.openToast(getContext(), getContext().getString(R.string.order_to_pay_no_net));
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 展示邮储卡绑定情况
	 */
	private void showEmptyLayout(boolean isShow) {
		if (isShow) {
			emptyLayout.setVisibility(View.VISIBLE);
			mPostList.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			mPostList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示已有的邮储卡列表
	 */
	private void show(PostCardsModle cards) {
		// Old rows are cleared first, so a refresh after event 5378 does not duplicate cards.
		mPostList.removeAllViews();
		if (cards != null && cards.cardsInfo != null) {
			List<PostCard> list = cards.cardsInfo;
			int N = list.size();
			int lineBack = Color.parseColor("#c1c1c1");
			for (int i = 0; i < N; i++) {
				String cardNoString = list.get(i).cardNo;
				// Numbers of 10 or more characters keep the first 6 and the last 4. For example,
				// 6221881234567890123 becomes "622188* **** **** 0123". Shorter numbers are shown
				// in full.
				if (cardNoString.length() >= 10) {
					cardNoString = cardNoString.substring(0, 6) + "* **** **** "
							+ cardNoString.substring(cardNoString.length() - 4);
				}
				TextView text = new TextView(getContext());
				text.setTextColor(getResources().getColor(R.color.ff333333));
				// Padding of 12dp horizontally and 10dp vertically is converted to pixels for the
				// screen density.
				text.setPadding(UtilTools.dip2Px(getContext(), 12), UtilTools.dip2Px(getContext(), 10),
						UtilTools.dip2Px(getContext(), 12), UtilTools.dip2Px(getContext(), 10));
				text.setTextSize(16);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setText("    卡号：" + cardNoString + "\n手机号：" + list.get(i).mobileNumber);
				mPostList.addView(text);

				// A 1dp grey divider follows every row, the last one included.
				View line = new View(getContext());
				line.setLayoutParams(
						new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UtilTools.dip2Px(getContext(), 1)));
				line.setBackgroundColor(lineBack);
				mPostList.addView(line);
			}
		}
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt origin, WGTContainer container) {
		switch (event.Event) {
		// Event 5378 comes from PersonBindPost.goBack after a successful bind.
		case 5378:// 绑定成功后刷新卡列表
			getBindCard();
			break;
		default:
			break;
		}
		// The event is still passed to the base class, which decides the return value.
		return super.onUleEvent(event, origin, container);
	}
}
