package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingItemsByListIdService;
import com.norvavel.ule.common.ule.domain.ProductViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.component.ImageFlipperForBigPic;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.ui.component.UleScrollView;
import com.norvavel.ule.lifepay.ule.ui.view.SlideIndicator;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChattingPrdObj;

/**
 *商品详情视图类
 */
public class PrdDetail extends BaseWgt{
    /** 是否无评论标志 */
    private boolean isNoComment = false;
    /** 是否收藏标志 */
	private boolean isFarivote = false;

	/** 数据类 */
	private ProductViewModle _product = null;
	/** 获取商品数据类 */
	private AsyncShoppingItemsByListIdService prddetail = null;
	
	/** 商品商店休整容器 */
	private LinearLayout mStoreLayout;
	/** 分享图标容器 */
	private LinearLayout shareLayout;
	/** 购物车图标 */
	private RelativeLayout cartIcon;
	/** 在线客服图标 */
	private LinearLayout chatIcon;
	/** 是否初始化完成 */
	private boolean isInitEnd = false;
    /** 商品数量编辑框 */
    private EditText mNumberEditBTN;
    /**商品购买数量*/
    private int nNumber = 1;
    /**
     * This is reset to 1 at the start of each load.
     */
    private int mLimitNumber;
    private ImageView mNumberAddBTN;
    private ImageView mNumberReduceBTN;
    private Context mContext;
    private PostLifeApplication uleappcontext;
    private LinearLayout mAddCartBTN;
    private LinearLayout buyNow;
    private Animation toLargeAnimation;
    private Animation toSmallAnimation;

    /** "人评价"控件 */
    private TextView mItemsCommentNumbersTV;
    /** "价格"控件 */
    private TextView mPriceSaleTV;
    /** "市场价格"控件 */
    private TextView mPriceMarketTV2;
    /** "促销"控件 */
    private TextView mPromotionTV;
    /** "销量"控件 */
    private TextView prddetail_sale;
    /** "付款方式"控件 */
    private TextView mPayMethodTV;
    /** 浮标文字介绍 */
    private TextView mFloatBarTitleDownTV;
    /** "立即购买"控件 */
    private TextView payNow;
    /** 折扣控件 */
    private TextView prdDetial_index_tv_discount;
    /** 颜色选择控件器 */
    private MyGridView mSelectedColorGRD;
    /** 套餐选择控件器 */
    private MyGridView mSelectedSpecialGRD;
    private LinearLayout mFloatBarImageDownIMG;
    /** 促销控件器 */
    private LinearLayout mPromotionInfoLLY;
    /** 付款方式控件器 */
    private LinearLayout mPayMethodLLY;
    /** 底部操作按钮控件器 */
    private LinearLayout mBottomBtnLy;
    /** 在线客服图标中的图片 */
    private ImageView chatImageView;
    /** 在线客服时显示的聊天咨询 */
    private LinearLayout headerChatIcon;
    

    /** 商品信息控件器 */
    private LinearLayout mProductInfoLLy;
    /** 分享推荐控件器 */
    private LinearLayout mRecommendLLy;
    /** 通店推荐控件器 */ 
    private LinearLayout mViHotLy;
    /** 颜色、套餐总控件器 */
    private LinearLayout mSelectTotalLLy;
    /** 颜色选择控件器 */
    private LinearLayout mSelectedColorLLy;
    /** 套餐选择控件器 */
    private LinearLayout mSelectedSpecialLLy;
    /** 商品数量控件器 */
    private RelativeLayout mBuyNumRl;
    
    /** 自定义ScrollView */
    private UleScrollView mUleScrollView;
    /** 提示点控件 */
    private SlideIndicator mSlideIndeicator;
    /** 商品图片轮播控件 */
    private ImageFlipperForBigPic mViewFlipper;
    /** 收藏个数控件器 */
    private TextView mFavoriteNumersTV;
    
    /** 顶部动画 */
    private ImageView favoritedIcon;
    /** 底部动画 */
    private ImageView favoriteIcon;
    private LinearLayout topLayout;
    private HorizontalScrollView mScrollView;
    /** 收藏标题 */
    private TextView favorite_titile;
    
