/*
 * Shows the signed-in user's recharge orders in a ListView one page at a time, and opens the
 * payment page for an order picked from the list. Each onResume discards the paging state and
 * adapter, then fetches the first page with getOrderList. The first non-empty page creates a
 * MobileListAdapter bound to this widget and to mPage. The adapter then calls NextPage, which
 * advances mPage through haspage and posts another getOrderList. Rejected or failed requests call
 * mPage.decrease on the same shared Page.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingListRechargeOrdersService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.RechargeOrdersInfo;
import com.norvavel.ule.common.ule.domain.RechargeOrdersModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.MobileListAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;

import java.util.List;
import java.util.Map;

public class MobileOrderListWgt extends BaseWgt implements onNextPagerListener{
	private PostLifeApplication uleappcontext;
	private ListView listView;
	/**
	 * The status, time-range and client filters go out with every request; init resets them to
	 * empty strings and nothing else here changes them.
	 */
	private String orderStatus = "";// 订单状态
	private String orderBeginTime = "";// 开始时间
	private String orderEndTime = "";// 结束时间
	private String clientName = "";
	private Page mPage;
	private MobileListAdapter listAdapter;
	
	public MobileOrderListWgt(Context context) {
		super(context);
	}

	public MobileOrderListWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MobileOrderListWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void getOrderList(){
		String serverUrl = PostLifeApplication.config.SERVER_ULE;
		AppInfo appinfo = PostLifeApplication.domainAppinfo;
		UserInfo user = PostLifeApplication.domainUser;
		ulifeandroiddevice device = PostLifeApplication.dev.deviceInfo;
		String tag = "MobileOrderListWgt" + PostLifeApplication.MSGID;
		String marketId = uleappcontext.config.marketId;
		String deviceid = uleappcontext.dev.deviceInfo
				.deviceinfojson();
		String userid = uleappcontext.domainUser.userID;
		String status = this.orderStatus;
		// start and PageSize are read from mPage at call time, so the request asks for whatever
		// page haspage last advanced to.
		String start = String.valueOf(mPage.start);
		String PageSize = String.valueOf(mPage.PageSize);
		String orderbegintime = this.orderBeginTime;
		String orderendtime = this.orderEndTime;
		String client = this.clientName;
		
		AsyncShoppingListRechargeOrdersService listService=new AsyncShoppingListRechargeOrdersService(
				 serverUrl,
				 appinfo,
				 user,
				 device,
				 tag,
				 marketId,
				 deviceid,
				 userid,
				 status,
				 start,
				 PageSize,
				 orderbegintime,
				 orderendtime,
				 client);
		listService.setHttps(true);
		listService.setListRechargeOrdersLinstener(new AsyncShoppingListRechargeOrdersService.ListRechargeOrdersLinstener() {
			@Override
			public void Success(httptaskresult results, RechargeOrdersModle resultsModle) {
				uleappcontext.endLoading();
				if(resultsModle.returnCode == 0){
					// total is parsed with Integer.parseInt, so it must be a decimal integer
					// string; haspage later compares mPage.start against it.
					mPage.total = Integer.parseInt(resultsModle.total);
					// An empty page changes nothing on screen.
					if(resultsModle.rechargeOrdersInfos != null && resultsModle.rechargeOrdersInfos.size() > 0){
						showdata(resultsModle.rechargeOrdersInfos);
					}
				}else{
					uleappcontext.openToast(getContext(), resultsModle.returnMessage);
					// Calls decrease after a rejected request, the counterpart of the increase
					// that haspage made before the request was posted.
					mPage.decrease();
				}
			}
			@Override
			public void Start(httptaskresult results) {
				uleappcontext.startLoading(getContext());
			}
			@Override
			public void Failure(httptaskresult results) {
				uleappcontext.endLoading();
				mPage.decrease();
			}
		});
		try {
			listService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showdata(List<RechargeOrdersInfo> products){
		// The adapter is created once per reset and keeps this widget and mPage as its next-page
		// listener and page, so reSet must null it whenever mPage is replaced.
		if (listAdapter == null) {
			listAdapter = new MobileListAdapter(getContext(), R.layout.moblie_order_item, products);
			listAdapter.setOnNextPageListener(this, mPage);
			listAdapter.notifyDataSetChanged();
			listView.setAdapter(listAdapter);
			listAdapter.setIMobileList(new MobileListAdapter.IMobileList() {
				@Override
				public void gotoPay(RechargeOrdersInfo ordersInfo) {
					// Tapping pay on a row switches to OrderToPay inside ShoppingActivity, passing
					// the order's pay parameters under the key "orderParam".
					Action action = new Action();
					action.actyName = ShoppingActivity.class.getName();
					action.wgtClass = OrderToPay.class.getName();
					OrderToPay.OrderPayParams p = OrderToPay.OrderPayParams.createPayParams(ordersInfo);
					action.parameters.put("orderParam", p);
					requestSwitchView(new UleEventAction(action));
				}
			});
		} else {
			// Later pages hand their list to the existing adapter through setData.
			listAdapter.notifyDataSetChanged();
			listAdapter.setData(products);
		}
	}
	
	private void init(){
		uleappcontext = (PostLifeApplication) getContext().getApplicationContext();
		
		mPage = new Page();
		orderStatus = "";
		orderBeginTime = "";
		orderEndTime = "";
		clientName = "";
	}
	
	@Override
	protected void initView(Context context) {
		init();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		listView = new ListView(getContext());
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setLayoutParams(params);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDivider(null);
		
		// A white header view as tall as titleHight is added as the list's first row.
		View view = new View(uleappcontext);
		AbsListView.LayoutParams viewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, titleHight);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(Color.WHITE);
		listView.addHeaderView(view);
		
		addView(listView);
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
		return View.VISIBLE;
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
	public boolean needLogin() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return "充值订单";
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
		return "RECHAGELIST";
	}

	/**
	 * Returns whether another page can be loaded, advancing mPage first when one exists. It
	 * refuses, with a last-page toast, when the advanced index passes PageCount(), when
	 * PageCount() is 0, or when start exceeds the total from the last response. A null mPage is
	 * replaced by a fresh Page and counts as loadable.
	 */
	protected boolean haspage() {
		boolean flag = false;
		if (mPage == null) {
			mPage = new Page();
			flag = true;
		} else {
			mPage.increase();
			if ((mPage.PageIndex > mPage.PageCount())
					|| (mPage.PageCount() == 0L) || mPage.start > mPage.total) {
				Toast.makeText(getContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	@Override
	public void NextPage(Page mPage) {
		// When no page is left, the loading indicator is ended. Otherwise the request is posted to
		// this view's message queue, so it runs later on the UI thread rather than inside the
		// adapter's callback.
		if(!haspage()){
			uleappcontext.endLoading();
		} else {
			MobileOrderListWgt.this.post(new Runnable() {
				@Override
				public void run() {
					getOrderList();
				}
			});
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Every resume starts over from the first page: reSet replaces mPage and clears the
		// adapter before the fetch, so the list is rebuilt from scratch.
		reSet();
		getOrderList();
	}
	
	private void reSet() {
		mPage = new Page();
		listAdapter = null;
		listView.setAdapter(listAdapter);
	}
}
