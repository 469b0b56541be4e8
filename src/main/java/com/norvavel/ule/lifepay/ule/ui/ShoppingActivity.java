/*
 * Hosts shopping, order and payment widgets in a container inflated from its own layout. In
 * onCreate it either loads the widget named by the launch Action or falls back to normalLaunch. It
 * also registers with ActivityResultTransfer so that union-pay results (request 17) and barcode
 * scans (request 1) come back as container events. Back navigation pops widgets in the container
 * before the activity itself closes.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.content.Intent;
import android.os.Bundle;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ActivityResultTransfer;
import com.norvavel.ule.lifepay.ule.OnActivityResultCallBack;
import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventBarCode;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventNetwork;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventUnionPayResultNew;
import com.norvavel.ule.log.UleMobileLog;

import java.io.Serializable;

/**
 * 购物、订单、支付界面
 *
 */
public class ShoppingActivity extends Base implements WGTContainer.OnContainerEventListener, OnActivityResultCallBack
{
    private static final String TAG = "ShoppingActivity";

    /**
     * Assigned in findView during onCreate, and most methods here rely on it being set.
     */
    private WGTContainer container;
    /**
     * Supplies the user ID and message ID for page-change logging in onResume.
     */
    private PostLifeApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before findView can find the container, and
        // the container must exist before setListener attaches to it.
        setContentView(R.layout.acty_shopping_layout);
        app = (PostLifeApplication)getApplication();
        findView();
        setListener();

        // The Action path only runs when goByAction reports it did not handle the launch.
        if (!goByAction())
        {
            normalLaunch();
        }
        ActivityResultTransfer.INSTANCE.registerActivityResultCallback(this);
    }

    private void findView()
    {
        container = (WGTContainer)findViewById(R.id.shopping_container);
    }

    private void setListener()
    {
        container.setOnContainerEventListener(this);
    }

    /**
     * 再次进入Activity时的Intent处理.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        UleLog.debug(TAG, "onNewIntent");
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

    /**
     * Intent中没有Action的处理.
     */
    private void normalLaunch()
    {

    }

    /**
     * 内部的Activity切换,指将Action指加载到本Activity的Container中来的切换.
     *
     * @param act
     */
    protected void jumpInner(Action act)
    {
        // switchView can return null, and in that case the launch parameters are not applied.
        BaseWgt wgt = container.switchView(act.wgtClass);
        if (wgt != null)
        {
            wgt.setLaunchParams(act.parameters);
        }
    }

    protected void onResume()
    {
        super.onResume();
        if (container != null)
        {
            container.onResume();
        }

        // The first resume only sets the flag, so only later resumes log a page change.
        if(!isFirst){
            isFirst=true;
        }else{
            UleMobileLog.onPageChange(this, app.domainUser.userID, container.getCurrentWgt().getPageName(), app.MSGID, "");
        }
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
        if (!container.back())
        {
            finish();
        }
    }

    public void onWgtChange(BaseWgt wgt)
    {
    }

    public void onBackToEnd()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // The system back action only runs once the container has no widget left to go back to.
        if (!container.back())
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onUleEvent(WGTContainer container, UleEvent event)
    {
        boolean ret = true;
        switch (event.Event)
        {
            case 4608:
                UleEventAction pAct = (UleEventAction)event;
                jump(pAct.act);
                break;

            default:
                // Unhandled codes are logged and reported as not consumed.
                UleLog.error(TAG, "onUleEvent: " + event.Event);
                ret = false;
                break;
        }
        return ret;
    }

    @Override
    public void onActivityResult4SingleInstance(int requestCode, int resultCode, Intent data)
    {
        // 多用intent来传递返回的值
        UleLog.error(TAG, "onActivityResult4SingleInstance " + requestCode);
        switch (requestCode)
        {
            // Request 17 carries the union-pay result and request 1 carries the barcode scan.
            case 17:
                dispatchUnionResult(requestCode, data);
                break;

            case 1:
                dispatchBarCodeResult(requestCode, data);
                break;
            default :
                break;
        }
    }

    /**
     * 条码界面返回
     *
     * @param requestCode
     * @param data
     */
    private void dispatchBarCodeResult(int requestCode, Intent data)
    {
        // A cancelled scan with no data posts no event.
        if (data == null)
        {
            return;
        }
        // The request code is passed on as the barcode event's from.
        UleEvent ev = new UleEventBarCode(requestCode, data.getStringExtra("SCAN_RESULT"));
        container.alertUleEvent(ev);
    }

    /**
     * 银联返回
     *
     * @param requestCode
     * @param data
     */
    private void dispatchUnionResult(int requestCode, Intent data)
    {
        if (data == null || data.getExtras() == null)
        {
            return;
        }
        // The value can be null when the extra is missing, and it is passed to the event
        // unchanged.
        String str = data.getExtras().getString("pay_result");
        UleLog.error(TAG, "dispatchUnionResult " + str);
        UleEvent ev = new UleEventUnionPayResultNew(str);
        container.alertUleEvent(ev);
    }

    @Override
    protected void notifyNetworkChange(boolean state) {
        UleEventNetwork e = new UleEventNetwork(state);
        if(container!=null){
            container.alertUleEvent(e);
        }
    }
}