    private String mJid="";
    private String mCsNicknam="";
    private String clmId="";
    private String listID="";
	/** 聊天制定商品信息 */
	private ChattingPrdObj chattingPrdObj;
	
	/** 热门商品控件 */
    private MyGridView mGridView;
    
    /**是否为友拼 */
    private boolean isFriendPay=false;

    /** 是否为秒杀商品 */
    private boolean isSpike;
    /** 加载视图 */
    private LoadingView loading;
    private View.OnClickListener onClick;
    
    
    private void initFriendPaidLayout(){
    	// In friend-pay mode the quantity can't be changed and the cart entry is hidden. The wider
    	// edit box takes the space the plus and minus buttons used.
    	mNumberEditBTN.setEnabled(false);
    	mNumberEditBTN.setWidth(UtilTools.dip2Px(mContext, 170));
    	mNumberReduceBTN.setEnabled(false);
    	mNumberAddBTN.setEnabled(false);
    	mAddCartBTN.setVisibility(View.GONE);
    	cartIcon.setVisibility(View.GONE);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UtilTools.dip2Px(mContext, 159),
                UtilTools.dip2Px(mContext, 40));
        // Weight 0 gives the buy button a fixed 159 dp width.
        params.weight = 0;
        buyNow.setLayoutParams(params);
        payNow.setText(getResources().getString(R.string.friend_pay_ask_for_friend));
    }
    
    private void wipeFriendPaidLayout(){
    	mNumberReduceBTN.setEnabled(true);
    	mNumberAddBTN.setEnabled(true);
    	mNumberEditBTN.setWidth(UtilTools.dip2Px(mContext, 34));
    	mAddCartBTN.setVisibility(View.VISIBLE);
    	cartIcon.setVisibility(View.VISIBLE);
    	mNumberEditBTN.setEnabled(true);
        mNumberReduceBTN.setVisibility(View.VISIBLE);
        mNumberAddBTN.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                UtilTools.dip2Px(mContext, 40));
        // Weight 1 lets the buy button take the space left over from the cart button.
        params.weight = 1;
        buyNow.setLayoutParams(params);
        payNow.setText(getResources().getString(R.string.buy_now));
    }
    
    /**
     * 人民币符号
     */
    private String mRMB;
    @Override
    protected void initView(Context context) {
        mRMB = getResources().getString(R.string.RMB_character);
        mContext = getContext();
        uleappcontext = (PostLifeApplication) getContext()
                .getApplicationContext();

        // The layout is inflated into this view, and every findViewById below depends on it.
        inflate(mContext, R.layout.prddetail_layout, this);
        favoritedIcon = (ImageView) findViewById(R.id.prdDetail_iv_liked);
        favoriteIcon = (ImageView) findViewById(R.id.prdDetail_iv_like);
        topLayout = (LinearLayout) findViewById(R.id.prdDetail_ll_top);
        /** 商品大图 */
        mViewFlipper = (ImageFlipperForBigPic) findViewById(R.id.prdDetial_ViewFlipper);
        
        mFloatBarImageDownIMG = (LinearLayout) findViewById(R.id.prdDetail_titleDown_pic_img);
        mFavoriteNumersTV = (TextView) this
                .findViewById(R.id.prdDetail_favorite_numbers_tv);
        
        /** "分享推荐"控件栏 */
        mRecommendLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_userComment_img);
        /** "人评价"控件 */
        mItemsCommentNumbersTV = (TextView) this
                .findViewById(R.id.prdDetail_itemsCommentNumbers_tv);
        /** "价格"控件 */
        mPriceSaleTV = (TextView) this.findViewById(R.id.prdDetial_salePrice_tv);
        /** 商品信息控件 */
        mProductInfoLLy = (LinearLayout) this.findViewById(R.id.prdDetail_itemsInfo_lly);
        /** 底部商铺栏 */
        mStoreLayout=(LinearLayout) findViewById(R.id.prddetail_ll_store);
        
        mUleScrollView = (UleScrollView) findViewById(R.id.prdDetail_uleScrollView);
        mSlideIndeicator = (SlideIndicator) findViewById(R.id.prdDetail_slideIndicator_tip);
        mPriceMarketTV2 = (TextView) this
                .findViewById(R.id.prdDetial_marketPrice_tv2);
        /** 市场价格加删除线 */
        mPriceMarketTV2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mSelectTotalLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_selectedColorSpecial_lly);
        mSelectedColorLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_selectedColor_lly);
        mViHotLy =  (LinearLayout) this.findViewById(R.id.vi_hot_ly);
        mBottomBtnLy = (LinearLayout) this.findViewById(R.id.prdDetail_ll_up);
        
        mBuyNumRl = (RelativeLayout)this.findViewById(R.id.vi_buynum_rl);

        /** 颜色控件选择栏 */
        mSelectedColorGRD = (MyGridView) this
                .findViewById(R.id.prdDetail_selectedColor_grd);
        /** 套餐控件选择栏 */
        mSelectedSpecialGRD = (MyGridView) this
                .findViewById(R.id.prdDetail_selectedSpecial_grd);
        /** 套餐LLL控件选择栏 */
        mSelectedSpecialLLy = (LinearLayout) this
                .findViewById(R.id.prdDetail_selectedSpecial_lly);
        /** 促销LLY */
        mPromotionInfoLLY = (LinearLayout) this
                .findViewById(R.id.prddetail_promotionInfo_LLy);
        /** 促销TV */
        mPromotionTV = (TextView) this
                .findViewById(R.id.prddetail_promotionInfo_tv);
        /** 销量TV */
        prddetail_sale = (TextView) this
                .findViewById(R.id.prddetail_sale);
        /** 增加按钮 */
        mNumberAddBTN = (ImageView) findViewById(R.id.prdDetail_addNum_btn);
        /** 数量修改输入框 */
        mNumberEditBTN = (EditText) this
                .findViewById(R.id.prdDetail_editNum_ET);
        // Returning true consumes every editor action. Only DONE also hides the keyboard.
        mNumberEditBTN.setOnEditorActionListener(new EditText.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideSoftKeyword();
				}
				return true;
			}
        });
        /** 减少按钮 */
        mNumberReduceBTN = (ImageView) findViewById(R.id.prdDetail_reduceNum_btn);
        /** 付款方式控件栏 */
        mPayMethodLLY = (LinearLayout) this
                .findViewById(R.id.prddetail_payMethod_lly);
        /** 付款方式文本 */
        mPayMethodTV = (TextView) this
                .findViewById(R.id.prddetail_payMethod_tv);
        
        /** 基本信息栏标题 */
        mFloatBarTitleDownTV = (TextView) this
                .findViewById(R.id.prdDetail_titleTop_name_tv);
        /** 增加到购物车按钮 */
        mAddCartBTN = (LinearLayout) this.findViewById(R.id.prdDetail_toPay_btn);
        chatIcon=(LinearLayout) findViewById(R.id.prddetail_headerChat_iv);
        // Chat stays inactive until bindData finds a jid.
        chatIcon.setClickable(false);
        chatImageView=(ImageView) findViewById(R.id.prddetail_iv_chat);
        mGridView =  (MyGridView)findViewById(R.id.prdDetail_gallery_hot);
        buyNow=(LinearLayout) findViewById(R.id.prdDetail_toPay_now);
        payNow=(TextView) findViewById(R.id.prdDetail_toPay_now_text);
        initBigPic();

        // A new product view always starts at the top.
        mUleScrollView.smoothScrollTo(0, 0);

        chattingPrdObj=new ChattingPrdObj();
        shareLayout= (LinearLayout) findViewById(R.id.prdDetail_ll_share);
        mScrollView=(HorizontalScrollView) findViewById(R.id.mScrollView);
        mScrollView.setHorizontalScrollBarEnabled(false);
        favorite_titile=(TextView) findViewById(R.id.prdDetail_iv_favorite_titile);
        prdDetial_index_tv_discount=(TextView) findViewById(R.id.prdDetial_index_tv_discount);
        buyNow.setBackgroundColor(getResources().getColor(R.color.f21717));
        mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.fd8817));
        initSpikeView();
        loading = new LoadingView(context);
        // -1, -1 means MATCH_PARENT in both directions. Because the loading view is added after
        // inflation, it draws over the whole layout.
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(-1, -1);
        this.addView(loading, lParams);
        loading.setOnClickListener(onClick);
    }

    /**
     * 设置大图
     */
    private void initBigPic(){

        RelativeLayout.LayoutParams lam = (RelativeLayout.LayoutParams)mViewFlipper.getLayoutParams();
        // The big image is a square as wide as the screen, e.g. 1080 px wide gives 1080×1080.
        lam.height = getResources().getDisplayMetrics().widthPixels;
        lam.width = getResources().getDisplayMetrics().widthPixels;
        lam.topMargin = 0;
        View  titileTopView = new View(uleappcontext);
        // This adds a white spacer of height titleHight to topLayout. Each call adds another one,
        // so it runs only from initView.
        AbsListView.LayoutParams layParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHight);
        titileTopView.setLayoutParams(layParams);
        titileTopView.setBackgroundColor(Color.WHITE);
        topLayout.addView(titileTopView);
        mViewFlipper.setOnPagerScrollEventListener(new ImageFlipperForBigPic.onPagerScrollEventListener() {

            @Override
            public void onEndPagerScrollEventListener(int position) {
                // Page changes can arrive after the indicator is gone, so the update is skipped
                // when it is null.
                if(mSlideIndeicator != null){
                    mSlideIndeicator.setCurrent(position);
                }
            }
        });
    }

    /**
     * 开始加载商品数据
     */
    public void getdata(String clmid,String _listId) {
    	clmId=clmid;
    	listID=_listId;
    	
    	// The anonymous Runnable can only capture a final local, so the parameter is copied here.
    	final String listId =_listId;
    	// post() queues this on the view's message queue, so it runs after getdata returns.
    	// afterInitView runs once per widget, guarded by isInitEnd; getData runs on every call.
    	post(new Runnable() {
			@Override
			public void run() {
		    	if(!isInitEnd){
					afterInitView();//不管该商品数据是否取到都全部初始化可见控件
					isInitEnd = true;
				}
				getData(listId);
			}
        });
    }
    /**
     * 开始加载商品数据，可指定是否为友拼
     */
    public void getdata(String clmid,String _listId, boolean isFriendPay) {
    	// Both branches must stay paired because the widget is reused between products.
    	// wipeFriendPaidLayout undoes each change made by initFriendPaidLayout, so an ordinary
    	// product loaded after a friend-pay product gets its quantity buttons, cart entry and
    	// normal button text back.
    	if(isFriendPay){
			this.isFriendPay = true;
			initFriendPaidLayout();
		}else{
			this.isFriendPay = false;
			wipeFriendPaidLayout();
		}
    	
    	// These are the same colours set in initView, reapplied on every load.
    	buyNow.setBackgroundColor(getResources().getColor(R.color.f21717));
    	mAddCartBTN.setBackgroundColor(getResources().getColor(R.color.fd8817));
    	
    	clmId=clmid;
    	listID=_listId;
    	// The final copy is needed for capture by the anonymous Runnable.
    	final String listId =_listId;
    	// Same deferred start as the two-argument getdata. It is set up only after the friend-pay
    	// layout and button colours have been applied.
    	post(new Runnable() {
			public void run() {
		    	if(!isInitEnd){
					afterInitView();//不管该商品数据是否取到都全部初始化可见控件
					isInitEnd = true;
				}
				getData(listId);
			}
        });
    }

	private void farivoteStatus(){
		if(isFarivote){
			favoriteIcon.setImageResource(R.drawable.prd_icon_liked);
			favorite_titile.setText("已收藏");
		}else{
			favoriteIcon.setImageResource(R.drawable.prd_icon_like);
			favorite_titile.setText("收藏");
		}
	}
	
	/**
	 * 收藏的动画
	 */
	private void farivoteStatusAnimation(){
		// The animation plays only when the item is favourited; otherwise the icon is just reset.
		if(isFarivote){
			favoritedIcon.setVisibility(View.VISIBLE);
			getTopInfo();
			getBottomInfo();

            // Before layout, getWidth and getHeight return 0, so 70 px is used as the icon size.
            favoritedImageW = favoritedIcon.getWidth() > 0 ? favoritedIcon.getWidth() : 70;
            favoritedImageH = favoritedIcon.getHeight() > 0 ? favoritedIcon.getHeight() : 70;

            favoriteImageW = favoriteIcon.getWidth() > 0 ? favoriteIcon.getWidth() : 70;
            favoriteImageH = favoriteIcon.getHeight() > 0 ? favoriteIcon.getHeight() : 70;

            // This scales from 20% to full size around the icon centre. A 70 px icon gives a pivot
            // of 35, 35 px from its top-left corner.
            largeAnimation(0.2F, 1.0F, 0.2F, 1.0F, 0, favoritedImageW / 2, 0, favoritedImageH / 2);
		}else{
			favoriteIcon.setImageResource(R.drawable.prd_icon_like);
		}
	}
	
    private int favoritedImageW;
    
    private int favoritedImageH;
    
    private int favoriteImageW;
    
    private int favoriteImageH;
    
    private int favorited_x;
    
    private int favorited_y;
    
    private int favorite_x;
    
    private int favorite_y;

    /**
     * 顶部收藏
     */
    private void getTopInfo() {
        // These are absolute screen coordinates, not coordinates within this view.
        int location[] = new int[2];
        favoritedIcon.getLocationOnScreen(location);
        favorited_x = location[0];
        favorited_y = location[1];
    }
    
    /**
     * 底部收藏
     */
    private void getBottomInfo() {
        int location[] = new int[2];
        favoriteIcon.getLocationOnScreen(location);
        favorite_x = location[0];
        favorite_y = location[1];
    }
    private Animation.AnimationListener smallAnimationListener;

    /**
     * 缩小时的动画，用于显示隐藏的效果
     */
    private void smallAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue,
                             int pivotYType, float pivotYValue) {
        // The shrink runs for 800 ms, against 300 ms for the grow.
        toSmallAnimation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXValue, pivotYValue);
        toSmallAnimation.setDuration(800);
        toSmallAnimation.setAnimationListener(smallAnimationListener);
        favoritedIcon.startAnimation(toSmallAnimation);
    }

    private Animation.AnimationListener largeAnimationListener;

    /**
     * 放大时的动画，用于显示隐藏的效果
     */
    private void largeAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue,
                            int pivotYType, float pivotYValue) {
        // This grows over 300 ms with an accelerate-decelerate curve.
        toLargeAnimation = new ScaleAnimation( fromX, toX, fromY, toY,  pivotXValue, pivotYValue);
        toLargeAnimation.setDuration(300);
        toLargeAnimation.setAnimationListener(largeAnimationListener);
        toLargeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        favoritedIcon.startAnimation(toLargeAnimation);
    }
    

    
    /**
     * 获取商品clmId
     */
    private String getClmId(){
    	// A null clmId becomes "" so the request id doesn't start with "null".
    	if(clmId==null){
    		clmId="";
    	}
    	return clmId;
    }

    /**
     * 初始化界面，在商品加载之前视图上的更新
     */
    private void onInitView(){
		// The flags and per-product views are reset so nothing from the last item remains.
		isNoComment =false;
		isFarivote = false;
		mSelectedColorLLy.setVisibility(View.GONE);
		mSlideIndeicator.setVisibility(GONE);
		mSelectedSpecialLLy.setVisibility(View.GONE);
		mFloatBarTitleDownTV.setText("");
		mFloatBarImageDownIMG.setTag(false);
		mViewFlipper.setVisibility(View.INVISIBLE);
		mItemsCommentNumbersTV.setText("");
    }

    /**
     * 绑定商品有效信息
     * @param product
     */
    private void bindData(ProductViewModle product){
    	mJid = product.jid;
		UleLog.debug("prddetail", "jid"+mJid);
		// The chat entry is clickable only when the product has a jid. An empty or null jid greys
		// it out and disables it.
		if(chatIcon!=null){
			if(TextUtils.isEmpty(mJid)){
				chatImageView.setImageResource(R.drawable.prddetail_chat_icon_un);
				chatIcon.setBackgroundColor(getResources().getColor(R.color.eaeaea));
				chatIcon.setClickable(false);
			}else{
				chatImageView.setImageResource(R.drawable.prddetail_chat_icon);
				chatIcon.setBackgroundColor(getResources().getColor(R.color.white));
				chatIcon.setClickable(true);
			}
		}
		if(headerChatIcon!=null){
			if(TextUtils.isEmpty(mJid)){
				headerChatIcon.setClickable(false);
			}else{
				headerChatIcon.setClickable(true);
			}
		}
		
		mCsNicknam=product.csNickname;
		// Only the first item's categoryId drives the promotion and payment lookup. It is skipped
		// when the list is empty or the id is empty.
		if (_product.itemInfos.size() > 0){//获取分类ID
			if(  !TextUtils.isEmpty(_product.itemInfos.get(0).categoryId) ) {
				getPromoPay(_product.itemInfos.get(0).categoryId);
			}
		}
		getFavoriteInfo(listID);
		getHotInfo(product.storeId);
		// brandName must be non-null here. A non-blank brand becomes a bracketed prefix, e.g.
		// brand "A" and list name "B" give "[A]B".
		if (product.brandName.trim().length() > 0) {
            chattingPrdObj.setStoreName("["+product.brandName+"]"+_product.listName);
		} else {
            chattingPrdObj.setStoreName(_product.listName);
		}
    }

    /**
     * 获取商品数据
     */
    private void getData(final String listID) {
    	// The product, quantity and limit are reset before each request, so a failed or slow load
    	// never shows the previous item's data or count.
    	saveListIds(listID);
        _product = null;
        this.invalidate();
        nNumber = 1;
        mLimitNumber=1;
        mNumberEditBTN.setText(nNumber + "");
        // With no network, no request is made and the view returns to its pre-load state.
        if (!PostLifeApplication.dev.deviceInfo.isNetconnected()) {
            uleappcontext.openToast(mContext, "没有网络!");
            onInitView();
        } else {
        	mSlideIndeicator.setVisibility(GONE);
            prddetail = new AsyncShoppingItemsByListIdService(
                    uleappcontext.config.SERVER_ULE,
                    uleappcontext.domainAppinfo, uleappcontext.domainUser,
                    uleappcontext.dev.deviceInfo, getClmId()+PostLifeApplication.MSGID,
                    uleappcontext.config.marketId,
                    uleappcontext.dev.deviceInfo.deviceinfojson(), listID);
            prddetail.setItemsByListIdServiceLinstener(new AsyncShoppingItemsByListIdService.ItemsByListIdServiceLinstener() {
                @Override
                public void Success(httptaskresult taskResult,
                        final ProductViewModle product) {

                    // A product counts as loaded only if it is non-null, returnCode is 0 and
                    // listId is non-null. A non-null product with any other code goes to
                    // ErroCodeFilter. A null product only clears the loading view.
                    if (product != null
                            && product.returnCode == 0
                            && product.listId != null) {
                        // The field must be set before bindData, because bindData reads _product
                        // for itemInfos and listName.
                        _product = product;

                        isSpike = UtilTools.getIsSpike(_product.promotionIds);
                        
                        // Spike items keep the loading view up and hand binding to getSpikeItem.
                        // Only the non-spike branch binds data here.
                        if (isSpike) {
                        	if(loading != null && loading.getVisibility() != View.VISIBLE){
                 				loading.setVisibility(View.VISIBLE);
                 			}
                            getSpikeItem(listID);
                        } else {

                            // The page loading view is dismissed and the application-level loading
                            // is started before binding. Spike views are hidden first so they
                            // don't stay visible from a previous spike product.
                            dismissLoading();
                            uleappcontext.startLoading(mContext);
                            showSpikeViews(false);
                            bindData(product);
                            setData();
                        }
                    } else if (product != null) {
                    	_product = null;
            			dismissLoading();
                        ErroCodeFilter(taskResult, product);
                    }else{
                    	dismissLoading();
                    }
                }

                @Override
                public void Start(httptaskresult taskResult) {
                	// The loading view is shown only if it isn't already visible.
                	if(loading != null && loading.getVisibility() != View.VISIBLE){
         				loading.setVisibility(View.VISIBLE);
         			}
                }
                @Override
                public void Failure(httptaskresult taskResult) {
                	dismissLoading();
                }
    		}
            );
            // Exceptions thrown while starting the request are printed and swallowed.
            try {
                prddetail.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
