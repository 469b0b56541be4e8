package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.tauth.UiError;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetCookieService;
import com.norvavel.ule.common.ule.domain.Address;
import com.norvavel.ule.common.ule.domain.CookieViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddressInfo;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventByAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventOpenFile;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventWebLogin;
import com.norvavel.ule.lifepay.ule.ui.wxapi.WXEntryActivity;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.Map;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Widget that keeps one WebView and the state that native-link handling shares across calls: the
 * pending page URL, the post-login URL, the share fields and the JavaScript callback name.
 */
public class ProductDetail extends BaseWgtAdapter {
    private WebView webview;
    boolean isloading = false;
    /**
     * The constants below are the first underscore-separated token of a native link after the
     * scheme, compared with equals, so their case must match exactly.
     */
    private static final String HOME = "uleHomepage";
    private static final String LOGIN = "uleLogin";
    private static final String PHONE = "ulePhone";
    private static final String STORE = "uleStore";
    private static final String ORDER = "uleOrder";
    private static final String VI = "uleVi";
    private static final String SELECT_ADDRESS = "selectAddress";
    private static final String SHARE = "uleShare";
    private static final String popView_finish = "ulePopView";
    private static final String GOLD_AUTUMN = "goldautumn";
    private static final String ORDER_DETAIL = "uleOrderDetail";
    private static final String NATIVE_SCHEME = "ULEMOBILE://";
    /**
     * Link prefix whose remainder, kept whole, is parsed as a serialized Action by jump.
     */
    private static final String ACTION = "action";
    private PostLifeApplication mApp;

    private View titleView;
    /**
     * Page to load after a successful cookie fetch when loginUrl is empty; set by startFromAction
     * when needLogin is true.
     */
    private String mUrl = "";

    /**
     * Set from a "uleLogin_<url>" link; when non-empty, writeCookie reloads this URL instead of
     * mUrl.
     */
    private String loginUrl = "";

    private final String TAG = "ProductDetail";

    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private String shareLinkUrl = "";

    /**
     * Name of the page's JavaScript function that receives native results. It is overwritten by
     * the latest selectAddress link with a second token or by a share link with five or more
     * parts, and it is read by the address event and the share success callbacks.
     */
    private String jsFunction = "";

    public ProductDetail(Context context) {
        super(context);
    }

    public ProductDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductDetail(Context context, Action act) {
        super(context);
    }

    @Override
    @SuppressLint("ServiceCast")
    protected void initView(Context context) {
        // Application object used for loading indicators, toasts, login state, config and device
        // info throughout this widget.
        mApp = (PostLifeApplication) context.getApplicationContext();
        inflate(context, R.layout.v20product_detail, this);
        // Must run after inflate, because initWebView looks up the title view and the WebView in
        // the inflated layout.
        initWebView();
    }

