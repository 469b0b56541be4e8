package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingAddFavoriteService;
import com.norvavel.ule.api.ule.service.AsyncShoppingDelFavoriteService;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetQQInfoService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.FindItemByListingIdModel;
import com.norvavel.ule.common.ule.domain.GetQQInfoModel;
import com.norvavel.ule.common.ule.domain.PrdIteminfo;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.ChattingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChattingPrdObj;
import com.norvavel.ule.log.UleMobileLog;

public class PrdDetail extends BaseWgt {

	/**
	 * UI实例:
	 */
	private Context mContext;
	private TextView mFavoriteNumersTV; // 收藏的数量
	private LinearLayout mFloatBarImageDownIMG;
	private LinearLayout mRecommendLLy; // 推荐搭配文字大背景
	private ImageView mNumberAddBTN          ; // 增加产品个数
	private EditText mNumberEditBTN; // 编辑个数
	private ImageView mNumberReduceBTN; // 删减个数
	private MyGridView mSelectedColorGRD;
	private MyGridView mSelectedSpecialGRD;
	private LinearLayout mStoreLayout; // 点击左边店铺右边箭头的布局
	private LinearLayout mProductInfoLLy;
	private LinearLayout chatIcon;
	private LinearLayout mAddCartBTN        ;    // 加入购物车按钮
	private LinearLayout buyNow ;  // 立即购买按钮
	private LinearLayout shareLayout;
	
	/**
	 * 用到的相关标识变量
	 */
	// 是否是收藏的商品？
	private boolean isFarivote = false;
	private ProductViewModle _product = null;
	
	// 是否是秒杀商品？
	private boolean isSpike; 
	
	// 选择数量的变量
	private int nNumber = 1;
	
	private FindItemByListingIdModel item;
	private String mJid = ""; // 客服jid，为空时无法在线咨询
	private ChattingPrdObj chattingPrdObj; // 在线咨询需要传递的值
	private PostLifeApplication uleappcontext;
	private String mCsNicknam = "";   //客服昵称

	//浮层btn点击事件
	private View.OnClickListener onClick;
	
	// 收藏的数量
	private long mPopulars;
	private TextWatcher mTextWater;
	private AdapterView.OnItemClickListener onGridClick;

