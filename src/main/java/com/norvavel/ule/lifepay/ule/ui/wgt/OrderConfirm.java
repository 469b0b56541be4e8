/*
 * Runs an order confirmation screen inside a WGTContainer. It shows the delivery address and the
 * order lines for each store, fetches freight for the chosen address, lets the user check or pick
 * a coupon for each store and ask for an invoice, then submits the order. Data enters through
 * startFromAction or setData, which binds the address; a bound address starts the postage request,
 * and only its success fills freight into orderInfo, builds the list adapter and prints the price
 * summary. Coupon results, and address or coupon choices returned by AddressList and CouponList,
 * change the shared orderInfo entries and recompute totals through loadDataInfo. Submitting chains
 * three requests (create order, combine the returned order ids, fetch the combined order) and ends
 * by switching to OrderToPay.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingCheckCouponIsValidService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.api.ule.service.AsyncShoppingCreatePLOrderService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderCombineService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderPLPostageFeeService;
import com.norvavel.ule.api.ule.service.AsyncShoppingSelectCouponInfoService;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.CombinOrderInfo;
import com.norvavel.ule.common.ule.domain.CouponInfo;
import com.norvavel.ule.common.ule.domain.OrderCombine;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo;
import com.norvavel.ule.common.ule.domain.PostageFee;
import com.norvavel.ule.common.ule.domain.ResultCoupon;
import com.norvavel.ule.common.ule.domain.SelectCouponInfo;
import com.norvavel.ule.common.ule.domain.createOrderPl;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.OrderConfirmAdapter;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddressInfo;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventCouponInfo;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Money values are kept as decimal strings and combined through String2Double, so the price fields
 * start at "0" rather than empty and are never parsed here directly.
 */
public class OrderConfirm extends BaseWgt implements View.OnClickListener {
	private OrderConfirmInfo orderInfo;//普通订单信息
	private Address  mAddressInfo;
	/**
	 * Shown instead of the product list whenever no address is bound, and hidden again by
	 * LoadOrderInfo.
	 */
	private LinearLayout EmptyAddress;
	/**
	 * EmptygoAddress comes from the main layout and goAddress from the list header, and both carry
	 * the id goAddress, so the single goAddress case in onClick serves both.
	 */
	private LinearLayout EmptygoAddress;
	private LinearLayout goAddress;
	private OrderConfirmAdapter adapter;
	private TextView mConsignee;
	private TextView mPhoneNum;
	private TextView mAddress;
	private Button goOrderToPay;
	private TextView mPrdTotalPrice;
	private TextView mLogisticsprice;
	private TextView mTotalPrice;
	private TextView mCountPrice;
	private ListView mPrdListView;
	private PostLifeApplication uleappcontext;
	/**
	 * Inflated without a parent and attached to mPrdListView in setHandler, so it scrolls with the
	 * product rows.
	 */
	private View mListViewHear;
	private View mListViewFooter;
	/**
	 * Set by startFromAction from the friend_pay parameter and passed unchanged to the
	 * create-order request.
	 */
	private String buyNote = "";
	/**
	 * The request payload strings below are rebuilt by their construct methods right before each
	 * request, so values from an earlier call are not reused.
	 */
	private String mPostageInfo="";
	private String mCouponValidInfo="";
	private String mSelectCouponInfo="";
	/**
	 * Written only by loadPostageinfo, which resets it to "0" on each postage reply, and read by
	 * loadDataInfo for the freight and grand totals.
	 */
	private String mPostageTotalPrice="0";
	private String mPostCountPrice = "0";
	private String mItemInfo = "";
	private String mCouponInfo = "";
	/**
	 * Holds "1" while the invoice row is selected and "0" otherwise; createPLorder demands an
	 * invoice title only when it is "1".
	 */
	private String isNeedInvoid="0";
	private String companyName="";
	private String transType="3";
	/**
	 * Prefixed to the application MSGID in every request this wgt sends.
	 */
	private String clmId = "orderconfirm";
	private final String TAG = "OrderConfirm";
	private TextView activityTextView;
	private ImageView activityImageView;
	private LinearLayout activityLayout;
	public OrderConfirm(Context context) {
		super(context);
	}
	public OrderConfirm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public OrderConfirm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private EditText mInvoiceTitle;
	private LinearLayout mNeedinvoice;
	private LinearLayout mInvoiceLayout;
	private View mInvoiceDivider;
	@Override
	protected void initView(Context context) {
		// Assumes the application object is a PostLifeApplication; it supplies the loading
		// indicator, toasts and the user id used in logging.
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		// Inflates the layout with this wgt as its parent, so the findViewById calls below search
		// inside it.
		inflate(context, R.layout.orderconfirm_layout,this);
		// In WorkingActivity the foot bar covers the wgt's bottom: its height is kept free.
		if (context instanceof WorkingActivity) {
			setPadding(0, 0, 0, ((WorkingActivity) context).getFootHeight());
		}
		EmptyAddress = (LinearLayout)findViewById(R.id.oc_address_empty);
		EmptygoAddress = (LinearLayout)findViewById(R.id.goAddress);
		mPrdListView = (ListView)findViewById(R.id.oc_prd_list);
		mCountPrice = (TextView)findViewById(R.id.oc_countprice);
		mPrdTotalPrice = (TextView)findViewById(R.id.oc_prdtotalprice);//商品总价
		mLogisticsprice = (TextView)findViewById(R.id.oc_logisticsprice);//物流价格
		mTotalPrice = (TextView)findViewById(R.id.oc_totalprice);
		goOrderToPay = (Button)findViewById(R.id.goOrderToPay);
		initHeaderView(context);//初始化Listheader
		initFooterView(context);//初始化Listfooter
		// The list stays hidden until a postage reply has been loaded, so no prices show before
		// freight is known.
		mPrdListView.setVisibility(View.GONE);
		mPrdListView.setVerticalFadingEdgeEnabled(false);
		// Must follow initHeaderView and initFooterView, because setHandler attaches those views
		// and sets listeners on their children.
		setHandler();
	}
	
