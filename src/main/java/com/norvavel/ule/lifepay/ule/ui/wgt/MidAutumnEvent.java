/*
 * Shows a list of timed sale items with per-row countdowns, login prompt, share button and address
 * lookup, all inside a container-hosted widget. startFromAction reads the channel and share
 * settings and calls loadData. loadData fetches the activity list, flattens it into one GoodInfo
 * list with a header entry per activity, then asks the server for its current time. bindData then
 * sorts the list, builds or refreshes the adapter and starts one countdown timer per entry.
 * isLoadingData is shared by the initial load and pull-to-refresh so that only one fetch chain
 * runs at a time. timerList holds the running timers, which bindData and onDestory cancel.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.tauth.UiError;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncMidAutumnEventGoodDetailService;
import com.norvavel.ule.api.ule.service.AsyncMidAutumnEventService;
import com.norvavel.ule.api.ule.service.AsyncMinAutumnGetCurrentTimeService;
import com.norvavel.ule.api.ule.service.AsyncShoppingListAddressService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.AddressListViewModle;
import com.norvavel.ule.common.ule.domain.GoodInfo;
import com.norvavel.ule.common.ule.domain.MidAutmnEventGoodDetailResultViewModel;
import com.norvavel.ule.common.ule.domain.MidAutumnEventListResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.MidAutumnEventAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.LoadingView;
import com.norvavel.ule.lifepay.ule.ui.component.PullToRefreshView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddressInfo;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.lifepay.ule.util.MidAutumnCountDownTimer;
import com.norvavel.ule.lifepay.ule.util.MidAutumnCreateOrderInfo;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 中秋活动页
 */
public class MidAutumnEvent extends BaseWgt {

    /**
     * Tapping this prompt opens Login. setLoginLayout shows it only when the app is not logged in.
     */
    private RelativeLayout noLogin;
    private TextView no_login_text;
    private ListView mList;

    /**
     * Server time in milliseconds from the last successful time request. Countdown lengths and the
     * buy-button checks both use this value; the running timers do not advance it.
     */
    private long currentTime;

    private PostLifeApplication app;
    private LoadingView loading;

    private MidAutumnEventAdapter mAdapter;

    /**
     * Set before a fetch chain starts and cleared on every path that ends it (success, empty
     * result, failure, null result), so a second load cannot start while one is in flight.
     */
    private boolean isLoadingData = false;

    /**
     * One timer per list entry from the last bind. They must be cancelled before rebinding or
     * leaving, or they keep updating rows by position tag.
     */
    private ArrayList<MidAutumnCountDownTimer> timerList = new ArrayList<MidAutumnCountDownTimer>();

    private PullToRefreshView mid_autumn_event_pulltorefresh;

    /**
     * Share texts start empty and are overwritten only by non-empty values passed to
     * startFromAction.
     */
    public String mShareTitle = "";
    public String mShareContent = "";
    public String mShareImageUrl = "";
    public String mShareLinkUrl = "";
    private String channel = "";
    private String title = "";
    /**
     * Address passed to the order confirmation page. It is null until getAddresses gets a usable
     * response, and in that case the order action carries no address.
     */
    private Address tempaddress = null;
    public MidAutumnEvent(Context context) {
        super(context);
    }

    public MidAutumnEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MidAutumnEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        // The cast requires the application object to be a PostLifeApplication. app is used by
        // almost every later method for config, toasts and login state.
        app = (PostLifeApplication) context.getApplicationContext();
        inflate(context, R.layout.wgt_mid_autumn_event, this);

        mid_autumn_event_pulltorefresh = (PullToRefreshView) this.findViewById(R.id.mid_autumn_event_pulltorefresh);
        mList = (ListView) this.findViewById(R.id.mid_autumn_event_list);

