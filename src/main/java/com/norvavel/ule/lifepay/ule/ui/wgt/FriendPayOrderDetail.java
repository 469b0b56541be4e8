/*
 * Shows a friend-pay order and lets the user pay part or all of what is still owed on it. loadData
 * sets the pay button's visibility and hands the order to bindData, which fills the text views and
 * computes the remaining payable amount into friendOrderAmount. bindData also flattens the order's
 * deliveries into one product list for the list adapter. When the pay button is clicked, the
 * entered amount is checked against friendOrderAmount and a set of format rules, and only then is
 * the container switched to OrderToPay with the order and the amount. Because friendOrderAmount
 * starts at 0 and mOrderDetail starts null, a click before loadData never leads to payment.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.ule.domain.InsteadOrder;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.FriendOrderDetailAdapter;
import com.norvavel.ule.lifepay.ule.ui.view.ScrollInListView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class FriendPayOrderDetail extends BaseWgtAdapter {
    public static final String DES = "FriendPayOrderDetail";

    public enum OrderState {
        UnPaid, UnConfirm, UnFeedback
    }

    private View mAddressInfoLayout;
    // 显示的有地址信息的订单列表
    private ScrollInListView mListView;
    private TextView mTotalPriceTV, mAddressInfo, mNmaeInfo, mPhoneInf, mOrderNumberTV, mOrderCreateTimeTV,
            mTotalNumbersTV, friendPayNum;
    private Button mGo2Pay;
    private Context mContext;
    private InsteadOrder mOrderDetail;
    private EditText friendWantPayNum;
    private FriendOrderDetailAdapter orderDetailAdapter;
    private String RMB;

    private String mCreateTime = "";
    private String mBigOrderAmount = "";
    /**
     * Remaining payable amount, computed as order_amount minus pay_amount in bindData; it stays 0
     * until an order with deliveries is bound.
     */
    private float friendOrderAmount;

    private final String TAG = "OrderDetail";

    private PostLifeApplication mApp;

    public FriendPayOrderDetail(Context context) {
        super(context);
    }

    public FriendPayOrderDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds this widget's own child views and click handler first, then hands over to the base
     * class initialization.
     */
    @Override
    protected void initView(Context context) {
        initView();
        super.initView(context);
    }

    private void initView() {
        mContext = getContext();
        mApp = (PostLifeApplication) mContext.getApplicationContext();
        setBackgroundColor(mContext.getResources().getColor(R.color.total_bg));
        inflate(mContext, R.layout.friend_pay_detail_layout, this);

        friendWantPayNum = (EditText) findViewById(R.id.friend_want_to_pay);

        mOrderNumberTV = (TextView) findViewById(R.id.orderDetail_orderNumbers_tv);
        mAddressInfoLayout = findViewById(R.id.address_info_layout);

        friendPayNum = (TextView) findViewById(R.id.friend_pay_amount);
        mAddressInfo = (TextView) findViewById(R.id.orderDetail_addressInfo_tv);
        mNmaeInfo = (TextView) findViewById(R.id.orderDetail_name_tv);
        mPhoneInf = (TextView) findViewById(R.id.orderDetail_phone_tv);
        mOrderCreateTimeTV = (TextView) findViewById(R.id.orderDetail_orderTime_tv);
        mListView = (ScrollInListView) findViewById(R.id.orderDetail_prdList_lv);
        mGo2Pay = (Button) findViewById(R.id.friend_orderDetail_toPay_tv);
        mTotalPriceTV = (TextView) findViewById(R.id.orderDetail_totalPrice_tv);
        mTotalNumbersTV = (TextView) findViewById(R.id.orderDetail_numbers_tv);
        RMB = mContext.getResources().getString(R.string.RMB_character);
        setHandler();
    }

    private void setHandler() {
        mGo2Pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mGo2Pay) {
                    String payNum = friendWantPayNum.getText().toString();
                    if (TextUtils.isEmpty(payNum)) {
                        mApp.openToast(mContext, "请输入金额");
                    } else if (!isParsableFloat(payNum)) {
                        mApp.openToast(mContext, "请输入合法数字");
                    } else if (Float.parseFloat(payNum) > friendOrderAmount) {
                        mApp.openToast(mContext, "输入金额已超过订单可支付总额");
                    } else if (!(Float.parseFloat(payNum) > 0)) {
                        mApp.openToast(mContext, "请输入正确金额");
                    } else {
                        // Limits decimals after parsing: "12.345" splits into ["12","345"] and is
                        // refused for having more than two decimals, while ".5" splits into
                        // ["","5"] and is refused for its empty integer part.
                        if (payNum.split("[.]").length == 2) {
                            if (payNum.split("[.]")[1].length() > 2) {
                                mApp.openToast(mContext, "小数点后输入不得超过两位数");

                                return;
                            } else if (TextUtils.isEmpty(payNum.split("[.]")[0])) {
                                mApp.openToast(mContext, "请输入合法数字");
                                return;
                            }
                        } else if (payNum.contains(".") && payNum.split("[.]").length == 1) {
                            mApp.openToast(mContext, "请输入完整数字");
                            return;

                        }
                        if (mOrderDetail != null) {
                            // Passes the float-normalized text rather than the raw entry, so "12"
                            // is sent as "12.0".
                            send2OrderToPayLayout(mOrderDetail, String.valueOf(Float.parseFloat(payNum)));
                        }
                    }

                }

            }
        });
    }

    private boolean isParsableFloat(String s) {
        try {
            Float.parseFloat(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Refreshes the product list each time the widget is attached to a window again, for
        // example when it returns to the front.
        if (orderDetailAdapter != null) orderDetailAdapter.notifyDataSetChanged();
        super.onAttachedToWindow();
    }

    public void loadData(InsteadOrder order) {
        if (order.orderType.equals("2601")) {

        }
        // The pay button is shown only when order_status is exactly "3"; for any other value it is
        // removed from the layout.
        mGo2Pay.setVisibility(order.order_status.equals("3") ? View.VISIBLE : View.GONE);
        bindData(order);
    }

    /**
     * Totals the product_num of every product across all deliveries, parsing each as an integer;
     * two deliveries with "2" and "3" give 5.
     */
    private int getItemNumers(InsteadOrder order) {
        int itemNumber = 0;
        for (int j = 0; j < order.delevery.size(); j++) {
            for (int i = 0; i < order.delevery.get(j).prd.size(); i++) {
                itemNumber += Integer.parseInt(order.delevery.get(j).prd.get(i).product_num);
            }
        }
        return itemNumber;
    }

    /**
     * Flattens all deliveries into one list, stamping each product with its delivery's id. It
     * reads mOrderDetail, so bindData must assign it first. The product objects are changed in
     * place.
     */
    private List<InsteadOrder.InsteadPrd> createDelevery(List<InsteadOrder.InsteadDelevery> item) {
        List<InsteadOrder.InsteadPrd> tempArray = new ArrayList<InsteadOrder.InsteadPrd>();
        for (int i = 0; i < item.size(); i++) {
            List<InsteadOrder.InsteadPrd> tmpprd = item.get(i).prd;
            String tempDeleveryOrderId = item.get(i).delevery_order_id;
            for (InsteadOrder.InsteadPrd orderItem : tmpprd) {
                orderItem.delevery_order_id = tempDeleveryOrderId;
                UleLog.debug(TAG, mOrderDetail.orderType + "");
                if (mOrderDetail.orderType.equals("2601")) {
                    orderItem.phoneNum = mOrderDetail.transMobile;
                }
                tempArray.add(orderItem);
            }
        }
        // Only the first product's buyer_comment is read: its first character becomes
        // serviceQuality and its second logisticsQuality, so "54" gives "5" and "4".
        if (tempArray.size() > 0) {
            if (!TextUtils.isEmpty(tempArray.get(0).buyer_comment))
                if (tempArray.get(0).buyer_comment.length() >= 2) {
                    mOrderDetail.serviceQuality = tempArray.get(0).buyer_comment.substring(0, 1);
                    mOrderDetail.logisticsQuality = tempArray.get(0).buyer_comment.substring(1, 2);
                }
        }
        return tempArray;
    }

    /**
     * Binds the order to the views. Nothing is displayed and friendOrderAmount keeps its previous
     * value when the order has no deliveries, although mOrderDetail is still replaced.
     */
    private void bindData(InsteadOrder order) {
        mOrderDetail = order;
        if (order.delevery.size() > 0) {

            // The address block is hidden for order type "2601" or when there is no street
            // address.
            if ("2601".equals(order.orderType) || TextUtils.isEmpty(order.transAddress)) {
                mAddressInfoLayout.setVisibility(View.GONE);
            } else {
                mAddressInfoLayout.setVisibility(View.VISIBLE);
            }

            // Example: an order_amount of "100" with a pay_amount of "30.5" gives 69.5. This is
            // both the ceiling used by the click validation and the figure shown in friendPayNum.
            friendOrderAmount = (float) String2Double.sub(order.order_amount, order.pay_amount);
            friendPayNum.setText("￥" + String2Double.sub(order.order_amount, order.pay_amount));
            mTotalNumbersTV.setText("共" + getItemNumers(order) + "件");
            mBigOrderAmount = order.order_amount;
            mTotalPriceTV.setText(RMB + UtilTools.formatCurrency(mBigOrderAmount));
            mCreateTime = order.create_time;
            mOrderCreateTimeTV.setText(mCreateTime);
            mAddressInfo.setText("收货地址：" + order.transProvince + order.transCity + order.transArea + order.transAddress);
            mNmaeInfo.setText("好友" + order.transName + "邀请您为他付款");
            mGo2Pay.setText("赠送给" + order.transName);
            mPhoneInf.setText(order.transUsrPhone);
            mOrderNumberTV.setText(order.esc_orderid);
            orderDetailAdapter = new FriendOrderDetailAdapter(mContext, 0, createDelevery(order.delevery));
            // Feedback is shown when isOrderComment reads as "true" (case-insensitive) or, failing
            // that, when feedback equals "0". feedback is dereferenced only in that second case.
            if (Boolean.valueOf(order.isOrderComment)) {
                orderDetailAdapter.isShowFeedback = true;
            } else if (order.feedback.equals("0")) {
                orderDetailAdapter.isShowFeedback = true;
            } else {
                orderDetailAdapter.isShowFeedback = false;
            }

            if (orderDetailAdapter.isShowFeedback) {
            }

            mListView.setAdapter(orderDetailAdapter);

        }
    }

    private void send2OrderToPayLayout(InsteadOrder item, String amount) {
        // switchView brings OrderToPay to the front and returns it; a null result means nothing is
        // passed on.
        OrderToPay wgt = (OrderToPay) this.container.switchView(OrderToPay.class);
        if (wgt != null) {
            wgt.setData(OrderToPay.OrderPayParams.createPayParams(item, amount));
        }
    }

    @Override
    protected String getTitleString() {
        return getContext().getString(R.string.order_to_pay_order_detail);
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    public int getLifeCycle() {
        return 3;
    }

    @Override public String getPageName() {
        return "FRIENDSPAYMENT";
    }

    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
        // Either of these two events removes this widget from the container before the base
        // handling runs.
        switch (event.Event) {
            case 24577:
            case 74597:
                container.expireWgt(this);
                break;
        }
        return super.onUleEvent(event, wgt, container);
    }
}