	/**
	 * Header views are looked up on the detached header, not on this wgt, since they only become
	 * part of the list in setHandler.
	 */
	private void initHeaderView(Context context) {
		mListViewHear = inflate(context, R.layout.orderconfirm_listheader, null);
		goAddress = (LinearLayout)mListViewHear.findViewById(R.id.goAddress);
		mConsignee = (TextView)mListViewHear.findViewById(R.id.oc_consignee);
		mPhoneNum = (TextView)mListViewHear.findViewById(R.id.oc_phonenum);
		mAddress = (TextView)mListViewHear.findViewById(R.id.oc_address);
		activityLayout = (LinearLayout)mListViewHear.findViewById(R.id.orderconfirm_activity);
		activityTextView=(TextView)activityLayout.findViewById(R.id.activity_top_layout_tv_activity_name);
		activityImageView=(ImageView)activityLayout.findViewById(R.id.activity_top_layout_iv);
	}

	private void initFooterView(Context context) {
		mListViewFooter = inflate(context, R.layout.orderconfirm_listfooter, null);
		mNeedinvoice = (LinearLayout)mListViewFooter.findViewById(R.id.oc_invoice);
		mInvoiceLayout = (LinearLayout)mListViewFooter.findViewById(R.id.oc_invoice_layout);
		mInvoiceTitle = (EditText)mListViewFooter.findViewById(R.id.oc_invoicetitle);
		mInvoiceDivider =  mListViewFooter.findViewById(R.id.oc_invoice_divider);
		// Starts unselected to match the initial isNeedInvoid of "0", with the invoice input and
		// divider hidden to agree.
		mNeedinvoice.setSelected(false);
        mInvoiceLayout.setVisibility(mNeedinvoice.isSelected()?View.VISIBLE:View.GONE);
        mInvoiceDivider.setVisibility(mNeedinvoice.isSelected()?View.VISIBLE:View.GONE);
        mInvoiceTitle.setText("");
	}
	
