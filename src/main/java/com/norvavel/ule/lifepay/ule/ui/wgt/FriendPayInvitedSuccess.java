/*
 * Shows the page for a successful friend-pay request, with pay-now, check-order and buy-again
 * buttons. Pay-now passes the parameters from setData on to OrderToPay, and buy-again posts an
 * Index action event. Check-order opens MobileOrderListWgt through ShoppingActivity for
 * non-combined orders; otherwise it posts event 74598 and switches to PersonalOrderList on
 * selector 2. When brought to the front the page posts event 74597, which FriendPayInvitedFailure
 * handles by expiring itself, and it handles the back key itself only while PersonalOrderList is
 * in the container.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventExpireWgt;

/**
 * 好友买单请求成功Wgt。
 */
public class FriendPayInvitedSuccess extends BaseWgtAdapter implements View.OnClickListener {

    public static final String DES = "FriendPaySuccess";

    private Button mPayNow;
    private Button mCheckOrder;
    private Button mGoBuy;

    private OrderToPay.OrderPayParams mOrderPayParams;

    public FriendPayInvitedSuccess(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendPayInvitedSuccess(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        inflate(context, R.layout.friend_pay_invited_success_layout, this);
        mPayNow = (Button) findViewById(R.id.friend_pay_directed);
        mCheckOrder = (Button) findViewById(R.id.paySuccess_checkorder);
        mGoBuy = (Button) findViewById(R.id.paySuccess_reBuy);
        setHanlder();
    }

    @Override
    public int getLifeCycle() {
        return 1;
    }

    /**
     * 设置支付参数。
     *
     * @param order
     */
    public void setData(OrderToPay.OrderPayParams order) {
        mOrderPayParams = order;
    }

    /**
     * 设置监听处理类。
     *
     */
    private void setHanlder() {
        mCheckOrder.setOnClickListener(this);

        mGoBuy.setOnClickListener(this);
        mPayNow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCheckOrder) {
            send2OrderCheckLayout();
        } else if (v == mGoBuy) {
            send2IndexLayout();
        } else if (v == mPayNow) {
            send2OrderToPay();
        }
    }

    private void send2OrderToPay() {
        OrderToPay wgt = (OrderToPay) container.switchView(OrderToPay.class);
        if (wgt != null)
            wgt.setData(mOrderPayParams);
    }

    private void send2OrderCheckLayout() {
        // 去订单列表
        if (mOrderPayParams != null && !mOrderPayParams.isCombineOrder()) {
            // 不是组合订单则进入MobileOrderListWgt；否则进入PersonalOrderList。
            Action act = new Action();
            act.actyName = WorkingActivity.class.getName();
            act.wgtClass = MobileOrderListWgt.class.getName();
            // The context is cast to ShoppingActivity, so this branch requires the view to be
            // hosted in one.
            ShoppingActivity activity = (ShoppingActivity) getContext();
            activity.jump(act);
        } else {
            // The event is posted before the switch, so the container sees it before
            // PersonalOrderList is shown.
            container.alertUleEvent(new UleEventExpireWgt(74598));
            PersonalOrderList wgt = (PersonalOrderList) container
                    .switchView(PersonalOrderList.class.getName());
            if (wgt != null) {
                wgt.setSelector(2);
            }
        }
    }

    private void send2IndexLayout() {
        Action act = new Action();
        act.wgtClass = Index.class.getName();
        act.actyName = WorkingActivity.class.getName();
        UleEventAction uleEventAction = new UleEventAction(act);
        container.alertUleEvent(uleEventAction);
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.friend_pay_request_success);
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    public String getPageName() {
        return "FRIENDSPAYMENTRESULT";
    }

    @Override
    public void onBringToFront() {
        // Posted on every bring-to-front, before the base handling runs.
        container
                .alertUleEvent(new UleEventExpireWgt(74597));
        super.onBringToFront();
    }

    @Override
    public boolean onBackKeyDown() {
        // Returns true only when a PersonalOrderList exists; false leaves the back key to the
        // caller.
        boolean handled = false;
        // Logs at error level, under the tag "back", whether PersonalOrderList is in the
        // container.
        UleLog.error("back", "" + container.hasWgt(PersonalOrderList.class));
        if (container.hasWgt(PersonalOrderList.class)) {
            container.alertUleEvent(new UleEventExpireWgt(74598));
            PersonalOrderList wgt = (PersonalOrderList) container
                    .switchView(PersonalOrderList.class.getName());
            wgt.setSelector(2);
            // Unlike send2OrderCheckLayout, this path also calls loadData after setting selector
            // 2.
            wgt.loadData();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