	/**
	 * Greys out both buy-now and add-to-cart when the chosen quantity exceeds the stock of the
	 * selected item, or of the first item if none is selected. For example, nNumber 5 with storage
	 * 3 turns both grey, while nNumber 3 with storage 3 keeps the normal colours. The storage
	 * value goes through text before parsing, so anything that is not integer text throws
	 * NumberFormatException. With no selection, itemInfos must not be empty.
	 */
	private void setBuyCartColor() {
		if (_product != null) {
			if (nNumber > Integer.parseInt(String.valueOf(getSelectItem() != null ? getSelectItem().storage : _product.itemInfos.get(0).storage))) {
				buyNow.setBackgroundColor(getResources().getColor(R.color.c8c8c8));
				mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.c8c8c8));
			} else {
				buyNow.setBackgroundColor(getResources().getColor(R.color.f21717));
				mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.fd8817));
			}
		}
	}

	/**
	 * Most controls share the single onClick listener, and the two grids share onGridClick. Only
	 * the chat icon gets its own listener.
	 */
	private void setHandler() {
		mFloatBarImageDownIMG.setOnClickListener(onClick);
		mNumberAddBTN.setOnClickListener(onClick);
		mNumberReduceBTN.setOnClickListener(onClick);
		mAddCartBTN.setOnClickListener(onClick);
		mNumberEditBTN.addTextChangedListener(mTextWater);
		mNumberEditBTN.setOnClickListener(onClick);
		mRecommendLLy.setOnClickListener(onClick); // 推荐搭配
		mProductInfoLLy.setOnClickListener(onClick);// 图文详情
		mStoreLayout.setOnClickListener(onClick);// 进入店铺
		mSelectedColorGRD.setOnItemClickListener(onGridClick);
		mSelectedSpecialGRD.setOnItemClickListener(onGridClick);
		chatIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoChat();
			}
		});
		
		buyNow.setOnClickListener(onClick);
		//分享
		shareLayout.setOnClickListener(onClick);
	}



	private void gotoChat(){
		
		// An empty customer-service jid means online consultation is unavailable. The user only
		// gets a toast.
		if(TextUtils.isEmpty(mJid)){
			//提示没有客服
			this.uleappcontext.openToast(getContext(), "没有获取到客服相关信息");
		}else{
			if(this.uleappcontext.islogin()){
				// Stale chat credentials are cleared first, so only the ones returned by the
				// QQ-info request below are used.
				PostLifeApplication.domainUser.openfireName = "";
				PostLifeApplication.domainUser.openfirePwd = "";
				getChatUserInfo();
			}else{
				// A user who is not logged in is sent to the login view instead of the chat.
				container.switchView(Login.class);
			}
		}
		
	
	}
	
	private void getChatUserInfo() {
		AsyncShoppingGetQQInfoService service = new AsyncShoppingGetQQInfoService(uleappcontext.config.SERVER_ULE, PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, getClmId()+ uleappcontext.MSGID, uleappcontext.config.marketId, PostLifeApplication.dev.deviceInfo.deviceinfojson(), PostLifeApplication.domainUser.userID);
		service.setGetQQInfoServiceLinstener(new AsyncShoppingGetQQInfoService.GetQQInfoServiceLinstener() {
			
			@Override
			public void Success(httptaskresult arg0, GetQQInfoModel item) {
				uleappcontext.endLoading();
				// "0000" parses to 0, so this checks for returnCode == 0.
				if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
					
					UleLog.debug("prddetail", "openfireName" + item.openfireName);
					
					PostLifeApplication.domainUser.openfireName = item.openfireName;
					PostLifeApplication.domainUser.openfirePwd = item.openfirePwd;
					
					//跳转至聊天界面
					
					if(!TextUtils.isEmpty(item.openfireName) && item.openfireName.trim().length() > 0 && !TextUtils.isEmpty(item.openfirePwd) &&  item.openfirePwd.trim().length() > 0){

						Context context = getContext();
						String listId = _product.listId;
						PostLifeApplication application = uleappcontext;
						UleMobileLog.onClick(context, listId, "在线咨询", "",PostLifeApplication.domainUser.userID);
						
						// The chat carries the selected item, or the first item of the product
						// when nothing is selected.
						chattingPrdObj.setPrdIteminfo(getSelectItem() != null ? getSelectItem() : _product.itemInfos.get(0));
						Bundle bundle=new Bundle();
						
						// A bare account name gets the configured XMPP server appended. For
						// example, "abc" becomes "abc@" followed by XMPP_SERVER. A name that
						// already contains "@" is passed through unchanged.
						if(item.openfireName.indexOf("@")<0){
							bundle.putString("user_name", item.openfireName+"@"+ uleappcontext.config.XMPP_SERVER);
						}else{
							bundle.putString("user_name", item.openfireName);
						}
					     bundle.putString("chat_jid", mJid);
					     bundle.putString("chat_name", mCsNicknam);
					     bundle.putBoolean("chat_spike", isSpike);
					     bundle.putSerializable("chat_prd", chattingPrdObj);
					     Intent mIntent= new Intent(getContext(),ChattingActivity.class);
					     mIntent.putExtras(bundle);
					     getContext().startActivity(mIntent);
					     
					}else{
						//清空用户信息,然后跳到登陆界面
						uleappcontext.openToast(getContext(), "获取用户名密码失败");
						uleappcontext.LogOut();
						container.switchView(Login.class);
					}
					
					
				} else if (item != null) {
					uleappcontext.openToast(getContext(), item.returnMessage);
				}
				
			}
			
			@Override
			public void Start(httptaskresult arg0) {
				uleappcontext.startLoading(getContext());
			}
			
			@Override
			public void Failure(httptaskresult arg0) {
				uleappcontext.endLoading();
				uleappcontext.openToast(getContext() , getResources().getString(R.string.net_error));
			}
		});
		// Exceptions thrown while starting the request are swallowed here, and no toast is shown.
		try {
			service.getData();
		} catch (Exception e) {
		}
	
	}
	/**
	 * Moves the cursor to the end of the quantity text. Nothing is done when the field is empty.
	 */
	private void moveCursor(){
		Editable etext = mNumberEditBTN.getText();
		int sel = etext.length();
		if(sel >= 1){
			Selection.setSelection(etext, etext.length());
		}
	}
	// 进入店铺
	private void gotoStore(String storeid) {
		// A null or empty store id does nothing. No view switch happens and no click is logged.
		if (storeid == null || storeid.equals("")) {
			return;
		}
		WGTContainer container = (WGTContainer) getParent();
		if (container != null) {
			StoreWgt view = (StoreWgt) container.switchView(StoreWgt.class);
			if (view != null) {
				view.getData(getClmId(), storeid);
			}
			Context context = getContext();
			// The click log records the product's own storeId, not the storeid argument.
			String listId = _product.storeId;
			PostLifeApplication application = uleappcontext;
			UleMobileLog.onClick(context, listId, "VI进入店铺", "",PostLifeApplication.domainUser.userID);
		}

	}
	private void send2ProductDetail(){
		if(_product == null){
			this.uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
			return;
		}
		Context context = getContext();
		String listId = _product.listId;
		PostLifeApplication application = uleappcontext;
		// The click is logged before listDescUrl is checked, so it is recorded even when no detail
		// view opens.
		UleMobileLog.onClick(context, listId, "图文详情", "",PostLifeApplication.domainUser.userID);
		WGTContainer container = (WGTContainer) getParent();
		UleLog.error("listDescUrl", _product.listDescUrl);
		if (container != null && _product != null&& _product.listDescUrl != null) {
			ProductDetail view = (ProductDetail) container.switchView(ProductDetail.class);
			if (view != null) {
				view.getData(_product.listDescUrl);
			}
		}
	}
	
	private void send2CommentLayout(){
		// Uses the selected item, or the first item of the product. The method returns without
		// effect when neither exists.
		PrdIteminfo selectItem = null;
		if (getSelectItem() != null) {
			selectItem = getSelectItem();
		} else if (_product != null) {
			selectItem = _product.itemInfos.get(0);
		}
		if(_product == null||selectItem == null )
		{	
			return;
		}
		
		Context context = getContext();
		String listId = _product.listId;
		PostLifeApplication application = uleappcontext;
		UleMobileLog.onClick(context, listId, "查看评论", "",PostLifeApplication.domainUser.userID);
		
		PrdCommentList view = (PrdCommentList) container.switchView(PrdCommentList.class.getName());
		if (view != null) {
			view.getData(_product, selectItem);
		}
	}
	
	
	
	// 产品收藏,判断当前是否已经收藏,记住更新此状态
	private void getFavorite() {
		if (_product == null) {
			uleappcontext.openToast(mContext, "无商品信息，请重新选择！");
			return;
		}
		// The favourite state and its icon flip before the request is sent. The add or delete
		// callbacks then confirm the change, or put it back on failure.
		if (!isFarivote) {
			isFarivote = true;
			farivoteStatus();
			saveFavorite();
		} else {
			isFarivote = false;
			farivoteStatus();
			delFavorite();
		}
	}

	// 网络加载
	private void saveFavorite() {		
		
		AsyncShoppingAddFavoriteService service = new AsyncShoppingAddFavoriteService(uleappcontext.config.SERVER_ULE, PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser ,PostLifeApplication.dev.deviceInfo,
				getClmId()+uleappcontext.MSGID,uleappcontext.config.marketId,PostLifeApplication.dev.deviceInfo.deviceinfojson(),
				PostLifeApplication.domainUser.userID,
				String.valueOf(this._product.listId),
				String.valueOf(getSelectItem() != null ? getSelectItem().itemId:_product.itemInfos.get(0).itemId),
				uleappcontext.getSessionID());
		service.setAddFavoriteServiceLinstener(new AsyncShoppingAddFavoriteService.AddFavoriteServiceLinstener() {
			
			@Override
			public void Success(httptaskresult arg0, ResultViewModle item) {
				mFloatBarImageDownIMG.setClickable(true);
				if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
					Context context = getContext();
					String listId = _product.listId;
					PostLifeApplication application = uleappcontext;
					UleMobileLog.onClick(context, listId, "收藏商品", "",PostLifeApplication.domainUser.userID);
					// The same clamp as on delete. It only matters if mPopulars was already
					// negative.
					mPopulars = mPopulars + 1;
					if (mPopulars <= 0) {
						mPopulars = 0;
					}
					mFavoriteNumersTV.setText(mPopulars + "");
					isFarivote = true;
					farivoteStatus();
				}else if(item !=null){
					isFarivote = false;
					ErroCodeFilter(arg0, item);
				}
				
			}
			
			@Override
			public void Start(httptaskresult arg0) {
				// Blocks a second toggle while this request is in flight. Every callback path
				// turns clicking back on.
				mFloatBarImageDownIMG.setClickable(false);
			}
			
			@Override
			public void Failure(httptaskresult arg0) {
				mFloatBarImageDownIMG.setClickable(true);
				// The add failed on the network, so the optimistic "favourite" state is rolled
				// back to not-favourite.
				isFarivote = false;
				farivoteStatus();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	// 网络加载
	private void delFavorite() {
		
		AsyncShoppingDelFavoriteService service = new AsyncShoppingDelFavoriteService(uleappcontext.config.SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				getClmId()+uleappcontext.MSGID, uleappcontext.config.marketId, 
				PostLifeApplication.dev.deviceInfo.deviceinfojson(),PostLifeApplication.domainUser.userID,
				String.valueOf(this._product.listId), 
				String.valueOf(getSelectItem() != null ? getSelectItem().itemId:_product.itemInfos.get(0).itemId),
				uleappcontext.getSessionID());
		service.setDelFavoriteServiceLinstener(new AsyncShoppingDelFavoriteService.DelFavoriteServiceLinstener() {
			
			@Override
			public void Success(httptaskresult arg0, ResultViewModle item) {
				mFloatBarImageDownIMG.setClickable(true);
				if (item != null && item.returnCode == Integer.valueOf("0000").intValue()) {
					deleteSuccess();
					// Clamps at zero so the counter never goes negative. For example, a count of 0
					// becomes -1 and is reset to 0.
					mPopulars = mPopulars - 1;
					if (mPopulars <= 0) {
						mPopulars = 0;
					}
					mFavoriteNumersTV.setText(mPopulars + "");
					isFarivote = false;
					farivoteStatus();
				}else if(item != null){
					uleappcontext.openToast(mContext, item.returnMessage);
					isFarivote = false;
				}
				
			}
			
			@Override
			public void Start(httptaskresult arg0) {
				mFloatBarImageDownIMG.setClickable(false);
			}
			
			@Override
			public void Failure(httptaskresult arg0) {
				mFloatBarImageDownIMG.setClickable(true);
				// The delete failed on the network, so the item is shown as still favourited.
				isFarivote = true;
				farivoteStatus();
			}
		});

		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 取消收藏的UI操作
	private void deleteSuccess() {
		// Also raises a UleEvent on the container, so other parts of the UI can react to the
		// removal.
		isFarivote = false;
		container.alertUleEvent(new UleEvent(20481));
	}

	private void addItems2Cart() {
		setAddtocar();
	}

	private String getItemTrack() {
		String itemTrack = "";
		// A non-null, non-empty STRONG_ITEM_TRACK takes priority. Otherwise ITEM_TRACK is returned
		// as it is, even if null.
		if (null != uleappcontext.STRONG_ITEM_TRACK && !uleappcontext.STRONG_ITEM_TRACK.equals("")) {
			itemTrack = uleappcontext.STRONG_ITEM_TRACK;

		} else {
			itemTrack = uleappcontext.ITEM_TRACK;
		}

		return itemTrack;
	}

	private void refreshAddNumbersShow(final int flag) {
		showCarItems(flag);
	}
	
}