	private void setHandler(){
		UleLog.debug(TAG, "setHandler");
		// Header and footer are added here, before LoadOrderInfo gives the list its adapter.
		mPrdListView.addHeaderView(mListViewHear);
		mPrdListView.addFooterView(mListViewFooter);
		EmptygoAddress.setOnClickListener(this);
		goAddress.setOnClickListener(this);
		mNeedinvoice.setOnClickListener(this);
		goOrderToPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.oc_invoice:
			// Hides the keyboard first so the invoice title field does not keep it open while the
			// row collapses.
			hideSoftKeyword();
			mNeedinvoice.setSelected(!mNeedinvoice.isSelected());
			if(mNeedinvoice.isSelected()){
				isNeedInvoid="1";
				mInvoiceDivider.setVisibility(View.VISIBLE);
				mInvoiceLayout.setVisibility(View.VISIBLE);
			}else{
				// The typed title stays in the EditText when the invoice is turned off; only
				// companyName is cleared, and createPLorder reads the text again on submit.
				isNeedInvoid="0";
				mInvoiceDivider.setVisibility(View.GONE);
				mInvoiceLayout.setVisibility(View.GONE);
				companyName="";
			}
			// Posted so the scroll runs after the visibility change has been laid out, keeping the
			// footer in view.
			post(new Runnable() {
	            @Override
	            public void run() {
	            	mPrdListView.setSelection(mPrdListView.getBottom());
	            }
	        });
			break;
		case R.id.goAddress:
			UleLog.debug(TAG, "onClick goAddress");
			if (container!=null) {
				// setIsFromMain(false) and the current address id are passed so the address list
				// opens for picking; the pick comes back as a UleEvent handled in onUleEvent.
				AddressList addressList = (AddressList) container.switchView(AddressList.class);
				if (addressList!=null) {
					addressList.setIsFromMain(false);
					if (mAddressInfo!=null) {
						addressList.setmAddressId(mAddressInfo.addressId);
					}
				}
			}
			break;
		case R.id.goOrderToPay:
			createPLorder();
			break;
		}
	}

	/**
	 * orderInfo is stored before the address is bound, because binding starts the postage request,
	 * which reads orderInfo.
	 */
	public void setData(OrderConfirmInfo item, Address address){
		orderInfo = item;
		bindAddressInfo(address);
	}
	
	private void bindAddressInfo(Address address){
		UleLog.debug(TAG, "bindAddressInfo");
		mAddressInfo = address;	
		// With no address, every price is reset to zero and the list is hidden; no request is sent
		// and the loading indicator is cleared.
		if (mAddressInfo==null) {
			mConsignee.setText("");
			mPhoneNum.setText("");
			mAddress.setText("");
			uleappcontext.endLoading();
			EmptyAddress.setVisibility(View.VISIBLE);
			mPrdListView.setVisibility(View.GONE);
			mTotalPrice.setText("￥0.00");
			mCountPrice.setText("￥0.00");
			mPrdTotalPrice.setText("￥0.00");
			mLogisticsprice.setText("￥0.00");
			uleappcontext.openToast(getContext(), "未获取到您的收获地址，请重新尝试");
		}else {
			mConsignee.setText(mAddressInfo.userName);
			mPhoneNum.setText(mAddressInfo.phoneNumber);
			// The province gets a suffix from getProvinceName; for example a provinceName of 北京 is
			// shown as 北京市 followed by the city, area and street.
			mAddress.setText(mAddressInfo.provinceName+getProvinceName(mAddressInfo.provinceName)+ 
					mAddressInfo.cityName + mAddressInfo.areaName + mAddressInfo.userAddress);
			// Freight depends on the province, so it is fetched again each time an address is
			// bound, including picks from AddressList.
			getLogisticInfo();
		}
	}
	
	/**
	 * Called only after a successful postage reply, so the freight fields it shows are already
	 * filled. Each call creates a new adapter over the same orderInfo.orderInfo list, which
	 * replaces the previous one.
	 */
	private void LoadOrderInfo(){
		EmptyAddress.setVisibility(View.GONE);
		mPrdListView.setVisibility(View.VISIBLE);
		loadDataInfo(orderInfo);
		adapter = new OrderConfirmAdapter(getContext(),R.layout.list_orderconfirm_item, orderInfo.orderInfo);
		mPrdListView.setAdapter(adapter);
		// Both callbacks pass the adapter's entry for a store; the coupon methods write their
		// outcome straight into that entry.
		adapter.setOnOrderConfirmEvent(new OrderConfirmAdapter.onOrderConfirmEvent() {
			@Override
			public void onSelectCoupon(OrderConfirmInfo.orderInfo storeId) {
				UleMobileLog.onClick(OrderConfirm.this.getContext(), "", "查看优惠券","", uleappcontext.domainUser.userID);
				getSelectCouponInfo(storeId);
			}
			@Override
			public void onCheckCouponInfo(OrderConfirmInfo.orderInfo storeId,String CouponInfo) {
				checkCouponIsValid(storeId,CouponInfo);
			}
		});
	}
	
	/**
	 * Copies the service coupons into CouponInfo objects for CouponList. An empty list leaves the
	 * screen unchanged without a message, and the choice returns later as a UleEvent handled in
	 * onUleEvent.
	 */
	private void send2CouponList(ArrayList<SelectCouponInfo.couponList> item ){
		ArrayList<CouponInfo> tempArray = new ArrayList<>();
		for (SelectCouponInfo.couponList singleItem:item){
			CouponInfo couponItme = new CouponInfo();
			couponItme.activeDate = singleItem.activeDate;
			couponItme.amount = singleItem.amount;
			couponItme.code = singleItem.couponCode;
			couponItme.expiredDate = singleItem.expiredDate;
			couponItme.id = singleItem.id;
			couponItme.status = singleItem.status;
			couponItme.storeId = singleItem.storeId;
			couponItme.couponDesc = singleItem.couponDesc;
			tempArray.add(couponItme);
		}
		if (!tempArray.isEmpty()) {
			if (container!=null) {
				CouponList view = (CouponList) container.switchView(CouponList.class);
				if (view!=null) {
					view.setPay(tempArray, true);
				}
			}
		}
	}
	
	private String[] auto_area = {"广西","内蒙古","新疆","西藏","宁夏"};
	private String[] big_city = {"上海","北京","天津","重庆"};
	/**
	 * Chooses the suffix shown after the province: 自治区 for the five names in auto_area, 市 for the
	 * four in big_city and 省 for anything else, including null.
	 */
	private String getProvinceName(String name){
		String tempName = "省";
		for (String area:auto_area){
			if (area.equals(name)) {
				return "自治区";
			}
		}
		for (String city:big_city){
			if (city.equals(name)) {
				return "市";
			}
		}
		return tempName;	
	}
	
	/**
	 * Copies the freight reply into orderInfo and recomputes both postage sums from "0".
	 */
	private void loadPostageinfo(PostageFee item){
		mPostageTotalPrice = "0";
		mPostCountPrice = "0";
		for (int j=0;j<item.freightArray.size();j++){
			for (int i=0;i<orderInfo.orderInfo.size();i++){
				OrderConfirmInfo.orderInfo orderSingleInfo = orderInfo.orderInfo.get(i);
				// Each freight entry goes to the first order entry with the same storeId; freight
				// entries whose store matches no entry are skipped.
				if (!orderSingleInfo.storeId.equals(item.freightArray.get(j).storeId)) {
					continue;
				}
				orderSingleInfo.freightAmount = item.freightArray.get(j).freightAmount;
				// Blank amounts are stored as "0" so that later String2Double calls get a number.
				orderSingleInfo.uleAmount = item.freightArray.get(j).uleAmount.trim().equals("")?"0":item.freightArray.get(j).uleAmount.trim();
				orderSingleInfo.merchantAmount = item.freightArray.get(j).merchantAmount.trim().equals("")?"0":item.freightArray.get(j).merchantAmount;
				if (item.freightArray.get(j).activity!=null&&item.freightArray.get(j).activity.size()>0) {
					int activitySize = item.freightArray.get(j).activity.size();
					StringBuffer activityNames = new StringBuffer();
					// Activity names are joined without a separator, so names A and B become AB.
					for (int k =0;k<activitySize;k++) {
						activityNames.append(item.freightArray.get(j).activity.get(k).activitytName);
					}
					orderSingleInfo.activitytName = activityNames.toString();
				}
					
				// Freight is folded in through String2Double.sub, and loadDataInfo reads the
				// result back through sub as well. The stored value and the shown totals share
				// this sign convention, so changing one place alone changes the displayed prices.
				mPostageTotalPrice = ""+String2Double.sub(mPostageTotalPrice, item.freightArray.get(j).freightAmount);
				mPostCountPrice = ""+String2Double.sub(mPostCountPrice, orderSingleInfo.uleAmount);
				// Stops after the first matching entry so that a store's freight is counted once.
				break;
			}
		}
		UleLog.debug(TAG, "mPostageTotalPrice"+mPostageTotalPrice);
	}

	private String mCouponPrice = "0";
	/**
	 * Recomputes the four summary prices from orderInfo, the postage sum and the coupon sum. It
	 * runs after every coupon change, so it must only read state and never change the order
	 * entries.
	 */
	private void loadDataInfo(OrderConfirmInfo item){
		loadCouponPrice(item);
		// The grand total is the order's totalPrice combined with the postage sum, and the coupon
		// sum is then taken off it.
		String tempTotalPrice =""+String2Double.sub(item.totalPrice, mPostageTotalPrice);
		UleLog.debug(this.toString(), "totalprice logistic :"+mPostageTotalPrice);
		mTotalPrice.setText("￥" + UtilTools.formatCurrency(String.valueOf(String2Double.sub(tempTotalPrice, mCouponPrice))));
		mCountPrice.setText("￥" + UtilTools.formatCurrency(item.prePrice));
		mPrdTotalPrice.setText("￥" + UtilTools.formatCurrency(orderInfo.totalPrice));
		// The freight label shows the postage sum passed through sub again from "0", the same
		// convention loadPostageinfo used when building it.
		mLogisticsprice.setText("￥" + UtilTools.formatCurrency(String.valueOf(String2Double.sub("0", mPostageTotalPrice))));
	}
	
	/**
	 * Sums couponPrice over entries whose state is Success; for example entries with Success
	 * coupons of 5 and 10 plus one Failure entry add only 5 and 10.
	 */
	private void loadCouponPrice(OrderConfirmInfo item){
		mCouponPrice = "0";
		for(OrderConfirmInfo.orderInfo itemInfo:item.orderInfo){
			if(itemInfo.couponState==OrderConfirmInfo.CounponState.Success){
				mCouponPrice = ""+String2Double.sum(mCouponPrice, itemInfo.couponPrice);
			}
		}
	}
	
	/**
	 * Builds storeId#merchantId#shopItem for each order entry joined by semicolons; two stores
	 * give S1#M1#X;S2#M2#Y after the trailing semicolon is removed.
	 */
	private void constructPostageInfo(){
		mPostageInfo="";
		StringBuilder tempStr = new StringBuilder("");
		for (int i=0;i<orderInfo.orderInfo.size();i++){
			OrderConfirmInfo.orderInfo tempOrder = orderInfo.orderInfo.get(i);
			tempStr.append(tempOrder.storeId+"#"+tempOrder.merchantId+"#"+tempOrder.shopItem+";");
		}
		// An order with no entries yields an empty string rather than failing on the substring.
		mPostageInfo = tempStr.toString().equals("")?"":tempStr.toString().substring(0, tempStr.toString().length()-1);
	}
		
	/**
	 * Reads mAddressInfo.provinceName, so it must only run with an address bound; bindAddressInfo
	 * calls it only then.
	 */
	private void getLogisticInfo(){
		constructPostageInfo();
		AsyncShoppingOrderPLPostageFeeService mPostageFee = new AsyncShoppingOrderPLPostageFeeService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo,
				clmId+uleappcontext.MSGID, 
				uleappcontext.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				mPostageInfo,
				mAddressInfo.provinceName);
		mPostageFee.onPostageFeeServiceLinstener(new AsyncShoppingOrderPLPostageFeeService.PostageFeeServiceLinstener() {
			@Override
			public void Success(httptaskresult result, PostageFee item) {
				// A null reply only clears the loading indicator; a nonzero returnCode shows the
				// server message and leaves the list hidden.
				if (item!=null) {
					if (item.returnCode == 0) {
						// loadPostageinfo must come first, because LoadOrderInfo prints totals
						// from the postage sum it sets.
						loadPostageinfo(item);
						LoadOrderInfo();
						UleLog.error("item.activityName",String.valueOf(item.activityName));
						if(item.activityName!=null&&!item.activityName.equals("")){
							setActivityInfo(item.activityName);
						}
					} else {
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}
				uleappcontext.endLoading();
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
		// Exceptions from starting the request are printed and swallowed, so the screen stays as
		// it was without a message.
		try {
			mPostageFee.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The close icon only hides the banner; the next postage reply that carries an activity name
	 * shows it again.
	 */
	private void setActivityInfo(String activity){
		activityLayout.setVisibility(View.VISIBLE);
		activityTextView.setText(activity);
		activityImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activityLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Returns true when the code is already applied. It then marks the given entry as a Failure
	 * with a zero coupon price, so the caller only has to refresh the totals.
	 */
	private boolean checkCouponIsRepetition(OrderConfirmInfo.orderInfo storeId,String CouponInfo){
		if (orderInfo==null) {
			return false;
		}
		for (OrderConfirmInfo.orderInfo item:orderInfo.orderInfo){
			// Every entry is checked, including the one passed in, so re-entering the code a store
			// already uses with Success also counts as a repeat. The code comparison ignores case.
			if (item.couponState==OrderConfirmInfo.CounponState.Success&&!item.couponInfo.equals("")&&item.couponInfo.equalsIgnoreCase(CouponInfo)) {
				storeId.couponPrice = "0";
				storeId.couponState = OrderConfirmInfo.CounponState.Failure;
				storeId.couponInfo = CouponInfo;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds storeId:itemId:itemNum:itemSalePrice for each item joined by commas; a store S1 with
	 * items 11 (2 at 9.9) and 12 (1 at 5) gives S1:11:2:9.9,S1:12:1:5.
	 */
	private void constructCouponValidInfo(OrderConfirmInfo.orderInfo storeId){
		StringBuilder itemStr = new StringBuilder("");
		for(OrderConfirmInfo.itemList tempItem:storeId.itemList){
			itemStr.append(storeId.storeId).append(":").append(tempItem.itemId).append(":")
			.append(tempItem.itemNum).append(":").append(tempItem.itemSalePrice).append(",");
		}
		mCouponValidInfo = itemStr.toString().equals("")?"":itemStr.toString().substring(0,itemStr.toString().length()-1);
	}
	
	/**
	 * Checks one coupon code for one store. A repeated code is rejected locally without a request;
	 * otherwise the server reply decides the entry's coupon state, price and code before the
	 * totals are redrawn.
	 */
	private void checkCouponIsValid(final OrderConfirmInfo.orderInfo storeId, final String CouponInfo){
		if (checkCouponIsRepetition(storeId, CouponInfo)) {
			uleappcontext.openToast(getContext(), "优惠劵不能重复使用");
			loadDataInfo(orderInfo);
			return;
		}
		constructCouponValidInfo(storeId);
		AsyncShoppingCheckCouponIsValidService mCheckCoupon = new AsyncShoppingCheckCouponIsValidService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo,
				clmId+uleappcontext.MSGID, 
				uleappcontext.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				mCouponValidInfo,CouponInfo);
		mCheckCoupon.setcheckCouponValidServiceLinstener(new AsyncShoppingCheckCouponIsValidService.checkCouponValidServiceLinstener() {
			@Override
			public void Success(httptaskresult result, ResultCoupon item) {
				uleappcontext.endLoading();
				mCouponValidInfo = "";
				if (item != null && item.returnCode==0) {
					if (item.couponList.size()>0) {
						// Only the first returned coupon is used, and only a status of "1" makes
						// it applicable.
						if(item.couponList.get(0).status.equals("1")){
							UleMobileLog.onClick(getContext(), "", "验证优惠券","", uleappcontext.domainUser.userID);
							storeId.couponInfo = CouponInfo;
							storeId.couponState = OrderConfirmInfo.CounponState.Success;
							storeId.couponPrice = item.couponList.get(0).amount;
							uleappcontext.openToast(getContext(), "优惠劵可用");
							adapter.notifyDataSetChanged();
							loadDataInfo(orderInfo);
						} else {
							storeId.couponPrice = "0";
							storeId.couponInfo = CouponInfo;
							storeId.couponState = OrderConfirmInfo.CounponState.Failure;
							uleappcontext.openToast(getContext(), "优惠劵不可用");
							adapter.notifyDataSetChanged();
							loadDataInfo(orderInfo);
						}
					} else{
						// An empty coupon list with returnCode 0 shows the server message and
						// leaves the entry's coupon state as it was.
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				} else {
					// A null reply or a nonzero returnCode marks the coupon as a Failure with
					// price "0".
					storeId.couponPrice = "0";
					storeId.couponInfo = CouponInfo;
					storeId.couponState = OrderConfirmInfo.CounponState.Failure;
					uleappcontext.openToast(getContext(), "优惠劵不可用");
					loadDataInfo(orderInfo);
				}
			}
			@Override
			public void Start(httptaskresult result) {
				uleappcontext.startLoading(getContext());
			}
			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.endLoading();
				mCouponValidInfo = "";
				storeId.couponPrice = "0";
				storeId.couponInfo = CouponInfo;
				// A network failure sets the state to None, not Failure, so the entry is left
				// without a judged coupon.
				storeId.couponState = OrderConfirmInfo.CounponState.None;
				uleappcontext.openToast(getContext(), getContext().getResources().getString(R.string.network_error));
				adapter.notifyDataSetChanged();
				loadDataInfo(orderInfo);
			}
		});
		try {
			mCheckCoupon.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds storeId# followed by storeId:itemId:itemNum:itemSalePrice for each item, commas
	 * between items and a semicolon after the last; S1 with the two items above gives
	 * S1#S1:11:2:9.9,S1:12:1:5;. With no items the result is S1#.
	 */
	private void constructSelectCouponInfo(OrderConfirmInfo.orderInfo storeId){
		mSelectCouponInfo="";
		StringBuilder tempStr = new StringBuilder(storeId.storeId+"#");
		for (int i=0;i<storeId.itemList.size();i++){
			OrderConfirmInfo.itemList item = storeId.itemList.get(i);
			tempStr.append(storeId.storeId)
			.append(":").append(item.itemId)
			.append(":").append(item.itemNum)
			.append(":").append(item.itemSalePrice);
			if (i==storeId.itemList.size()-1) {
				tempStr.append(";");
			}else {
				tempStr.append(",");
			}
		}
		mSelectCouponInfo = tempStr.toString();
	}
	
	/**
	 * Asks for the coupons usable on one store's items and opens CouponList with them; only the
	 * first entry of couponInfoArray is read.
	 */
	private void getSelectCouponInfo(final OrderConfirmInfo.orderInfo storeId){
		constructSelectCouponInfo(storeId);
		AsyncShoppingSelectCouponInfoService mSelectCoupon = new AsyncShoppingSelectCouponInfoService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo,
				clmId+uleappcontext.MSGID, 
				uleappcontext.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				mSelectCouponInfo);
		mSelectCoupon.setOnSelectCouponInfoServiceLinstener(new AsyncShoppingSelectCouponInfoService.onSelectCouponInfoServiceLinstener() {
			@Override
			public void Success(httptaskresult result, SelectCouponInfo item) {
				uleappcontext.endLoading();
				if (item != null) {
					// With returnCode 0, an empty couponInfoArray and an empty coupon array both
					// give the same message about no coupons for this store.
					if (item.returnCode==0&&item.couponInfoArray.size()==0) {
						uleappcontext.openToast(getContext(), "没有对应该店铺下的优惠劵!");
					}else if(item.returnCode==0&&item.couponInfoArray.size()>0){
						if (item.couponInfoArray.get(0).couponArray.size()>0) {
							send2CouponList(item.couponInfoArray.get(0).couponArray);
						}else {
							uleappcontext.openToast(getContext(), "没有对应该店铺下的优惠劵!");
						}
						
					}else{
						uleappcontext.openToast(getContext(), item.returnMessage);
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
			mSelectCoupon.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds itemId:itemNum for every item of every store, joined by commas; stores with items 101
	 * x2 and 201 x3 give 101:2,201:3.
	 */
	private void constructIteminfo(){
		mItemInfo = "";
		StringBuilder tempStr = new StringBuilder("");
		for (int i=0;i<orderInfo.orderInfo.size();i++){
			for (int j=0;j<orderInfo.orderInfo.get(i).itemList.size();j++){
				OrderConfirmInfo.itemList iL = orderInfo.orderInfo.get(i).itemList.get(j);
				tempStr.append(iL.itemId+":"+iL.itemNum+",");
			}
		}
		mItemInfo = tempStr.toString().equals("")?"":tempStr.toString().substring(0,tempStr.toString().length()-1);
	}
	
	/**
	 * Lists storeId:couponCode only for entries whose coupon state is Success, joined by commas;
	 * when none qualify the result is empty.
	 */
	private void constructCouponInfo(){
		mCouponInfo = "";
		StringBuilder tempStr = new StringBuilder("");
		for (int i =0;i<orderInfo.orderInfo.size();i++){
			if (orderInfo.orderInfo.get(i).couponState==OrderConfirmInfo.CounponState.Success) {
				tempStr.append(orderInfo.orderInfo.get(i).storeId).append(":").append(orderInfo.orderInfo.get(i).couponInfo).append(",");
			}
		}
		mCouponInfo = tempStr.toString().equals("")?"":tempStr.toString().substring(0, tempStr.toString().length()-1);
	}
	
	/**
	 * Submits the order. It requires an address with a non-empty userName, and an invoice title
	 * when an invoice is requested; the payload strings are built just before the request so they
	 * match the current coupon states.
	 */
	private void createPLorder(){
		if(mAddressInfo != null && mAddressInfo.userName != null && !"".equals(mAddressInfo.userName)){
			if(isNeedInvoid.equals("1")){
				if(TextUtils.isEmpty(mInvoiceTitle.getText().toString().trim())) {
					uleappcontext.openToast(getContext(), "请输入发票抬头");
					return;
				}else{
					UleMobileLog.onClick(getContext(), "", "需要发票", "", uleappcontext.domainUser.userID);
					// The emptiness check trims the title, but the stored companyName is the text
					// as typed.
					companyName = mInvoiceTitle.getText().toString();
				}
			}
			constructIteminfo();
			constructCouponInfo();
			String track = PostLifeApplication.STRONG_ITEM_TRACK;
			String activity = "";
			String msgId = "";
			// STRONG_ITEM_TRACK is used only when it splits on # into exactly two parts: a#b gives
			// activity a and msgId b, while a#b#c or a leaves both empty.
			if (!TextUtils.isEmpty(track)) {
				String[] tracks = track.split("#");
				if (tracks.length == 2) {
					activity = tracks[0];
					msgId = tracks[1];
				}
			}

			AsyncShoppingCreatePLOrderService mCreatePLOrder = new AsyncShoppingCreatePLOrderService(
					PostLifeApplication.config.SERVER_ULE, 
					PostLifeApplication.domainAppinfo, 
					PostLifeApplication.domainUser, 
					PostLifeApplication.dev.deviceInfo,
					clmId+uleappcontext.MSGID, 
					uleappcontext.config.marketId, 
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					mAddressInfo,
					isNeedInvoid,
					companyName,
					"",
					transType,
					PostLifeApplication.PAY_SESSION_ID,
					"",
					mCouponInfo,
					"ysh",
					mItemInfo,
					"",activity,msgId,
					buyNote);
			mCreatePLOrder.oncreatePLOrderServiceLinstener(new AsyncShoppingCreatePLOrderService.createPLOrderServiceLinstener() {
				@Override
				public void Success(httptaskresult result, createOrderPl item) {
					uleappcontext.endLoading();
					if(item!=null){
						// A successful create must return at least one order; otherwise the reply
						// is treated as an error.
						if (item.returnCode==0&&item.orderArray.size()>0) {
							send2OrderToPay(item.orderArray);
						}else{
							// returnCode 504 shows a fixed stock message; any other error shows
							// the server message in a dialog.
							if (item.returnCode==504) {
								showToast(getContext(), "库存不足");
							}else {
								// Exceptions while building or showing the dialog are logged and
								// dropped.
								try {
									new AlertDialog.Builder(getContext()).setTitle(getContext().getString(R.string.prompting)).setMessage(item.returnMessage).show();
								} catch (Exception e) {
									UleLog.warn("openOptionsDialog", e.toString());
								} 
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
				mCreatePLOrder.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			uleappcontext.openToast(getContext(), "请填写正确的用户信息!");
		}
	}

	/**
	 * Joins the created order ids; a non-empty result notifies the container and starts the
	 * combine step.
	 */
	private void send2OrderToPay(ArrayList<createOrderPl.order> order1){
		String escIds = this.getEscIds(order1);
		if ("".equals(escIds)) {
			uleappcontext.endLoading();
			uleappcontext.openToast(getContext(), "订单信息失败!");
		}else{
			UleMobileLog.onClick(getContext(), escIds, "提交订单", "", uleappcontext.domainUser.userID);
			refreshCartNumber();
			getCombineOrderNumber(escIds);
		}
	}
	
	/**
	 * Joins esc_orderid values with commas, so orders E1 and E2 give E1,E2. Its only caller passes
	 * a non-empty list, which the substring that drops the last comma relies on.
	 */
	private String getEscIds(ArrayList<createOrderPl.order> order1) {
		StringBuilder tempStr = new StringBuilder("");
		for (int i = 0; i < order1.size(); i++) {
			tempStr.append(order1.get(i).esc_orderid + ",");
		}
		return tempStr.toString().substring(0,tempStr.length() - 1);
	}
	
	/**
	 * Sends a UleEvent through the container; nothing is sent when no container is set.
	 */
	private void refreshCartNumber(){
		if (container != null){
			container.alertUleEvent(new UleEvent(1025));
		}
	}
	
	/**
	 * Second step of the submit chain: it turns the comma-joined order ids into one combined order
	 * id and then fetches that order.
	 */
	private void getCombineOrderNumber(String escids) {
		AsyncShoppingOrderCombineService orderCombine = new AsyncShoppingOrderCombineService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
				clmId+uleappcontext.MSGID,
				uleappcontext.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), 
				escids);
		orderCombine.setOnListOrdersCombineServiceLinstener(new AsyncShoppingOrderCombineService.ListOrdersCombineServiceLinstener() {
			@Override
			public void Success(httptaskresult result, OrderCombine item) {
				uleappcontext.endLoading();
				if (item != null) {
					if (item.returnCode == 0) {
						getCombineOrderInfoDetail(item.combinOrderId);
					} else {
						uleappcontext.endLoading();
						uleappcontext.openToast(getContext(), item.returnMessage);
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
			orderCombine.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last step of the submit chain. Its Start callback is empty, so no loading indicator is shown
	 * for this request.
	 */
	private void getCombineOrderInfoDetail(String combinOrderId){
		AsyncShoppingCheckOrderCombineInfoService orderCombineInfo = new AsyncShoppingCheckOrderCombineInfoService(
				PostLifeApplication.config.SERVER_ULE, 
				PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, 
				PostLifeApplication.dev.deviceInfo, 
				clmId+uleappcontext.MSGID,
				uleappcontext.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), 
				combinOrderId);
		orderCombineInfo.setOnCheckCombineOrderDetailServiceLinstener(new AsyncShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener() {
			@Override
			public void Success(httptaskresult result, CombinOrderInfo item) {
				uleappcontext.endLoading();
				if (item != null) {
					if (item.returnCode == 0) {
						send2OrderToPayLayout(item);
					} else {
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}	
			}
			@Override
			public void Start(httptaskresult result) {	
			}
			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});
		try {
			orderCombineInfo.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Switches to OrderToPay first and only then expires this wgt. If the switch returns null, the
	 * confirmation screen stays active.
	 */
	private void send2OrderToPayLayout(CombinOrderInfo item) {
		if (container!=null) {
			OrderToPay orderToPay = (OrderToPay) container.switchView(OrderToPay.class);
			if (orderToPay!=null) {
				container.expireWgt(this);
				orderToPay.setData(OrderToPay.OrderPayParams.createPayParams(item));
			}
		}
	}
		
	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt,WGTContainer container) {
		switch (event.Event) {
		case 1543:
			UleEventAddressInfo tempEvent = (UleEventAddressInfo) event;
			// An address whose userAddress is empty is ignored and the current address stays
			// bound.
			if (!tempEvent.mAddress.userAddress.equals("")) {
				bindAddressInfo(tempEvent.mAddress);
			}
			break;
        case 16384:
            UleEventCouponInfo couponInfo = (UleEventCouponInfo)event;
            // With no adapter yet, meaning no postage reply has loaded, the coupon event is
            // dropped.
            if(adapter != null){
            	for(int i =0; i < adapter.getCount(); i++){
    				// Only the first entry whose storeId equals the trimmed event store id takes
    				// the coupon, and the totals are redrawn at once without a server check.
    				if(adapter.getItem(i).storeId.equals(couponInfo.storid.trim())){
    					adapter.getItem(i).couponState = OrderConfirmInfo.CounponState.Success;
    					adapter.getItem(i).couponInfo = couponInfo.codeInfo;
    					adapter.getItem(i).couponPrice = couponInfo.amount;
    					adapter.notifyDataSetChanged();
    					loadDataInfo(orderInfo);
    					break;
    				}
            	}
            }
            break;
		}
		return super.onUleEvent(event, wgt, container);
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Assumes the context is an Activity; clearing the focused view before the input method
		// sees the key lets the back key leave the invoice field.
		View fadeView = ((Activity)getContext()).getCurrentFocus();
		if (fadeView!=null) {
			fadeView.clearFocus();
		}
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public int leftBackVisibility() {
		return VISIBLE;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public void onBringToFront() {
	}

	@Override
	public void onSentToBack() {
		hideSoftKeyword();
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
	public boolean needLogin() {
		return true;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.orderconfirm_title);
	}
	
	@Override
	public String getPageName() {
		return "ORDERCONFIRM";
	}
	
	@Override
	protected void startFromAction(Map<String, Object> params) {
		OrderConfirmInfo oci  = (OrderConfirmInfo) params.get("orderConfirmInfo");
		Address address  = (Address) params.get("address");
		if(params.get("friend_pay")!=null){
			if((Boolean)params.get("friend_pay")){
				buyNote = "DAIGOUORDER";
			}else{
				buyNote = "";
			}
		}else{
			buyNote = "";
		}
		UleLog.error("what", buyNote);
		setData(oci,address);
	}
}
