/*
 * Hosts product screens as widgets inside the container and turns numeric container events into
 * actions. Event 257 starts a cart fetch, and a successful reply posts a 260 event, which is
 * converted into an add-to-cart count event. Event 4608 navigates through jump. Codes 4357 to 4359
 * update whatever FilterInfo was handed in through setFilterInfo. The activity registers with
 * ActivityResultTransfer in onCreate and unregisters in onDestroy, so filter results (request 16)
 * and file picks (request 32) come back through onActivityResult4SingleInstance and are re-posted
 * to the container as events.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncPLViewCartService;
import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.common.ule.domain.CartInfoViewModle;
import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.ActivityResultTransfer;
import com.norvavel.ule.lifepay.ule.OnActivityResultCallBack;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.MidAutumnEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.PrdDetail;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAddToCarNum;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventFilterBrand;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventFilterCity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventFilterPromotion;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventNetwork;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventOpenFile;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventShoppingCart;
import com.norvavel.ule.log.UleMobileLog;

import java.io.Serializable;
import java.util.Map;

public class ProductActivity extends SlideActivity implements WGTContainer.OnContainerEventListener, OnActivityResultCallBack
{
    /**
     * Tag used by the debug logging in onNewIntent.
     */
    private static final String TAG = "ProductActivity";
    /**
     * 当前activity对应的过滤信息
     */
    private FilterInfo filterInfo;
    /**
     * 获取WGTContainer的引用
     * @return WGTContainer
     */
    public WGTContainer getWgtContainer()
    {
        return container;
    }

    /**
     * Public entry point that goes through the same routing as jump.
     */
    public void gotoJump(Action act){
        jump(act);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UleLog.error("create", "OK");
        container.setOnContainerEventListener(this);
        // Paired with the unregister call in onDestroy, so results are only delivered while this
        // activity exists.
        ActivityResultTransfer.INSTANCE.registerActivityResultCallback(this);
    }

    @Override
    protected boolean goByAction() {
        return super.goByAction();
    }

    /**
     * Left empty, so a launch without an Action adds nothing here.
     */
    @Override
    protected void normalLaunch() {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        container.removeAllViews();
        ActivityResultTransfer.INSTANCE.unregisterActivityResultCallback(this);
    }

    public void onTitleBackClick()
    {
        // When the container reports it has nothing to go back to, the activity itself closes.
        if (!container.back())
        {
            finish();
        }
    }

    /**
     * 再次进入Activity时的Intent处理.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        UleLog.debug(TAG, "onNewIntent");
        // Only an extra that really is an Action loads a widget; a missing extra or one of another
        // type is ignored.
        if (intent.hasExtra("launch_action"))
        {
            UleLog.debug(TAG, "onNewIntent INTENT_LAUNCH_ACTION");
            Serializable obj = intent.getSerializableExtra("launch_action");
            if (obj instanceof Action)
            {
                UleLog.debug(TAG, "onNewIntent ACTION");
                jumpInner((Action)obj);
            }
        }
    }

    protected void onResume()
    {
        super.onResume();
        container.onResume();
        // The first resume only sets the flag. Later resumes log a page change unless the current
        // widget is exactly PrdDetail or MidAutumnEvent. Because the test compares exact class
        // names, subclasses of those two are still logged.
        if(!isFirst){
            isFirst=true;
        }else{
            if(!container.getCurrentWgt().getClass().getName().equals(PrdDetail.class.getName().toString())&&!container.getCurrentWgt().getClass().getName().equals(MidAutumnEvent.class.getName().toString())){
                UleMobileLog.onPageChange(this, uleappcontext.domainUser.userID, container.getCurrentWgt().getPageName(), uleappcontext.MSGID, "");
            }
        }
    }

    public void onWgtChange(BaseWgt wgt)
    {
    }

    /**
     * Returns true for the codes handled here and false otherwise, which tells the container the
     * event was not consumed.
     */
    public boolean onUleEvent(WGTContainer container, UleEvent event)
    {
        boolean ret = true;
        switch (event.Event)
        {
            // The event must be a UleEventShoppingCart, because refreshCartNumbers casts it before
            // reading the total.
            case 260:
                refreshCartNumbers(event);
                break;

            case 4608:
                UleEventAction pAct = (UleEventAction)event;
                jump(pAct.act);
                break;
            // Codes 4357, 4358 and 4359 match the events built in onActivityResult4SingleInstance
            // for city, brand and promotion results.
            case 4357:
                UleEventFilterCity uleEventCity = (UleEventFilterCity)event;
                if (filterInfo != null)
                {
                    filterInfo.setPlace(uleEventCity.eventCity);
                }
                break;
            case 4358:
                UleEventFilterBrand uleEventFilterBrand = (UleEventFilterBrand)event;
                if (filterInfo != null)
                {
                    filterInfo.setBrandInfo(uleEventFilterBrand.eventBrandInfo);
                }
                break;
            case 4359:
                UleEventFilterPromotion uleEventFilterPromotion = (UleEventFilterPromotion)event;
                if (filterInfo != null)
                {
                    filterInfo.setPromotionInfo(uleEventFilterPromotion.mPromotionInfo);
                }
                break;
            // Starts a server request; the count arrives later as a 260 event from the listener in
            // RefreshCartNum.
            case 257:
            	RefreshCartNum();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * @param filterInfo 设置对应的过滤信息
     */
    public void setFilterInfo(FilterInfo filterInfo)
    {
        this.filterInfo = filterInfo;
    }

    @Override
    public void jump(Action act)
    {
        // Names inside the app package either reload this activity's container, open the filter
        // screen for a result, or start the named class with the Action attached. Any other name
        // starts the class with its parameters copied into a Bundle.
        if(act.actyName.startsWith("com.norvavel.ule.lifepay")){
            // If the target is this same activity class, the widget is loaded in place and no new
            // activity starts.
            if(this.getClass().getName().equals(act.actyName)){
                jumpInner(act);
            }else{
                Class<?> acty;
                try {
                    if(act.actyName.equals(FilterActivity.class.getName())){
                        // The filter screen goes through the dummy activity with request code 16,
                        // which is the code onActivityResult4SingleInstance checks for filter
                        // results.
                        Intent go = new Intent(this, DummyActivityForResultActy.class);
                        go.putExtra("launch_action", act);
                        go.putExtra("request_code_key", 16);
                        startActivity(go);
                    }else{
                        acty = Class.forName(act.actyName);
                        Intent jump = new Intent(this, acty);
                        jump.putExtra("launch_action", act);
                        startActivity(jump);
                    }

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else{
            Class<?> acty;
            try {
                acty = Class.forName(act.actyName);
                Intent go = new Intent(this, acty);
                // Every parameter value must be a String because of the cast below. For example,
                // {"id":"42"} becomes a Bundle with id="42" under jump_bundle. Null or empty
                // parameters add no bundle.
                if(act.parameters!=null && act.parameters.size()>0){
                    Bundle bundle = new Bundle();
                    for(Map.Entry<String, Object> entry:act.parameters.entrySet()){
                        String key = entry.getKey();
                        String value = (String)entry.getValue();
                        bundle.putString(key, value);
                    }
                    go.putExtra("jump_bundle", bundle);
                }
                startActivity(go);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackToEnd()
    {
        finish();
    }

    @Override
    public void onActivityResult4SingleInstance(int requestCode, int resultCode, Intent data)
    {
        // For request 16, result codes 18, 19 and 20 carry city, brand and promotion extras and
        // are re-posted as filter events; other result codes are dropped. Request 16 expects data
        // with extras to be present.
        switch (requestCode)
        {
            case 16 :
            {
                switch (resultCode)
                {
                    case 18 :
                        container.alertUleEvent(new UleEventFilterCity(4357, data.getExtras().getString("filter_city")));
                        break;
                    case 19 :
                        container.alertUleEvent(new UleEventFilterBrand(4358, 
                                (BrandInfo)data.getExtras().getSerializable("filter_brand")));
                        break;
                    case 20 :
                        container.alertUleEvent(new UleEventFilterPromotion(4359, 
                                (ListPromotionInfo)data.getExtras().getSerializable("filter_promotion")));
                        break;
    
                    default :
                        break;
                }
            }
            break;
            case 32:
            {
                Uri uri = null;
                // A cancelled or empty pick still posts an event, with a null uri. For example, a
                // cancel gives UleEventOpenFile(5384, null).
                if (data != null && resultCode == Activity.RESULT_OK)
                {
                    uri = data.getData();
                }
                container.alertUleEvent(new UleEventOpenFile(5384, uri));
            }
            break;
            default :
            	
                break;
        }
    }

    /**
     * Receives the chosen filters; it is supplied through setFilterInfo and called from
     * onUleEvent.
     */
    public interface FilterInfo{
        void setPromotionInfo(ListPromotionInfo promotionInfo);

        void setPlace(String city);

        void setBrandInfo(BrandInfo brandInfo);
    }
    
    /**
     * 刷新购物车
     * @param event event 
     */
    private void refreshCartNumbers(UleEvent event)
    {
        // Converts the incoming cart total into the count event that the widgets display.
        UleEventAddToCarNum addToCarNum = new UleEventAddToCarNum(((UleEventShoppingCart)event).total);
        container.alertUleEvent(addToCarNum);
    }

    private void RefreshCartNum() {
        AsyncPLViewCartService plservice;
        // The request uses the current app configuration, device info, user and session, so the
        // count reflects the signed-in user.
        plservice = new AsyncPLViewCartService(PostLifeApplication.config.SERVER_ULE,
                PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, uleappcontext.dev.deviceInfo,
                uleappcontext.MSGID + "", uleappcontext.config.marketId,
                uleappcontext.dev.deviceInfo.deviceinfojson(),
                uleappcontext.domainUser.userID, uleappcontext.getSessionID());

        plservice.setHttps(true);
        plservice.setPLViewCartServiceLinstener(new AsyncPLViewCartService.PLViewCartServiceLinstener() {

            @Override
            public void Start(httptaskresult result) {

            }

            @Override
            public void Success(httptaskresult result, CartInfoViewModle item) {

                // Return code 0 with cart info stores the total in PostLifeApplication.cartNumber
                // and posts it as a 260 event. Code 321 posts a total of zero. Any other code
                // leaves the stored count unchanged.
                if (item.returnCode == 0 && item.cartInfo != null) {
                    UleEventShoppingCart evt = new UleEventShoppingCart();
                    evt.Event = 260;
                    evt.total = Integer.valueOf(item.cartInfo.total);
                    PostLifeApplication.cartNumber = evt.total;
                    container.alertUleEvent(evt);
                } else if (item.returnCode == 321){
                    UleEventShoppingCart evt = new UleEventShoppingCart();
                    evt.Event = 260;
                    evt.total = Integer.valueOf(0);
                    PostLifeApplication.cartNumber = 0;
                    container.alertUleEvent(evt);
                }
            }

            @Override
            public void Failure(httptaskresult result) {

            }

        });
        try {
            // Any exception from starting the request is only printed, and then no count update
            // follows.
            plservice.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void notifyNetworkChange(boolean state) {
        UleEventNetwork e = new UleEventNetwork(state);
        // The network event is skipped while there is no container to deliver it to.
        if(container!=null){
            container.alertUleEvent(e);
        }
    }

}
