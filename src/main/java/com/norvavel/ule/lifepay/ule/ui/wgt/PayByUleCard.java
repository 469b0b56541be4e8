/*
 * Shows the order total and the amount still due for a payment by Ule card, collects a card number
 * and password, and submits them with an optional bind flag to the card bind-pay service. The card
 * number is either typed or filled in from a barcode event. getData must run before a submit,
 * because the request and the follow-up pages read mPayParams. A submit signs the card, password,
 * pay certificate, bind flag and user id, then runs the async service. On success it switches the
 * container to PartPaySuccess for PRE_PAY or to PaySuccess for PAY, and uleCardBind blocks a
 * second submit until a callback clears it.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.secret.SignEnc;
import com.norvavel.ule.api.base.secret.SignEncException;
import com.norvavel.ule.api.ule.service.AsyncShoppingUleCardBindPayService;
import com.norvavel.ule.common.ule.domain.BindUleCardResult;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.DummyActivityForResultActy;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventBarCode;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

/**
 * 邮乐卡支付（含绑定）
 */
public class PayByUleCard extends BaseWgtAdapter implements View.OnClickListener {
	public static final String DES = "PayByUleCard";
    /**
     * Currency prefix loaded from resources in initView and put in front of both amounts in
     * getData.
     */
    private String RMBStr ;
    /**
     * Set by getData and read by payByUleCard and both result pages, so it must be set before the
     * pay button is pressed.
     */
    private OrderToPay.OrderPayParams mPayParams;

    private TextView mOrderAmountTV;// 订单总额
    private TextView needToPayText;
    private TextView mOrderNeedPayTV;// 订单需支付金额
    private EditText mUleCardNumberET;// 邮乐卡绑定输入框--卡号
    private EditText mUleCardPwdET;// 邮乐卡绑定输入框--密码
    private CheckBox mISBindIMG;// 是否绑定图标
    private Button mGoToPay;// 提交按钮
    /**
     * Non-null while a request is outstanding; payByUleCard returns early while it is set, and the
     * Success and Failure callbacks reset it to null.
     */
    private AsyncShoppingUleCardBindPayService uleCardBind;
    private ImageView mbecodeIMG;
    /**
     * Trimmed card number and password captured by checkOfBindUleCard and sent by payByUleCard.
     */
    public String ule_card_no = "";
    public String ule_card_pw = "";

    private Context mContext;
    private PostLifeApplication mApp;

    public PayByUleCard(Context context) {
        super(context);
    }

    public PayByUleCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitleString() {
        return this.getContext().getString(R.string.order_to_pay_by_ulecard);
    }

    @Override
    protected boolean needTitle() {
        return true;
    }

    @Override
    protected void initView(Context context) {
        mContext = this.getContext();
        // The cast requires the application object to be a PostLifeApplication, whose toast,
        // loading, config and user data the rest of the class uses.
        mApp = (PostLifeApplication) mContext.getApplicationContext();
        RMBStr = mContext.getResources().getString(R.string.RMB_character);
        inflate(mContext, R.layout.ulecard_layout, this);
        needToPayText = (TextView) findViewById(R.id.need_to_pay);
        mOrderAmountTV = (TextView) findViewById(R.id.uleCard_orderamount_tv);
        mOrderNeedPayTV = (TextView) findViewById(R.id.uleCard_orderNeedPay_tv);
        mUleCardNumberET = (EditText) findViewById(R.id.uleLayout_cardbind_no);
        mUleCardPwdET = (EditText) findViewById(R.id.uleLayout_cardbind_pw);
        mISBindIMG = (CheckBox) findViewById(R.id.uleCard_isBind_img);
        mGoToPay = (Button) findViewById(R.id.ulelayout_cardbind_button);
        mbecodeIMG = (ImageView) findViewById(R.id.uleLayout_cardbind_barcoder);
        setHandler();
    }

    public void getData(OrderToPay.OrderPayParams data) {
        mPayParams = data;
        mOrderAmountTV.setText(RMBStr + UtilTools.formatCurrency(mPayParams.orderAmount));
        String payedFee = mPayParams.prePayAmount;
        // The due amount is String2Double.sub(orderAmount, prePayAmount) before formatting; for
        // example, 100 and 30 give 70.
        mOrderNeedPayTV.setText(RMBStr
                + UtilTools.formatCurrency(String.valueOf(String2Double.sub(mPayParams.orderAmount, payedFee))));
        // With a referenced order id, the due line is overwritten with friendPayAmount,
        // unformatted and with a literal ￥ instead of RMBStr.
        if (!TextUtils.isEmpty(data.referceOrderId)) {
            needToPayText.setText("本次支付：");
            mOrderNeedPayTV.setText("￥" + data.friendPayAmount);
        } else {
            needToPayText.setText(getResources().getString(R.string.order_to_still_pay_amount));
        }
        // 数据部分
        mUleCardNumberET.setText("");// 卡号
        mUleCardPwdET.setText("");// 密码
    }

    /**
     * 检验绑卡参数合法性
     */
    private boolean checkOfBindUleCard() {
        // The number is checked first and the password is read only when the number is non-empty,
        // so one toast at most shows per attempt.
        boolean i = false;
        ule_card_no = mUleCardNumberET.getText().toString().trim();
        if (ule_card_no.equals("")) {
            mApp.openToast(this.getContext(), "邮乐卡号不能为空");
        } else {
            ule_card_pw = mUleCardPwdET.getText().toString().trim();
            if (ule_card_pw.equals("")) {
                mApp.openToast(this.getContext(), "密码不能为空");
            } else {
                i = true;
            }
        }
        return i;
    }