    /**
     * Callback of the page's pending file chooser. A non-null value means a choice is still
     * outstanding, so further chooser requests are ignored until event 5384 delivers a result and
     * clears it.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    @SuppressLint("NewApi")
    private void initWebView() {

        // Title view that startFromAction shows or hides from the needTitle parameter.
        titleView = findViewById(R.id.webview_title);
        webview = (WebView) findViewById(R.id.webview);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the app's loading indicator, and closeLoading schedules it to end one
                // second later, so the indicator is hidden even if onPageFinished is late.
                mApp.startLoading(getContext());
                closeLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UleLog.error(TAG, "url: " + url);
                // Native links may arrive percent-encoded. Decoding first lets
                // "ULEMOBILE%3A%2F%2F..." be recognized and lets the parameters after the scheme
                // be read as plain text.
                String encodeUrl = URLDecoder.decode(url);
                UleLog.error(TAG, "decode: " + encodeUrl);
                String tempString = encodeUrl.substring(0, Math.min(encodeUrl.length(), NATIVE_SCHEME.length()));
                UleLog.error(TAG, "scheme: " + tempString + encodeUrl);
                if (tempString.toUpperCase(Locale.CHINA).equals(NATIVE_SCHEME)) {
                    // A native link from a page whose host fails fromUle returns true, so the
                    // WebView neither loads it nor acts on it. From a permitted page, the result
                    // of jumpNativeWgt is returned, and false leaves the WebView to handle the URL
                    // itself.
                    return !fromUle(view.getUrl()) || jumpNativeWgt(encodeUrl.substring(NATIVE_SCHEME.length()));
                }
                // Any other URL takes the default behavior, with the decoded form passed on.
                return super.shouldOverrideUrlLoading(view, encodeUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mApp.endLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any certificate error cancels that load, so pages with TLS errors never display.
                handler.cancel();
            }
        });
        // Downloads are handed to another app through an ACTION_VIEW intent instead of being
        // fetched here.
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
            // Public but not an override: WebView looks up these openFileChooser overloads by name
            // on some Android versions, and all three funnel into this two-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    // Result arrives later as event 5384, handled in onUleEvent.
                    openFile();
                }
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }
        });
        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is required for the javascript: calls that return address data and share
        // results to the page.
        webSettings.setJavaScriptEnabled(true);
        // Tags every request with an app identifier after the platform's own user agent string.
        opUserAgent(webSettings);
    }
    /** Native links are taken only from pages of the app's server or of ule.com, which get its login cookie. */
    private boolean fromUle(String pageUrl) {
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return host != null && (host.equals(Uri.parse(mApp.config.SERVER_ULE).getHost())
                || host.equals("ule.com") || host.endsWith(".ule.com"));
    }

	/**
	 * Starts a helper activity with request code 32 in its extras. The picked file reaches this
	 * widget only through event 5384, not as a return value.
	 */
	private void openFile() {
		Intent intent = new Intent(getContext(), DummyActivityForResultActy.class);
		intent.putExtra("request_code_key", 32);
		getContext().startActivity(intent);
	}

    /**
     * Ends the app's loading indicator one second after it is posted on this view's handler,
     * whether or not the page has finished loading.
     */
    private void closeLoading() {
        this.postDelayed(new Runnable() {

            @Override
            public void run() {
                mApp.endLoading();
            }
        }, 1000);
    }

    /**
     * Appends " UleApp/android_ysh_<marketId>_<versionCode>" to the existing agent. For example,
     * marketId "M1" and versionCode 42 give "... UleApp/android_ysh_M1_42". A null settings
     * argument does nothing.
     */
    public void opUserAgent(WebSettings websettings) {
        String user_agent;
        if (websettings != null) {
            user_agent = websettings.getUserAgentString();
            // 设置useragent
            websettings.setUserAgentString(user_agent + " " +
                            "UleApp" + "/" +
                            "android" + "_" +
                            "ysh" + "_" +
                            mApp.config.marketId + "_" +
                            mApp.domainAppinfo.versionCode);
            UleLog.error("user_agent", "user_agent:" + websettings.getUserAgentString());
        }
    }

