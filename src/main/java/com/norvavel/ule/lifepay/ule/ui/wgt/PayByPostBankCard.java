/*
 * Shows a payment screen for paying one order with a bound bank card, listing the user's cards as
 * single-choice rows. getData fills the amount labels and builds the card rows, and picking a row
 * records that card's id. The code button asks the server for a verification code, and its reply
 * stores the amount and serial number that the pay button then sends with the typed password and
 * code. A successful payment switches the container to the success view, while event 515 checks
 * whether a payment password exists before the set-password button can open its screen.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingPayPwdExistService;
import com.norvavel.ule.api.ule.service.AsyncShoppingPostPayCodeNewService;
import com.norvavel.ule.api.ule.service.AsyncShoppingPostPayNewService;
import com.norvavel.ule.common.ule.domain.BindPayCodeViewNewModle;
import com.norvavel.ule.common.ule.domain.PostCard;
import com.norvavel.ule.common.ule.domain.PostCardsModle;
import com.norvavel.ule.common.ule.domain.ResultHaspwdModle;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.component.UleRadioButton;
import com.norvavel.ule.lifepay.ule.ui.view.GetValidateCodeButton;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.ArrayList;
import java.util.List;

public class PayByPostBankCard extends BaseWgtAdapter implements View.OnClickListener {
    public final static int ID = 1200003;
    public static final String DES = "PayByPostBankCard";

    private PostLifeApplication mApp;
    private OrderToPay.OrderPayParams mOrderInfo;

    private LinearLayout radioGroup;
    /**
     * Card data for the rows; an index here matches both the position in mRadios and the view id
     * given to that row in showcards.
     */
    private List<PostCard> list = new ArrayList<PostCard>();
    private List<UleRadioButton> mRadios = new ArrayList<UleRadioButton>();
    /**
     * Index of the selected row in mRadios, or -1 when no row is selected; reset to -1 each time
     * the rows are rebuilt.
     */
    private int checkedId = -1;
    private PostCardsModle mPostCards;

    /**
     * Empty means no card is chosen; onClick and checkOfEditText both refuse to go on while it is
     * blank.
     */
    private String cardId_String = "";
    private String orderId_String = "";
    private String referceOrderId = "";
    private String friendPayAmount = "";
    private String certNo_String = "";
    private String serialNoReq_String = "";
    /**
     * amount and serialNoReq_String are filled only by a successful code request and cleared when
     * another card is picked, so each card needs its own code before paying.
     */
    private String amount = "";
    /**
     * getcheck_String and password_String are set only inside checkOfEditText and then read by
     * setpayByBankCardNewService, so the check must run first.
     */
    private String getcheck_String;
    private String password_String;

    private Button button;
    private GetValidateCodeButton getcheck_button;
    private EditText getcheck_editText;
    private TextView money_TextView;
    private TextView paymoney_TextView;
    private TextView this_to_pay_Text;
    private EditText password_EditText;

    private Button button_setpwd;
    /**
     * Stays null until the password check succeeds; goSetUlePWD compares against Boolean.FALSE, so
     * a null value opens nothing.
     */
    private Boolean hasulepaypwd;
    private Button button_bindpostcard;

    private Context context;

    public PayByPostBankCard(Context context) {
        super(context);
        this.context = context;
    }

    public PayByPostBankCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void initView(Context context) {
        // The application object must be a PostLifeApplication, or this cast throws.
        mApp = (PostLifeApplication) context.getApplicationContext();
        inflate(context, R.layout.v20post_pay, this);
        radioGroup = (LinearLayout) findViewById(R.id.post_pay_password_rg);
        money_TextView = (TextView) findViewById(R.id.post_pay_tv_money);
        paymoney_TextView = (TextView) findViewById(R.id.post_pay_tv_paymoney);
        this_to_pay_Text = (TextView) findViewById(R.id.this_to_pay);
        password_EditText = (EditText) findViewById(R.id.post_pay_password);
        getcheck_editText = (EditText) findViewById(R.id.post_pay_password_getcheck);
        button = (Button) findViewById(R.id.post_pay_password_button);
        button.setOnClickListener(this);
        getcheck_button = (GetValidateCodeButton) findViewById(R.id.post_pay_password_getcheck_button);
        getcheck_button.setOnClickListener(this);
        button_setpwd = (Button) findViewById(R.id.post_pay_set_ulepwd);
        button_setpwd.setOnClickListener(this);
        button_bindpostcard = (Button) findViewById(R.id.post_pay_bind);
        button_bindpostcard.setOnClickListener(this);
    }

    /**
     * Asks the server whether the user has a payment password and, on a zero returnCode, stores
     * the answer and redraws the card rows.
     */
    private void checkifhaspaypwd() {
        AsyncShoppingPayPwdExistService _hasPayPwdService = new AsyncShoppingPayPwdExistService(mApp.config.SERVER_ULE, mApp.domainAppinfo, mApp.domainUser, mApp.dev.deviceInfo, "paybypostbankcard" + mApp.MSGID,
                mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), mApp.domainUser.userID, mApp.dev.deviceInfo.getSessionID());
        _hasPayPwdService.setHttps(true);
        _hasPayPwdService.setPayPwdExistServiceLinstener(new AsyncShoppingPayPwdExistService.PayPwdExistServiceLinstener() {

            @Override
            public void Success(httptaskresult result, ResultHaspwdModle item) {
                mApp.endLoading();
                if (item != null && item.returnCode == 0) {

                    hasulepaypwd = item.isSetPaymentPwd;
                    showcards(mPostCards);

                } else {
                    if (item != null) {
                        mApp.openToast(getContext(), item.returnMessage);
                    }
                    // Any reply without a zero returnCode makes the container go back one step; a
                    // toast is shown first only when a reply object came back.
                    container.stepBack();
                }

            }

            @Override
            public void Start(httptaskresult result) {
                mApp.startLoading(context);
            }

            @Override
            public void Failure(httptaskresult result) {
                // A transport failure only hides the loading view, leaving hasulepaypwd and the
                // card rows as they were.
                mApp.endLoading();
            }
        });
        try {
            _hasPayPwdService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goSetUlePWD() {
        // Only a confirmed false opens the set-password screen; true or an unchecked null does
        // nothing.
        if (Boolean.FALSE.equals(hasulepaypwd)) {
            container.switchView(SetUlePayPassword.class);
        }

    }

    /**
     * Needs initView to have run and order to be non-null, because it writes to the views and
     * reads order fields at once.
     */
    public void getData(PostCardsModle postCards, OrderToPay.OrderPayParams order) {
        mPostCards = postCards;
        mOrderInfo = order;

        money_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(mOrderInfo.orderAmount));
        paymoney_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(mOrderInfo.prePayAmount));
        //如果是订单代付需要显示的金额不是订单金额
        orderId_String = mOrderInfo.payCertificate;
        referceOrderId = mOrderInfo.referceOrderId;
        friendPayAmount = mOrderInfo.friendPayAmount;
        // For an order with a referenced order id, the paid label changes and friendPayAmount
        // replaces the formatted prepay amount, shown as given without currency formatting.
        if (!TextUtils.isEmpty(order.referceOrderId)) {
            this_to_pay_Text.setText("本次支付：");
            paymoney_TextView.setText(context.getString(R.string.RMB_character) + order.friendPayAmount);
        } else {
            this_to_pay_Text.setText(getResources().getString(R.string.order_to_pay_paied_amount));
        }
        showcards(mPostCards);
    }

    @Override
    public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {

        // Codes 514, 1026 and 74597 expire this widget, 515 runs the password check, 2049 tries
        // the set-password screen and 3585 releases resources; every code, including unknown ones,
        // reports the event as handled.
        switch (event.Event) {
            case 514:
            case 1026:
                container.expireWgt(this);
                return true;
            case 74597:
                container.expireWgt(this);
                return true;
            case 515:
                checkifhaspaypwd();
                return true;
            case 2049:
                goSetUlePWD();
                return true;
            case 3585:
                releaseResource();
                return true;
            default:
                return true;
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing a single toast: password, then
     * code, then card, then a prior code request.
     */
    private boolean checkOfEditText() {
        boolean result = false;
        password_String = password_EditText.getText().toString().trim();
        if (password_String.equals("")) {
            mApp.openToast(context, "密码不能为空");
        } else if ((getcheck_String = getcheck_editText.getText().toString().trim()).equals("")) {
            mApp.openToast(context, "验证码不能为空");
        } else if (cardId_String.trim().equals("")) {
            mApp.openToast(context, "请选择银行卡");
        } else if (TextUtils.isEmpty(amount) || serialNoReq_String.trim().equals("")) {
            mApp.openToast(context, "请先获取验证码");
        } else {
            result = true;
        }
        return result;
    }

    private void showcards(PostCardsModle item) {
        if (item == null) {
            return;
        }

        // Rebuilding clears the old rows and the selection, since an earlier index or card id
        // could point at a different card in the new list.
        radioGroup.removeAllViews();
        mRadios.clear();
        checkedId = -1;
        cardId_String = "";

        list = item.cardsInfo;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            UleRadioButton rb = new UleRadioButton(context);
            String postCardNo = list.get(i).cardNo;

            // Keeps the first 6 and last 4 characters and masks the rest. For example,
            // 6221881234567890123 becomes 622188* **** **** 0123. A cardNo shorter than 10
            // characters is shown as it is.
            if (postCardNo.length() >= 10) {
                postCardNo = postCardNo.substring(0, 6) + "* **** **** "
                        + postCardNo.substring(postCardNo.length() - 4);
            }
            rb.setText("    " + "卡号：" + postCardNo + "\n" + "手机号：" + list.get(i).mobileNumber);
            rb.getTextView().setTextColor(Color.BLACK);
            // The row id is its list index, 0 to size-1, so the listener can use getId directly as
            // an index into mRadios and list.
            rb.setId(i);
            rb.setOnCheckedChangeWidgetListener(new UleRadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(View buttonView, boolean isChecked) {
                    // Keeps a single choice by hand: the previously selected row is unchecked
                    // before the new one is recorded.
                    if (checkedId != -1) {
                        mRadios.get(checkedId).setChecked(false);
                    }
                    checkedId = buttonView.getId();
                    getCardInfo(checkedId);
                }
            });

            mRadios.add(rb);
            radioGroup.addView(rb); // 以此添加单选按钮

            // Converts 1 dp to whole pixels with rounding; with density 1.5 this gives (int)2.0 =
            // 2 px, and with density 0.75 it gives (int)1.25 = 1 px.
            int lineHeight = (int) (1.0f * context.getResources().getDisplayMetrics().density + 0.5f);
            int lineBack = Color.parseColor("#c1c1c1");
            View line = new View(context);
            line.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    lineHeight));
            line.setBackgroundColor(lineBack);
            radioGroup.addView(line);
        }

    }

    /**
     * Records the id and certificate number of the card at this position in list.
     */
    private void getCardInfo(int postion) {
        System.out.println(postion);
        cardId_String = list.get(postion).cardId;
        certNo_String = list.get(postion).certNo;
        // Clearing these forces a new code request for the newly picked card, so a code obtained
        // for another card is never sent with it.
        amount = "";
        serialNoReq_String = "";

    }

    /**
     * Requests a verification code for the order and card; the reply's amount and serial number
     * are what the pay request later sends.
     */
    private void setgetCodeForPayByBankCardNewService(String orderId_String, String cardId_String) {
        AsyncShoppingPostPayCodeNewService _bankCardService = new AsyncShoppingPostPayCodeNewService(mApp.config.SERVER_ULE, mApp.domainAppinfo, mApp.domainUser, mApp.dev.deviceInfo, "paybypostbankcard" + mApp.MSGID,
                mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), mApp.domainUser.userID, orderId_String, cardId_String, mApp.config.CHANNEL, referceOrderId, friendPayAmount);
        _bankCardService.setHttps(true);
        _bankCardService.setPostPayCodeNewServiceLinstener(new AsyncShoppingPostPayCodeNewService.PostPayCodeNewServiceLinstener() {

            public void Success(httptaskresult result,
                                BindPayCodeViewNewModle item) {
                mApp.endLoading();

                // Only a zero returnCode stores the values; any other reply shows the server
                // message and leaves them blank.
                if (item != null && item.returnCode == 0) {
                    amount = item.amount;
                    serialNoReq_String = item.serialNoReq;
                } else if (item != null) {
                    // The reply model is passed where a ResultViewModle is expected, so the same
                    // dialog serves both the code and the pay replies.
                    setFailureDialog(item);
                }

            }

            @Override
            public void Start(httptaskresult result) {
                mApp.startLoading(context);
            }

            @Override
            public void Failure(httptaskresult result) {
                mApp.endLoading();
            }
        });
        try {
            _bankCardService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the payment with the stored amount and serial number, the typed code and password, and
     * the referenced-order fields from getData.
     */
    private void setpayByBankCardNewService(String amount,
                                            String serialNoReq_String, String cardId_String) {
        AsyncShoppingPostPayNewService _bankCardService = new AsyncShoppingPostPayNewService(mApp.config.SERVER_ULE, mApp.domainAppinfo, mApp.domainUser, mApp.dev.deviceInfo, "paybypostbankcard" + mApp.MSGID,
                mApp.config.marketId, mApp.dev.deviceInfo.deviceinfojson(), mApp.domainUser.userID, amount,
                getcheck_String, serialNoReq_String, cardId_String, password_String, referceOrderId, friendPayAmount);
        _bankCardService.setHttps(true);
        _bankCardService.setPostPayNewServiceLinstener(new AsyncShoppingPostPayNewService.PostPayNewServiceLinstener() {

            public void Success(httptaskresult result,
                                ResultViewModle item) {
                mApp.endLoading();

                if (item != null && item.returnCode == 0) {
                    // Logs the action with the paid amount and the order's mEscIds before moving
                    // on to the success handling.
                    UleMobileLog.onAction(getContext(), amount, "POSTCARD", "4", mOrderInfo.mEscIds);
                    payByBankCardServiceSuccess(result, item);
                } else if (item != null) {
                    setFailureDialog(item);
                }

            }

            @Override
            public void Start(httptaskresult result) {
                mApp.startLoading(context);
            }

            @Override
            public void Failure(httptaskresult result) {
                mApp.endLoading();
            }
        });
        try {
            _bankCardService.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the server message cut at its first "["; for example "Card locked[E12]" becomes "Card
     * locked", and a message with no "[" is shown whole.
     */
    private void setFailureDialog(ResultViewModle result) {
        String message = result.returnMessage;
        int index = message.indexOf("[");
        message = message.substring(0, index < 0 ? message.length() : index);
        mApp.openOptionsDialog(getContext(), getContext().getString(R.string.prompting), message, null);
    }

    /**
     * Opens the bind-card screen and passes it the current order, but only when the container
     * returns that view.
     */
    private void goBindPostBankCard() {
        BindPostBankCard wgt = (BindPostBankCard) container.switchView(BindPostBankCard.class);
        if (wgt != null) {
            wgt.getData(mOrderInfo);
        }
    }

    /**
     * When a start time was recorded, logs how long the payment took in milliseconds; for example
     * a start of 1000 and a current time of 4500 log 3500.
     */
    private void payByBankCardServiceSuccess(httptaskresult result,
                                             ResultViewModle item) {
        if (mApp.payStartTime[0] != 0) {
            long current = System.currentTimeMillis();
            long takeTime = current - mApp.payStartTime[0];
            UleMobileLog.onAction(getContext(), "POSTCARD", "支付耗时", "0", takeTime);
        }
        // Sets the prepaid amount to the full order amount before the success view receives the
        // order.
        mOrderInfo.prePayAmount = mOrderInfo.orderAmount;
        gotoPaySuccess();

    }

    private void gotoPaySuccess() {
        PaySuccess wgt = (PaySuccess) container.switchView(PaySuccess.class);
        if (wgt != null) {
            wgt.setData(mOrderInfo);
        }
    }

    /**
     * Called for event 3585; it holds no work, so nothing is released.
     */
    public void releaseResource() {
    }

    /**
     * Handles the four buttons by view id: code request, pay, set password and bind card.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_pay_password_getcheck_button) {
            if (!cardId_String.trim().equals("")) {
                // The code button is disabled before the request is sent and only when a card is
                // chosen; with no card, a toast is shown instead.
                getcheck_button.setDisable();

                setgetCodeForPayByBankCardNewService(orderId_String, cardId_String);
            } else {
                mApp.openToast(context, "请选择银行卡");
            }

        } else if (v.getId() == R.id.post_pay_password_button) {//支付
            // The pay request is sent only after every field check passes, which also loads the
            // password and code into the fields the request reads.
            if (checkOfEditText()) {

                setpayByBankCardNewService(amount,
                        serialNoReq_String, cardId_String);

            }

        } else if (v.getId() == R.id.post_pay_set_ulepwd) {
            goSetUlePWD();
        } else if (v.getId() == R.id.post_pay_bind) {
            goBindPostBankCard();
        }

    }

	@Override
	public int getLifeCycle() {
		return 3;
	}

	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.order_to_pay_post_pay);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	/**
	 * Page name returned to the base adapter for this screen.
	 */
	@Override
	public String getPageName() {
		return "POSTPAY";
	}

}