        noLogin = (RelativeLayout) this.findViewById(R.id.no_login);
        noLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (container != null) {
                    container.switchView(Login.class);
                }
            }
        });
        //刷新
        mid_autumn_event_pulltorefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            // When a load is already running, the refresh header is closed at once with status 1,
            // which shows no toast, so the pull does not hang.
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                    // Pull-to-refresh uses the same isLoadingData guard as loadData.
                    if (isLoadingData) {
                        referenceComplete(1);
                    } else {
                        isLoadingData = true;
                        getMidAutmnEventData(true);
                    }
                
            }
        });
        // The loading overlay is added last, so it is drawn above the inflated layout until
        // dismissLoading hides it.
        loading = new LoadingView(context);
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        addView(loading, fParams);

        //初始化时，判断是否登录
        setLoginLayout();
    }

	//获取收货地址，优先使用默认地址

    private void getAddresses() {    
        // Reset first so an address from an earlier fetch is not kept when this fetch finds none
        // or fails.
        tempaddress = null;
        String serverUrl = PostLifeApplication.config.SERVER_ULE;
        AppInfo appinfo =PostLifeApplication.domainAppinfo;
        UserInfo userInfo = PostLifeApplication.domainUser;
        ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo; 
		String MSGID = "address" + PostLifeApplication.MSGID;
        String marketID = app.config.marketId;
        String deviceJson = app.dev.deviceInfo.deviceinfojson();
        String userID = app.domainUser.userID;

        AsyncShoppingListAddressService service = new AsyncShoppingListAddressService(serverUrl, 
        		appinfo, userInfo, deviceInfo, MSGID, marketID, deviceJson, userID);
      
        service.setListAddressServiceLinstener(new AsyncShoppingListAddressService.ListAddressServiceLinstener() {
			
			@Override
			public void Success(httptaskresult result, AddressListViewModle item) {

				 // Only a zero return code with at least one address changes tempaddress. Start
				 // and Failure do nothing, so on error the field stays null.
				 if (item != null  && item.returnCode == Integer.valueOf("0000") && item.addressInfo != null && item.addressInfo.size() > 0) {
			            List<Address> addresses = item.addressInfo;                                     

			            for (Address daddress : addresses) {//首先查看默认地址                                
			                // An address whose ismyprimaryaddress is "1" wins. The loop stops at
			                // the first one, so with several such addresses the earliest in the
			                // list is used.
			                if ("1".equals(daddress.ismyprimaryaddress)) {                                            
			                	tempaddress = daddress;
			                    break;
			                }
			            }

			            if (tempaddress == null) {//如果没有默认地址，使用第一个地址
			            	tempaddress = addresses.get(0);
			            }

			            return;
			        }				
			}
			
			@Override
			public void Start(httptaskresult result) {
				
			}
			
			@Override
			public void Failure(httptaskresult result) {
				
			}
		});
        try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 下拉刷新完成
     *
     * @param status
     */
    @SuppressLint("SimpleDateFormat")
    public void referenceComplete(int status) {
        // The time shown is when the refresh finished, in yyyy-MM-dd HH:mm form, appended to the
        // last-update tip.
        String referenceTime = UtilTools.getCurrentTime(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        String tips = this.getResources().getString(
                R.string.pull_to_refresh_last_update);
        mid_autumn_event_pulltorefresh.onHeaderRefreshComplete(tips + referenceTime);
        // Status 0 shows the success toast and a negative status shows the failure toast. A
        // positive status, used for "already loading" and "no items", only closes the header.
        if (status == 0) {
            app.openToast(getContext(),
                    this.getResources().getString(R.string.refresh_success));
        }else if(status < 0){
            app.openToast(getContext(),
                    this.getResources().getString(R.string.refresh_failed));
        }
        return;
    }

    /**
     * 右侧按钮
     *
     * @return
     */
    private View setRView() {
        ImageView im = new ImageView(getContext());
        im.setImageResource(R.drawable.activity_share);
        im.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A 29dp square icon with 12dp right padding inside that square. startFromAction installs
        // it as the title bar's right view when needShare is true.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UtilTools.dip2Px(getContext(), 29), UtilTools.dip2Px(getContext(), 29));
        im.setPadding(0, 0, UtilTools.dip2Px(getContext(), 12), 0);
        im.setLayoutParams(params);
        // 分享
        im.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                ShareSdk ss = new ShareSdk(getContext());
                // Each target gets its own adid tag. The separator depends on whether the link
                // already has a query: a link ending in "/page" becomes
                // "/page?adid=android_share_wxf", while "/page?a=1" becomes
                // "/page?a=1&adid=android_share_wxf".
                ss.setWXFriendShare(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl + (mShareLinkUrl.contains("?") ? "&adid=android_share_wxf" : "?adid=android_share_wxf"));

                ss.setWXShareInfo(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl + (mShareLinkUrl.contains("?") ? "&adid=android_share_wx" : "?adid=android_share_wx"));

                ss.setQZZoneShare(mShareTitle, mShareContent, mShareImageUrl, mShareLinkUrl + (mShareLinkUrl.contains("?") ? "&adid=android_share_qqz" : "?adid=android_share_qqz"));
                // The result listener is a static setter on WXEntryActivity and is set again on
                // each click. A success is logged with the current channel and action code "7".
                WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener() {

                    @Override
                    public void ShareSucess() {
                    	UleMobileLog.onAction(getContext(), channel, "微信分享", "7", "");

                    }

                    @Override
                    public void ShareFailed() {
                    }
                });
                // A QQ-zone share is logged only from onComplete. Errors and cancels are ignored.
                ss.setQzShareResp(new ShareSdk.IQQzShareResp() {

                    @Override
                    public void onError(UiError e) {
                    }

                    @Override
                    public void onComplete(Object response) {
                    	UleMobileLog.onAction(getContext(), channel, "QQ空间", "7", "");
                    }

                    @Override
                    public void onCancel() {
                    }

                    });
                ss.showPopCenter(v, R.drawable.ule_sharesdk_share_bg_default);
            }
        });
        return im;
    }

    /**
     * 显示未登录布局或登录布局
     */
    private void setLoginLayout() {

        // When logged in, the refresh view is placed below R.id.oc_address_empty with a 55dp top
        // margin, and the address lookup starts so an address is ready for orders.
        if (app.islogin()) {//已登录
            noLogin.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            params.addRule(RelativeLayout.BELOW, R.id.oc_address_empty);
            params.topMargin = UtilTools.dip2Px(app, 55);
            mid_autumn_event_pulltorefresh.setLayoutParams(params);

            //判断是否有地址

            getAddresses();
        } else {//未登录
            noLogin.setVisibility(View.VISIBLE);

            // The icon is scaled to 24dp with explicit bounds, because setCompoundDrawables,
            // unlike the intrinsic-bounds variant, uses the bounds set on the drawable.
            Drawable d = getResources().getDrawable(R.drawable.no_login_icon);
            d.setBounds(0, 0, UtilTools.dip2Px(app, 24), UtilTools.dip2Px(app, 24));
            no_login_text = (TextView) findViewById(R.id.no_login_text);
            no_login_text.setCompoundDrawablePadding(UtilTools.dip2Px(app, 5));
            no_login_text.setCompoundDrawables(d, null,
                    null, null);

            String loginTipStr = "立即登录参与秒杀，手快有，手慢无！";
            SpannableString loginTip = new SpannableString(loginTipStr);
            // Span 0 to 9 colours the first nine characters of the tip, the part up to and
            // including the first comma.
            loginTip.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ea8a00)), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            no_login_text.setText(loginTip);
        }


    }

    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
        // Event 1543 is handled as an address event, and its payload is read but not acted on yet.
        // Every other event re-checks login. Both paths still pass the event to the base class.
        if (event.Event == 1543) {
            UleEventAddressInfo tempEvent = (UleEventAddressInfo) event;
            if (!tempEvent.mAddress.userAddress.equals("")) {
                //有地址，待实现
            }
            return super.onUleEvent(event, wgt, container);
        } else {
            setLoginLayout();
            return super.onUleEvent(event, wgt, container);
        }

    }

    /**
     * 获取系统时间
     */
    private void getSystemTime(final boolean isFresh, final List<GoodInfo> info) {
        // Uses the same server setting as getMidAutmnEventData, with an empty msgId and
        // deviceJson.
        String serverUrl = app.config.MIN_AUTUMN_SERVER_ULE;
        AppInfo appinfo = PostLifeApplication.domainAppinfo;
        UserInfo userInfo = PostLifeApplication.domainUser;
        ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;

        String msgId = "";
        String marketID = app.config.marketId;
        String deviceJson = "";

        AsyncMinAutumnGetCurrentTimeService service = new AsyncMinAutumnGetCurrentTimeService(serverUrl, appinfo, userInfo, deviceInfo, msgId, marketID, deviceJson);
        service.setOnGetCurrentTimeServiceLinstener(new AsyncMinAutumnGetCurrentTimeService.onGetCurrentTimeServiceLinstener() {

            @Override
            public void Success(httptaskresult result, String item) {
                // Loading is hidden before either branch, so the overlay goes away even when the
                // time string is empty.
                dismissLoading();
                if (TextUtils.isEmpty(item)) {
                    if (isFresh){
                       referenceComplete(-1);
                    }
                   
                    app.openToast(app, "获取系统时间失败");
                    isLoadingData = false;
                } else {
                    //返回的系统时间为毫秒
                    currentTime = Long.parseLong(item.replace("\n", ""));
                    if (isFresh){
                    	referenceComplete(0);
                    }
                    bindData(info, currentTime, isFresh);

                    // Clearing the flag after binding keeps loadData from starting a
                    // second load while this one is still in progress.
                    isLoadingData = false;
                }
            }

            @Override
            public void Start(httptaskresult result) {

            }

            @Override
            public void Failure(httptaskresult result) {
                // On failure the list received earlier is dropped and nothing is bound. A refresh
                // shows the failure toast through status -1.
                if (isFresh){
                    referenceComplete(-1);
                }
                dismissLoading();
                isLoadingData = false;
            }
        });
        try {
            service.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * INVISIBLE hides the overlay but keeps its space. The overlay is a FrameLayout child above
     * the content and has no effect on layout.
     */
    private void dismissLoading() {
        if (loading != null) {
            loading.setVisibility(View.INVISIBLE);
        }
    }

    long millionSeconds;

    /**
     * 绑定数据
     */
    private void bindData(List<GoodInfo> d, Long current, boolean isRefresh) {
    	// 按商品开始时间排序
    	Collections.sort(d, new Comparator<GoodInfo>() {
			@Override
			public int compare(GoodInfo object1, GoodInfo object2) {
				if(object1.beginTime > object2.beginTime)
				{
					return 1;
				}else if(object1.beginTime == object2.beginTime)
				{
					return 0;
				}else{
					return -1;
				}
			}
		});
    	// Old timers are cancelled before new ones are created, so they stop ticking on views that
    	// now show other rows, on every bind and not only on a refresh.
        for (int i = 0; i < timerList.size(); i++) {
            timerList.get(i).cancel();
        }
        timerList.clear();
        // Noted before creation so the end of the method knows whether the adapter's list and time
        // must be pushed explicitly.
        boolean reused = mAdapter != null;
        if (mAdapter == null) {
            mAdapter = new MidAutumnEventAdapter(app, d, current);
            // The listener is attached only once, when the adapter is created. Its callbacks read
            // the currentTime field at click time, not the value captured at creation.
            mAdapter.setOnMidAutumnEventAdapterLisenter(new MidAutumnEventAdapter.OnMidAutumnEventAdapterLisenter() {

                @Override
                public void onGoToPayClickLisenter(GoodInfo info,boolean isCountDown) {
                   if(isCountDown)
                   {
                	   // A buy tap proceeds only if the sale has not ended and stock remains. For
                	   // example, with storageNum 10 and sellStorageNum 10 the check fails and the
                	   // "sale ended" toast shows.
                	   if(info.endTime > currentTime && info.storageNum > info.sellStorageNum)
                	   {

                		   UleMobileLog.onClick(app,info.goodsCode,channel,info.activityCode,app.domainUser.userID);

                		   MidAutumnCreateOrderInfo mInfo = new MidAutumnCreateOrderInfo(info);
                		   if (container != null) {
                			   Action action = new Action();
                			   action.actyName = ShoppingActivity.class.getName();
                			   action.wgtClass = MidAutumnOrderConfirm.class.getName();
                			   // The order page receives a MidAutumnCreateOrderInfo built from the
                			   // tapped item, plus the address when one has been fetched, through
                			   // an action event sent to the container.
                			   action.parameters.put("midOrderConfirmInfo", mInfo);

                               if(tempaddress!=null)
                                   action.parameters.put("address", tempaddress);
                			   UleEventAction uea = new UleEventAction(action);
                			   container.alertUleEvent(uea);
                		   }
                	   }else{
                		   app.openToast(app, "秒杀结束");
                	   }
                   }else{
                	   // A tap that is not in countdown state only reports "not started yet" when
                	   // beginTime is still ahead of the stored server time. Otherwise the tap
                	   // does nothing.
                	   if(info.beginTime > currentTime)
                	   {
                		   app.openToast(app, "秒杀还未开始");
                	   }
                   }

                }

                @Override
                public void onGoToGoodDetailClickLisenter(GoodInfo info) {

                    String serverUrl = app.config.SERVER_ULE;
                    AppInfo appinfo = PostLifeApplication.domainAppinfo;
                    UserInfo userInfo = PostLifeApplication.domainUser;
                    ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;

                    String msgId = "" + PostLifeApplication.MSGID;
                    String marketID = app.config.marketId;
                    String deviceJson = app.dev.deviceInfo.deviceinfojson();
                    String listingId = info.listingId;

                    // Details are requested by the item's listingId. Success with code "0000" and
                    // a listDescUrl switches the container to ProductDetail and hands it that URL.
                    AsyncMidAutumnEventGoodDetailService  prddetail =new AsyncMidAutumnEventGoodDetailService(serverUrl, appinfo, userInfo, deviceInfo, msgId, marketID, deviceJson,listingId);

                    prddetail.setMidAutumnEventGetGoodDetailServiceLinstener(new AsyncMidAutumnEventGoodDetailService.MidAutumnEventGetGoodDetailServiceLisenter(){

						@Override
						public void Start(httptaskresult result) {
							
							
						}

						@Override
						public void Success(httptaskresult result,MidAutmnEventGoodDetailResultViewModel item) {

							
							if(item.returnCode.equals("0000"))
							{
								if (container != null && item !=null && item.listDescUrl != null){
									ProductDetail view = (ProductDetail)container.switchView(ProductDetail.class);
									if(view != null){
										view.getData(item.listDescUrl);
									}
								}
							}else{
								app.openToast(app, item.returnMessage);	
							}
							
						}

						@Override
						public void Failure(httptaskresult result) {
							app.openToast(app, "网络错误");							
						}
                    	
                    });
					try {
						prddetail.getData();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            });
        }
        // The adapter is set again even when it is reused, and the selection at the end of the
        // method is applied after that.
        mList.setAdapter(mAdapter);

        for (int i = 0; i < d.size(); i++) {
			// Each timer runs for beginTime minus the server time and ticks every 1000 ms. For an
			// item starting 90,000 ms after currentTime, it counts down 90 seconds.
			timerList.add(new MidAutumnCountDownTimer( d.get(i).beginTime - currentTime , 1000) {
			    @Override
			    public void onTick(long millisUntilFinished, int currentPosition) {
			         // Rows are found by a tag equal to the position passed to start(i). Rows that
			         // are scrolled off screen have no view, so their ticks are skipped.
			         TextView textView = (TextView)mList.findViewWithTag(currentPosition);
			         if(textView != null)
			         {
			        	 String countDownStr = "秒杀倒计时  " + UtilTools.returnTimeForMidAutmnEvent(millisUntilFinished);
				         SpannableString ss = new SpannableString(countDownStr);
				         int color = getResources().getColor(R.color.count_down_text);
				         // Offsets 0 to 5 grey the label, and the two spaces bring the prefix to
				         // seven characters. The later offsets assume the layout of the string
				         // returned by UtilTools.returnTimeForMidAutmnEvent.
				         ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new BackgroundColorSpan(color), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new BackgroundColorSpan(color), 11, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new ForegroundColorSpan(color), 15, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new ForegroundColorSpan(color), 25, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new BackgroundColorSpan(color), 17, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new BackgroundColorSpan(color), 21, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new BackgroundColorSpan(color), 27, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         ss.setSpan(new BackgroundColorSpan(color), 31, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         textView.setText(ss);
			         }
			    }
			    @Override
			    public void onFinish(int current) {
			    	// When a countdown ends, the adapter is told which position finished so it can
			    	// change that row's state.
			    	mAdapter.setCountDownEnd(current);
			    }
			});
			// The timer just added is the last element, since timerList may still hold timers
			// from an earlier bind.
			timerList.get(timerList.size() - 1).start(i);
		}
        // A reused adapter gets the new time and list, because the constructor values are used
        // only on first creation.
        if (reused) {
        	mAdapter.setCurrentTime(currentTime);
            mAdapter.setDatas(d);
            mAdapter.notifyDataSetChanged();
        }
        // Scrolls to the position the adapter reports as the current event, after the data and
        // time are in place.
        mList.setSelection(mAdapter.getCurrentEventPosition());
        dismissLoading();
    }

    /**
     * Used for the first load from startFromAction. A call made while a fetch chain is running is
     * dropped without any callback.
     */
    private void loadData() {
        //数据还没加载
        if (!isLoadingData) {
            isLoadingData = true;
            getMidAutmnEventData(false);
        }
    }

    private void getMidAutmnEventData(final boolean isFresh) {
        String serverUrl = app.config.MIN_AUTUMN_SERVER_ULE;
        AppInfo appinfo = PostLifeApplication.domainAppinfo;
        UserInfo userInfo = PostLifeApplication.domainUser;
        ulifeandroiddevice deviceInfo = PostLifeApplication.dev.deviceInfo;

        String msgId = "";
        String marketID = app.config.marketId;
        String deviceJson = "";

        // channel, set by startFromAction, goes with the request. An empty channel never reaches
        // here, because startFromAction skips loadData in that case.
        AsyncMidAutumnEventService midService = new AsyncMidAutumnEventService(serverUrl, appinfo, userInfo, deviceInfo, msgId, marketID, deviceJson,channel);
        midService.setMidAutumnEventServiceLinstener(new AsyncMidAutumnEventService.MidAutumnEventServiceLinstener() {

            @Override
            public void Success(httptaskresult result, MidAutumnEventListResultViewModle item) {
                // A null result clears the flag and shows the network-error toast. The loading
                // overlay and any refresh header are not closed here.
                if (item == null) {
                    app.openToast(getContext(), getContext().getString(R.string.net_error));
                    isLoadingData = false;
                } else {
                    if (item.activity.size() == 0) {
                        app.openToast(getContext(), "暂无秒杀商品");
                        // With no activities, any timers from an earlier bind are cancelled. The
                        // adapter and its rows are left as they were.
                        onDestory();
                        dismissLoading();
                        if (isFresh) {
                            referenceComplete(1);
                        }
                        isLoadingData = false;
                    } else {
                        List<GoodInfo> infos = new ArrayList<GoodInfo>();
                        //占位使用
                        for (int i = 0; i < item.activity.size(); i++) {
                            if (item.activity.get(i).goodInfos.size() == 0) continue;
                            GoodInfo good = new GoodInfo(1,item.activity.get(i).startDate.time);
                            good.type = 1;
                            good.activityCode = item.activity.get(i).code;
                            // goodInfos.get(0) requires at least one good; activities without
                            // goods are skipped above.
                            good.sellStorageNum = item.activity.get(i).goodInfos.get(0).sellStorageNum;
                            good.storageNum = item.activity.get(i).goodInfos.get(0).storageNum;
                            infos.add(good);

                            for (int j = 0; j < item.activity.get(i).goodInfos.size(); j++) {
                                infos.add(item.activity.get(i).goodInfos.get(j));
                            }
                        }
                        // The list is bound only after the server time arrives, so countdowns
                        // measure from server time, not device time.
                        getSystemTime(isFresh, infos);
                    }


                }
            }

            @Override
            public void Start(httptaskresult result) {

            }

            @Override
            public void Failure(httptaskresult result) {
                app.openToast(getContext(), getContext().getString(R.string.net_error));
                if (isFresh) {
                    referenceComplete(-1);
                }
                isLoadingData = false;
                dismissLoading();
            }
        });
        try {
            midService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        if (timerList.size() > 0) {
            for (int i = 0; i < timerList.size(); i++) {
                timerList.get(i).cancel();
            }
            timerList.clear();
        }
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
        return 2;
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    /**
     * 获取wgt标题
     */
    @Override
    protected String getTitleString() {
        return title;
    }

    /**
     * 是否展示标题
     */
    @Override
    protected boolean needTitle() {
        return true;
    }

    //从Controller传入参数
    @Override
    protected void startFromAction(Map<String, Object> params) {
        // Nothing is configured or loaded unless a non-empty channel is passed. Share values are
        // read as Strings, so a non-String value would fail the cast.
        if (!TextUtils.isEmpty((String) params.get("channel"))) {
            channel = (String) params.get("channel");
            String needShare = (String) params.get("needShare");
            // Matches "true" in any letter case. Any other value, or none, hides the right view.
            if (needShare != null && needShare.toUpperCase(Locale.CHINA).equals("TRUE")) {
                changeRightView(setRView());
            } else {
                hideRightView(View.GONE);
            }

            String shareTitle = (String) params.get("shareTitle");
            if (shareTitle != null && !shareTitle.equals("")) mShareTitle = shareTitle;

            String shareContent = (String) params.get("shareContent");
            if (shareContent != null && !shareContent.equals("")) mShareContent = shareContent;

            String shareImageUrl = (String) params.get("shareImageUrl");
            if (shareImageUrl != null && !shareImageUrl.equals("")) mShareImageUrl = shareImageUrl;

            String shareLinkUrl = (String) params.get("shareLinkUrl");
            if (shareLinkUrl != null && !shareLinkUrl.equals("")) mShareLinkUrl = shareLinkUrl;

            // Loading starts before the title is applied. The callbacks arrive later, so the order
            // does not change what they see.
            loadData();

            // title is replaced even when the parameter is absent, so getTitleString can then
            // return null. Only a non-empty title updates the visible title text.
            title = (String) params.get("title");
            if (title != null && !title.equals(""))
                changeTitleText(title);

            // Logs the page change using the page name of the container's current widget, which
            // requires container to be non-null here.
            UleMobileLog.onPageChange(getContext(),app.domainUser.userID, container.getCurrentWgt().getPageName(),PostLifeApplication.MSGID,channel);

        }
    }
    
    @Override
    public String getPageName() {
    	return "MIDAUTUMN";
    }
}
