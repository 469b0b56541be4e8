/*
 * Runs a timed-sale screen built from launch parameters and two chained service calls.
 * startFromAction reads the channel, banner, share and preselection values, then starts loadData.
 * getSecKillData fetches the activities and groups their goods by start time and then by tag. Only
 * after that does it call getSystemTime, which needs those maps filled: it reads the server time,
 * rebuilds the time tabs and one tag pager per time, and picks the tab to show. timeArray,
 * allGoodMap, viewPagerMap and listMap are shared by these steps, and every refresh or return
 * clears them together.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.UiError;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncMidAutumnEventService;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGetCurrentTimeService;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.common.ule.domain.MidAutumnEventListResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.SecKillList;
import com.norvavel.ule.lifepay.ule.ui.component.SecKillTitle;
import com.norvavel.ule.lifepay.ule.ui.component.UleViewPager;
import com.norvavel.ule.lifepay.ule.ui.obj.SecKillGoodTag;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the listener for every SecKillList it creates, receiving pull-to-refresh and item
 * clicks, and handles its own button clicks through onClick.
 */
public class SecKillWgt extends BaseWgt implements SecKillList.SecKillListListener, View.OnClickListener{

	private SecKillTitle secKillTitle;
	private PostLifeApplication app;
	private LinearLayout event_tab_layout;
	/**
	 * Passed to the activity service, to each list and to the logs; it changes only when the
	 * launch parameters carry a non-empty "channel".
	 */
	private String channel = "";
	private LoadingView loading;
	/**
	 * Set true by loadData before the first fetch, so repeated loadData calls start no second
	 * request. Only the null-result and failure paths of getSecKillData set it back to false.
	 */
	private boolean isLoadingData = false;
	/***活动图片（顶部）**/
	private ImageView event_image;
	/***登录提示布局**/
	private RelativeLayout noLogin;
	/***登录文字*/
	private TextView no_login_text;
	/***活动图片layout**/
	private FrameLayout event_image_layout;
	/***没有数据提示布局*/
	private ScrollView sec_kill_empty_layout;
	/** 关闭banner按钮 */
	private ImageView close_banner_icon;
	
	/**
	 * Returned by getTitleString and assigned from the "title" launch parameter.
	 */
	private String title = "";
	
	/**
	 * Read by the share button built in setRView. Each of the four is overwritten only by a
	 * non-empty launch parameter.
	 */
	public String mShareTitle = "";
	public String mShareContent = "";
	public String mShareImageUrl = "";
	public String mShareLinkUrl = "";
	
	/*** 当前时间 */
	private long currentTime;
	/** banner图片链接 */
	private String banner_img;
	/** banner活动链接 */
	private String banner_url; 
	private Context mContext;
	/**
	 * Scroll position handed to every SecKillList in getSystemTime. onSecKillItemClick records it,
	 * and it is reset to 0 right after the lists are rebuilt.
	 */
	private int index = 0;
	private int top = 0;
	/**
	 * Tag of the list whose item was last clicked. While it is non-null, onBringToFront reloads
	 * with isBack so that tag's time and tab are chosen again.
	 */
	private SecKillGoodTag currentSecKillGoodTag;
	
	/***存放UleViewPager*/
	private Map<Long, UleViewPager> viewPagerMap = new HashMap<Long, UleViewPager>();
	/** 时间Tag */
	private ArrayList<Long> timeArray = new ArrayList<Long>();
	/**
	 * Start time, then tag, then that tag's goods. timeArray holds the same time keys, sorted
	 * ascending and without duplicates.
	 */
	private Map<Long, Map<SecKillGoodTag, List<GoodInfo>>> allGoodMap = new HashMap<Long, Map<SecKillGoodTag, List<GoodInfo>>>();
	
	private Button goIndexButton;
	/**
	 * Requested selection. It comes from the action parameters, or from the list tag on refresh or
	 * back. A value of 0 or an empty tag falls back to the first time that has not passed.
	 */
	private long secKillTime = 0;
	private String secKillTag = "";
	long millionSeconds;
	
	/**
	 * Tag to the list built for it, used so a refresh can finish the pulling list's refresh state
	 * before everything is rebuilt.
	 */
	private Map<SecKillGoodTag, SecKillList> listMap = new HashMap<SecKillGoodTag, SecKillList>();
	public SecKillWgt(Context context) {
		super(context);
	}
	