    /**
     * Walks back through the WebView's history first. Only when there is no history left does it
     * clear every cookie and the history, then leave through the base class.
     */
    @Override
    public void onBackClick() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            this.closeLocation();
            super.onBackClick();
        }
    }

    @Override
    public boolean onBackKeyDown() {
        // Returning true tells the caller the key was used for web navigation; otherwise the base
        // class decides after the cookies are cleared.
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        } else {
            this.closeLocation();
            return super.onBackKeyDown();
        }
    }

    @Override
    public void onDestory() {
    }

    @Override
    public int getLifeCycle() {
        return 3;
    }

    @Override
    protected String getTitleString() {

        return getContext().getString(R.string.order_to_pay_product_detail);
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    /**
     * A null URL is ignored, so callers can pass map lookups straight in.
     */
    public void getData(String url) {
        if (url == null) return;

        this.load(url);

    }

    public void setTitle(String str) {
        changeTitleText(str);
    }

    private void load(String url) {
        if (webview == null) {
            initWebView();
        }
        url = url.replace("http//", "http://");
        url = url.replace("https//", "https://");
        // Loads the page and raises the WebView above sibling views in the layout.
        webview.loadUrl(url);
        webview.bringToFront();
    }

    /**
     * Handles event 3846 by loading its action's "url" parameter. Events without a url, and all
     * other event codes, are ignored.
     */
    public void UleEventEntry(WGTContainer sender, UleEvent event) {
        switch (event.Event) {
            case 3846:
                UleEventByAction uleAction = (UleEventByAction) event;
                if (uleAction.action.parameters.get("url") != null){
                    String url = (String) uleAction.action.parameters.get("url");
                    getData(url);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getPageName() {
        return "WEBVIEW";
    }

    /**
     * Stores the fetched value as mall_cookie on ule.com for the WebView, then reloads the page so
     * the request carries it.
     */
    @SuppressWarnings("deprecation")
	private void writeCookie(String mcookieString){
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// The domain attribute is set to ule.com, so the cookie is sent to subdomains as well
			// as ule.com itself.
			cookieManager.setCookie("ule.com", "mall_cookie="
					+ mcookieString+";domain=ule.com");
			CookieSyncManager.getInstance().sync();
		// Posted so the reload runs after the cookie sync, on this view's UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				// A post-login URL from a uleLogin link takes precedence over the page recorded by
				// startFromAction.
				if(!loginUrl.equals("")){
					UleLog.error("loginUrl",String.valueOf(loginUrl));
					getData(loginUrl);
				}else {
					getData(mUrl);
				}
			}
		});
	}

    /**
     * Fetches the mall cookie for the logged-in user. When nobody is logged in it opens the Login
     * widget instead, whose result returns as event 5383 and leads back here through result4Login.
     */
    private void getCookie(){
		if(!mApp.islogin()){
			container.switchView(Login.class);
		} else {
			AsyncShoppingGetCookieService mService = new AsyncShoppingGetCookieService(mApp.config.SERVER_ULE, 
					mApp.domainAppinfo, mApp.domainUser,
					mApp.dev.deviceInfo, "", mApp.config.marketId,
					mApp.dev.deviceInfo.deviceinfojson(), mApp.domainUser.userID);
					// Listener callbacks drive the loading indicator: Start shows it, and Success
					// or Failure hides it before reporting.
					mService.setGetCookieListener(new AsyncShoppingGetCookieService.GetCookieListener() {
				
				@Override
				public void Success(httptaskresult result, CookieViewModle item) {
					mApp.endLoading();  
					// Only a return code equal to 0 continues. Any other code shows the server's
					// message, a null item shows nothing, and in both cases the page is not
					// loaded.
					if (item == null
							|| item.returnCode != Integer.valueOf("0000")) {
						if (item != null) {
							mApp.openToast(getContext(),
									item.returnMessage);
						}
						return;
					}
					writeCookie(item.value);
					
				}
				
				@Override
				public void Start(httptaskresult result) {
					mApp.startLoading(getContext());
				}
				
				@Override
				public void Failure(httptaskresult result) {
					mApp.endLoading();
					mApp.openToast(getContext(),
							getResources().getString(R.string.net_error));
				}
			});
			// Exceptions thrown while starting the request are printed and swallowed, so the
			// widget stays on its current page with no message.
			try {
				mService.getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		
	}

    /**
     * Reads the launching parameters: "url" and the flags "needLogin", "needTitle" and
     * "needShare", plus an optional "title". The url also becomes the default share link.
     */
    @Override
    protected void startFromAction(Map<String, Object> param) {
        String url = (String) param.get("url");
        shareLinkUrl = url;
        String needLogin = (String) param.get("needLogin");
        String needTitle = (String) param.get("needTitle");
        String needShare = (String) param.get("needShare");
        // needLogin is matched case-insensitively against "TRUE". In that case the page waits for
        // a login cookie and is loaded only by writeCookie; any other value loads it at once.
        if (
                needLogin != null &&
                        needLogin.toUpperCase(Locale.CHINA).equals("TRUE")
                ) {
            mUrl = url;
			getCookie();
        } else {
            getData(url);
        }
        // Only the exact lowercase string "false" hides the title bar; absent or other values keep
        // it visible.
        if (needTitle != null &&
                needTitle.equals("false")) {
            hideTitle(View.GONE);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        // Shows the share button only for a case-insensitive "TRUE"; otherwise the right-hand view
        // is hidden.
        if (needShare != null && needShare.toUpperCase(Locale.CHINA).equals("TRUE")) {
            changeRightView(setRView());
        } else {
            hideRightView(View.GONE);
        }

        // The title doubles as share title and share text, and is used as the key to look up a
        // share image in UtilTools.shareWeb when that map exists.
        String title = (String) param.get("title");
        if (title != null) {
            shareTitle = title;
            shareContent = title;
            if (UtilTools.shareWeb != null){
                shareImageUrl = UtilTools.shareWeb.get(title);
            }
            changeTitleText(title);
        }
    }

    /**
     * Handles results returned to this page, then always passes the event on to the base class.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onUleEvent(UleEvent e, BaseWgt sender, WGTContainer c) {
        switch (e.Event) {
            case 1543:
                UleEventAddressInfo tempEvent = (UleEventAddressInfo) e;
                // An empty userAddress is treated as no selection, and the page's function is not
                // called.
                if (!tempEvent.mAddress.userAddress.equals("")) {
                    // escape for embedding in a single-quoted JavaScript string
                    String addressJson = addressTojson(tempEvent.mAddress).replace("\\", "\\\\").replace("'", "\\'");
                    // Backslashes are escaped before quotes so the backslashes added for quotes
                    // are not doubled. For example, O'Brien is sent as O\'Brien inside
                    // javascript:cb('...').
                    webview.loadUrl("javascript:" + jsFunction + "('" + addressJson + "')");
                }
                break;
            // Login result; see result4Login.
            case 5383:
                result4Login(e);
                break;
            // File chooser result. The chosen Uri, or null when there is none, is handed to the
            // page's pending callback. The callback is then cleared so the page can open a chooser
            // again.
            case 5384:
                if (mUploadMessage != null) {
                    UleEventOpenFile openFileEvent = (UleEventOpenFile)e;
                    if(openFileEvent.mUri != null){
                        mUploadMessage.onReceiveValue(openFileEvent.mUri);
                    } else {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                break;
        }
        return super.onUleEvent(e, sender, c);
    }

    /**
     * Serializes every Address field under its field name as a flat JSON object for the page. A
     * failing put is printed, and the fields added so far are still returned.
     */
    private String addressTojson(Address mAddress){
        JSONObject jsn = new JSONObject();
        try {
            jsn.put("addressId", mAddress.addressId);
            jsn.put("userID", mAddress.userID);
            jsn.put("userAddress", mAddress.userAddress);
            jsn.put("postalCode", mAddress.postalCode);
            jsn.put("country", mAddress.country);
            jsn.put("provinceId", mAddress.provinceId);
            jsn.put("provinceName", mAddress.provinceName);
            jsn.put("cityId", mAddress.cityId);
            jsn.put("cityName", mAddress.cityName);
            jsn.put("userName", mAddress.userName);
            jsn.put("phoneNumber", mAddress.phoneNumber);
            jsn.put("ismyprimaryaddress", mAddress.ismyprimaryaddress);
            jsn.put("createtime", mAddress.createtime);
            jsn.put("areaId", mAddress.areaId);
            jsn.put("areaName", mAddress.areaName);
            jsn.put("telNumber", mAddress.telNumber);
            jsn.put("telAreaCode", mAddress.telAreaCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsn.toString();
    }
    /**
     * Result type "true" retries the cookie fetch. "false" steps the container back. A null result
     * also steps back when a container exists. Any other string does nothing.
     */
    private void result4Login(UleEvent e){
        UleEventWebLogin event = (UleEventWebLogin) e;
        if ( event == null) return;
        String results = event.resultType;
        if (results == null && container != null){
            container.stepBack();
        } else if (results.equals("true")) {
            getCookie();
        } else if (results.equals("false")){
            if (container != null){
                container.stepBack();
            }
        }
    }

    /**
     * Builds the 29dp share icon with 12dp right padding for the title bar; tapping it opens the
     * share popup with the current share fields.
     */
    public View setRView() {
        ImageView share_image = new ImageView(getContext());
        share_image.setImageResource(R.drawable.activity_share);
        share_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(UtilTools.dip2Px(getContext(), 29),
                UtilTools.dip2Px(getContext(), 29));
        share_image.setPadding(0, 0, UtilTools.dip2Px(getContext(), 12), 0);
        share_image.setLayoutParams(btnlp);
        share_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                share(v);

            }
        });
        return share_image;
    }

    /**
     * Dispatches a native link by its first underscore-separated token. For example, "uleStore_88"
     * calls jumpStore("88"). Returns true only when a branch ran. A missing container, an unknown
     * token or a required argument that is absent gives false.
     */
    private boolean jumpNativeWgt(String name) {
        boolean isHandle = false;
        UleLog.error(TAG, "name: " + name);
        String[] param = name.split("_");
        if (param == null || param.length <= 0 || container == null) return isHandle;

        // The pop-view link clears cookies and history and steps back; it still returns false.
        if(param[0].equals(popView_finish)){
            closeLocation();
            if (container != null){
                container.stepBack();
                return isHandle;
            }
        }
        // "selectAddress_<fn>" records fn as the JavaScript callback that event 1543 later calls.
        // Without a second token, the previous callback name is reused.
        if (param[0].equals(SELECT_ADDRESS)){
            if (param.length > 1) {
                jsFunction = param[1];
            }
            jumpAdrressList();
        } else if (param[0].equals(HOME)) {
            jumpHome();
        } else if (param[0].equals(LOGIN)) {
            if (param.length > 1) {
                loginUrl = name.substring(LOGIN.length() + 1);
            }
            jumpLogin();
        } else if (param[0].equals(VI)) {
            if (param.length <= 1) return isHandle;
            jumpVi(param[1]);
        } else if (param[0].equals(PHONE)) {
            jumpPhone();
        } else if (param[0].equals(STORE)) {
            if (param.length <= 1) return isHandle;
            jumpStore(param[1]);
        } else if (param[0].equals(ORDER)) {
            jumpOrder();
        } else if (param[0].equals(GOLD_AUTUMN)) {
            if (param.length <= 1) return isHandle;
            String title = "";
            if (param.length >= 3) {
                title = param[2];
            }
            jumpMidAutumnEvent(param[1], title);
        }else if (param[0].equals(ACTION)) {
            if (param.length <= 1) return isHandle;
            // Like the login link, the whole remainder after "action_" is kept so the serialized
            // action may itself contain underscores.
            String action = name.substring(ACTION.length() + 1);
            jump(action);
        } else if (param[0].equals(SHARE)) {
            if (param.length <= 1) return isHandle;
            String action = name.substring(SHARE.length()+1);
            webToShare(action);
        } else if (param[0].equals(ORDER_DETAIL)) {
            if (param.length <= 1) return isHandle;
            jumpOrderDetail(param[1]);
        } else {
            return isHandle;
        }
        // Reached only after one of the recognized branches has dispatched.
        isHandle = true;
        return isHandle;
    }

    private void webToShare(String name){
        String[] param = name.split("##");
        if (param.length > 4) {
            shareTitle       = param[0];
            shareContent     = param[1];
            shareImageUrl    = param[2];
            shareLinkUrl     = param[3];
            jsFunction		 = param[4];
            share(this);
        } else if (param.length == 4) {
            shareTitle       = param[0];
            shareContent     = param[1];
            shareImageUrl    = param[2];
            shareLinkUrl     = param[3];
            share(this);
        }
    }
    /**
     * Configures the WeChat friend, WeChat and Qzone targets with the current share fields,
     * registers result callbacks, and shows the share popup centered on v.
     */
    private void share(View v) {
        ShareSdk ss = new ShareSdk(getContext());
        ss.setWXFriendShare(shareTitle, shareContent,
                shareImageUrl, shareLinkUrl
                        + (shareLinkUrl.contains("?") ? "&adid=android_share_wxf" : "?adid=android_share_wxf"));
        ss.setWXShareInfo(shareTitle, shareContent,
                shareImageUrl, shareLinkUrl
                        + (shareLinkUrl.contains("?") ? "&adid=android_share_wx" : "?adid=android_share_wx"));
        ss.setQZZoneShare(shareTitle, shareContent,
                shareImageUrl, shareLinkUrl
                        + (shareLinkUrl.contains("?") ? "&adid=android_share_qqz" : "?adid=android_share_qqz"));
        // On WeChat success it logs a share action under the share title, then notifies the page
        // through jsFunction when one is set. Failure does nothing.
        WXEntryActivity.setShareResultListener(new WXEntryActivity.IShareResultListener() {
            @Override
            public void ShareSucess() {
                UleMobileLog.onAction(getContext(), shareTitle, "\u5fae\u4fe1\u5206\u4eab",
                        ShareSdk.Activity_Share_action_type, "");

                if (!TextUtils.isEmpty(jsFunction)) {
                    webview.loadUrl("javascript:" + jsFunction + "()");
                }
            }

            @Override
            public void ShareFailed() {

            }
        });
        // Qzone completion logs and notifies the page the same way; errors and cancel are ignored.
        ss.setQzShareResp(new ShareSdk.IQQzShareResp() {
            @Override
            public void onError(UiError arg0) {

            }
            @Override
            public void onComplete(Object response) {
                UleMobileLog.onAction(getContext(), shareTitle, "QQ\u7a7a\u95f4",
                        ShareSdk.Activity_Share_action_type, "");
                if (!TextUtils.isEmpty(jsFunction)) {
                    webview.loadUrl("javascript:" + jsFunction + "()");
                }
            }
            @Override
            public void onCancel() {

            }
        });
        ss.showPopCenter(v, R.drawable.ule_sharesdk_share_bg_default);
    }

    /**
     * Removes every cookie in the WebView cookie store, not just the ule.com login cookie, and
     * clears navigation history. It runs before leaving this widget or when a pop-view link is
     * handled.
     */
    private void closeLocation() {
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (cookieManager != null){
            cookieManager.removeAllCookie();
        }
        CookieSyncManager.getInstance().sync();
        if (webview != null)
            webview.clearHistory();
    }
    /**
     * Opens the Login widget when logged out; when already logged in, it fetches the cookie
     * straight away, and writeCookie then loads loginUrl.
     */
    private void jumpLogin(){
        if (!mApp.islogin()){
            container.switchView(Login.class);
        } else {
            getCookie();
        }

    }
    /**
     * Opens the address list as a picker rather than from the main menu; the chosen address
     * returns as event 1543.
     */
    private void jumpAdrressList(){
        if (container != null){
            AddressList addressList = (AddressList)container.switchView(AddressList.class);
            if (addressList != null){
                addressList.setIsFromMain(false);
            }
        }
    }
    /**
     * Each jump below builds an Action naming a host activity and widget class, plus any
     * parameters, and raises it through the container.
     */
    private void jumpVi(String listId){
        Action a = new Action();
        a.actyName = ProductActivity.class.getName();
        a.wgtClass = PrdDetail.class.getName();
        a.parameters.put("listId",listId);
        UleEventAction uea = new UleEventAction(a);
        container.alertUleEvent(uea);
    }
    private void jumpHome(){
        Action act = new Action();
        act.wgtClass = Index.class.getName();
        act.actyName = WorkingActivity.class.getName();
        UleEventAction uleEventAction = new UleEventAction(act);
        container.alertUleEvent(uleEventAction);
    }
    private void jumpPhone(){
        Action a = new Action();
        a.actyName = WorkingActivity.class.getName();
        a.wgtClass = MobileRecharge.class.getName();
        UleEventAction uea = new UleEventAction(a);
        container.alertUleEvent(uea);
    }
    private void jumpStore(String storeId){
        Action a = new Action();
        a.actyName = ProductActivity.class.getName();
        a.wgtClass = StoreWgt.class.getName();
        a.parameters.put("storeId", storeId);
        UleEventAction uea = new UleEventAction(a);
        container.alertUleEvent(uea);
    }
    private void jumpOrder(){
        Action a = new Action();
        a.actyName = ShoppingActivity.class.getName();
        a.wgtClass = PersonalOrderList.class.getName();
        UleEventAction uea = new UleEventAction(a);
        container.alertUleEvent(uea);
    }
    private void jumpOrderDetail(String escOrderId){
        Action a = new Action();
        a.actyName = ShoppingActivity.class.getName();
        a.wgtClass = OrderDetail.class.getName();
        a.parameters.put("escOderId", escOrderId);
        UleEventAction uea = new UleEventAction(a);
        container.alertUleEvent(uea);
    }
    /**
     * "yiyuan" and "banjia" open MidAutumnEvent with channels MAF_OD and MAF_FD, and "baoyou"
     * opens ExemptionPostageWgt with MAF_ED. For any other type only the activity name is set
     * before the action is raised.
     */
    private void jumpMidAutumnEvent(String type, String title){
        Action a = new Action();
        a.actyName = ProductActivity.class.getName();
        if (type.equals("yiyuan")){
            a.wgtClass = MidAutumnEvent.class.getName();
            a.parameters.put("channel" , "MAF_OD");
            a.parameters.put("title" , title);
        } else if (type.equals("banjia")) {
            a.parameters.put("channel" , "MAF_FD");
            a.wgtClass = MidAutumnEvent.class.getName();
            a.parameters.put("title" , title);
        } else if (type.equals("baoyou")) {
            a.wgtClass = ExemptionPostageWgt.class.getName();
            a.parameters.put("channel" , "MAF_ED");
            a.parameters.put("title" , title);
        }
        UleEventAction uea = new UleEventAction(a);
        container.alertUleEvent(uea);
    }

    /**
     * Parses a serialized action string. If its needLogin parameter is "TRUE" in any case and
     * nobody is logged in, it shows Login instead and drops the action. Otherwise the action is
     * raised through the container.
     */
    private void jump(String action_){

        try {
            Action action = new Action(getContext(),action_);
            if (action != null){
                String needLogin = (String) action.parameters.get("needLogin");
                if (needLogin != null && needLogin.toUpperCase(Locale.CHINA).equals("TRUE")) {
                    if (!mApp.islogin()){
						if (container != null){
                        	container.switchView(Login.class);
						}
                        return;
                    }
                }
				UleEventAction uea = new UleEventAction(action);
	           	container.alertUleEvent(uea);
            }
        } catch (Exception e){
            // Parse or dispatch exceptions are printed and swallowed, so a malformed action link
            // does nothing visible.
            e.printStackTrace();
        }
    }


    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            // The download URL is passed unchanged to whichever app handles ACTION_VIEW for it;
            // size, MIME type and disposition are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }
}
