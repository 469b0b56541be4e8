/*
 * Shows the page for a failed friend-pay request, with two buttons. Cancel posts an action event
 * that leads to the Index view in WorkingActivity. Re-invite switches the container to OrderToPay
 * and hands it the pay parameters that were given earlier through setData. The page also listens
 * for container events and removes itself from the stack when event 74597 arrives, which
 * FriendPayInvitedSuccess posts when it comes to the front.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;

/**
 * 好友买单请求失败Wgt。
 */
public class FriendPayInvitedFailure extends BaseWgtAdapter implements View.OnClickListener {

    public static final String DES = "PayFailure";

    private Context mContext;
    private Button mRePay;
    private Button mCancelPay;
    /**
     * Set by setData before the user taps re-invite and passed on unchanged; it stays null if
     * setData was never called.
     */
    private OrderToPay.OrderPayParams mPayParams;

    @Override
    public int getLifeCycle() {
        return 1;
    }

    @Override
    protected String getTitleString() {
        return getResources().getString(R.string.friend_pay_request_failed);
    }

    @Override
    protected void initView(Context context) {
        mContext = getContext();
        inflate(mContext, R.layout.friend_pay_invited_failure_layout, this);
        mRePay = (Button) findViewById(R.id.friend_payFailure_reInvite);
        mCancelPay = (Button) findViewById(R.id.friend_payFailure_cancel);
        setHandler();
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    public FriendPayInvitedFailure(Context context) {
        super(context);
    }

    public FriendPayInvitedFailure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void sendCancel2Layout() {
        Action act = new Action();
        // The action names the target view and activity, and the container receives it as a
        // UleEventAction instead of this page switching views directly.
        act.wgtClass = Index.class.getName();
        act.actyName = WorkingActivity.class.getName();
        UleEventAction uleEventAction = new UleEventAction(act);
        container.alertUleEvent(uleEventAction);
    }

    private void send2OrderToPayLayout() {
        OrderToPay wgt = (OrderToPay) container.switchView(OrderToPay.class);
        // switchView may return null, in which case the parameters are not passed on.
        if (wgt != null)
            wgt.setData(mPayParams);
    }

    /**
     * 设置支付参数。
     *
     * @param payParams
     */
    public void setData(OrderToPay.OrderPayParams payParams) {
        mPayParams = payParams;
    }

    /**
     * 设置监听处理类。
     */
    private void setHandler() {
        mRePay.setOnClickListener(this);
        mCancelPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelPay) {
            // cancel pay button.
            sendCancel2Layout();
        } else if (v == mRePay) {
            // re pay button.
            send2OrderToPayLayout();
        }
    }

    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
        switch (event.Event) {
            // 买单成功时，也从stack中移除此layout。
            case 74597:
                // After the switch, every event, including 74597, still goes on to the superclass
                // handler.
                container.expireWgt(this);
                break;
            default:
                break;
        }
        return super.onUleEvent(event, wgt, container);
    }

    @Override
    public String getPageName() {
        return "FRIENDSPAYMENTRESULT";
    }

    @Override
    public boolean onBackKeyDown() {
        return super.onBackKeyDown();
    }
}
