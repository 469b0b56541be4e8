/*
 * Serves as the app-wide Application object: it wires up logging, image loading, thread pools,
 * location lookup, network-change handling and push registration at process start, and holds the
 * logged-in user, app info, device info and config in static fields for other code to read.
 * onCreate runs a fixed chain: package info, then resource-backed config, then device info, then
 * app info, then pools, caches and the saved login, because each step reads fields set by the one
 * before. One private preferences file, read and written through the string helpers, keeps the
 * serialized login, UUID, push switch, bind flag and version marks between runs. Two location
 * paths fill separate fields: the map SDK client fills lati/longi/currentCity, and LocationManager
 * fills location, which getLocation geocodes into myCity/myProvince.
 */
package com.norvavel.ule.lifepay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.norvavel.ule.api.base.Configor;
import com.norvavel.ule.api.base.ThreadsPool;
import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.service.AsyncStoreDeviceInfoService;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncCheckRosterBindService;
import com.norvavel.ule.api.ule.service.AsyncShoppingStoreDeviceInfoService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.thread.threadspool;
import com.norvavel.ule.common.travel.domain.ClientInfo;
import com.norvavel.ule.common.ule.domain.RosterBindModle;
import com.norvavel.ule.liberary.UleTakePic.thread.PictureSubmitThread;
import com.norvavel.ule.lifepay.ule.config.Config;
import com.norvavel.ule.lifepay.ule.device.deviceManager;
import com.norvavel.ule.lifepay.ule.device.ulifedeviceManager;
import com.norvavel.ule.lifepay.ule.jpushservice.JPushDeviceInfoSevice;
import com.norvavel.ule.lifepay.ule.mobile.SendContact;
import com.norvavel.ule.lifepay.ule.net.ConnectionChangeReceiver;
import com.norvavel.ule.lifepay.ule.ui.UleLoadingDialog;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WGTFactory;
import com.norvavel.ule.lifepay.ule.ui.wgt.Login;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventUserLogin;
import com.norvavel.ule.lifepay.ule.util.DIdUtil;
import com.norvavel.ule.lifepay.ule.util.UleLrucache;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.lifepay.ule.util.ValueUtils;
import com.norvavel.ule.lifepay.ule.util.ViewCacher;
import com.norvavel.ule.log.UleMobileLog;
import com.norvavel.ule.sharesdk.ShareSdk;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class PostLifeApplication extends Application {

    public static final String LOGINUSER = "loginUser";
    public static final String FILELOG = "file_log_enable";
    public static final String ULE_PREFERENCES = "ulePreferences";
    public static final String UUID = "UUID";
    public static final String MOBILE_NUMBER = "mobileNumber";
    public static int cartNumber;
    private static final String appkey = "APP_KEY_PLACEHOLDER";
    public static final String appsecret = "APP_SECRET_PLACEHOLDER";
    public static boolean enableFileLog;

    /**
     * Static, so it outlives activities; onCreate merges in the list saved under the current
     * userID, skipping entries already present.
     */
    public static ArrayList<ClientInfo> selectedFlyers = new ArrayList<ClientInfo>(); // 用户选中的传单列表
    public static final String TIME_MARK_KEY = "time_mark";
    public final String SUBMIT_TIME_MARK_KEY = "submit_time_mark_key";
    public String lan_ = null;
    public String lon_ = null;
    public boolean getcoupon_success = false;
    public PackageInfo packageinfo = null;
    public static AppInfo domainAppinfo = null;
    public static UserInfo domainUser = new UserInfo();
    public static ulifedeviceManager dev = null;
    public static String ITEM_TRACK = "";
    public static String STRONG_ITEM_TRACK = "";
    public static String MSGID = "";
    public static Config config = null;
    public final static int maxDownloadNum = 2;
    public static UleLrucache lrucache = null;
    public static String PAY_SESSION_ID;
    public String myCity = "";
    public String myProvince = "";
    public Geocoder geocoder;
    private UleLoadingDialog bar = null;
    private threadspool pool;
    // 图片线程池
    private threadspool image_pool;
    private ThreadsPool domainPool, domainImage_pool;
    public static String ULE_ANDROID_ID = "";
    public static final String ITEM_TRACK_SPECIAL = "SPECIAL_SALE";
    public static final String ITEM_TRACK_BRAND_STREET = "BRAND_STREET";
    public static final String ITEM_TRACK_CART = "CART";
    public static final String ITEM_TRACK_COLLECTION = "COLLECTION";
    public static final String ITEM_TRACK_CATEGORY3 = "CATEGORY3";
    public static final String ITEM_TRACK_ORDER = "MY_ORDER";
    public static final String ITEM_TRACK_CATEGORY1 = "CATEGORY1";
    public static final String ITEM_TRACK_CATEGORY2 = "CATEGORY2";
    public static final String ITEM_TRACK_INDEX_SMALL = "INDEX_SMALL_BANNER";
    public static final String ITEM_TRACK_INDEX_BIG = "INDEX_BIG_BANNER";
    public static final String ITEM_TRACK_PUSH = "PUSH";
    public static final String ITEM_TRACK_SEARCH = "SEARCH";
    public static final String ITEM_TRACK_HISTORY = "HISTORY";

    /*
     * 服务器时间与本地时间的差值
     */
    public static long TIME_DIFF = 0;

    /**
     * These three timestamps and downloadNum are public static counters; their meaning depends
     * entirely on code elsewhere that writes them.
     */
    public static long startLoading_time = 0;
    public static long endLoading_time = 0;
    public static long endIndexImage = 0;

    public static int downloadNum = 0;

    public static boolean networkAlive = true;

    public double lati;// 纬度
    public double longi;// 经度
    
    public String currentCity;// 当前城市
    public String currentCityId;// 当前城市ID
    public String locationText;
    /**
     * Not assigned anywhere here; it stays null until outside code sets it.
     */
    public String jPushId;// 推送注册id, set by the first registration broadcast
    public LocationClient mLocationClient;
    public String latitude;
    public String longitude;

    /**
     * Built by initImageLoader during onCreate, so it is null if read before the application has
     * been created.
     */
    public DisplayImageOptions option;

    public long[] payStartTime = new long[3];

    public static String password = "PASSWORD_PLACEHOLDER";
    public static byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };

    public static String msgid = "";

    /**
     * Needs config, dev, domainAppinfo and packageinfo, so it only works after onCreate has run.
     * The session ID serves as the device token, and the version code is sent as a string. Any
     * exception from the request is printed and then dropped.
     */
    public void sendDeviceToken() {

        AsyncStoreDeviceInfoService tStoreDeviceInfo = new AsyncStoreDeviceInfoService(
                config.SERVER_ULE, domainAppinfo, domainUser, dev.deviceInfo,"",
                config.CHANNEL, dev.deviceInfo.deviceinfojson(),
                getSessionID(),  domainUser.userID, "",
                config.PUSHKEY,packageinfo.versionCode+"");

        try {
            tStoreDeviceInfo.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendLog2Net(String parent, String current, String uuid) {
    }

    public boolean isOpenPush() {
        // The preference helper returns "" for a missing key or on error, never null.
        String push_type = getSharedPreferences("ISPUSH");
        // The empty string ends with a value only when that value is itself empty, so this branch
        // runs only when no push setting has been stored yet. In that case it stores "true" and
        // reports push as on.
        if ("".endsWith(push_type)) {
            setSharedPreferences("ISPUSH","true");
            return true;
        } else {
            // Boolean.valueOf is true only for "true", ignoring case; any other stored text such
            // as "1" or "yes" reads as off.
            return Boolean.valueOf(push_type);
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected; a null active network means
        // none.
        return ni != null && ni.isConnectedOrConnecting();
    }
    
    /**
     * Replaces the static dev on each call. It reads packageinfo.versionName, so LoadPackageInfo
     * must run first, and getSessionID depends on ULE_ANDROID_ID, which onCreate sets earlier.
     */
    public void LoadDeviceInfo2() {
        dev = new ulifedeviceManager();
        dev.init(getApplicationContext());
        dev.deviceInfo.setSessionID(getSessionID());
        dev.deviceInfo.setAppVersionName(packageinfo.versionName);
        dev.deviceInfo.setUUID(getcachedUUID());
        dev.refrashstoragestatic(this);
        setDeviceL1num();
    }
    
    /**
     * 设置记住我时保存的手机号
     */
    private void setDeviceL1num() {
        // Only fills in a number when the device reports none, so a real line number is never
        // overwritten by the saved one.
        if (dev.deviceInfo.getLine1num() == null || dev.deviceInfo.getLine1num().equals("")) {
            String num = getSharedPreferences(MOBILE_NUMBER);
            if (num != null && !num.equals("")) {
                dev.deviceInfo.setLine1num(num);
            }
        }
    }

    /**
     * Uses packageinfo.versionCode and config.marketId, so it must run after LoadPackageInfo and
     * LoadConfig. The UUID comes from preferences and is "" if never saved.
     */
    public void CreatAPPInfo1() {
        domainAppinfo = new AppInfo(packageinfo.versionCode + "",
                packageinfo.versionName, getSessionID(),
                getSharedPreferences(UUID), appkey, appsecret, config.marketId, "");
    }

    private boolean debug = false; // 是否开启debug模式

    @Override
    public void onCreate() {
        super.onCreate();

        /*
         * 初始化地图SDK
         */
        SDKInitializer.initialize(getApplicationContext());
        // The listener has to be registered and options set before start, which is why
        // initLocation sits between construction and start.
        mLocationClient = new LocationClient(getApplicationContext());
        initLocation();
        mLocationClient.start();
        
        // Set before LoadDeviceInfo2 and CreatAPPInfo1, because both read it through getSessionID.
        ULE_ANDROID_ID = DIdUtil.getInstance(this).getDId();

        initImageLoader(getApplicationContext());

        if (debug) {
            UleLog.setEnable(true, true, true, true, true, true);
            UleMobileLog.DEBUG = true;
            XMPPConnection.DEBUG_ENABLED = true;
            UleLog.setPackageName(getPackageName());
            enableFileLog = Boolean.valueOf(getSharedPreferences(FILELOG));
            UleLog.setfileLogEnable(true);
        } else {
            UleLog.setEnable(false, false, false, false, false, false);
            UleMobileLog.DEBUG = false;
            XMPPConnection.DEBUG_ENABLED = false;
            UleLog.setfileLogEnable(false);
        }

        if (debug) {
            UleLog.setEnable(true, true, true, true, true, true);
            UleMobileLog.DEBUG = true;
            UleLog.setPackageName(getPackageName());
            enableFileLog = Boolean.valueOf(getSharedPreferences(FILELOG));
            UleLog.setfileLogEnable(true);
        } else {
            UleLog.setEnable(false, false, false, false, false, false);
            UleMobileLog.DEBUG = false;
            UleLog.setfileLogEnable(false);
        }

        // Order matters: LoadConfig fills config, LoadDeviceInfo2 reads packageinfo, and
        // CreatAPPInfo1 reads both packageinfo and config.
        LoadPackageInfo();
        LoadConfig();
        LoadDeviceInfo2();
        CreatAPPInfo1();

        // Network type 0 picks the "MOBILE" pool profile and any other value picks "WIFI". The
        // type is read once here, so the pools keep that profile even if the network changes
        // later.
        if (image_pool == null) {
            if (dev.deviceInfo.getNetworktype() == 0) {
                image_pool = new threadspool("MOBILE");
            } else {
                image_pool = new threadspool("WIFI");
            }
        }
        if (domainPool == null) {
            if (dev.deviceInfo.getNetworktype() == 0) {
                domainPool = new ThreadsPool("MOBILE");
            } else {
                domainPool = new ThreadsPool("WIFI");
            }
        }
        // Shares the domain pool with the API layer's Configor, so its requests run on this pool.
        Configor.setThreadsPool(domainPool);
        
        if (domainImage_pool == null) {
            if (dev.deviceInfo.getNetworktype() == 0) {
                domainImage_pool = new ThreadsPool("MOBILE");
            } else {
                domainImage_pool = new ThreadsPool("WIFI");
            }
        }
        // Hands the image pool to PictureSubmitThread through a static field, so picture uploads
        // share it.
        PictureSubmitThread.mPool = image_pool;
        
        initBroadCastReceiver();

        lrucache = new UleLrucache(this);

        // Must come after LoadPackageInfo and LoadConfig, because it reads both versionCode and
        // marketId.
        initPaySessionId();

        // Restores domainUser from preferences. It can start a bind-status request, which needs
        // config, domainAppinfo and dev, all set above.
        getSavedLogin();

        final String DEVICE = "ysh";
        final String SYSTEM = "android";
        final String SERVER = config.SERVER_ULE;

        // The session ID, market ID, version code and server from config tag every mobile log
        // record.
        UleMobileLog.init(this, getSessionID(), config.marketId, packageinfo.versionCode+"", DEVICE, SYSTEM,
                appkey, SERVER, appsecret);
        accessLocation();
        
        // Reads packageinfo.versionCode, so LoadPackageInfo must have succeeded.
        checkVersion();
        
        UleImageView.setImageExternalCacheDir(this, Config.ULE_CACHE_PATH);
                
        ShareSdk.register(this,config.SHARESDK_QQZONE_KEY,config.SHARESDK_WX_KEY);
        
        // Selected flyers are stored per user, with the userID itself as the preference key.
        // Without a userID nothing is loaded, and read errors leave the list unchanged.
        ArrayList<ClientInfo> flyersInfo = null;
        try {
            if (ValueUtils.isStrNotEmpty(domainUser.userID))
                flyersInfo = (ArrayList<ClientInfo>) UtilTools.fromString(getSharedPreferences(domainUser.userID));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (flyersInfo != null) {
            ClientInfo tempC = null;
            // Merge rather than replace: with stored [A, B] and an in-memory [B], the result is
            // [B, A], because contains uses ClientInfo equality.
            for (int i = 0; i < flyersInfo.size(); i++) {
                tempC = flyersInfo.get(i);
                if (!selectedFlyers.contains(tempC))
                    selectedFlyers.add(tempC);
            }
        }
    }

    private void initBroadCastReceiver() {

        // The receiver is created first, and registration acts on that created instance.
        ConnectionChangeReceiver.ConnectionChangeReceiverFactory.createConnectionChangeReceiver(this);
        ConnectionChangeReceiver.ConnectionChangeReceiverFactory.regConnectionChangeReceiver(this);

    }

    /**
     * Handlers added here get network state changes from the receiver registered in
     * initBroadCastReceiver; callers should remove them with RemoveConnectivityListener when done.
     */
    public void SetConnectivityListener(ConnectionChangeReceiver.INetStateChangeHandler l) {
        ConnectionChangeReceiver.ConnectionChangeReceiverFactory.setOnStateChangeHandler(l, this);
    }

    public void RemoveConnectivityListener(ConnectionChangeReceiver.INetStateChangeHandler l) {
        ConnectionChangeReceiver.ConnectionChangeReceiverFactory.removeOnStateChangeHandler(l);
    }

    public void LoadPackageInfo() {
        PackageManager pm = getPackageManager();
        try {
            // Flag 0 asks only for the basic package fields, including versionCode and
            // versionName.
            packageinfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            UleLog.excaption(e);
            // After this failure, later steps that read packageinfo fields, such as
            // LoadDeviceInfo2 and initPaySessionId, would throw.
            packageinfo = null;
        }
    }

    // 支付信息的初始化
    public void initPaySessionId() {

        // The session ID is appended only when it is longer than 10 characters. With versionCode
        // 25, marketId "m1" and a 16-character ID X, the result is "ADR#25#m1#X"; with a shorter
        // or null ID it is "ADR#25#m1#".
        if (getSessionID() != null && getSessionID().length() > 10)
            PAY_SESSION_ID = "ADR#" + packageinfo.versionCode + "#"
                    + config.marketId + "#" + getSessionID();
        else
            PAY_SESSION_ID = "ADR#" + packageinfo.versionCode + "#"
                    + config.marketId + "#";
    }

    /**
     * Keeps one shared loading dialog. A dialog that is already showing is dismissed first, and it
     * is rebuilt when the caller's context differs, so it is never shown on a stale window.
     */
    public void startLoading(Context context) {
        if (bar == null)
            bar = new UleLoadingDialog(context, R.style.mydialog, "数据加载中,请稍候...");
        else {
            if (bar.isShowing()) {
                bar.dismiss();
            }
            if (bar.getContext() != context) {
                bar = new UleLoadingDialog(context, R.style.mydialog, "数据加载中,请稍候...");
            }
        }
        // A finishing activity cannot show a dialog, so the call only logs in that case; the
        // dialog object stays cached.
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            if (a.isFinishing()) {
                UleLog.debug("ULE_TAG", (a.isFinishing()) + "");
            } else {
                bar.show();
            }
        } else {
            bar.show();
        }
    }

    /**
     * The message only matters when no dialog exists yet. An existing dialog is shown as it is,
     * keeping the context and text it was built with.
     */
    public void startLoading(Context context, String message) {
        if (bar == null) {
            bar = new UleLoadingDialog(context, R.style.mydialog, message);
        }
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            if (a.isFinishing()) {
                UleLog.debug("ULE_TAG", (a.isFinishing()) + "");
            } else {
                bar.show();
            }
        } else {
            bar.show();
        }
    }

    /**
     * Dropping the reference makes the next startLoading build a new dialog for whatever context
     * it is given.
     */
    public void endLoading() {
        if (bar != null) {
            bar.dismiss();
            bar = null;
        }
    }

    /**
     * Every value comes from string or integer resources, so builds with different resources point
     * at different servers and keys.
     */
    private void LoadConfig() {
        config = new Config();
        config.marketId = this.getResources().getString(R.string.marketId);
        config.SERVER_ULE = this.getResources().getString(R.string.SERVER_ULE);
        config.SERVER_TRIP = this.getResources()
                .getString(R.string.SERVER_TRIP);
        config.INDEX_KEY = this.getResources().getString(R.string.INDEX_KEY);
        config.LOGISTICS_KEY = this.getResources().getString(R.string.LOGISTICS_KEY);
        
        config.UPDATE_KEY = this.getResources().getString(R.string.UPDATE_KEY);
        config.INDEX_KEY2 = this.getResources().getString(R.string.INDEX_KEY2);
        // Derived from the market ID: marketId "100" gives channel "MOBILE_ANDROID_100".
        config.CHANNEL = "MOBILE_ANDROID_" + config.marketId;

        config.PPJ_KEY = this.getResources().getString(R.string.INDEX_KEY_PPJ);
        config.QR_ACTION_KEY = this.getResources().getString(
                R.string.QR_ACTION_KEY);
        config.START_PAGE = this.getResources().getString(R.string.START_PAGE);
        config.TUIJIAN = this.getResources().getString(R.string.APP_TUIJIAN);
        config.XMPP_SERVER = this.getResources().getString(
                R.string.XMPP_SERVER);
        config.XMPP_SERVER_DOMAIN = this.getResources().getString(
                R.string.XMPP_SERVER_DOMAIN);
        config.XMPP_SERVER_PORT = this.getResources().getInteger(R.integer.XMPP_SERVER_PORT);
        config.FAST_BAR = this.getResources().getString(R.string.FAST_BAR);
        config.CLIENT_TYPE = this.getResources().getString(R.string.CLIENT_TYPE);
        config.INVITE_FRIEND_PRODLIST = this.getResources().getString(R.string.INVITE_FRIEND_PRODLIST);
        config.INDEX_PROD_LIST = this.getResources().getString(R.string.INDEX_PROD_LIST);
        config.MIN_AUTUMN_SERVER_ULE = this.getResources().getString(R.string.MIN_AUTUMN_SERVER_ULE);
        config.MIN_AUTUMN_CREATE_ORDER_SERVER_ULE = this.getResources()
                .getString(R.string.MIN_AUTUMN_CREATE_ORDER_SERVER_ULE);
        config.TRANS_BANNER = this.getResources().getString(R.string.TRANS_BANNER);
        config.PUSHKEY = this.getResources().getString(R.string.PUSH_KEY);
        config.SERVER_APP = getResources().getString(R.string.SERVER_APP);
        config.SHARESDK_QQZONE_KEY = getResources().getString(R.string.SHARESDK_QQZONE_KEY);
        config.SHARESDK_WX_KEY = getResources().getString(R.string.SHARESDK_WX_KEY);
    }

    /**
     * Returns 0 before LoadDeviceInfo2 has run, the same value the pools treat as mobile.
     */
    public int getNetType() {
        if (dev != null)
            return dev.deviceInfo.getNetworktype();
        else
            return 0;
    }

    /**
     * 记录服务器时间与本地时间的差值
     */
    public static void setTimeDiff(long net) {
        long local = System.currentTimeMillis();
        TIME_DIFF = net - local;
        UleLog.info("uleapp setTimeDiff", "TIME_DIFF: " + TIME_DIFF);
    }

    /**
     * commit writes synchronously, so getcachedUUID reads back the new value right away. If dev is
     * still null, the exception is caught and logged after the value has already been saved.
     */
    public void setUUID(String UUID) {
        try {
            SharedPreferences sp = getSharedPreferences(
                    this.ULE_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(this.UUID, UUID);
            editor.commit();
            dev.deviceInfo.setUUID(getcachedUUID());
        } catch (Exception e) {
            UleLog.error(deviceManager.class.toString(), e.toString());
        }
    }

    /**
     * Returns "" when no UUID has been saved or when preferences can't be read.
     */
    public String getcachedUUID() {
        String rt = "";
        try {
            SharedPreferences sp = getSharedPreferences(
                    this.ULE_PREFERENCES, MODE_PRIVATE);
            rt = sp.getString(this.UUID, "");
            return rt;
        } catch (Exception e) {
            UleLog.error(deviceManager.class.toString(), e.toString());
        }
        return rt;
    }

    /**
     * Only null triggers a reload; the field starts as "", and an empty value is returned as it
     * is.
     */
    public String getSessionID() {
        if(ULE_ANDROID_ID == null){
            ULE_ANDROID_ID = DIdUtil.getInstance(this).getDId();
        }
        return ULE_ANDROID_ID;
    }

    /**
     * A non-empty token in memory is enough. Otherwise it falls back to getSavedLogin, which
     * replaces domainUser from preferences and may start a bind check.
     */
    public boolean islogin() {
        if (domainUser != null && domainUser.userToken != null && domainUser.userToken.length() > 0)
            return true;
        else
            return getSavedLogin();
    }
    private String TAG = "uleapp";

    /**
     * Only the exact, case-sensitive text "true" marks the user as bound, sends the contact update
     * broadcast, and re-saves the login when the remember-me flag equals "rememberMe". The raw
     * value is stored either way.
     */
    public void saveMobileBindStatus(String is_bind) {
        try {
            if(is_bind!=null&&is_bind.equals("true")){
                SendContact.sendUpdateBroadcastRepeat(this);
                domainUser.bindMobile = "1";
                UleLog.debug(TAG, "isrememberMe:"+getSharedPreferences("isrememberMe"));
                String isremember = getSharedPreferences("isrememberMe");
                if(!TextUtils.isEmpty(isremember)&&isremember.equals("rememberMe")){
                    saveLogin(domainUser);
                }
            }
            SharedPreferences sp = getSharedPreferences(
                    this.ULE_PREFERENCES, MODE_PRIVATE);
            sp.edit().putString("mobile_is_bind", is_bind).commit();
            
        } catch (Exception e) {
            UleLog.error(deviceManager.class.toString(), e.toString());
        }
    }

    public void removeBindStatus() {
        try {
            SharedPreferences sp = getSharedPreferences(
                    this.ULE_PREFERENCES, MODE_PRIVATE);
            sp.edit().remove("mobile_is_bind").commit();
            
        } catch (Exception e) {
            UleLog.error(deviceManager.class.toString(), e.toString());
        }
    }

    /**
     * True only when bindMobile, after trimming, is "1"; a null bindMobile throws here.
     */
    public boolean mobileIsBind() {
    	return domainUser.bindMobile.trim().equals("1")?true:false;
    }
    
    /**
     * domainUser is replaced before serializing, so if serialization throws, memory holds the new
     * user but preferences keep the old one.
     */
    public void saveLogin(UserInfo user) {
        try {
            domainUser = user;
            setSharedPreferences(LOGINUSER, UtilTools.toString(user));
        } catch (IOException e) {
            UleLog.error(this.toString(), "save login error!");
        }
    }
    
    /**
     * Clears memory, the saved login and the bind flag, so a later getSavedLogin has nothing to
     * restore.
     */
    public void LogOut() {
        domainUser = new UserInfo();
        domainUser = new UserInfo();
        removeSharedPreferences(LOGINUSER);
        this.removeBindStatus();
    }
    
    /**
     * getBindStatus runs before the device report, so a missing bind flag is checked right after
     * login.
     */
    public void loginSuccess(UserInfo userInfo) {
        domainUser = userInfo;
        getBindStatus();
        
        // 烽火台登陆标识位
        String lat_lon= "";
		// getLocation may start a location lookup and run the geocoder on this thread. The
		// coordinates are sent as text, for example "31.2,121.5", or as "" when no fix is
		// available.
		Location l = getLocation();
		if(l!=null){
			lat_lon = l.getLatitude()+","+l.getLongitude();
		}
		// This is the version that checkVersion recorded before the last upgrade.
		String oldVersion = getSharedPreferences("old_version");
		UleMobileLog.onDevice(this, domainUser.userID, getSessionID(), oldVersion, lat_lon, getcachedUUID());
    }

    public void getMyPoint() {

    }

    /**
     * Only an unbound user is checked. The reply goes back through saveMobileBindStatus:
     * returnCode 0 stores the server's bind value, while any other code or a failed request stores
     * "false".
     */
    private void getBindStatus(){
    	UleLog.debug(TAG, "user.bindMobile:"+domainUser.bindMobile);
        if(!mobileIsBind()){
            AsyncCheckRosterBindService checkRosterBindService = null;
            checkRosterBindService = new AsyncCheckRosterBindService(config.SERVER_ULE, domainAppinfo, domainUser, dev.deviceInfo, MSGID, config.marketId, dev.deviceInfo.deviceinfojson(), domainUser.userID);
            checkRosterBindService.setCheckRosterBindServiceLinstener(new AsyncCheckRosterBindService.CheckRosterBindServiceLinstener() {
                @Override
                public void Success(httptaskresult arg0, RosterBindModle rosterBindModle) {
                    if(rosterBindModle.returnCode==0){
                        saveMobileBindStatus(rosterBindModle.bind);
                    }else{
                        saveMobileBindStatus("false");
                    }
                }
                @Override
                public void Start(httptaskresult arg0) {}
                @Override
                public void Failure(httptaskresult arg0) {
                    saveMobileBindStatus("false");//获取是否绑定失败
                }
            });
            try {
                checkRosterBindService.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
       
    }
    
    /**
     * A restored user whose bindMobile is null counts as not logged in, and everything is cleared.
     * Any deserialization error returns false and leaves domainUser as it was before the call.
     */
    public boolean getSavedLogin() {
        try {
            domainUser = (UserInfo) UtilTools.fromString(getSharedPreferences(LOGINUSER));
            if(domainUser.bindMobile == null){
            	LogOut();
            	return false;
            }else{
                getBindStatus();
            }
            return true;
        } catch (ClassNotFoundException e) {
            UleLog.error(this.toString(), "get saved login error!");
            return false;
        } catch (IOException e) {
            UleLog.error(this.toString(), "get saved login error!");
            return false;
        }
    }

    /**
     * Every string helper uses the private ULE_PREFERENCES file. A missing key or an error gives
     * "", so callers can compare with "" without a null check.
     */
    public String getSharedPreferences(String key) {
        String rtString = "";
        try {
            SharedPreferences sp = getSharedPreferences(
                    ULE_PREFERENCES, MODE_PRIVATE);
            rtString = sp.getString(key, "");
        } catch (Exception e) {
            UleLog.error(this.toString(), e.toString());
        }
        return rtString;
    }

    public void removeSharedPreferences(String key) {
        try {
            SharedPreferences sp = getSharedPreferences(
                    ULE_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
        } catch (Exception e) {
            UleLog.error(this.toString(), e.toString());
        }
    }

    /**
     * commit is synchronous, so the value can be read back on the next line.
     */
    public void setSharedPreferences(String key, String value) {
        try {
            SharedPreferences sp = getSharedPreferences(
                    ULE_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            UleLog.error(this.toString(), e.toString());
        }
    }

    public void openToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Codes 23 and 24 send the 514 login event and switch to the Login view. Without a container
     * nothing is shown for them. Every other code just shows Msg as a long toast.
     */
    public void ErroCodeOperating(Context c, WGTContainer container,
            httptaskresult tResult, int Code, String Msg) {
        if (Code == 23 || Code == 24) {
            if (container != null) {
                container.alertUleEvent(new UleEventUserLogin(514, null));
                container.switchView(Login.class);            
                Toast.makeText(c, "验证失败，请登录！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(c, Msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Matches the same two codes in their zero-padded text form. Code must not be null, since
     * equals is called on it, and other codes are ignored silently.
     */
    public void ErroCodeNoUserToken(WGTContainer container,
            httptaskresult tResult, String Code, String Msg) {
        if (Code.equals("0023") || Code.equals("0024")) {
            if (container != null) {
                container.alertUleEvent(new UleEventUserLogin(514, null));
                container.switchView(Login.class);
            }
        }
    }

    /**
     * Exceptions from building or showing the dialog, for example with a context that cannot host
     * one, are logged instead of thrown.
     */
    public void openOptionsDialog(Context c, String Title, String Info,
            DialogInterface.OnClickListener okListener) {
        try {
            new AlertDialog.Builder(c)
                    .setTitle(Title)
                    .setMessage(Info)
                    .setPositiveButton(R.string.btn_ok,
                            okListener)
                    .show();

        } catch (Exception e) {
            UleLog.error(PostLifeApplication.class.toString(),
                    e.toString());
        }
    }
    
    /**
     * Has no buttons, so the user dismisses it with back or a touch outside.
     */
    public void openOptionsDialogTip(Context c, String Title, String Info) {
        try {
            new AlertDialog.Builder(c)
                    .setTitle(Title)
                    .setMessage(Info)
                    .show();

        } catch (Exception e) {
            Log.w("openOptionsDialog", e.toString());
        }
    }

    /**
     * Returns the shown dialog so the caller can close it, or null if it could not be shown.
     */
    public AlertDialog openOptionsDialog(Context c, String Title, String Info,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        try {
            return new AlertDialog.Builder(c)
                    .setTitle(Title)
                    .setMessage(Info)
                    .setPositiveButton(R.string.btn_ok,
                            okListener)
                    .setNegativeButton(
                            R.string.btn_cancel, cancelListener).show();
        } catch (Exception e) {
            UleLog.error(PostLifeApplication.class.toString(),
                    e.toString());
        }
        return null;
    }

    /**
     * 方法描述：启动推送服务
     */
    public void startPushMsgService() {
        JPushDeviceInfoSevice.startService(getApplicationContext());
    }

    /**
     * 方法描述：关闭推送服务
     */
    public void stopPushMsgService() {
        JPushDeviceInfoSevice.stopService(getApplicationContext());
    }

    /**
     * 方法描述：向服务器提交推送开关及设备信息
     * @param pushOpen 是否开启推送
     */
    public void loadDeviceInfoForPush(boolean pushOpen) {
        // Sends push as "1" or "0", and uses the session ID as the device token.
        String push = (pushOpen == true) ? "1" : "0";// 推送开关
        String device_token = getSessionID();// sessionid
        String user_id = domainUser.userID;// 用户id
        String uuid = getcachedUUID();// uuid;
        String device_type = "android";// 终端类型
        final String serverUrl = config.SERVER_ULE;//平台地址
        final String marketID = config.marketId;//渠道号
        
        AsyncShoppingStoreDeviceInfoService ser = new AsyncShoppingStoreDeviceInfoService(serverUrl, domainAppinfo, domainUser, dev.deviceInfo, MSGID, marketID, dev.deviceInfo.deviceinfojson(),
                device_token, push, user_id, uuid, device_type,String.valueOf(packageinfo.versionCode));
        try {
            ser.getData();
        } catch (Exception e) {
            UleLog.excaption(e);
        }
    }
    
    
    private LocationManager locationManager = null;
    private Location location = null;
    public MyLocationListener locationListener = new MyLocationListener();
    /**
     * Works only if the GPS or network provider is enabled; otherwise location keeps its earlier
     * value. Any exception, such as a null best provider, is caught and logged.
     */
    public void accessLocation(){
        try {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {// 判断GPS与网络是否可用
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE); //高精度  
                criteria.setAltitudeRequired(false); //无海拔要求  
                criteria.setBearingRequired(false); //无方位要求  
                criteria.setCostAllowed(true); //允许产生资费  
                criteria.setPowerRequirement(Criteria.POWER_LOW); //低功耗
                // The true flag limits the choice to enabled providers. The criteria prefer fine
                // accuracy and low power and allow cost.
                String s = locationManager.getBestProvider(criteria, true); // 获取最佳的可用提供者
                location = locationManager.getLastKnownLocation(s);// 通过最佳提供者获取位置
                locationManager.requestLocationUpdates(s, 0, 0, mLocationListener);
                // If the best provider had no cached fix, GPS is tried, then the network provider,
                // each only when enabled.
                if (location == null && locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                    location = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);// 通过GPS获取位置
                }
                if (location == null && locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                    location = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);// 通过Network获取位置
                }
                if (location != null) {
                    UleLog.debug("uleapp", "location1" + location.getLatitude() + "=======" + location.getLongitude());
                }
                // Updates requested above are removed before the method returns, so only a fix
                // that arrives in the meantime, or a cached last-known fix, is used.
                locationManager.removeUpdates(mLocationListener);
            }
        } catch (Exception e) {
            UleLog.excaption(e);
        }

    }
    
    /**
     * Stores the newest fix and unregisters after the first fix or status change, so one
     * accessLocation call leads to at most one live update.
     */
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            locationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location l) {
            if (location == null) {
                location = l;
            } else {
                location = l;
            }
            locationManager.removeUpdates(mLocationListener);
            if (location != null) {
                UleLog.debug("uleapp", "location2:" + location.getLatitude() + "=======" + location.getLongitude());
            }
        }
    };
    
    /**
     * Sets lan_ and lon_ from the fix, then asks the geocoder for one address. If geocoding fails,
     * myCity and myProvince keep their previous values.
     */
    private void updateWithNewLocation(Location location) {
        if (location != null) {
            List<Address> addList = null;
            double lat = location.getLatitude();
            lan_ = String.valueOf(location.getLatitude());
            double lng = location.getLongitude();
            lon_ = String.valueOf(location.getLongitude());
            try {
                geocoder = new Geocoder(getApplicationContext());
                addList = geocoder.getFromLocation(lat, lng, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addList != null && addList.size() > 0) {
                myCity = "";
                myProvince="";
                // Locality and admin area are joined across all returned addresses; with the limit
                // of 1 there is at most one.
                for (int i = 0; i < addList.size(); i++) {
                    Address add = addList.get(i);
                    myCity += add.getLocality();
                    myProvince += add.getAdminArea();
                }
            }
            if(myCity.length()!=0)
                myCity.substring(0, myCity.length() - 1);
            if(myProvince.length()!=0)
                myProvince.substring(0, myProvince.length() - 1);
            UleLog.debug("UleLifePayApplication", "myProvince-city:"+myProvince+"======="+myCity);
        } else {
            UleLog.debug("UleLifePayApplication", "无法获取地理位置");
        }
    }
    
    /**
     * On first run both marks are set to the installed version code. After an upgrade from 20 to
     * 21, old_version becomes "20" and current_version "21". The same or a lower version changes
     * nothing, and a stored value that is not a number throws.
     */
    public void checkVersion(){
    	//获取oldVersion
    	String oldVersion = getSharedPreferences("old_version");
    	if(oldVersion==null || oldVersion.equals("")){
    		oldVersion = String.valueOf(packageinfo.versionCode);
    		setSharedPreferences("old_version", oldVersion);
    	}
    	//currentVersion
    	String currentVersion = getSharedPreferences("current_version");
    	if(currentVersion==null||currentVersion.equals("")){
    		currentVersion = String.valueOf(packageinfo.versionCode);
    		setSharedPreferences("current_version", currentVersion);
    	}else{
    		int version = Integer.valueOf(currentVersion);
    		if(version<packageinfo.versionCode){
    			setSharedPreferences("old_version", currentVersion);
    			setSharedPreferences("current_version", String.valueOf(packageinfo.versionCode));
    		}
    	}
    }
    
    /**
     * Tries a fresh lookup only when there is no fix yet, and geocodes on every call, so it can
     * block the calling thread on geocoder I/O.
     */
    public Location getLocation(){
    	UleLog.debug(TAG, "getLocation===========");
    	if(location==null)
    		accessLocation();
    	updateWithNewLocation(location);
    	return location;
    }
    
    /**
     * Drops the image memory cache and the widget and view caches, then asks for a garbage
     * collection.
     */
    @Override
    public void onLowMemory() {
    	super.onLowMemory();	
    	
    	UleImageView.clearMemoryCache();
    	WGTFactory.INSTANCE.release();
    	ViewCacher.INSTANCE.release();
    	
    	System.gc();
    }
 
    /**
     * Weak references keep tracked activities collectable; add and remove should be paired with
     * each activity's lifecycle.
     */
    private List<WeakReference<Activity>> as = new ArrayList<WeakReference<Activity>>();
    
    public void add(Activity a) {
    	WeakReference<Activity> w = new WeakReference<Activity>(a);
    	as.add(w);
    }
    
    /**
     * Matches by identity and removes only the first match.
     */
    public void remove(Activity a) {
    	for (int i=0 ; i < as.size() ; i++) {
    		WeakReference<Activity> w = as.get(i);
    		Activity ca = w.get();
    		
    		if (a == ca) {
    			as.remove(w);
    			w.clear();
    			break;
    		}
    	}
    	
    }
    
    /**
     * Takes entries from the front until the list is empty, finishing each activity that is still
     * alive and skipping collected ones, then releases the same caches as onLowMemory.
     */
    public void exit() {
    	 
    	while(as.size() > 0) {    		
    		WeakReference<Activity> w = as.remove(0);

    		Activity a = w.get();
    		if (a != null)
    			a.finish();
    	}
    	UleImageView.clearMemoryCache();
    	WGTFactory.INSTANCE.release();
    	ViewCacher.INSTANCE.release();
    	
    }
    
    public void initImageLoader(Context context) {
    	// The cache folder "PostLife/Cache" is created under the app's own storage, as
    	// StorageUtils chooses.
    	File cacheDir = StorageUtils.getOwnCacheDirectory(context, "PostLife/Cache");
    	// A 4 MB memory cache (4 * 1024 * 1024 = 4194304 bytes), disk file names hashed with MD5,
    	// and LIFO order, so the image requested most recently loads first.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
    		.threadPriority(Thread.NORM_PRIORITY - 2) // default
    		.denyCacheImageMultipleSizesInMemory()
    		.memoryCacheSize(4 * 1024 * 1024)
    		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
    		.diskCacheSize(50 * 1024 * 1024)
    		.diskCache(new UnlimitedDiskCache(cacheDir))
    		.tasksProcessingOrder(QueueProcessingType.LIFO)    		
    		.writeDebugLogs()
    		.build();
    	ImageLoader.getInstance().init(config);
    	
    	// Shared display options: the same list_selector drawable shows while loading and on
    	// failure, results are cached in memory and on disk, and EXIF orientation is honored.
    	option = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.list_selector)  
        .showImageOnFail(R.drawable.list_selector)  
        .bitmapConfig(Bitmap.Config.ARGB_8888)  
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build(); 
    }
    
	/**
     * 百度定位监听
     */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			locationText = location.getAddrStr();// 详细位置..
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
			lati = location.getLatitude();
			longi = location.getLongitude();

			currentCity = location.getCity();// 当前城市
			if (currentCity != null) {
				// Drops the last character of the city name, so "上海市" becomes "上海"; an empty city
				// name would throw here.
				currentCity = currentCity.substring(0, currentCity.length() - 1);
			}
			mLocationClient.stop();
		}
	}
	
	/**
	 * 百度定位
	 */
    private void initLocation() {// 设置定位参数
        // locationListener is a field initializer, so it already exists when onCreate calls this
        // method.
        mLocationClient.registerLocationListener(locationListener);// 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        // bd09ll coordinates differ from the raw GPS coordinates that the LocationManager path
        // stores in location.
        option.setCoorType("bd09ll");// 返回百度经纬度坐标
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
    }
    
    /**
     * Returns the same preferences file used by the string helpers, for callers that need the
     * object itself.
     */
    public SharedPreferences getSharedPreferences() {
        return getBaseContext().getSharedPreferences(
                this.ULE_PREFERENCES, MODE_PRIVATE);

    }
}
