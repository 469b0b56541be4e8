/*
 * Builds a four-tab order page, fetches a tab's orders when its title is tapped, and routes
 * actions from the tab views to other pages through the container's switchView. Paying runs as a
 * chain: chosen orders are filtered, a single order of type 2601 or 2201 goes straight to
 * OrderToPay, and other orders are first combined on the server, with the combined order's detail
 * fetched before OrderToPay opens. Confirming receipt asks through a dialog, calls the server,
 * opens OrderComment and sets needRefresh so that onBringToFront later reloads the current tab.
 * The field tabindex is shared state: tab clicks, setSelector and startFromAction write it, and
 * loadData and refresh read it to pick the list to reload.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncGetInsteadPayOrdersService;
import com.norvavel.ule.api.ule.service.AsyncShoppingBigOrderService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCommentAddForOrderService;
import com.norvavel.ule.api.ule.service.AsyncShoppingListOrdersConfirmService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderCombineService;
import com.norvavel.ule.common.ule.domain.BigOrderDetail;
import com.norvavel.ule.common.ule.domain.BigOrderDetailViewModle;
import com.norvavel.ule.common.ule.domain.CombinOrderInfo;
import com.norvavel.ule.common.ule.domain.InsteadOrder;
import com.norvavel.ule.common.ule.domain.InsteadOrdersModle;
import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.common.ule.domain.OrderCombine;
import com.norvavel.ule.common.ule.domain.OrderItem;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.AllOrderListAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.FriendPaidOrderAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.WaitPaidOrderAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.PaidOrder;
import com.norvavel.ule.lifepay.ule.ui.component.TwoBtnDialog;
import com.norvavel.ule.lifepay.ule.ui.component.UleViewPager;
import com.norvavel.ule.lifepay.ule.ui.component.WaitPaidOrder;
import com.norvavel.ule.lifepay.ule.ui.component.WaitReceiveOrder;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Order-list page with three tabs (to pay, to sign for, all orders). Tab index 0, 1 and 2 match
 * TAB_1, TAB_2 and TAB_3, the setTab positions, the title listener positions and the ORDERSTATUS
 * slots, so all five must stay in step. Tab 3 (TAB_4) lists the orders friends asked the user to pay.
 */
public class PersonalOrderList extends BaseWgtAdapter implements AllOrderListAdapter.AllOrderItemActionListener{
	
	public static final int TAB_1=0;
	public static final int TAB_2=1;
	public static final int TAB_3=2;
	/**
	 * setClickContent is the only method here that fetches for TAB_4; refresh and loadData fall to
	 * their default case for it, so the gift list is requested only through a title tap.
	 */
	public static final int TAB_4=3;
	
	private UleViewPager mTab;
	private WaitPaidOrder mOrderlist;
	private WaitReceiveOrder mWaitReceiveOrderList; 
	private PostLifeApplication mApp;
	private PaidOrder SuccessPaidOrderList;
	private ListView mFriendOrderList;
	private FriendPaidOrderAdapter mFriendOrderAdapter;
	private Context mContext;
	/**
	 * Starts at TAB_3, the same default that startFromAction uses when no tab is given.
	 */
	private int tabindex = TAB_3;
	/**
	 * Created on the first confirm request and reused afterwards; each use installs a new listener
	 * bound to that call's order.
	 */
	private TwoBtnDialog dialog;
	private boolean isFirst=true;//首次添加为true
	/**
	 * Set after a successful receipt confirmation and cleared by loadData; onBringToFront reloads
	 * only while it is true.
	 */
	private boolean needRefresh=false;//是否需要刷新
	/**
	 * DES is a static compile-time constant, so this instance field can refer to it even though it
	 * is declared on the next line.
	 */
	private final String TAG = DES;
	public static final String DES = "PersonalOrderList";
	private int TAB=0;
	public PersonalOrderList(Context context) {
		super(context);
	}

	public PersonalOrderList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	@Override
	protected void onDetachedFromWindow() {
		isFirst = true;
		super.onDetachedFromWindow();
	}
	
