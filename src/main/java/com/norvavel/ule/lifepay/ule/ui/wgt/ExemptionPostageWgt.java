/*
 * Shows a grid of goods gathered from every activity that the event-list service returns, on a
 * page opened through startFromAction. startFromAction stores the channel and share fields, then
 * calls getSystemTime, which fetches the server's current time into currentTime; getData runs only
 * after that, to load the list. Pull-to-refresh runs the same chain with its flag set, so
 * referenceComplete can close the header. currentTime is shared by the adapter and the buy-button
 * check. Tapping an image fetches a description URL and switches to ProductDetail; tapping the
 * button posts an order-confirm action, and a title-bar icon opens sharing with per-target tagged
 * links.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.tauth.UiError;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncMidAutumnEventGoodDetailService;
import com.norvavel.ule.api.ule.service.AsyncMidAutumnEventService;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGetCurrentTimeService;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.common.ule.domain.MidAutmnEventGoodDetailResultViewModel;
import com.norvavel.ule.common.ule.domain.MidAutumnEventListResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.ExemptionPostageAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.lifepay.ule.util.MidAutumnCreateOrderInfo;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 免邮活动列表页
 */
public class ExemptionPostageWgt extends BaseWgt {

	public ExemptionPostageWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExemptionPostageWgt(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExemptionPostageWgt(Context context) {
		super(context);
	}

	/**
	 * Application object used for toasts, the loading indicator, config and device info.
	 */
	private PostLifeApplication uleappcontext;
	private ExemptionPostageAdapter mAdapter;
	private PullToRefreshView mid_autumn_event_pulltorefresh;
	/**
	 * getData builds its own local list with this name, and the adapter callbacks read that local
	 * list rather than this field.
	 */
	private List<GoodInfo> goodInfos=new ArrayList<GoodInfo>();
	//进入页面传入的渠道
	private String channel="";
	/**
	 * Server time from getSystemTime, compared with each good's beginTime and endTime, and also
	 * passed to the adapter.
	 */
	private long currentTime;
	private GridView mGridView;
	
	@Override
	protected void initView(Context context) {
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		inflate(context, R.layout.exemption_postage_layout, this);
		findViews();
		setHandle();
	}

	private void findViews() {	
		mid_autumn_event_pulltorefresh=(PullToRefreshView) findViewById(R.id.exemption_postage_pulltorefresh);
		mGridView = (GridView) findViewById(R.id.exemption_postage_item_layout_gv);
	}

	/**
	 * A refresh restarts the full time-then-list chain with isFresh true, so every outcome of the
	 * chain ends in referenceComplete.
	 */
	private void setHandle() {
		// 下拉刷新
		mid_autumn_event_pulltorefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						getSystemTime(true);
					}
				});

	}
	private GridView.OnItemClickListener itemClickListener = new GridView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {

		}
	};
	// 提示刷新操作完成。
	public void referenceComplete(int new_count) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String nowdate = UtilTools.getCurrentTime(sdf);
		String message = getResources().getString(R.string.pull_to_refresh_last_update);
		mid_autumn_event_pulltorefresh.onHeaderRefreshComplete(message + nowdate);
		if (0 == new_count) {
			uleappcontext.openToast(this.getContext(), getResources().getString(R.string.refresh_success));
		} else if (new_count < 0) {
			uleappcontext.openToast(this.getContext(), getResources().getString(R.string.refresh_failed));
		}
	}


	//获取系统时间
	private void getSystemTime(final boolean isFresh){
				
		AsyncMinAutumnGetCurrentTimeService getCurrentTimeService = new AsyncMinAutumnGetCurrentTimeService(PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE, PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				"", uleappcontext.config.marketId,"");
			getCurrentTimeService
			.setOnGetCurrentTimeServiceLinstener(new AsyncMinAutumnGetCurrentTimeService.onGetCurrentTimeServiceLinstener() {
				@Override
				public void Success(httptaskresult result, String item) {
					if(TextUtils.isEmpty(item)){
						uleappcontext.openToast(getContext(), "获取系统时间失败");
						if(isFresh){
							referenceComplete(-1);
						}
					}else{
						currentTime=Long.parseLong(item.replace("\n", ""));
						getData(isFresh);
					}
				}

				@Override
				public void Start(httptaskresult result) {
				}

				@Override
				public void Failure(httptaskresult result) {
					if(isFresh){
						referenceComplete(-1);
					}
				}
			});

		// Exceptions thrown while starting the request are printed and not rethrown.
		try {
			getCurrentTimeService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Requests the event list for the current channel and rebuilds the adapter on every successful
	 * load, so a refresh replaces the grid's data wholesale.
	 */
	private void getData(final boolean isRefresh) {
		AsyncMidAutumnEventService midAutumnEventService=new AsyncMidAutumnEventService(PostLifeApplication.config.MIN_AUTUMN_SERVER_ULE, PostLifeApplication.domainAppinfo, 
				PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo, "", uleappcontext.config.marketId,
				 uleappcontext.dev.deviceInfo.deviceinfojson(), channel);
		midAutumnEventService.setMidAutumnEventServiceLinstener(new AsyncMidAutumnEventService.MidAutumnEventServiceLinstener() {
			
			@Override
			public void Success(httptaskresult result, MidAutumnEventListResultViewModle eventList) {
				uleappcontext.endLoading();
				if (null != eventList && !eventList.equals("")) {
					// This local list is final so the adapter callbacks below can capture it;
					// their positions index into it.
					final List<GoodInfo> goodInfos=new ArrayList<GoodInfo>();
					
					 // Flattens goods in activity order and skips activities with null or empty
					 // goods. For example, activities holding 2, 0 and 3 goods give 5 items:
					 // positions 0–1 come from the first and 2–4 from the third.
					 if(null!=eventList.activity&&eventList.activity.size()>0){
						 for(int i=0;i<eventList.activity.size();i++){
							 if(null!=eventList.activity.get(i).goodInfos&&eventList.activity.get(i).goodInfos.size()>0){
								 for(int j=0;j<eventList.activity.get(i).goodInfos.size();j++){
										goodInfos.add(eventList.activity.get(i).goodInfos.get(j));
								 }
							 }
						 }
					 }						 	
					 
					// When nothing is found, only a toast appears and any adapter from an earlier
					// load stays on the grid.
					if(goodInfos.size()>0){
						mAdapter = new ExemptionPostageAdapter(uleappcontext, goodInfos);
						mAdapter.setExemptionPostageAdapterLisenter(new ExemptionPostageAdapter.ExemptionPostageAdapterLisenter() {
							
							// Looks up the good by listingId on the SERVER_ULE host, not the event
							// server, and opens its description page.
							@Override
							public void OnImageClick(int position) {
								//此时调用接口取得商品详情的描述路径，再进行跳转
								AsyncMidAutumnEventGoodDetailService prddetail = new AsyncMidAutumnEventGoodDetailService(
										uleappcontext.config.SERVER_ULE,
										PostLifeApplication.domainAppinfo,
										PostLifeApplication.domainUser,
										PostLifeApplication.dev.deviceInfo,
										PostLifeApplication.MSGID + "",uleappcontext.config.marketId,uleappcontext.dev.deviceInfo.deviceinfojson(),goodInfos.get(position).listingId);
								prddetail
										.setMidAutumnEventGetGoodDetailServiceLinstener(new AsyncMidAutumnEventGoodDetailService.MidAutumnEventGetGoodDetailServiceLisenter() {
									@Override
									public void Start(httptaskresult result) {
									}

									@SuppressWarnings("deprecation")
									@Override
									public void Success(httptaskresult result, MidAutmnEventGoodDetailResultViewModel item) {
										// Only return code "0000" with a container and a
										// description URL switches the view; other codes show the
										// server's message.
										if(item.returnCode.equals("0000")){
												if (null != container && null!=item && null != item.listDescUrl) {
													// switchView hands back the shown view, and the cast
													// lets the description URL be loaded into it.
													ProductDetail pDetail = (ProductDetail) container.switchView(ProductDetail.class);
													if(null!=pDetail){
														pDetail.getData(item.listDescUrl);
													}
												}
										}else{
											uleappcontext.openToast(uleappcontext, item.returnMessage);
										}
									}

									@Override
									public void Failure(httptaskresult result) {
										uleappcontext.openToast(uleappcontext, "网络错误");
									}
								});

										try {
											prddetail.getData();
										} catch (Exception e) {
											e.printStackTrace();
										}
										
								
							}
							
							// Three cases, checked in order. Before beginTime the event has not
							// started. Before endTime with stock left (storageNum above
							// sellStorageNum) an order is placed. Anything else reports the event
							// ended. For example, begin 100, end 200, now 150, storage 10, sold 10
							// falls to the last branch, so a sold-out good also reads as ended.
							@SuppressWarnings("static-access")
							@Override
							public void OnButtonClick(int position) {
								if(goodInfos.size()>0){
									GoodInfo mInfo=goodInfos.get(position);
									if(mInfo.beginTime>currentTime){
										uleappcontext.openToast(getContext(), "活动还未开始");
									}else if(mInfo.endTime>currentTime&&mInfo.storageNum>mInfo.sellStorageNum){
										MidAutumnCreateOrderInfo midAutumnInfo=new MidAutumnCreateOrderInfo(mInfo);
										if (null != container) {
											// The click is logged with goods code, channel,
											// activity code and user ID before the action is
											// posted.
											UleMobileLog.onClick(getContext(), mInfo.goodsCode, channel, mInfo.activityCode,uleappcontext.domainUser.userID );
											// Opens MidAutumnOrderConfirm inside ShoppingActivity,
											// passing the order info under the key
											// "midOrderConfirmInfo".
											Action action = new Action();
											action.actyName = ShoppingActivity.class.getName();
											action.wgtClass = MidAutumnOrderConfirm.class.getName();
											action.parameters.put("midOrderConfirmInfo",
													midAutumnInfo);

											final UleEventAction act = new UleEventAction(
													action);
											container.alertUleEvent(act);
										}
									}else{
										uleappcontext.openToast(getContext(), "活动结束");
									}
								}
								
							}
						});
						// Gives the adapter the same time that the button check uses.
						mAdapter.setCurrentTime(currentTime);
						mGridView.setAdapter(mAdapter);
						mGridView.setOnItemClickListener(itemClickListener);
					}else{
						uleappcontext.openToast(getContext(), "没有相关数据");
					}
					// A refresh reports 0 even when no goods were found.
					if(isRefresh){
						referenceComplete(0);
					}
					
				}else {
					if(isRefresh){
						referenceComplete(-1);
					}
				}
				
			}
			
			@Override
			public void Start(httptaskresult result) {
				// The loading indicator shown here is ended in both Success and Failure.
				uleappcontext.startLoading(getContext());
			}
			
			@Override
			public void Failure(httptaskresult result) {
				uleappcontext.openToast(getContext(), getResources().getString(R.string.net_error));
				uleappcontext.endLoading();
				if(isRefresh){
					referenceComplete(-1);
				}
			}
		});
		
		try {
			midAutumnEventService.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	/**
	 * Back button visible, no default right view, and no login required for this page.
	 */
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

	@Override
	protected String getTitleString() {
		return getResources().getString(R.string.exemption_postage);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	
    /**
     * Start empty and are overwritten only by non-empty action parameters; the share click reads
     * them as they stand.
     */
    public String mShareTitle="";
    public String mShareContent="";
    public String mShareImageUrl="";
    public String mShareLinkUrl="";
	
	@Override
	protected void startFromAction(Map<String, Object> parameters) {
		String channelStr=(String) parameters.get("channel");
		if(!TextUtils.isEmpty(channelStr)){
			String title = (String) parameters.get("title");
			if (null != title && !title.equals("")) {
				changeTitleText(title);
			}
				
			String needShare = (String) parameters.get("needShare");

			if (null != needShare && needShare.toUpperCase(Locale.CHINA).equals("TRUE")) {
				changeRightView(setRView());
			} else {
				hideRightView(View.GONE);
			}
			
			String shareTitle = (String) parameters.get("shareTitle");
			if(null != shareTitle && !shareTitle.equals("")){
				mShareTitle=shareTitle;
			}
			
			String shareContent = (String) parameters.get("shareContent");
			if(null != shareContent && !shareContent.equals("")){
				mShareContent=shareContent;
			}
			
			String shareImageUrl = (String) parameters.get("shareImageUrl");
			if(null != shareImageUrl && !shareImageUrl.equals("")){
				mShareImageUrl=shareImageUrl;
			}
			
			String shareLinkUrl= (String) parameters.get("shareLinkUrl");
			if(null != shareLinkUrl && !shareLinkUrl.equals("")){
				mShareLinkUrl=shareLinkUrl;
			}
			// Reads the same map entry as channelStr, so it holds the same non-empty value.
			channel=(String) parameters.get("channel");
			// Passes false because no pull header is open, so no refresh completion is reported.
			getSystemTime(false);	
			
		}
	}
	
	/**
	 * Builds a 29dp square share icon with 12dp right padding for the title bar.
	 */
	public View setRView() {
		ImageView img =new ImageView(getContext());
		img.setImageResource(R.drawable.activity_share);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				UtilTools.dip2Px(getContext(), 29), UtilTools.dip2Px(getContext(), 29));
		img.setPadding(0, 0, UtilTools.dip2Px(getContext(), 12), 0);
		img.setLayoutParams(params);
		img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			ShareSdk ss= new ShareSdk(getContext());
			// Appends a per-target adid with "&" when the link already has a query and with "?"
			// otherwise. For example, "a?x=1" becomes "a?x=1&adid=android_share_wxf" and "a"
			// becomes "a?adid=android_share_wxf".
			ss.setWXFriendShare(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl+(mShareLinkUrl.contains("?")?"&adid=android_share_wxf":"?adid=android_share_wxf"));
			ss.setWXShareInfo(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl+(mShareLinkUrl.contains("?")?"&adid=android_share_wx":"?adid=android_share_wx"));
			ss.setQZZoneShare(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl+(mShareLinkUrl.contains("?")?"&adid=android_share_qqz":"?adid=android_share_qqz"));
			//微信成功回调
			WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener(){

				@Override
				public void ShareSucess() {
					UleMobileLog.onAction(getContext(), channel, "微信分享", "7", "");
				}

				@Override
				public void ShareFailed() {
					// 取消或取消失败，不用记录
				}});
			//QQ成功回调
			ss.setQzShareResp(new ShareSdk.IQQzShareResp(){

				@Override
				public void onError(UiError arg0) {
					// 失败，不用记录					
				}

				@Override
				public void onComplete(Object arg0) {
					UleMobileLog.onAction(getContext(), channel, "QQ空间", "7", "");					
				}

				@Override
				public void onCancel() {
					// 取消或取消失败，不用记录					
				}});
			// Shows the share chooser anchored to the clicked icon.
			ss.showPopCenter(v, R.drawable.ule_sharesdk_share_bg_default);
			}
		});
		return img;
	}

	@Override
	public String getPageName() {
		return "POSTFREE";
	}
	
}