	public SecKillWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SecKillWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {
		app = (PostLifeApplication)context.getApplicationContext();
		inflate(context, R.layout.wgt_sec_kill, this);
		mContext = context;
		noLogin = (RelativeLayout)findViewById(R.id.wgt_sec_kill_no_login);
		event_image_layout = (FrameLayout) findViewById(R.id.event_image_layout);
		event_image = (ImageView)findViewById(R.id.sec_kill_image);
		sec_kill_empty_layout = (ScrollView)findViewById(R.id.sec_kill_empty_layout);
		secKillTitle = (SecKillTitle)findViewById(R.id.sec_kill_time);
		event_tab_layout = (LinearLayout)findViewById(R.id.event_tab_layout);
		close_banner_icon = (ImageView)findViewById(R.id.close_banner_icon);
        
		secKillTitle.setSecKillTitleOnClickListener(new SecKillTitle.SecKillTitleOnClickListener() {
			
			@Override
			public void onSecKillTitleOnClickListener(String str, String text) {
				// str is a time key in decimal form; Long.parseLong throws on anything else. The
				// pager for that time replaces whatever the tab area held, and nothing is added if
				// no pager exists for it.
				event_tab_layout.removeAllViews();
				if(viewPagerMap.get(Long.parseLong(str)) != null ){
					event_tab_layout.addView(viewPagerMap.get(Long.parseLong(str)));
				}
			}
		});
        
        goIndexButton = (Button)findViewById(R.id.mycollection_empty_button);
        goIndexButton.setOnClickListener(this);
		
		// Shown from the start and hidden (INVISIBLE, not GONE) by dismissLoading on success, null
		// result or failure.
		loading = new LoadingView(context);
		android.widget.FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(loading, loadingLayoutParams);
		
		noLogin.setOnClickListener(this);
		close_banner_icon.setOnClickListener(this);
		event_image.setOnClickListener(this);
		
	}