	/**
	 * 初始化tabhost
	 * 
	 */
	private void initView(){
		// The application object supplies the user, config, loading indicator and toasts used by
		// every request below.
		mApp=((PostLifeApplication)getContext().getApplicationContext());
        // Inflates into this view, so the findViewById call that follows searches the inflated
        // layout.
        inflate(getContext(), R.layout.mycollection_layout, this);
        mTab=(UleViewPager) findViewById(R.id.mycollection_tab);
        mContext=getContext();
        // The three order views receive this page so they can call back into it; the fourth tab is
        // a plain ListView whose rows come from FriendPaidOrderAdapter.
        mOrderlist=new WaitPaidOrder(getContext(),PersonalOrderList.this);
       mWaitReceiveOrderList =new WaitReceiveOrder(getContext(), PersonalOrderList.this);
      SuccessPaidOrderList=new PaidOrder(getContext(),this);
        mFriendOrderAdapter=new FriendPaidOrderAdapter(getContext());
        mFriendOrderList=new ListView(getContext());
        mFriendOrderList.setAdapter(mFriendOrderAdapter);
        // The count is set before the titles are added and before setViewPager is called.
        mTab.setCount(4);
        setTab(mOrderlist,"  待付款  ",TAB_1);
        setTab(mWaitReceiveOrderList,"  待签收  ",TAB_2);
        setTab(SuccessPaidOrderList,"所有订单",TAB_3);
        setTab(mFriendOrderList,"送礼订单",TAB_4);
        // The pager is built only after all four titles are added, and setHandler runs last, once
        // every tab is registered.
        mTab.setViewPager();
        setHandler();
	}
	/**
	 * tab_int is both the title position and the key that setHandler uses to attach that title's
	 * click listener.
	 */
	private void setTab(View view,String title_String,int tab_int){
		mTab.addTabTitle(title_String, tab_int, view);
	}
	/**
	 * 添加listener
	 * 
	 */
	private void setHandler(){
		// Each listener logs the tap with the current user ID, then fetches that tab through
		// setClickContent, which also moves tabindex to the tapped tab.
		mTab.setTabTitleClickLinsteners(TAB_1, new UleViewPager.UleTabTitleClickLinstener() {
			@Override
			public boolean onClick(View v) {
				UleMobileLog.onClick(getContext(), "", "订单Tab", "待付款", mApp.domainUser.userID); 
				setOrderListClick();
				return false;
			}
		});
		mTab.setTabTitleClickLinsteners(TAB_2, new UleViewPager.UleTabTitleClickLinstener() {
			@Override
			public boolean onClick(View v) {
				UleMobileLog.onClick(getContext(), "", "订单Tab", "待签收", mApp.domainUser.userID);
				setPaidClick();
				return false;
			}
		});
		mTab.setTabTitleClickLinsteners(TAB_3, new UleViewPager.UleTabTitleClickLinstener() {
			@Override
			public boolean onClick(View v) {
				UleMobileLog.onClick(getContext(), "", "订单Tab", "所有订单", mApp.domainUser.userID);
				setSuccessClick();
				return false;
			}
		});
		mTab.setTabTitleClickLinsteners(TAB_4, new UleViewPager.UleTabTitleClickLinstener() {
			@Override
			public boolean onClick(View v) {
				UleMobileLog.onClick(getContext(), "", "订单Tab", "送礼订单", mApp.domainUser.userID);
				setClickContent(TAB_4);
				return false;
			}
		});
		// Item and action listeners are wired after all four views exist.
		setListener();
	}
	
	/**
	 * 拼接 订单id字符串
	 * @param order 要支付的订单集合
	 * @return 订单id字符串
	 */
	private String getEscIds(final List<Order> order){
		 StringBuilder tempStr = new StringBuilder("");
		 for(int i =0 ; i<order.size();i++){
			 if(order.get(i).isChoose){
				 tempStr.append(order.get(i).esc_orderid+",");
			 }
		 }
		 String tempStrs = "";
		 if(!tempStr.toString().equals("")){
			 tempStrs = tempStr.toString().substring(0, tempStr.length()-1);
		 }
		return tempStrs; 
	}
	
