/*
 * Shows one user's orders that are waiting to be received, as a paged list of deliveries with
 * pull-to-refresh, inside a RelativeLayout. getOrderdata stores four status filters and starts the
 * first load only while isFirst is true. loadOrderdata sends an AsyncShoppingListOrdersService
 * request, and its callbacks do one of three things: bind rows, compare a pulled page-one result
 * against cachedFirstItem, or swap in an empty layout. The adapter calls NextPage when it needs
 * more rows, and NextPage posts the next page load. Row taps map a delivery back to its Order
 * through the orders list and pass it on to the WaitReceiveListener.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingListOrdersService;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.WaitReceiveAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WaitReceiveOrder extends RelativeLayout implements onNextPagerListener {
	private PullToRefreshView mPullToRefreshView;
	private PostLifeApplication mApp;
	private ListView mListView;
	private WaitReceiveAdapter adapter;
	private  BaseWgt mContainer;
	private WaitReceiveListener mWaitReceiveListener;
	/**
	 * The defaults come from the WaitPaidOrder arrays and are replaced by getOrderdata; all four
	 * are sent with every request.
	 */
	private String mCo_order_status = WaitPaidOrder.CO_ORDER_STATUS[2];
	private String mDlo_order_status = WaitPaidOrder.DLO_ORDER_STATUS[0];
	private String mShip_item_notify_email = WaitPaidOrder.SHIP_ITEM_NOTIFY_EMAIL[0];	
	private String mOrderStatus = WaitPaidOrder.ORDERSTATUS[1];
	/**
	 * Gates getOrderdata. It becomes false after any non-empty successful response, and
	 * bindNoOrderInfo sets it back to true.
	 */
	public  boolean isFirst=true;
	/**
	 * Shared with the adapter through setOnNextPageListener; reset replaces it, and NextPage takes
	 * the adapter's instance.
	 */
	private Page mPage=new Page();
	private final String TAG ="WaitReceiveOrder";	 
	/**
	 * Lookup table for getOrder. A first bind replaces it with the response's own list object, and
	 * later pages are appended into that same object.
	 */
	private List<Order> orders =new ArrayList<Order>();
	//刷新前记录一条数据
	private OrderListViewModle cachedFirstItem;
	
	public WaitReceiveOrder (Context context,
			AttributeSet attrs, int defStyle,BaseWgt container) {
		super(context, attrs, defStyle);
		initView(context,container); 
	}

	public WaitReceiveOrder (Context context,
			AttributeSet attrs,BaseWgt container) {
		super(context, attrs);
		initView(context,container);
	}

	public WaitReceiveOrder (Context context,BaseWgt container) { 
        super(context); 
        initView(context,container); 
    } 
	
	/**
	 * Called from every constructor and again by restoreListView after the empty layout has
	 * removed the list. The header refresh always asks for page one with a fresh Page rather than
	 * mPage, and shows no loading indicator.
	 */
	private void initView(Context context,BaseWgt container) {

		mApp=(PostLifeApplication)context.getApplicationContext();			
		mContainer=container;
		inflate(context, R.layout.paidorder_layout, this); 
		mPullToRefreshView = (PullToRefreshView) this.findViewById(R.id.po_pulltorefresh); 
		mListView=(ListView)findViewById(R.id.po_listview);
		mListView.setVerticalFadingEdgeEnabled(false);
		mPullToRefreshView.setOnHeaderRefreshListener(
				new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						Page page = new Page();
						loadOrderdata(page,false,true);
					}
		});
	
	}
	
	public void getOrderdata(String co_order_status,String dlo_order_status,String ship_item_notify_email,String orderStatus){ 
		if(isFirst){
			mCo_order_status=co_order_status;
			mDlo_order_status=dlo_order_status;
			mShip_item_notify_email=ship_item_notify_email;
			mOrderStatus=orderStatus;	
			reset();
			loadOrderdata(mPage,true,false);
		}
	}

	/**
	 * Installs an empty adapter with a null row listener so the list shows nothing. It then nulls
	 * the field so the next binddata builds a new adapter with listeners and takes its first-bind
	 * branch.
	 */
	public void reset(){
		mPage=new Page();
		adapter = new WaitReceiveAdapter(getContext(),
				R.layout.waitpaidorder_item, new ArrayList<Order.Delevery>());
		adapter.setOnNextPageListener(this, mPage);
		adapter.setListener(null);
		mListView.setDivider(null);
		mListView.setCacheColorHint(Color.parseColor("#00000000") ); 
		mListView.setSelector(new ColorDrawable(0));	
		mListView.setAdapter(adapter);	
		adapter=null;		
	}
	
	/**
	 * Flattens every order's deliveries into one row list and stamps each delivery with its
	 * order's type, esc_orderid and index inside that order. For example, orders with 2 and 1
	 * deliveries give three rows with indices 0, 1 and 0, and those indices are what the listener
	 * later reports.
	 */
	private void binddata(OrderListViewModle item){
		List<Order.Delevery>deleverys = new ArrayList<Order.Delevery>();
		for (Order order : item.orderInfo.orders) {
			int size = order.delevery.size();
			for(int i = 0;i < size; i++){
				Order.Delevery delevery = order.delevery.get(i);
				delevery.orderType = order.orderType;
				delevery.esc_orderid = order.esc_orderid;
				delevery.positionInDelevery = i;
				deleverys.add(delevery);
			}
		}

		UleLog.debug(TAG, "deleverys.size()"+deleverys.size());
		// order_count arrives as a string; Integer.valueOf throws if it is not numeric.
		mPage.total = Integer.valueOf(item.orderInfo.order_count);
		
		if (adapter == null) {
			adapter = new WaitReceiveAdapter(getContext(),
					R.layout.waitpaidorder_item, deleverys);
			adapter.setOnNextPageListener(this, mPage);
			adapter.setListener(new WaitReceiveAdapter.WaitReceiveAdapterListener() {
				
				@Override
				public void goMyPackagePrd(Order.Delevery delevery) {
					Order order = getOrder(delevery.esc_orderid);
					if(order != null && mWaitReceiveListener != null){
						mWaitReceiveListener.goMyPackagePrd(order,delevery.positionInDelevery,delevery.orderType);
					}
				}
				
				@Override
				public void goMyPackageLogistic(Order.Delevery delevery) {
					Order order = getOrder(delevery.esc_orderid);
					if(order != null && mWaitReceiveListener != null){
						mWaitReceiveListener.goMyPackageLogistic(order,delevery.positionInDelevery,delevery.orderType);
					}
				}
			});

			mListView.setAdapter(adapter);
			if(orders != null){
				orders.clear();
			}
			this.orders = item.orderInfo.orders;	
		} else {
			// Later pages hand only this page's deliveries to the existing adapter.
			adapter.setData(deleverys);
			this.orders.addAll(item.orderInfo.orders);
		}
	}
	
	/**
	 * Linear search that returns the first order with a matching esc_orderid, or null when none
	 * matches.
	 */
	private Order getOrder(String esc_orderid){
		for (Order order : orders) {
			if(order.esc_orderid.equals(esc_orderid)) return order;
		}	
		return null;
	}
	
	/**
	 * Returns false while the list view is still present. It returns true only after
	 * bindNoOrderInfo has replaced the content, and in that case it rebuilds the list and an empty
	 * adapter, so the caller binds normally instead of comparing.
	 */
	private boolean restoreListView(){
		if(findViewById(R.id.po_listview) != null) return false;
		removeAllViews();
		initView(getContext(), mContainer);
		reset();
		return true;
	}
	
	/**
	 * Replaces the whole content with the empty layout and resets isFirst, so the next
	 * getOrderdata call loads again.
	 */
	private void bindNoOrderInfo(){
		isFirst=true;
		removeAllViews();
		inflate(getContext(), R.layout.empty_layout, this);
		Button noOrder_Button=(Button)findViewById(R.id.empty_goPrd_btn);
		TextView textView = (TextView)findViewById(R.id.empty_tv);
		textView.setText("暂无订单!");
		noOrder_Button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mWaitReceiveListener != null){
					mWaitReceiveListener.goIndex();
				}
			}
		});	
	}
	
	/**
	 * A positive count rebuilds the list from the refreshed page and makes that page the new
	 * baseline. Zero only closes the header.
	 */
	private void showRefereshResult(int referesh_result,OrderListViewModle item){		
		if(referesh_result > 0){
			reset();
			binddata(item);
			cachedFirstItem = item;
			referenceComplete(referesh_result);
		}else{
			referenceComplete(0);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void referenceComplete(int new_count){
		
		String now = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);
		mPullToRefreshView.onHeaderRefreshComplete(updatePrefix+ now);
		if(new_count < 0){
			mApp.openToast(getContext(), "刷新失败");
		}
		else if(new_count == 0){
			mApp.openToast(getContext(), "无新数据");
		}
		else if(new_count > 0){
			mApp.openToast(getContext(), new_count+"条新数据");
		}

	}
	
	/**
	 * Walks the new page while cutNum points into the cached first page; cutNum advances only when
	 * order_id matches. Each mismatch counts as one new order. For a matching order, products are
	 * compared by index within each delivery. A changed is_comment marks the order as changed, but
	 * any product whose is_comment is "false" ends that order's scan and stops it from counting.
	 * Example: cached [A,B] and new [C,A,B] with no changes gives 1. Running past the cached list
	 * throws, and the catch returns the count gathered so far.
	 */
	private int checkReferesh(OrderListViewModle item){
		int newOrderCount = 0;
		try {
			if(item != null && cachedFirstItem != null){
				int cutNum = 0;
				for(int i = 0;i < item.orderInfo.orders.size();i++){
					Order orgFirstOrder = cachedFirstItem.orderInfo.orders.get(cutNum);
					Order odr = item.orderInfo.orders.get(i);
					if(!odr.order_id.equals(orgFirstOrder.order_id)){
						newOrderCount++;
						continue;
					}
					List<Order.Delevery> mDeleveryList = odr.delevery;
					List<Order.Delevery> mOldDeleveryList = orgFirstOrder.delevery;
					int isNeedRef = 0;
					if(mDeleveryList != null && mDeleveryList.size() > 0){
						for(int j = 0;j < mDeleveryList.size();j++){
							List<Order.Prd> mPrdList = mDeleveryList.get(j).prd;
							List<Order.Prd> mOldPrdList = mOldDeleveryList.get(j).prd;
							if(mPrdList == null || mPrdList.size() <= 0){
								continue;
							}
							for(int k = 0;k < mPrdList.size();k++){
								if(!mPrdList.get(k).is_comment.equals(mOldPrdList.get(k).is_comment)){
									isNeedRef = 1;
								}
								if(mPrdList.get(k).is_comment.equals("false")){
									isNeedRef = 2;
									break;
								}
							}
							if(isNeedRef == 2){
								break;
							}
						}
						if(isNeedRef == 1){
							newOrderCount++;
						}
					}
					cutNum++;
				}
				
			}
		} catch (Exception e) {
			// keep the count gathered so far
		}	
		return newOrderCount;
	}
	
	/**
	 * needLoading wraps the request in the app's loading indicator. isReferesh selects the
	 * compare-and-toast path on success and on failure.
	 */
	public void loadOrderdata(Page page,final boolean needLoading,final boolean isReferesh){
		
		AsyncShoppingListOrdersService service=
			new AsyncShoppingListOrdersService(
											PostLifeApplication.config.SERVER_ULE,
											PostLifeApplication.domainAppinfo, 
											PostLifeApplication.domainUser, 
											PostLifeApplication.dev.deviceInfo,
											"paidorderlist"+PostLifeApplication.MSGID,
											PostLifeApplication.config.marketId,		
											PostLifeApplication.dev.deviceInfo.deviceinfojson(), 
											PostLifeApplication.domainUser.userID, 
											page.PageIndex, 
											page.PageSize,
											mCo_order_status, 
											mDlo_order_status,
											mShip_item_notify_email,
											"",
											mOrderStatus);
		service.setListOrdersServiceLinstener(new AsyncShoppingListOrdersService.ListOrdersServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderListViewModle item) {
				// Binding needs return code 0 and at least one order; anything else goes to the
				// empty or error branch.
				if(item.returnCode==Integer.valueOf("0000")&&item.orderInfo!=null&&item.orderInfo.orders!=null&&item.orderInfo.orders.size()>0){
					isFirst=false;
					boolean restored = restoreListView();
					if(isReferesh && !restored){
						int refereshResult = checkReferesh(item);
						showRefereshResult(refereshResult,item);
					}else{
						// Only page one becomes the baseline for later refresh comparisons.
						if(page.PageIndex == 1){
							cachedFirstItem = item;
						}
						String now = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
						String updatePrefix = getResources().getString(R.string.pull_to_refresh_last_update);
						mPullToRefreshView.setLastUpdated(updatePrefix + now);
						
						binddata(item);
					}
				}else{
					// Without a refresh, the empty view replaces the list only if nothing has
					// loaded yet; a later page with no rows leaves the existing rows in place.
					if(isReferesh){
						// An error code keeps the rows shown; only an empty list empties the view.
						if(item.returnCode==Integer.valueOf("0000"))
							bindNoOrderInfo();	
						referenceComplete(0);
					}else{
						if(isFirst){
							bindNoOrderInfo();
						}	
					}
					// Every unsuccessful or empty response is also passed to the container to
					// handle.
					mContainer.handleResult(item);
				}	
				if(needLoading)
					mApp.endLoading();
			}
			@Override
			public void Start(httptaskresult result) {
				if(needLoading)
					mApp.startLoading(getContext());
			}
			@Override
			public void Failure(httptaskresult result) {
				if(needLoading)
					mApp.endLoading();
				// A failed later page lowers the page index, so the next NextPage asks for the
				// same page again; the adapter then gets setData(null).
				if(isReferesh){
					referenceComplete(-1);
				}else if(page.PageIndex>1&&adapter!=null){
					page.decrease();
					adapter.setData(null);
				}
			}
		});
		// Exceptions thrown while starting the request are only printed.
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void NextPage(Page page) {
		mPage=page;
		if(mPage.PageIndex<(int)mPage.PageCount()){
		
			post(new Runnable(){
				@Override
				public void run() {					
					mPage.increase();
					mApp.openToast(getContext(),mPage.PageIndex+"/"+mPage.PageCount() );
					loadOrderdata(mPage,true,false);
				}});
		
		}
	}

	public void setWaitReceiveListener(WaitReceiveListener listener) {
        this.mWaitReceiveListener = listener;
    }

	/**
	 * Receives navigation requests from this view. Row taps report the order, the delivery's index
	 * inside it and the order type; goIndex comes from the empty view's button.
	 */
	public  interface WaitReceiveListener {
		public void goMyPackageLogistic(Order order, int positon, String orderType);
		public void goMyPackagePrd(Order order, int positon,String orderType);
		public void goIndex();
	}
}
