/*
 * Shows the shopping cart as a list of stores and their products, with a running total price, a
 * select-all toggle and a checkout button, and swaps to an empty-cart layout when the server says
 * the cart is empty. Each remote step (load, delete, change quantity, price confirmation, address
 * lookup) is wrapped in a Runnable and queued in mTaskQueue. Only the head of the queue is posted.
 * The next task runs only when a success callback, or a task that finishes at once, calls
 * executeFirstQueueTask, so the server calls run one after another. mCartInfo holds the cart from
 * the latest load. mSettleInfo holds the priced confirmation that feeds the partial-selection
 * total and checkout.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncPLViewCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingDelCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.api.ule.service.AsyncShoppingModifyCartService;
import com.norvavel.ule.api.ule.service.AsyncShoppingOrderConfirmInfoService;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.common.ule.domain.CartInfo;
import com.norvavel.ule.common.ule.domain.CartInfoViewModle;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo;
import com.norvavel.ule.common.ule.domain.PrdItemInfos;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.StoreInfos;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.CartListAdapter;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * The adapter reports store edits, per-product and per-store check changes and product clicks back
 * through the listener interfaces implemented here, and each of those handlers queues remote work
 * as needed.
 */
public class Cart extends BaseWgt implements View.OnClickListener,
		CartListAdapter.StoreEditListner, CartListAdapter.OnPrdCheckChanged, CartListAdapter.OnPrdAllCheck,
		CartListAdapter.OnPrdClickListener {
	private PostLifeApplication uleappcontext;
	private ListView mListView;
	private TextView mTotalPrice;
	private CartListAdapter mAdapter;
	private Button goOrderConfirm;
	private Button goBuy;
	private LinearLayout mCheckAllBtn;
	private ScrollView mEmptyLayout;
	private LinearLayout mCartLayout;

	/**
	 * Replaced on every successful load. The old instance is passed to copyCartStatus first, so
	 * check and edit state carry over to the new cart.
	 */
	private CartInfo mCartInfo;
	/**
	 * Set only by a successful confirmOrder; read by changePriceInfo for partial selections and
	 * handed to OrderConfirm or AddressNew at checkout.
	 */
	private OrderConfirmInfo mSettleInfo;

	/**
	 * Tasks are polled one at a time by executeFirstQueueTask. A failure callback does not poll,
	 * so the remaining tasks stay queued until initData clears the queue.
	 */
	private Queue<Runnable> mTaskQueue = new LinkedList<Runnable>();
	/**
	 * Number of quantity-change requests still outstanding from one ModifyNumTask; the callback
	 * that brings it to zero ends the loading indicator.
	 */
	private int mModifyPrdNUM = 0;
	/**
	 * Makes sure that parallel quantity requests start the loading indicator only once.
	 */
	private boolean mIsModifyNum = false;
	/**
	 * Set before initData and cleared in both loadData callbacks, so onResume and onBringToFront
	 * do not start a second load while one is running.
	 */
	private boolean mIsRefreshNow = false;

	private String delAllFlag = "0";
	/**
	 * Prefixed to MSGID in every cart request and sent as clmId when opening product detail.
	 */
	private String clmId="cart";
	private final String TAG="Cart";

	private ImageView activityImageView;
	private TextView activityTextView;
	private LinearLayout activityLayout;
	
	public Cart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Cart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Cart(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context) {
		// Cast to PostLifeApplication because loading, toasts, login state and session ID all go
		// through it.
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.cart_layout, this);
		// In WorkingActivity the foot bar covers the wgt's bottom: its height is kept free.
		if (context instanceof WorkingActivity) {
			setPadding(0, 0, 0, ((WorkingActivity) context).getFootHeight());
		}

		mListView = (ListView) findViewById(R.id.cart_list);

		mTotalPrice = (TextView) findViewById(R.id.cart_totalprice_text);
		goOrderConfirm = (Button) findViewById(R.id.goOrderConfirm);
		goBuy = (Button) findViewById(R.id.goBuy_btn);
		mCheckAllBtn = (LinearLayout) findViewById(R.id.cart_checkall_btn);
		mCartLayout = (LinearLayout) findViewById(R.id.cart);
		mEmptyLayout = (ScrollView) findViewById(R.id.cart_empty);

		View headview = View.inflate(getContext(), R.layout.empty_head, null);
		headview.findViewById(R.id.empty_head_view).setBackgroundColor(
				0xffd5d5d5);
		activityLayout=(LinearLayout) headview.findViewById(R.id.empty_head_activity);
		activityTextView=(TextView) activityLayout.findViewById(R.id.activity_top_layout_tv_activity_name);
		activityImageView=(ImageView) activityLayout.findViewById(R.id.activity_top_layout_iv);
		
		// Passing false makes the header (the activity banner) non-selectable in the list.
		mListView.addHeaderView(headview, null, false);
		mAdapter = new CartListAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setVerticalFadingEdgeEnabled(false);
		setHandler();
	}

	private void setHandler() {
		goOrderConfirm.setOnClickListener(this);
		mCheckAllBtn.setOnClickListener(this);
		goBuy.setOnClickListener(this);
		mAdapter.setEditListener(this);
		mAdapter.setOnPrdCheckChanged(this);
		mAdapter.setOnPrdAllCheck(this);
		mAdapter.setOnPrdClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goOrderConfirm:
			UleMobileLog.onClick(getContext(), "", "去付款", "",
					uleappcontext.domainUser.userID);
			// Logged-out users are sent to Login instead of checking out.
			if (uleappcontext.islogin()) {
				// Checkout is refused while any store is still in edit mode, since its changed
				// quantities have not been sent yet.
				if (mCartInfo.hasEditStoreInCart()) {
					uleappcontext.openToast(getContext(), getResources()
							.getString(R.string.cart_edit_first));
					return;
				}
				ArrayList<PrdItemInfos> prds= mCartInfo.getAllCartCheckedPrds();
				if(prds.size()>0){
					// Re-prices the checked products first. SettleSubmitTask runs only after
					// confirmOrder succeeds and sets mSettleInfo, and it then fetches addresses.
					ConfirmOrderTask confirmTask = new ConfirmOrderTask(prds);
					mTaskQueue.offer(confirmTask);
					SettleSubmitTask settleTask = new SettleSubmitTask();
					mTaskQueue.offer(settleTask);
					executeFirstQueueTask();	
				}else{
					uleappcontext.openToast(getContext(), getResources()
							.getString(R.string.cart_nummnull_first));
				}
			} else {
				if (container != null) {
					container.switchView(Login.class);
				}
			}
			break;
		case R.id.goBuy_btn:
			UleMobileLog.onClick(getContext(), "", "购物车去购物", "",
					uleappcontext.domainUser.userID);
			if (container != null) {
				Action act = new Action();
				act.wgtClass = Index.class.getName();
				act.actyName = WorkingActivity.class.getName();
				UleEventAction uleEventAction = new UleEventAction(act);
				container.alertUleEvent(uleEventAction);
			}
			break;
		case R.id.cart_checkall_btn:

			// The new state is the opposite of the button's current selection, so a selected
			// button means "uncheck all".
			boolean isChecked = !mCheckAllBtn.isSelected();
			
			int N = mCartInfo.storeInfos.size();
			for (int i = 0; i < N; i++) {
				int PN = mCartInfo.storeInfos.get(i).itemInfos.size();
				for (int j = 0; j < PN; j++) {
					PrdItemInfos pro = mCartInfo.storeInfos.get(i).itemInfos
							.get(j);
					// Out-of-stock products are never checked. For example, storageNum 1 with
					// itemCount 2 stays unchecked even when checking all.
					pro.tmpIsChecked = (pro.storageNum >= pro.itemCount && isChecked) ? true
							: false;
				}
			}

			// Checking runs a server price confirmation only if the selection actually changed.
			// Unchecking needs no pricing, because changePriceInfo shows 0.00 when nothing is
			// checked.
			if (isChecked) {
				// 此处先确认选中商品的库存状态，再进行异步修改
				boolean isCheckedChanged = mCartInfo
						.isCartProductCheckChanged();
				if (isCheckedChanged) {
					ArrayList<PrdItemInfos> changedPrds = mCartInfo
							.getAllCartCheckedPrds();
					ConfirmOrderTask confirmTask = new ConfirmOrderTask(
							changedPrds);
					mTaskQueue.offer(confirmTask);
					PrdCheckFinishedTask confirmFinTask = new PrdCheckFinishedTask();
					mTaskQueue.offer(confirmFinTask);
					executeFirstQueueTask();
				} else {
					changePriceInfo();
				}
			} else {
				changePriceInfo();
				mCartInfo.asyncCartCheckedPrdState();
			}
			changeSubmitButtonState();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onPrdClick(PrdItemInfos prd) {
		if (container != null) {
			// Tags the navigation source as the cart before opening the product view; gotoPrd sets
			// the same tag.
			PostLifeApplication.ITEM_TRACK="CART";
			PrdModify prdModify = (PrdModify) container
					.switchView(PrdModify.class);
			prdModify.setData(prd);
		}
	}
	
	@Override
	public void gotoPrd(String listId){
		if (container != null) {
			PostLifeApplication.ITEM_TRACK="CART";
			Action act = new Action();
			act.wgtClass = PrdDetail.class.getName();
			act.actyName = ProductActivity.class.getName();
			act.parameters.put("clmId", clmId);
			act.parameters.put("listId", listId);
			UleEventAction uleEventAction = new UleEventAction(act);
			container.alertUleEvent(uleEventAction);
		}
	}
	private void initData() {
		
		// Clearing first drops any tasks left stalled by an earlier failure, so a refresh always
		// starts from an empty queue.
		mTaskQueue.clear();

		RefreshTask task = new RefreshTask();
		mTaskQueue.offer(task);

		RefreshNumUnEdit refresh = new RefreshNumUnEdit();
		mTaskQueue.offer(refresh);

		executeFirstQueueTask();
	}

	/**
	 * 执行第一个任务
	 */
	private void executeFirstQueueTask() {
		// Posting rather than calling run directly defers the task to the view's message loop,
		// after the current callback has returned.
		Runnable r = mTaskQueue.poll();
		if (r != null) {
			post(r);
		}
	}

	private void showCartContent(boolean isShown) {
		if (isShown) {
			mCartLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
		} else {
			mCartLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 远程数据访问
	 */
	private void loadData() {
		
		// Fetches the cart. On a non-empty cart it advances the queue. The empty-cart code 321 and
		// errors do not advance it, so RefreshNumUnEdit and later tasks only run after a real cart
		// has loaded.
		AsyncPLViewCartService viewCartService = new AsyncPLViewCartService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo, clmId
						+ uleappcontext.MSGID, uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID, uleappcontext.getSessionID());
		
		viewCartService.setPLViewCartServiceLinstener(new AsyncPLViewCartService.PLViewCartServiceLinstener() {

			@Override
			public void Success(httptaskresult result, CartInfoViewModle item) {
				UleLog.debug(TAG, "load data success");
				mIsRefreshNow = false;
				uleappcontext.endLoading();
				if (item != null) {
					if (item.returnCode == 0 && item.cartInfo != null
							&& item.cartInfo.storeInfos.size() > 0) {
						// Copies the user's local state from the previous cart into the new one
						// before swapping it in, so edits and checks survive a refresh.
						item.cartInfo.copyCartStatus(mCartInfo);
						item.cartInfo.makesureCopyCartStatus();
						
						mCartInfo = item.cartInfo;

						changePriceInfo();
						changeSubmitButtonState();

						mAdapter.setData(mCartInfo);
						// Called after setData so the next task, such as EditFinishedTask or
						// RefreshNumUnEdit, sees the fresh cart.
						executeFirstQueueTask();
						showCartContent(true);
						// Keeps the app-wide badge count in step with the server's total.
						PostLifeApplication.cartNumber=Integer.valueOf(mCartInfo.total);
						
						if (item.cartInfo.activityName != null && !item.cartInfo.activityName.equals("")) {
							setActivityInfo(item.cartInfo.activityName);
						}
					} else if (item.returnCode == 321) {//空购物车返回码
						PostLifeApplication.cartNumber=0;
						mCartInfo = item.cartInfo;
						mAdapter.setData(mCartInfo);
						showCartContent(false);
					} else {
						// Errors are shown but the queue is left where it is.
						handlerError(item);
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}
			}

			@Override
			public void Start(httptaskresult result) {
				UleLog.debug(TAG, "load data start");
				uleappcontext.startLoading(getContext());
			}
			
			@Override
			public void Failure(httptaskresult result) {
				UleLog.debug(TAG, "load data failure");
				// Clears the refresh guard on failure too, so the next resume can try again.
				mIsRefreshNow = false;
				uleappcontext.openToast(
						getContext(),
						getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});
		try {
			viewCartService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setActivityInfo(String activity){
		activityLayout.setVisibility(View.VISIBLE);
		activityTextView.setText(activity);
		activityImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Builds the delete key as listId:shopId:itemId; storeId does not enter the string.
	 */
	private String getItems(PrdItemInfos prdItemInfos,String storeId){
		return prdItemInfos.listId+":"+prdItemInfos.shopId+":"+prdItemInfos.itemId;
	}

	/**
	 * 删除商品,单一个删除
	 * 
	 * @param prdItemInfos
	 * @param storeId
	 */
	private void remove(PrdItemInfos prdItemInfos,String storeId) {
		// Deletes one product. On returnCode 0 the queue advances to the RefreshTask that onRemove
		// queued after it, which reloads the cart.
		if (prdItemInfos != null) {
			UserInfo userInfo = PostLifeApplication.domainUser;
			
			AsyncShoppingDelCartService delCartService = new AsyncShoppingDelCartService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
					clmId + uleappcontext.MSGID,
					uleappcontext.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(), "", "",
					uleappcontext.getSessionID(), userInfo.userID,
					getItems(prdItemInfos,storeId), delAllFlag);
			delCartService.setDelCartServiceLinstener(new AsyncShoppingDelCartService.DelCartServiceLinstener() {

				@Override
				public void Success(httptaskresult result, ResultViewModle item) {
					UleLog.debug(TAG, "del prd success");
					uleappcontext.endLoading();
					if (item != null) {
						if(item.returnCode==0){
							// Only a successful delete moves on to the refresh.
							executeFirstQueueTask();
						}else{
							handlerError(item);
							uleappcontext.openToast(getContext(), item.returnMessage);
						}
					}
				}

				@Override
				public void Start(httptaskresult result) {
					UleLog.debug(TAG, "del prd start");
					uleappcontext.startLoading(getContext());
				}
				
				@Override
				public void Failure(httptaskresult result) {
					UleLog.debug(TAG, "del prd start");
					uleappcontext.openToast(
							getContext(),
							getResources().getString(R.string.net_error));
					uleappcontext.endLoading();
				}
			});
			try {
				delCartService.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void confirmOrder(List<PrdItemInfos> pros) {
		if (pros != null && pros.size() > 0) {
			// Joins the products as itemId:listId:itemCount:unitPrice, separated by commas. Two
			// products give a string like "11:L1:2:9.9,12:L2:1:5.0", with no trailing comma. An
			// empty or null list sends nothing and does not advance the queue.
			StringBuilder sb = new StringBuilder();
			int N = pros.size();
			for (int i = 0; i < N; i++) {
				PrdItemInfos prd = pros.get(i);
				sb.append(prd.itemId).append(":").append(prd.listId).append(":")
						.append(prd.itemCount).append(":").append(prd.unitPrice);
				if (i != N - 1) {
					sb.append(",");
				}
			}
			UleLog.debug(TAG, sb.toString());
			AsyncShoppingOrderConfirmInfoService confirm = new AsyncShoppingOrderConfirmInfoService(
					PostLifeApplication.config.SERVER_ULE,
					PostLifeApplication.domainAppinfo,
					PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
					clmId + uleappcontext.MSGID,
					uleappcontext.config.marketId,
					PostLifeApplication.dev.deviceInfo.deviceinfojson(),
					sb.toString());
			confirm.setOnOrderConfirmInfoServiceLinstener(new AsyncShoppingOrderConfirmInfoService.OrderConfirmInfoServiceLinstener() {

				@Override
				public void Success(httptaskresult result, OrderConfirmInfo item) {
					UleLog.debug(TAG, "confirm order success");
					uleappcontext.endLoading();
					// item is dereferenced without a null check, unlike the other callbacks.
					if (item.returnCode == 0) {
						// Storing the result before changePriceInfo lets a partial selection show
						// the server-computed total.
						mSettleInfo = item;
						changePriceInfo();
						executeFirstQueueTask();
					} else {
						handlerError(item);
						uleappcontext.openToast(getContext(), item.returnMessage);
					}
				}

				@Override
				public void Start(httptaskresult result) {
					UleLog.debug(TAG, "confirm order start");
					uleappcontext.startLoading(getContext());
				}
				
				@Override
				public void Failure(httptaskresult result) {
					UleLog.debug(TAG, "confirm order failure");
					uleappcontext.openToast(
							getContext(),
							getResources().getString(R.string.net_error));
					uleappcontext.endLoading();
				}
			});
			try {
				confirm.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改商品数量
	 * 
	 * @param item
	 * @param storeId
	 */
	private void modifyNum(PrdItemInfos item,String storeId) {
		// Sends item.tmpNum, the quantity typed in edit mode, as the new count for this product in
		// storeId.
		AsyncShoppingModifyCartService modifyService = new AsyncShoppingModifyCartService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				clmId + uleappcontext.MSGID,
				uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), item.listId,
				item.itemId, String.valueOf(item.tmpNum),
				uleappcontext.getSessionID(),
				PostLifeApplication.domainUser.userID,storeId);
		modifyService.setModifyCartServiceLinstener(new AsyncShoppingModifyCartService.ModifyCartServiceLinstener() {

			@Override
			public void Success(httptaskresult result, ResultViewModle item) {
				UleLog.debug(TAG, "modify num success");
				// Success and failure both decrement, so the count reaches zero once every request
				// has answered.
				mModifyPrdNUM--;
				if (item != null && item.returnCode != Integer.valueOf("0000")) {
					handlerError(item);
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
				// Only the last response to return ends loading and advances the queue to the
				// queued RefreshTask. If any request fails, the last response may arrive on the
				// failure path, which does not advance.
				if (mModifyPrdNUM== 0) {
					mIsModifyNum = false;
					uleappcontext.endLoading();
					executeFirstQueueTask();
				}
			}

			@Override
			public void Start(httptaskresult result) {
				UleLog.debug(TAG, "modify num start");
				// Responses can start in any order, so the flag ensures that startLoading is
				// called once per batch.
				if (!mIsModifyNum) {
					mIsModifyNum = true;
					uleappcontext.startLoading(getContext());
				}
			}
			
			@Override
			public void Failure(httptaskresult result) {
				UleLog.debug(TAG, "modify num failure");
				uleappcontext.openToast(
						getContext(),
						getResources().getString(R.string.net_error));
				// On failure the counter still drops, so the loading indicator can end, but the
				// queue is not advanced.
				mModifyPrdNUM--;
				if (mModifyPrdNUM== 0) {
					mIsModifyNum = false;
					uleappcontext.endLoading();
				}
			}
		});
		try {
			modifyService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Title: getAddresses 
	 * @Description: 获取收货地址 
	 * @return: void
	 */
	public void getAddresses() {
		AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				"address" + uleappcontext.MSGID,
				uleappcontext.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID);
		service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {

			@Override
			public void Success(httptaskresult result, AddressListViewModle item) {
				uleappcontext.endLoading();
				if (item != null
						&& item.returnCode == Integer.valueOf("0000")
						&& item.addressInfo != null
						&& item.addressInfo.size() > 0) {
					List<Address> addressInfo = item.addressInfo;
					Address tempaddress = null;
					// Picks the address flagged "1" as primary, falling back to the first in the
					// list, and opens OrderConfirm with it and mSettleInfo.
					for (Address address : addressInfo) {
						if ("1".equals(address.ismyprimaryaddress)) {
							tempaddress = address;
							break;
						}
					}
					if (tempaddress == null) {
						tempaddress = addressInfo.get(0);
					}
					if (container != null) {
						OrderConfirm orderConfirm = (OrderConfirm) container
								.switchView(OrderConfirm.class);
						if (orderConfirm != null) {
							orderConfirm.setData(mSettleInfo, tempaddress);
						}
					}
				} else {
					// An empty list with a success code is not treated as an error. In both cases
					// the user is prompted to add an address in AddressNew, which receives
					// mSettleInfo.
					if (item == null
							|| item.returnCode != Integer.valueOf("0000")) {
						handlerError(item);
					}
					uleappcontext.openToast(getContext(), "请填写收货地址");
					if (container != null) {
						AddressNew addressNew = (AddressNew) container
								.switchView(AddressNew.class);
						if (addressNew != null) {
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
				uleappcontext.openToast(
						getContext(),
						getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No checked products shows 0.00. All checked uses the cart's own totalPrice. A partial
	 * selection uses the confirmed mSettleInfo total, and leaves the text unchanged if no
	 * confirmation exists yet.
	 */
	private void changePriceInfo() {
		if (mCartInfo == null) {
			mTotalPrice.setText("￥0.00");
		} else {
			int allCount = mCartInfo.getAllCartProductCount();
			int checkCount = mCartInfo.getAllCartCheckedProductCount();

			if (checkCount == 0) {
				mTotalPrice.setText("￥0.00");
			} else if (allCount == checkCount) {
				mTotalPrice.setText("￥"
						+ UtilTools.formatCurrency(mCartInfo.totalPrice));
			} else if (mSettleInfo != null) {
				mTotalPrice.setText("￥"
						+ UtilTools.formatCurrency(mSettleInfo.totalPrice));
			}
		}
	}

	private void changeSubmitButtonState() {
		// The select-all button is selected when every product that can be checked is checked. If
		// nothing can be checked, both counts are 0 and it is selected too.
		int allCanCheckCount = mCartInfo.getAllCanCheckPrdsNum();

		int checkCount = mCartInfo.getAllCartCheckedProductCount();

		// 更新全选按钮状态
		if (checkCount == allCanCheckCount) {
			mCheckAllBtn.setSelected(true);
		} else {
			mCheckAllBtn.setSelected(false);
		}
	}

	/**
	 * Queues the delete and then a refresh. The refresh runs only after the delete succeeds, so
	 * the list is rebuilt from the server.
	 */
	@Override
	public void onRemove(int storePosition, int prdPosition) {
		// 商品移除
		RemoveTask removeTask = new RemoveTask(
				mCartInfo.storeInfos.get(storePosition).itemInfos
						.get(prdPosition),mCartInfo.storeInfos
						.get(storePosition).storeId);
		mTaskQueue.offer(removeTask);
		RefreshTask refreshTask = new RefreshTask();
		mTaskQueue.offer(refreshTask);
		executeFirstQueueTask();
	}

	@Override
	public void onEditFinished(int storePosition) {
		// Only products whose typed quantity differs are sent; if none differ, the store just
		// redraws.
		StoreInfos store = mCartInfo.storeInfos.get(storePosition);
		ArrayList<PrdItemInfos> prds = store.getNumChangedPrds();
		// Set before the task is queued so the counter is ready before the first response arrives.
		mModifyPrdNUM = prds.size();
		
		if (mModifyPrdNUM > 0) {
			// 修改输入商品数量
			ModifyNumTask numTask = new ModifyNumTask(prds,store.storeId);
			// Runs in order: send the quantities, reload the cart, then re-price a partial
			// selection in EditFinishedTask.
			mTaskQueue.offer(numTask);
			RefreshTask refreshTask = new RefreshTask();
			mTaskQueue.offer(refreshTask);
			EditFinishedTask editFinishTask = new EditFinishedTask(store.storeId);
			mTaskQueue.offer(editFinishTask);

		} else {
			mAdapter.notifyDataSetChanged();
		}
		//执行队列中异步操作
		hideSoftKeyword();
		executeFirstQueueTask();
	}

	/**
	 * Returns true at the first product whose typed quantity fails ChangeNumLayout.checkPrdNum,
	 * after showing its message; returns false only when every product in the store passes.
	 */
	@Override
	public boolean onValidateStore(int storePosition) {
		StoreInfos storeInfos = mCartInfo.storeInfos.get(storePosition);
		List<PrdItemInfos> prdInfos = storeInfos.itemInfos;
		int N = prdInfos.size();
		for (int i = 0; i < N; i++) {
			final String toaststr = ChangeNumLayout.checkPrdNum(prdInfos.get(i),
					getContext());
			if (!TextUtils.isEmpty(toaststr)) {
				showToast(getContext(), toaststr);
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs after a confirmation succeeds. It calls asyncCartCheckedPrdState on the cart and
	 * refreshes the select-all state. The price was already updated in confirmOrder.
	 */
	private void confirmFinished() {
		
		mCartInfo.asyncCartCheckedPrdState();
		changeSubmitButtonState();
		System.out.println(mCartInfo.toString());
	}

	/**
	 * With no checked products left, the price drops to 0.00 without a server call. Otherwise the
	 * whole checked set is re-priced, and the check state is synced in PrdCheckFinishedTask
	 * afterwards.
	 */
	@Override
	public void onPrdCheckChanged(boolean checked, int storePosition,
			int prdPosition) {

		ArrayList<PrdItemInfos> changedPrds = mCartInfo
				.getAllCartCheckedPrds();
		if (changedPrds.size() == 0) {
			changePriceInfo();
			changeSubmitButtonState();
			mCartInfo.asyncCartCheckedPrdState();
		} else {
			ConfirmOrderTask confirmTask = new ConfirmOrderTask(
					changedPrds);
			mTaskQueue.offer(confirmTask);
			PrdCheckFinishedTask confirmFinTask = new PrdCheckFinishedTask();
			mTaskQueue.offer(confirmFinTask);
			executeFirstQueueTask();
		}
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPrdAllCheck(boolean check, int storePosition) {
		UleLog.debug(TAG, "check" + check);
		StoreInfos store = mCartInfo.storeInfos.get(storePosition);
		boolean needToChange = false;
		int PN = store.itemInfos.size();
		// check is the store's current state: in-stock products still in that state are flipped to
		// !check. Out-of-stock ones are left untouched.
		for (int i = 0; i < PN; i++) {
			PrdItemInfos prd = store.itemInfos.get(i);
			if (prd.storageNum >= prd.itemCount && prd.tmpIsChecked == check) {
				prd.tmpIsChecked = !check;
				needToChange = true;
			}
		}
		// If no product could change, nothing is priced or redrawn.
		if (!needToChange) {
			UleLog.debug(TAG, "本店铺下无商品选中状态可更改");
		} else {

			ArrayList<PrdItemInfos> changedPrds = mCartInfo
					.getAllCartCheckedPrds();

			if (changedPrds.size() == 0) {
				mCartInfo.asyncCartCheckedPrdState();
			} else {
				ConfirmOrderTask confirmTask = new ConfirmOrderTask(
						changedPrds);
				mTaskQueue.offer(confirmTask);
				PrdCheckFinishedTask confirmFinTask = new PrdCheckFinishedTask();
				mTaskQueue.offer(confirmFinTask);
				executeFirstQueueTask();
			}

			changePriceInfo();
			changeSubmitButtonState();
			mAdapter.notifyDataSetChanged();
		}

	}

	// 异步刷新购物车
	class RefreshTask implements Runnable {

		/**
		 * Reloads the cart. The loadData success callback advances the queue.
		 */
		@Override
		public void run() {
			UleLog.debug(TAG, "刷新中");
			
			loadData();
		}
	}

	/**
	 * Runs after a load that succeeded. It calls asyncPrdNumUnEditStore on the cart and redraws,
	 * without advancing the queue, so it is meant to be the last task.
	 */
	class RefreshNumUnEdit implements Runnable {

		@Override
		public void run() {
			if (mCartInfo != null) {
				// 将商品数量输入有变化的状态更新
				mCartInfo.asyncPrdNumUnEditStore();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 异步修改商品数量
	 * 
	 */
	class ModifyNumTask implements Runnable {
		List<PrdItemInfos> mPrds;
		String mstoreId;

		public ModifyNumTask(List<PrdItemInfos> prds,String storeId) {
			mPrds = prds;
			mstoreId = storeId;
		}

		@Override
		public void run() {
			UleLog.debug(TAG, "修改数量中");
			// Fires one request per changed product without waiting. mModifyPrdNUM, set in
			// onEditFinished, tracks when all have answered.
			for (int i = 0; i < mPrds.size(); i++) {
				modifyNum(mPrds.get(i),mstoreId);
			}

		}
	}

	/**
	 * 异步结束编辑
	 * 
	 */
	class EditFinishedTask implements Runnable {
		String storeId;

		public EditFinishedTask(String storeId) {
			this.storeId = storeId;
		}

		@Override
		public void run() {
			int checkedCount = mCartInfo.getAllCartCheckedProductCount();
			int allCount = mCartInfo.getAllCartProductCount();

			// Re-pricing is needed only for a partial selection. With none or all checked,
			// changePriceInfo does not read mSettleInfo. The new task is appended and then polled
			// at once.
			if (checkedCount != 0 && checkedCount != allCount) {
				ConfirmOrderTask task = new ConfirmOrderTask(mCartInfo.getAllCartCheckedPrds());
				mTaskQueue.offer(task);
			}
			executeFirstQueueTask();
		}
	}

	/**
	 * 异步确认购物车
	 * 
	 * 获取订单确认页数据
	 * 
	 */
	class ConfirmOrderTask implements Runnable {
		List<PrdItemInfos> prds;

		public ConfirmOrderTask(List<PrdItemInfos> prds) {
			this.prds = prds;
		}

		@Override
		public void run() {
			UleLog.debug(TAG, "确认购物车中");
			// Advances the queue only through confirmOrder's success callback.
			confirmOrder(prds);
		}

	}

	/**
	 * 异步确认购物车
	 * 
	 * 结束商品数量修改完成和确认状态同步
	 * 
	 */
	class PrdCheckFinishedTask implements Runnable {

		@Override
		public void run() {
			UleLog.debug(TAG, "确认购物车完成中，同步修改状态中");

			// Advances straight away because it has no remote call of its own.
			confirmFinished();
			executeFirstQueueTask();
		}

	}

	/**
	 * 异步删除商品
	 * 
	 */
	class RemoveTask implements Runnable {
		public PrdItemInfos mPrdInfos;
		String mstoreId;

		public RemoveTask(PrdItemInfos prdItemInfos,String storeId) {
			mPrdInfos = prdItemInfos;
			mstoreId = storeId;
		}

		@Override
		public void run() {
			UleLog.debug(TAG, "删除中");

			// Advances the queue only through remove's success callback.
			remove(mPrdInfos,mstoreId);
		}

	}

	/**
	 * 异步去支付
	 * 
	 */
	class SettleSubmitTask implements Runnable {

		@Override
		public void run() {
			// mSettleInfo is null if no confirmation has succeeded yet; then checkout stops here
			// silently.
			if (mSettleInfo != null) {
				getAddresses();
			}
		}

	}

	private void handlerError(ResultViewModle result) {
		handleResult(result);
	}

@Override
public boolean dispatchKeyEventPreIme(KeyEvent event) {
	// Clears focus from the activity's focused view before the input method handles the key, so an
	// edited field is blurred. This assumes the context is an Activity.
	Activity activity=(Activity) getContext();
	View fadeView=activity.getCurrentFocus();
	if(fadeView!=null){
		fadeView.clearFocus();
	}
	return super.dispatchKeyEventPreIme(event);
}
	
	@Override
	public void onResume() {
		super.onResume();
		UleLog.debug(TAG, "onResume");
		// Resume starts a clear-and-reload unless a load is already in flight.
		if (!mIsRefreshNow) {
			UleLog.debug(TAG, "onResume mIsRefreshNow false");
			mIsRefreshNow = true;
			initData();
		}
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public int leftBackVisibility() {
		return 0;
	}

	@Override
	public View setRightView() {
		return null;
	}


	@Override
	public void onAddToStack() {
		
		
	}

	@Override
	public boolean needLogin() {
		
		return false;
	}

	@Override
	public void onBringToFront() {
		
		UleLog.debug(TAG, "onBringToFront");
		// Same guarded reload as onResume, for when the cart is brought back to the top of the
		// stack.
		if (!mIsRefreshNow) {
		
			UleLog.debug(TAG, "onBringToFront mIsRefreshNow false");
			mIsRefreshNow = true;
			initData();
		}
	}

	@Override
	public void onDestory() {
	
		
	}

	@Override
	public void onDispose() {
	
		
	}

	

	@Override
	public void onSentToBack() {
		// Hides the soft keyboard whenever the cart leaves the screen.
		hideSoftKeyword();

	}

	

	@Override
	protected String getTitleString() {
		// The title comes from resources; needTitle turns the title bar on.
		return getResources().getString(R.string.cart_title);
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
		// Same value as the ITEM_TRACK tag set before opening product views.
		return "CART";
	}
	
	

}