	/**
	 * 去支付
	 * 
	 */
	private void send2OrderToPay(List<Order> order){
		
		/***************
		 * 1.只有一笔订单，直接跳转
		 * 2.多笔订单有手机充值订单，提示不能合并
		 * 3.多笔普通订单 合并
		 * *******************/
		List<Order> newList = new ArrayList<Order>();
		// newList keeps only the chosen orders, in their original order; the returned flag tells
		// whether any chosen order has type 2601.
		boolean hasMobileOrder = copyCheckedOrder(order, newList);
		
		// The checks run in order, so a type 2601 order reaches the direct path only when it is
		// the only choice. Examples: two chosen orders with one 2601 give a toast and nothing is
		// sent; one chosen 2201 order goes to midAutumnSend2OrderToPayLayout; three ordinary
		// orders go to the combine flow.
		if(newList.size() == 0)//没有选择订单
		{
			mApp.openToast(mContext, "请选择订单!");
		}
		else if(newList.size()>1 && hasMobileOrder)
		{
			mApp.openToast(mContext, "手机充值订单不支持合并支付!");
		}
		else if(newList.size()==1 && "2601".equals(newList.get(0).orderType))
		{
    		UleMobileLog.onClick(getContext(), newList.get(0).esc_orderid, "手机充值付款", "", this.mApp.domainUser.userID); 
			send2OrderToPayLayout(newList.get(0));//手机充值付款
		}
		else if(newList.size()==1 && "2201".equals(newList.get(0).orderType)){
    		UleMobileLog.onClick(getContext(), newList.get(0).esc_orderid, "金秋活动", "", this.mApp.domainUser.userID); 
			midAutumnSend2OrderToPayLayout(newList.get(0));//中秋活动
		}
		else //普通支付
		{
			// getEscIds reads the full list rather than newList; both select by isChoose, so the
			// ids are those of the orders in newList.
			String escIds = getEscIds(order);
			if("".equals(escIds))
			{
				mApp.openToast(mContext, "请选择订单!");
			}
			else
			{
        		UleMobileLog.onClick(getContext(), escIds, "合并付款", "", this.mApp.domainUser.userID); 
				getCombineOrderNumber(escIds);//下单合并支付
			}
		}
		
	}
	