    @Override
    public void onClick(View v) {
        if (v == mGoToPay) {
            payByUleCard();
        } else if (v == mbecodeIMG) {
            getBarcoder();
        }
    }

    /**
     * 控制事件的响应处理
     */
    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
        // Event 1793 is cast to a barcode event and fills the card field only when its from is 1;
        // event 74597 expires this widget. Every event is still passed on to the superclass.
        switch (event.Event) {
        case 1793:
            UleEventBarCode e = (UleEventBarCode) event;
            if (e.from == 1) {
                mUleCardNumberET.setText(e.barCode);
            }
            break;
        case 74597:
            container.expireWgt(this);
            break;
        }
        return super.onUleEvent(event, wgt, container);
    }

    /***
     * 使用邮乐卡绑定支付
     */
    private void payByUleCard() {
        // A tap while a request is still running is ignored.
        if (uleCardBind != null) {
            return;
        }

        // On invalid input nothing is sent; the toast from checkOfBindUleCard is the only
        // feedback.
        if (!checkOfBindUleCard()) {
            uleCardBind = null;
            return;
        }
        // The flag is "1" when the checkbox is checked and "0" otherwise; it goes into both the
        // signed parameters and the request.
        String isBind = "0";
        if (mISBindIMG.isChecked()) {
            isBind = "1";
        }
        String sign = "";
        // A SignEncException is only printed and sign stays empty; the request below is built
        // either way.
        try {
            sign = SignEnc.sign(AsyncShoppingUleCardBindPayService.buildSignParam(ule_card_no, ule_card_pw, mPayParams.payCertificate,
                    isBind, mApp.domainUser.userID), mApp.domainAppinfo.Appsec);
        } catch (SignEncException signException) {
            signException.printStackTrace();
        }

        uleCardBind = new AsyncShoppingUleCardBindPayService(mApp.config.SERVER_ULE, mApp.domainAppinfo, mApp.domainUser, mApp.dev.deviceInfo,
                "paidorderlist" + mApp.MSGID, mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), mPayParams.payCertificate, ule_card_no,
                ule_card_pw, isBind, sign, "2", mPayParams.referceOrderId, mPayParams.friendPayAmount);
        // Start shows the app loading indicator, and Success and Failure both end it and clear
        // uleCardBind so that another submit is allowed.
        uleCardBind.setOnBindUleCardResultServiceLinstener(new AsyncShoppingUleCardBindPayService.onBindUleCardResultServiceLinstener() {
            @Override
            public void Success(httptaskresult result, BindUleCardResult item) {
                mApp.endLoading();
                uleCardBind = null;
                // With returnCode 0, PRE_PAY goes to the partial-payment page and PAY logs the
                // amount and goes to the success page; any other operateType does nothing. A
                // non-zero code shows returnMessage, and a null item only ends loading.
                if (item != null && item.returnCode == 0) {
                    if (item.operateType.equalsIgnoreCase("PRE_PAY")) {// 请求预付
                                                                       // 跳转到付款失败页面
                        send2PayFailureLayout(item);
                    } else if (item.operateType.equalsIgnoreCase("PAY")) {// 确认支付
                        UleMobileLog.onAction(getContext(), item.amount, "ULECARD", "4", mPayParams.mEscIds);
                        send2PaySuccessLayout();
                    }
                } else if (item != null) {
                    // 解绑/绑卡失败--处理错误提示
                    mApp.openToast(mContext, item.returnMessage);
                }
            }

            @Override
            public void Failure(httptaskresult result) {
                mApp.endLoading();
                uleCardBind = null;
            }

            @Override
            public void Start(httptaskresult result) {
                mApp.startLoading(mContext);
            }
        });
        try {
            // Starts the request; exceptions thrown here are printed and not shown to the user.
            uleCardBind.getData();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void send2PayFailureLayout(BindUleCardResult item) {
        // Hands the order and result to PartPaySuccess, then raises event 74597, which onUleEvent
        // above handles by expiring this widget.
        PartPaySuccess wgt = (PartPaySuccess) container.switchView(PartPaySuccess.class);
        if (null != wgt) {
            wgt.setData(mPayParams, item);
        }
        container.alertUleEvent(new UleEvent(74597));
    }

    // 记录支付耗时并跳转到支付成功页
    private void send2PaySuccessLayout() {

        // A non-zero payStartTime[2] is treated as the start time, so the elapsed milliseconds are
        // logged; a start 4000 ms ago logs 4000.
        if (mApp.payStartTime[2] != 0) {
            long payTime = System.currentTimeMillis() - mApp.payStartTime[2];
            UleMobileLog.onAction(this.getContext(), "ULECARD", "支付耗时", "0", payTime);
        }
        ((PaySuccess) container.switchView(PaySuccess.class)).setData(mPayParams);
    }

    /**
     * 添加事件监听
     */
    private void setHandler() {
        mGoToPay.setOnClickListener(this);
        mbecodeIMG.setOnClickListener(this);
    }

    /*** 条形码扫描 */
    private void getBarcoder() {
        try {
            startUleCardbarcodereader();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startUleCardbarcodereader() {
        // The context is cast to Activity, so this widget must be hosted in one; failures are
        // caught and printed by getBarcoder.
        Intent i = new Intent((Activity) this.getContext(), DummyActivityForResultActy.class);
        i.putExtra("request_code_key", 1);
        ((Activity) this.getContext()).startActivity(i);
    }

    @Override
    public String getPageName() {
        return "ULECARDPAY";
    }

    @Override
    public int getLifeCycle() {
        return 1;
    }
}