	/**
	 * Builds the 29dp share icon for the title bar. On tap it registers the share fields with each
	 * share target; each link gets its own adid tag, appended with '&' when the link already
	 * contains '?' and with '?' otherwise.
	 */
	private View setRView() {
        ImageView shareImg = new ImageView(this.getContext());
        shareImg.setImageResource(R.drawable.activity_share);
        shareImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams leftViewParam = new LinearLayout.LayoutParams(
                UtilTools.dip2Px(this.getContext(), 29), UtilTools.dip2Px(this.getContext(), 29));
        shareImg.setPadding(0,0, UtilTools.dip2Px(this.getContext(), 12), 0);
        shareImg.setLayoutParams(leftViewParam);
        shareImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSdk ss = new ShareSdk(SecKillWgt.this.getContext());
                // 注册微信信息
                ss.setWXFriendShare(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl + (mShareLinkUrl.contains("?") ? "&adid=android_share_wxf" : "?adid=android_share_wxf"));
                ss.setWXShareInfo(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl + (mShareLinkUrl.contains("?") ? "&adid=android_share_wx" : "?adid=android_share_wx"));
                ss.setQZZoneShare(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl + (mShareLinkUrl.contains("?") ? "&adid=android_share_qqz" : "?adid=android_share_qqz"));
                // Only a successful WeChat share and a completed QQ-zone share are logged, under
                // the current channel. Failures and cancels do nothing.
                WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener() {
					@Override
					public void ShareSucess() {
					      UleMobileLog.onAction(getContext(), channel, "微信分享", "7", "");
					}

					@Override
					public void ShareFailed() {
					}
				});
                ss.setQzShareResp(new ShareSdk.IQQzShareResp() {

					@Override
					public void onError(UiError arg0) {

					}

					@Override
					public void onComplete(Object arg0) {
	                	UleMobileLog.onAction(getContext(), channel, "QQ空间", "7", "");
					}

					@Override
					public void onCancel() {

					}
				});
                ss.showPopCenter(v, R.drawable.ule_sharesdk_share_bg_default);
            }
        });
        return shareImg;
    }
	
	
	/** 处理是否登录改变的情况 */
	private void setLoginLayout() {
		if(app.islogin()){
			noLogin.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilTools.dip2Px(mContext, 50));
			if(event_image_layout.getVisibility() == View.GONE){
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin = UtilTools.dip2Px(app, 52);
			}else{
				params.addRule(RelativeLayout.BELOW, R.id.event_image_layout);
			}
			if(viewPagerMap.size() == 1 ){
				// timeArray is safe to index here, because viewPagerMap and timeArray are built
				// from the same keys of allGoodMap.
				if(viewPagerMap.get(timeArray.get(0)).getCount() ==1){
					RelativeLayout.LayoutParams event_tab_layoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					if(event_image_layout.getVisibility() == View.GONE){
						event_tab_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						event_tab_layoutparams.topMargin = UtilTools.dip2Px(app, 52);
					}else{
						event_tab_layoutparams.addRule(RelativeLayout.BELOW, R.id.event_image_layout);
					}
					event_tab_layout.setLayoutParams(event_tab_layoutparams);
				}
				secKillTitle.setLayoutParams(params);
			}else{
				secKillTitle.setLayoutParams(params);
			}
		}else{
			// When logged out, shows the login prompt with a 24dp icon and 5dp padding and colors
			// the first nine characters of the text.
			noLogin.setVisibility(View.VISIBLE);
			
			Drawable drawable = getResources().getDrawable(R.drawable.no_login_icon);
			drawable.setBounds(0, 0, UtilTools.dip2Px(app, 24), UtilTools.dip2Px(app, 24));
			no_login_text = (TextView)findViewById(R.id.no_login_text);
			no_login_text.setCompoundDrawablePadding(UtilTools.dip2Px(app, 5));
			no_login_text.setCompoundDrawables(drawable, null, null, null);
			String str = "立即登录参与秒杀，手快有，手慢无！";
			SpannableString ss = new SpannableString(str);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ea8a00)), 0, 9,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			no_login_text.setText(ss);
		}
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt,
			WGTContainer container) {
		return super.onUleEvent(event, wgt, container);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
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
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	/**
	 * The null check covers calls that arrive before initView has created the view.
	 */
	private void dismissLoading(){
		if (loading != null) {
			loading.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected String getTitleString() {
		return title;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	
	/**
	 * Entry point from startFromAction: a plain first load, with no refresh, no back and no tag.
	 */
	private void loadData(){
		
		if(!isLoadingData){
			isLoadingData = true;
			getSecKillData(false, false, null);
		}
	}
	/**
	 * isRefresh comes from a list's pull-to-refresh and isBack from returning to the screen. With
	 * either flag, listTag names the list whose selection should be restored. On success the goods
	 * are grouped, the times sorted, and control passes to getSystemTime with the same flags.
	 */
	private void getSecKillData(final boolean isRefresh , final boolean isBack, final SecKillGoodTag listTag){

		AsyncMidAutumnEventService mid = new AsyncMidAutumnEventService(
				app.config.MIN_AUTUMN_SERVER_ULE,
				app.domainAppinfo,
				app.domainUser,
				app.dev.deviceInfo,
				"",
				app.config.marketId,
				"",
				channel);
		mid.setMidAutumnEventServiceLinstener(new AsyncMidAutumnEventService.MidAutumnEventServiceLinstener() {
						
			@Override
			public void Success(httptaskresult result, MidAutumnEventListResultViewModle item) {
				
				// A null result shows the empty layout and releases the loading guard. An empty
				// activity list only toasts and calls onDestory.
				if(item == null){
					setEmptyLayout();
					isLoadingData = false;
					dismissLoading();
				}else{
					if(item.activity.size() == 0){
						app.openToast(getContext(), "暂无秒杀商品");
						onDestory();
					}else{
						if(isRefresh || isBack){
							// The refresh state is finished on the old list first, because listMap
							// is cleared on the next line and rebuilt with new lists.
							if(listMap.get(listTag) != null){
								listMap.get(listTag).OnRefreshComplete();
							}
							listMap.clear();
							viewPagerMap.clear();
							allGoodMap.clear();
							timeArray.clear();
						}
						for(int j=0;j< item.activity.size();j++){
							List<GoodInfo> infos = new ArrayList<GoodInfo>();
							// Goods are sorted by ascending orderNum. When soldOutSort is exactly
							// "true" (case-sensitive), sold-out goods are then moved after those
							// still in stock.
							SortGoodInfo(item.activity.get(j).goodInfos);
							if(item.activity.get(j).soldOutSort.equals("true")){
								SortGoodInfo2(item.activity.get(j).goodInfos);
							}
							for(int i=0;i<item.activity.get(j).goodInfos.size();i++){
								infos.add(item.activity.get(j).goodInfos.get(i));
							}
							
							// Each activity becomes one tag keyed by its activityTag, priority and
							// start time.
							SecKillGoodTag goodTag = new SecKillGoodTag(item.activity.get(j).activityTag, item.activity.get(j).priority, item.activity.get(j).startDate.time);
							
							Map<SecKillGoodTag, List<GoodInfo>> GoodInfoMap = new HashMap<SecKillGoodTag, List<GoodInfo>>();
							GoodInfoMap.put(goodTag, infos);
							// Activities with the same start time are merged into one inner map.
							// Only the first of them appends the time to timeArray, so timeArray
							// holds no duplicates.
							if(allGoodMap.containsKey(item.activity.get(j).startDate.time)){
								allGoodMap.get(item.activity.get(j).startDate.time).putAll(GoodInfoMap);
							}else{
								timeArray.add(item.activity.get(j).startDate.time);
								allGoodMap.put(item.activity.get(j).startDate.time, GoodInfoMap);
							}
						}
						
						// Ascending by start time, so [3000, 1000, 2000] becomes [1000, 2000,
						// 3000]. Tab index i then follows time order.
						Collections.sort(timeArray, new Comparator<Long>() {
							@Override
							public int compare(Long lhs, Long rhs) {
								long a1 = lhs.longValue();
								long a2 = rhs.longValue();
								return (a1 > a2 ? 1 : (a1 == a2 ? 0 : -1));
							}
						});
						getSystemTime(isRefresh,isBack, listTag);
					}
				}
			}
			
			@Override
			public void Start(httptaskresult result) {
				
			}
			
			@Override
			public void Failure(httptaskresult result) {
				// A failed request shows the empty layout, releases the loading guard and hides
				// the loading view.
				setEmptyLayout();
				isLoadingData = false;
				dismissLoading();
			}
		});
		// An exception thrown while starting the request is printed and otherwise ignored.
		try{
			mid.getData();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onBringToFront() {
		setLoginLayout();
		if(currentSecKillGoodTag != null){
			getSecKillData(false, true, currentSecKillGoodTag);
		}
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
	protected void startFromAction(Map<String, Object> params) {
		if(!TextUtils.isEmpty((String)params.get("channel"))){
			channel = (String)params.get("channel");
			if(!TextUtils.isEmpty((String)params.get("sec_kill_time_action")) 
					&& !TextUtils.isEmpty((String)params.get("sec_kill_tag_action"))){
				secKillTime = Long.parseLong((String)params.get("sec_kill_time_action"));
				secKillTag = (String)params.get("sec_kill_tag_action");
			}
			if(!TextUtils.isEmpty((String)params.get("alarmtext"))){
				app.setSharedPreferences("alarmtext", (String)params.get("alarmtext"));
			}
			// A banner image shows the banner area and loads the picture, and its link is kept for
			// taps on the image. Without an image the banner is hidden and the title bar is
			// repositioned.
			if(!TextUtils.isEmpty((String)params.get("bannerImage"))){
				banner_img = (String)params.get("bannerImage");
				showBanner(event_image, banner_img);
				if(!TextUtils.isEmpty((String)params.get("bannerUrl"))){
					banner_url = (String)params.get("bannerUrl");
				}
				event_image_layout.setVisibility(View.VISIBLE);
			}else{
				hideBanner();
			}
			String needShare = (String) params.get("needShare");
	        // Upper-casing first means "true", "True" and "TRUE" all turn on the share button.
	        if (needShare != null && needShare.toUpperCase(Locale.CHINA).equals("TRUE")) {
	            changeRightView(setRView());
	        } else {
	            hideRightView(View.GONE);
	        }
	        String shareTitle = (String) params.get("shareTitle");
	        if (shareTitle != null && !shareTitle.equals("")) { mShareTitle = shareTitle; }
	        String shareContent = (String) params.get("shareContent");
	        if (shareContent != null && !shareContent.equals("")) { mShareContent = shareContent; }
	        String shareImageUrl = (String) params.get("shareImageUrl");
	        if (shareImageUrl != null && !shareImageUrl.equals("")) { mShareImageUrl = shareImageUrl; }
	        String shareLinkUrl = (String) params.get("shareLinkUrl");
	        if (shareLinkUrl != null && !shareLinkUrl.equals("")) { mShareLinkUrl = shareLinkUrl; }
			// Starts loading before the title is applied. The loading guard makes this a single
			// request even if the method runs again.
			loadData();
			title = (String)params.get("title");
			if(title != null && !title.equals("")){
				changeTitleText(title);
			}
			
			UleMobileLog.onPageChange(getContext(), app.domainUser.userID, container.getCurrentWgt().getPageName(), app.MSGID, channel);
		}
	}

	@Override
	public String getPageName() {
		return "INSTANTBUY";
	}
	
	/**
	 * Ascending orderNum. Collections.sort is stable, so goods with equal orderNum keep the
	 * server's order.
	 */
	private void SortGoodInfo(List<GoodInfo> info){
		Collections.sort(info, new Comparator<GoodInfo>() {
			@Override
	        public int compare(GoodInfo lhs, GoodInfo rhs) {

				long a1 = lhs.orderNum;
				long a2 = rhs.orderNum;
				return (a1 > a2 ? 1 : (a1 == a2 ? 0 : -1));
	        }
		});
	}
	
	/**
	 * Two stable passes over a list already in orderNum order. The first puts in-stock goods
	 * (sellStorageNum < storageNum) before sold-out ones and treats each group as equal, so each
	 * group keeps its orderNum order. The second compares only pairs of sold-out goods by
	 * orderNum. For example, A(order 1, sold out), B(order 2, in stock) and C(order 3, in stock)
	 * become B, C, A.
	 */
	private void SortGoodInfo2(List<GoodInfo> info){
		Collections.sort(info, new Comparator<GoodInfo>() {
			@Override
	        public int compare(GoodInfo lhs, GoodInfo rhs) {
				
				//按库存为0排列
				if((lhs.sellStorageNum < lhs.storageNum) == (rhs.sellStorageNum < rhs.storageNum)){
					// Both goods are in stock, or both are sold out, so the order from the
					// orderNum sort is kept.
					return 0;
				}else if(lhs.sellStorageNum >= lhs.storageNum &&  rhs.sellStorageNum < rhs.storageNum){
					// lhs is sold out and rhs is still in stock, so lhs moves after it.
					return 1;
				}else{
					return -1;
				}
			}
		});
		Collections.sort(info, new Comparator<GoodInfo>() {
			@Override
	        public int compare(GoodInfo lhs, GoodInfo rhs) {

				//售罄商品之间按orderNum排列
				if(lhs.sellStorageNum >= lhs.storageNum &&  rhs.sellStorageNum >= rhs.storageNum){
					if(lhs.orderNum > rhs.orderNum){
						return 1;
					}else if(lhs.orderNum != rhs.orderNum){
						return -1;
					}
				}
				return 0;
	        }
		});
	}
	
	/**
	 * Fetches the server time and rebuilds every tab from the maps getSecKillData filled. k
	 * becomes the first index whose start time is not earlier than now, and stays 0 if every time
	 * has passed. With times [1000, 2000, 3000] and a current time of 1500, k is 1.
	 */
	private void getSystemTime(final boolean isRefresh, final boolean isBack, final SecKillGoodTag listTag){
		
		AsyncMinAutumnGetCurrentTimeService service = new AsyncMinAutumnGetCurrentTimeService(
				app.config.MIN_AUTUMN_SERVER_ULE,
				app.domainAppinfo,
				app.domainUser,
				app.dev.deviceInfo,
				"", 
				app.config.marketId,
				"");
		service.setOnGetCurrentTimeServiceLinstener(new AsyncMinAutumnGetCurrentTimeService.onGetCurrentTimeServiceLinstener() {
			
			@Override
			public void Success(httptaskresult result, String item) {
				
				dismissLoading();
				int k = 0;
				if (!TextUtils.isEmpty(item)) {
					// Newlines are stripped before parsing, since the time text is parsed as a
					// plain long.
					currentTime = Long.parseLong(item.replace("\n", ""));
					for(int i=0;i< timeArray.size();i++){
						if (timeArray.get(i) >= currentTime) {
							k = i;
							break;
						}
					}
					// On refresh or back, the tag's time replaces the requested selection, but
					// only if that time still exists after the reload. Its tag name replaces the
					// requested tag only when non-empty. Both callers that set these flags pass a
					// non-null tag.
					if((isRefresh || isBack) && allGoodMap.containsKey(listTag.timeTag)){
						secKillTime = listTag.timeTag;
						if(!TextUtils.isEmpty(listTag.goodTag)){
							secKillTag = listTag.goodTag;
						}
					}
					// The time title row is rebuilt from timeArray, in ascending order.
					secKillTitle.removeButton();
					initSecTitle();
					event_tab_layout.removeAllViews();
					// Builds one pager per start time, with one tab per tag sorted by ascending
					// priority. Each tab holds a new SecKillList that gets the goods, the server
					// time, the channel, the tag and the saved scroll position, and is recorded in
					// listMap. HashMap iteration order does not matter, since pagers are later
					// looked up by time.
					Iterator<Map.Entry<Long, Map<SecKillGoodTag, List<GoodInfo>>>> allGoodMapit = allGoodMap.entrySet().iterator();
					int j = 0 ;
					while(allGoodMapit.hasNext()){
						Map.Entry<Long, Map<SecKillGoodTag, List<GoodInfo>>> allGoodMapentry = allGoodMapit.next();
						Object allGoodMapkey = allGoodMapentry.getKey();
						UleViewPager  mTabViewPager = new UleViewPager(mContext);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						mTabViewPager.setLayoutParams(params);
						
						mTabViewPager.setCount(allGoodMap.get(allGoodMapkey).size());
						
						viewPagerMap.put((Long)allGoodMapkey, mTabViewPager);
						
						for(int i=0 ; i < allGoodMap.get(allGoodMapkey).size(); i++){
						}
						Iterator<?> it = allGoodMap.get(allGoodMapkey).entrySet().iterator();
						
						ArrayList<SecKillGoodTag> priorityList = new ArrayList<SecKillGoodTag>();
						while(it.hasNext()){
							Map.Entry entry = (Map.Entry) it.next();
							SecKillGoodTag key = (SecKillGoodTag) entry.getKey();
							priorityList.add(key);
						}
						
						Collections.sort(priorityList, new Comparator<SecKillGoodTag>() {
							@Override
							public int compare(SecKillGoodTag lhs, SecKillGoodTag rhs) {
								return (lhs.priority > rhs.priority ? 1 : (lhs.priority == rhs.priority ? 0 : -1));
							}
						});
						
						for(int i=0 ; i < priorityList.size(); i++){
							
							SecKillList secklist = new SecKillList(mContext);
							secklist.setSecKillListListener(SecKillWgt.this);
							secklist.setGoodData(allGoodMap.get(allGoodMapkey).get(priorityList.get(i)), currentTime, channel, priorityList.get(i), index, top);
							listMap.put(priorityList.get(i), secklist);
							
							mTabViewPager.addTabTitle(priorityList.get(i).goodTag, i, secklist);
							mTabViewPager.setTabTitleClickLinsteners(i, new UleViewPager.UleTabTitleClickLinstener() {
								
								@Override
								public boolean onClick(View v) {
									return false;
								}
							});
						} 
						mTabViewPager.setViewPager();
						j++;
					}
					// Cleared after being passed on, so a saved scroll position applies only to
					// this one rebuild.
					index = 0;
					top = 0;
					
					// An explicit selection wins when its time has a pager. Otherwise the first
					// time that has not passed is shown.
					if(secKillTime != 0 && !TextUtils.isEmpty(secKillTag) && viewPagerMap.containsKey(secKillTime)){
						event_tab_layout.removeAllViews();
						secKillTitle.gotoCurrentItem(secKillTime);
						viewPagerMap.get(secKillTime).gotoCurrentItem(secKillTag);
						event_tab_layout.addView(viewPagerMap.get(secKillTime));
					}else{
						secKillTitle.gotoCurrentItem(timeArray.get(k));
						event_tab_layout.addView(viewPagerMap.get(timeArray.get(k)));
					}
					
					// With a single time holding a single tag the title row is hidden, and
					// setLoginLayout then lets the tab area fill that space.
					if(viewPagerMap.size() ==1 ){
						if(viewPagerMap.get(timeArray.get(0)).getCount() ==1){
							secKillTitle.setVisibility(View.GONE);
						}
					}
					
					// Must run after viewPagerMap is rebuilt, because it checks the pager count
					// for the single-tab layout.
					setLoginLayout();
					if(isRefresh){
						app.openToast(mContext, "刷新成功 ");
					}
					
					dismissLoading();
				}
			}
			
			@Override
			public void Start(httptaskresult result) {
				
			}
			
			@Override
			public void Failure(httptaskresult result) {
				// A failed time request only hides the loading view, and the tabs built earlier
				// stay on screen.
				dismissLoading();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onSecKillRefresh(SecKillGoodTag listTag) {
		getSecKillData(true,false, listTag);
	}
	
	private void setEmptyLayout(){
		sec_kill_empty_layout.setVisibility(View.VISIBLE);
		event_tab_layout.setVisibility(View.GONE);
		event_image.setVisibility(View.GONE);
	}
	private void initSecTitle(){
		// The tab count equals the number of distinct start times. Tab i is labeled with
		// timeArray.get(i).
		secKillTitle.setCount(allGoodMap.size());
		for(int i=0;i<timeArray.size();i++){
			secKillTitle.addTabTitle(timeArray.get(i), i,null);
		}
		secKillTitle.setViewPager();
	}
	
	
	@Override
	public void onSecKillItemClick(GoodInfo goodInfo,  SecKillGoodTag listTag,int index, int top) {
		
		currentSecKillGoodTag = listTag;
		this.index = index;
		this.top = top;
		
		if (container != null) {
			Action act = new Action();
			act.wgtClass = PrdDetail.class.getName();
			act.actyName = ProductActivity.class.getName();
			act.parameters.put("listId", goodInfo.listingId);
			UleEventAction uleEventAction = new UleEventAction(act);
			container.alertUleEvent(uleEventAction);
		}
	}
	
	/**
	 * 隐藏banner
	 */
	private void hideBanner(){
		if(app.islogin()){
				event_image_layout.setVisibility(View.GONE);
	
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilTools.dip2Px(mContext, 50));
				// Always true at this point, because the banner area was set GONE just above.
				if(event_image_layout.getVisibility() == View.GONE){
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.topMargin = UtilTools.dip2Px(app, 52);
				}else{
					params.addRule(RelativeLayout.BELOW, R.id.event_image_layout);
				}
				if(viewPagerMap.size() == 1 ){
					if(viewPagerMap.get(timeArray.get(0)).getCount() ==1){
						RelativeLayout.LayoutParams event_tab_layoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						if(event_image_layout.getVisibility() == View.GONE){
							event_tab_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							event_tab_layoutparams.topMargin = UtilTools.dip2Px(app, 52);
						}else{
							event_tab_layoutparams.addRule(RelativeLayout.BELOW, R.id.event_image_layout);
						}
						event_tab_layout.setLayoutParams(event_tab_layoutparams);
					}
					secKillTitle.setLayoutParams(params);
				}else{
					secKillTitle.setLayoutParams(params);
				}
		}else{
				event_image_layout.setVisibility(View.GONE);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UtilTools.dip2Px(mContext, 40));
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.topMargin = UtilTools.dip2Px(app, 52);
				noLogin.setLayoutParams(params);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycollection_empty_button:
			if (container != null) {
				Action act = new Action();
				act.wgtClass = Index.class.getName();
				act.actyName = WorkingActivity.class.getName();
				UleEventAction uleEventAction = new UleEventAction(act);
				container.alertUleEvent(uleEventAction);
			}
			break;	
		case R.id.close_banner_icon:
			hideBanner();
			break;
		case R.id.sec_kill_image:
			if(!TextUtils.isEmpty(banner_url)){
				if (container != null) {
					ProductDetail view = (ProductDetail) container.switchView(ProductDetail.class);
					if (view != null) {
						view.setTitle("活动规则");
						view.getData(banner_url);
					}
				}
			}
			break;
		case R.id.wgt_sec_kill_no_login:
			if (container != null) {
				container.switchView(Login.class);
			}
			break;
		default:
			break;
		}
	}
	/** 加载banner的图片 */
	private void showBanner(final ImageView imageView, String url){
		ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				imageView.setVisibility(View.GONE);
				close_banner_icon.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				imageView.setVisibility(View.VISIBLE);
				close_banner_icon.setVisibility(View.VISIBLE);
				//设置图片高度
				ImageView v = (ImageView)view;
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				FrameLayout.LayoutParams parmas = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT , UtilTools.getDisplayWidth(mContext) * height / width);
				v.setLayoutParams(parmas);
				v.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
}