	/**
	 * 拷贝订单
	 * 
	 */
	private  boolean copyCheckedOrder(List<Order> src,List<Order> dst){
		
		boolean hasMobileOrder = false;
		for(Order order:src)
		{
			if(order.isChoose)
			{
				dst.add(order);
				if("2601".equals(order.orderType))//判断
					hasMobileOrder = true;
			}
		}
	
		return hasMobileOrder;
	}
	
	
   /**
    * 跳转到去支付界面
    * @param item 合并订单详情
    */
	private void send2OrderToPayLayout(CombinOrderInfo item) {
		// Used after the server has combined the orders; switchView may return null, in which case
		// no data is passed.
		OrderToPay wgt = (OrderToPay) container.switchView(OrderToPay.class);
		if (wgt != null) {
			wgt.setData(OrderToPay.OrderPayParams.createPayParams(item));
		}
	}
	
	
	/**
	 * 手机充值付款
	 * @param item
	 */
	private void send2OrderToPayLayout(Order item){
		// Overload for a single type 2601 order, which skips the combine step.
		OrderToPay wgt = (OrderToPay) container.switchView(OrderToPay.class);
		if (wgt != null) {
			wgt.setData(OrderToPay.OrderPayParams.createPayParams(item));
		}
	}
	
	
	/**
	 * 中秋活动
	 * @param item
	 */
	private void midAutumnSend2OrderToPayLayout(Order item)
	{
		OrderToPay wgt = (OrderToPay) container.switchView(OrderToPay.class);
		if (wgt != null) {
			// Uses a different OrderPayParams factory from the other two pay paths.
			wgt.setData(OrderToPay.OrderPayParams.createMidAutumnPayParams(item));//中秋活动
		}
	}
	
  
	/**
	 * 请求合并订单详情
	 * combinOrderId 合并订单号
	 */
	private void getCombineOrderInfoDetail(String combinOrderId){
		// Second step of combined payment. Its Start callback does nothing because the loading
		// indicator started by getCombineOrderNumber is still showing; Success and Failure both
		// end it.
		AsyncShoppingCheckOrderCombineInfoService orderCombineInfo = new AsyncShoppingCheckOrderCombineInfoService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"paidorderlist" + PostLifeApplication.MSGID,
				mApp.config.
				marketId,
				mApp.dev.deviceInfo
						.deviceinfojson(),combinOrderId);
		orderCombineInfo.setHttps(true);
		orderCombineInfo.setOnCheckCombineOrderDetailServiceLinstener(new AsyncShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener() {
			@Override
			public void Success(httptaskresult R_result,CombinOrderInfo item) {
				mApp.endLoading();
					// OrderToPay opens only on returnCode 0; a null item ends loading with no
					// toast.
					if(item!=null&&item.returnCode==0){
						//跳转到付款界面
						send2OrderToPayLayout(item);
					}else if(item!=null){
						mApp.openToast(mContext, item.returnMessage);
					}
			}
			@Override
			public void Start(httptaskresult R_result) {
				
			}
			@Override
			public void Failure(httptaskresult R_result) {
				mApp.endLoading();
				
			}
		});
		try {
			// Exceptions thrown while starting the request are printed and not passed on.
			orderCombineInfo.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 提交订单后得检查合并订单状态，获取到合并订单号，请求合并订单详情
	 * @param escids
	 */
	private void getCombineOrderNumber(String escids)
	{
		
		// First step of combined payment: sends one esc id or a comma-separated list to be merged.
		// On returnCode 0 it chains to getCombineOrderInfoDetail and leaves the loading indicator
		// on; otherwise it ends loading and shows the server message.
		AsyncShoppingOrderCombineService orderCombine =
                new AsyncShoppingOrderCombineService(
						PostLifeApplication.config.SERVER_ULE,
						PostLifeApplication.domainAppinfo,
						PostLifeApplication.domainUser,
						PostLifeApplication.dev.deviceInfo,
						"paidorderlist" + PostLifeApplication.MSGID,
						mApp.config.
						marketId,
						mApp.dev.deviceInfo
								.deviceinfojson(),escids);
		orderCombine.setHttps(true);
		orderCombine.setOnListOrdersCombineServiceLinstener(new AsyncShoppingOrderCombineService.ListOrdersCombineServiceLinstener() {
			@Override
			public void Success(httptaskresult R_result,OrderCombine item) {
					if(item.returnCode==0){
						getCombineOrderInfoDetail(item.combinOrderId);
					}else{
						mApp.endLoading();
						mApp.openToast(mContext, item.returnMessage);
					}
			}
			@Override
			public void Start(httptaskresult R_result) {
				mApp.startLoading(mContext);
			}
			@Override
			public void Failure(httptaskresult R_result) {
				mApp.endLoading();
				
			}
		});
		try {
			orderCombine.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到首页
	 * 
	 */
	private void send2IndexLayout(){
		// Navigates home by raising an event that carries an Action naming Index and
		// WorkingActivity, instead of calling switchView.
		Action act=new Action();
		act.wgtClass=Index.class.getName();
		act.actyName=WorkingActivity.class.getName();
		UleEventAction uleEventAction=new UleEventAction(act);
		container.alertUleEvent(uleEventAction);
	}
	
	
	/**
	 * 跳转到订单详情
	 * @param state
	 * @param order
	 */
	private void send2Orderdetail(OrderDetail.OrderState state,Order order){
	    OrderDetail wgt=(OrderDetail) container.switchView(OrderDetail.class);
	    if(wgt!=null){
	    	UleLog.debug(TAG, order.transProvince+order.transCity+order.transArea+order.transAddress);
			wgt.loadData(order);
		}
	}
	
	/**
	 * 跳转到好友订单详情
	 * 	
	 */
	private void set2FriendOrderDetail(InsteadOrder order)
	{
		// switchView may return null; then the order is not passed.
		FriendPayOrderDetail wgt =  (FriendPayOrderDetail)container.switchView(FriendPayOrderDetail.class);
		if(wgt!=null)
		{
			wgt.loadData(order);
		}
		
	}
	
	/**
	 * 请求好友请我代付的订单(送礼订单)
	 */
	private void getFriendOrders(){
		// The page size comes from a fresh Page object's default PageSize; on success the orders
		// are handed to the adapter through setDatas.
		AsyncGetInsteadPayOrdersService friendOrders=new AsyncGetInsteadPayOrdersService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
    			"paidorderlist" + PostLifeApplication.MSGID,
				mApp.config.marketId,
				mApp.dev.deviceInfo.deviceinfojson(), 
				mApp.domainUser.userID, "", "android", mApp.domainUser.userMobile, "1", "" + new Page().PageSize);
		friendOrders.setHttps(true);
		friendOrders.setOnBindUleCardResultServiceLinstener(new AsyncGetInsteadPayOrdersService.onAccountBalancePayServiceLinstener() {
			@Override
			public void Success(httptaskresult R_result, InsteadOrdersModle item) {
				mApp.endLoading();
				if (item != null && item.returnCode == 0) {
					mFriendOrderAdapter.setDatas(item.orders);
				} else if (item != null) {
					mApp.openToast(mContext, item.returnMessage);
				}
			}
			
			@Override
			public void Start(httptaskresult R_result) {
				mApp.startLoading(mContext);
			}
			
			@Override
			public void Failure(httptaskresult R_result) {
				mApp.endLoading();
			}
		});
		try {
			friendOrders.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 确认收货
	 * 	
	 */
	private void confirmOrder(final Order order){
		// On success it sets needRefresh before moving to OrderComment, so returning to this page
		// reloads the current tab through onBringToFront.
		AsyncShoppingListOrdersConfirmService confirmOrder=new AsyncShoppingListOrdersConfirmService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
    			"paidorderlist" + PostLifeApplication.MSGID,
				mApp.config.marketId,
				mApp.dev.deviceInfo.deviceinfojson(), 
				order.esc_orderid);
		confirmOrder.setHttps(true);
		confirmOrder.onListOrdersConfirmServiceLinstener(new AsyncShoppingListOrdersConfirmService.ListOrdersConfirmServiceLinstener() {
			@Override
			public void Success(httptaskresult R_result, ResultViewModle item) {
				mApp.endLoading();
				if (item != null && item.returnCode == 0) {
					needRefresh=true;
					OrderComment comment=(OrderComment)container.switchView(OrderComment.class);
					if(comment!=null)
					{
						comment.getBigOrderDetail(order);
					}
				} else if (item != null) {
					mApp.openToast(mContext, item.returnMessage);
				}
			}
			
			@Override
			public void Start(httptaskresult R_result) {
				mApp.startLoading(mContext);
			}
			
			@Override
			public void Failure(httptaskresult R_result) {
				mApp.endLoading();
			}
		});
		try {
			confirmOrder.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取订单详情，并检查是否已评论过
	 * @param order
	 */
	private void getOrder(final Order order)
	{
        // Fetches the full order and opens the comment page when isOrderComment parses to true;
        // every other outcome, including an error code or a failure, reloads the current tab
        // instead. Start does nothing, but each outcome still ends loading.
        AsyncShoppingBigOrderService server = new AsyncShoppingBigOrderService(
                PostLifeApplication.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
                PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "",
                mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(),
                PostLifeApplication.domainUser.userID, order.order_id, order.esc_orderid);
        server.setHttps(true);
        server.setBigOrderServiceLinstener(new AsyncShoppingBigOrderService.BigOrderServiceLinstener() {
            @Override
            public void Success(httptaskresult R_result, BigOrderDetailViewModle item) {
                mApp.endLoading();
                
                if (item != null && item.returnCode == 0) {
                    // Boolean.valueOf gives true only for "true" in any letter case, so null or
                    // any other text takes the reload path.
                    if (Boolean.valueOf(item.orderInfo.isOrderComment)) {
                        send2OrderEtComment(item.orderInfo);
                    }
                    else
                    {
                        loadData();
                    }
                } else {
                    if (item != null) {
                        mApp.openToast(mContext, item.returnMessage);
                    }
                    loadData();
                }
            }

            @Override
            public void Failure(httptaskresult R_result) {
                mApp.endLoading();
                loadData();
            }

            @Override
            public void Start(httptaskresult R_result) {

            }

        });
        try {
            server.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 跳转到订单AddComment页面
	 * 	
	 */
	private void send2OrderEtComment(BigOrderDetail order){
		
		//商品评论，收集没有评论过的商品
		List<BigOrderDetail.Delevery> delevery = order.delevery;
		// Builds one CommentInfo for each product whose is_comment equals "false", across all
		// deliveries.
		ArrayList<AsyncShoppingCommentAddForOrderService.CommentInfo> commentInfos = new ArrayList<AsyncShoppingCommentAddForOrderService.CommentInfo>();
		if (delevery != null && delevery.size() > 0) {
			for (BigOrderDetail.Delevery d : delevery) {
				if (d.prd != null && d.prd.size() > 0) {
					for (OrderItem p : d.prd) {
						if (p.is_comment.equals("false")) {// 如果没有评论过
							// Only while serviceQuality is still empty, the first uncommented
							// product whose buyer_comment has at least two characters seeds both
							// ratings from its first and second characters; "45" gives service "4"
							// and logistics "5". Later products reuse those values.
							if (TextUtils.isEmpty(order.serviceQuality) && !TextUtils.isEmpty(p.buyer_comment) && p.buyer_comment.length() >= 2) {
								order.serviceQuality = p.buyer_comment.substring(0, 1);
								order.logisticsQuality = p.buyer_comment.substring(1, 2);
							}
							commentInfos.add(getCommentInfo(order.serviceQuality, order.logisticsQuality, p));
						}

					}
				}
			}
		}
		UleLog.debug(TAG, "commentInfos.size()" + commentInfos.size());
		
		// OrderComment opens only when at least one product is uncommented; otherwise a toast says
		// all items were already commented.
		if(commentInfos.size() > 0)//如果没有未评论的产品，则不弹出评论窗口
		{
			OrderComment comment=(OrderComment)container.switchView(OrderComment.class);
			if(comment!=null)
			{
					comment.setData(order.esc_orderid,order.serviceQuality,order.logisticsQuality,commentInfos);
			}
		}
		else
		{
			mApp.openToast(mContext, "您已评论过此订单所有商品");
		}
	}
	
	/**
	 * 产品评论model
	 * @param serviceQuality
	 * @param logisticsQuality
	 * @param prd
	 * @return
	 */
	private AsyncShoppingCommentAddForOrderService.CommentInfo getCommentInfo(String serviceQuality,String logisticsQuality,OrderItem prd){
		// Builds the row for one product from its first picture URL, its attributes with the
		// separators widened, its price formatted by UtilTools with a yuan sign in front, and its
		// quantity as text, with a fixed "5" in the third slot.
		String  product_pic = getPrdPicUrl(prd.product_pic);
		String  attributes = getPrdAttributes(prd.attributes);
		@SuppressWarnings("deprecation")
		AsyncShoppingCommentAddForOrderService.CommentInfo commonInfo = new AsyncShoppingCommentAddForOrderService.CommentInfo(
				String.valueOf(prd.item_id), 
				"", 	   
				"5",       
				serviceQuality,
				logisticsQuality,
			    product_pic,
				prd.product_name,
				attributes,
				"￥" + UtilTools.formatCurrency(prd.sal_price),
				String.valueOf(prd.product_num));
		return commonInfo;
	}
	 
	
	/**
	 * 获取产品图片路径
	 * @param product_pic
	 * @return
	 */
	private String getPrdPicUrl(String product_pic){
		if(!TextUtils.isEmpty(product_pic)){
			// The pattern matches the literal separator |*|, so "a.jpg|*|b.jpg" yields "a.jpg".
			// The else branch covers input made only of separators, for which split returns an
			// empty array.
			String[] prcArray = product_pic.split("[|][*][|]");
			if(prcArray != null && prcArray.length >0){
				product_pic = prcArray[0];
			}else{
				product_pic = "";
			}
		}else{
			product_pic = "";
		}
		return product_pic;
	}
	
	/**
	 * 获取产品属性
	 * @param attributes
	 * @return
	 */
	private String getPrdAttributes(String attributes){
		if(TextUtils.isEmpty(attributes)){
			attributes = "";
		}else{
			// replace matches literally rather than as a regex, so "red|.|XL" becomes "red    XL";
			// null or empty input gives an empty string.
			attributes = attributes.replace("|.|", "    ");
		}
		return attributes;
	}
	
	/**
	 * 跳转到物流信息界面
	 * @param delevery 物流信息 
	 */
	private void send2LogisticInfo(Order.Delevery delevery){
		// Opens LogisticInfo with a single delivery record.
		LogisticInfo logistic = (LogisticInfo)container.switchView(LogisticInfo.class);
		logistic.loadData(delevery);
	}
	
	private void setListener(){
		
		//handler
		mOrderlist.mySetOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Rows of the unpaid list carry their order in the view tag; a click on a row with
				// a null tag is ignored.
				WaitPaidOrderAdapter.orderlistItemcache tag= (WaitPaidOrderAdapter.orderlistItemcache) arg1.getTag();
				if(tag!=null){
					send2Orderdetail(OrderDetail.OrderState.UnPaid, tag.order);
				}
			}
		});
		
		// WaitPaidOrder calls back to pay for its current list, where the selection is read from
		// each order's isChoose, to go home, or to open an order's details.
		mOrderlist.setListener(new WaitPaidOrder.orderListener() {
			@Override
			public void gotoPay(List<Order> order) {
				send2OrderToPay(order);
			}
			@Override
			public void GoIndex() {
				send2IndexLayout();
			}
			@Override
			public void gotoOrderDetail(Order order) {
				send2Orderdetail(OrderDetail.OrderState.UnPaid, order);
			}
		});
		
		
		mWaitReceiveOrderList.setWaitReceiveListener(new WaitReceiveOrder.WaitReceiveListener(){

			@Override
			public void goIndex() {
				send2IndexLayout();
				
			}

			@Override
			public void goMyPackageLogistic(Order order,int positionInDelevery,String orderType) {
				MyPackage myPackage = (MyPackage)container.switchView(MyPackage.class);
				if(myPackage != null){
					// positionInDelevery indexes order.delevery; the two package callbacks differ
					// only in the mode value passed to MyPackage, 0 here and 1 in goMyPackagePrd,
					// while goLogistics passes 3.
					myPackage.setData(order,order.delevery.get(positionInDelevery),0);
				}
				
			}
			@Override
			public void goMyPackagePrd(Order order, int positionInDelevery,String orderType) {
				MyPackage myPackage = (MyPackage)container.switchView(MyPackage.class);
				if(myPackage != null){
					myPackage.setData(order,order.delevery.get(positionInDelevery),1);
				}
				
			}
			
			
		});
		
		
		SuccessPaidOrderList.setPaidOrderListener(new PaidOrder.PaidOrderListener() {
			
			@Override
			public void goIndex() {
				send2IndexLayout();
			}
			
		});
		
		// The all-orders view reports its item actions to this class through the
		// AllOrderListAdapter methods at the end of the file.
		SuccessPaidOrderList.setAllOrderItemActionListener(this);
		
		mFriendOrderAdapter.setFriendOrderItemActionListener(new FriendPaidOrderAdapter.FriendPaidOrderAdapterListener() {
			@Override
			public void goDetail(InsteadOrder insteadOrder) {
				set2FriendOrderDetail(insteadOrder);
			}
		});
	}
	
	
	/**
	 * 确认收货
	 * 	
	 */
	private void showTwoBtnDialog(final Order order){
		
		if(dialog == null)
			dialog = new TwoBtnDialog(getContext());
		dialog.setTitle("提示");
		dialog.setMessage("是否确认收货？");
		// The listener is replaced on every call, so the confirm button acts on the order from the
		// latest call; confirmOrder starts before the dialog is dismissed.
		dialog.setOnTwoBtnListener(new TwoBtnDialog.TwoBtnListener() {
			
			@Override
			public void onConfirmCilck() {
				confirmOrder(order);
				dialog.dismiss();
			}
			
			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void setOrderListClick(){
		setClickContent(TAB_1);
	}
	private void setPaidClick(){
		setClickContent(TAB_2);
	}
	private void setSuccessClick(){
		setClickContent(TAB_3);
	}
	
	private void setClickContent(int tab) {
		// The tab is stored first so that later loadData and refresh calls reload it. Any other
		// value still updates tabindex but fetches nothing.
		tabindex = tab;
		switch (tab) {
		case TAB_1:
			// Each order tab passes its own ORDERSTATUS slot, and all three read the array from
			// WaitPaidOrder, including the to-sign and all-orders views.
			mOrderlist.getOrderdata("", "", "",WaitPaidOrder.ORDERSTATUS[0]);
			break;

		case TAB_2:
			mWaitReceiveOrderList.getOrderdata("", "", "", WaitPaidOrder.ORDERSTATUS[1]);
			break;
			
		case TAB_3:
			SuccessPaidOrderList.getOrderdata("", "", "", WaitPaidOrder.ORDERSTATUS[2]);
			break;
			
		case TAB_4:
			getFriendOrders();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置起始页面
	 * @param tab 设置起始tab
	 * 
	 */
	public void setSelector(int tab){
		// tabindex is set before the pager moves to the tab.
		tabindex=tab;
		mTab.gotoCurrentItem(tab);
	}
	
	/**
	 * 刷新当前tab的订单数据
	 */
	public void refresh(int tab) {

		// Each order tab reloads through loadOrderdata with a new Page object and the flags false
		// and true; any other tabindex value, TAB_4 included, does nothing.
		switch (tabindex) {
		case TAB_1:
			mOrderlist.loadOrderdata(new Page(), false, true);

			break;

		case TAB_2:
			mWaitReceiveOrderList.loadOrderdata(new Page(), false, true);
			break;
		case TAB_3:
			SuccessPaidOrderList.loadOrderdata(new Page(), false, true);
			break;

		default:
			break;
		}

	}




	/**
	 * 进入界面向服务端请求数据
	 */
	public void loadData(){
		// Called from onBringToFront and from getOrder. It clears needRefresh and sets isFirst on
		// all three order views before re-running the fetch for the tab in tabindex; TAB_4 matches
		// no case.
		needRefresh=false;
		mOrderlist.isFirst=true;
		mWaitReceiveOrderList.isFirst=true;
		SuccessPaidOrderList.isFirst=true;
		UleLog.error("loadData", tabindex+"");
		switch (tabindex) {
		case TAB_1:
			setOrderListClick();
			break;
		case TAB_2:
			setPaidClick();
			break;
		case TAB_3:
			setSuccessClick();
			break;
		default:
			break;
		}
		
	}
	
	
	public void Sent2Back() {
		
	}
	
	@Override
	protected void startFromAction(Map<String, Object> params) {
		UleLog.debug(DES, "startFromAction");
		if(params!=null){
			// Integer.valueOf throws NumberFormatException for null or non-numeric text, which is
			// caught here so tab stays TAB_3: "0" opens the to-pay tab, while "abc" or a missing
			// key falls back to all orders. Numbers outside 0 to 3 pass to setSelector unchanged.
			String whichTab=(String) params.get("orderstatusTab");
			int tab=TAB_3;
			try {
				tab=Integer.valueOf(whichTab).intValue();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			setSelector(tab);
		}else{
			setSelector(TAB_3);
		}
	}

	@Override
	protected void initView(Context context) {
	   	// This page's views are built before the base class's initView runs.
	   	initView();
		super.initView(context);
	}

	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.order_to_pay_my_order);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}
	
	@Override
	public boolean needLogin() {
		return true;
	}
	
	
	@Override
	public void onBringToFront(){
		UleLog.debug(DES, "onBringToFront");
			// Reloads only after a confirmation has set needRefresh; otherwise the lists keep
			// their current data.
			if (needRefresh) {
				loadData();
			}
	}
	
	
	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		switch (event.Event) {
		// Case 24577 has no break and falls through into case 74598, so both events expire this
		// page from the container; every event is still passed to the base class afterwards.
		case 24577:
			UleLog.debug(DES, "ENENT_ETCOMMENT_SUCCESS");
			// 继续执行下一个case
		case 74598:
			container.expireWgt(this);//退出刷新
			break;
		default:
			break;
		}
		
		
		
		return super.onUleEvent(event, wgt, container);
	}
	
	@Override
	public String getPageName() {
		return "ORDERLIST";
	}

	@Override
	public void goToPay(Order order) {
    	
		// Single-order form of send2OrderToPay, used by the all-orders list: types 2601 and 2201
		// open OrderToPay directly, and any other order goes through the combine flow with its own
		// esc id as the only id.
		if("2601".equals(order.orderType))
			send2OrderToPayLayout(order);//手机充值付款
		else if("2201".equals(order.orderType))
			midAutumnSend2OrderToPayLayout(order);//中秋活动
		else //普通支付
			getCombineOrderNumber(order.esc_orderid);
	
	}

	@Override
	public void goComment(Order order) {
		// Passes the order to the same OrderComment.getBigOrderDetail call that confirmOrder makes
		// after a successful confirmation.
		OrderComment comment=(OrderComment)container.switchView(OrderComment.class);
		if(comment!=null){
			comment.getBigOrderDetail(order);
		}
	}

	@Override
	public void goConfirm(Order order) {
		// The server call happens only through the dialog's confirm button.
		TAB = TAB_3;
		showTwoBtnDialog(order);
	}

	@Override
	public void goDetail(Order order) {
		// Opens the same OrderDetail page as the unpaid list, passing a different state value.
		send2Orderdetail(OrderDetail.OrderState.UnFeedback, order);
	}

	@Override
	public void goLogistics(Order order,Order.Delevery delevery) {
		// Opens MyPackage in mode 3 with the delivery chosen in the all-orders list.
		MyPackage myPackage = (MyPackage)container.switchView(MyPackage.class);
		if(myPackage != null){
			myPackage.setData(order,delevery,3);
		}
	}
}
