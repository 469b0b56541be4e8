/*
 * A result page for a partial payment. setData shows "部分支付" as the reason and the amount still
 * owed, which is the order amount minus the amount already paid. Re-pay fetches combined-order
 * details from the server, but only for combine orders, then hands them to OrderToPay and expires
 * this page. Cancel and the back key both open a confirmation dialog; confirming sets mClosed and
 * goes back. UleEvent code 74597 also expires the page.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingCheckOrderCombineInfoService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.BindUleCardResult;
import com.norvavel.ule.common.ule.domain.CombinOrderInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

/**
 * 支付失败的UI的 View
 */
public class PartPaySuccess extends BaseWgtAdapter implements View.OnClickListener {

	public static final String DES = "PayFailure";

	/*
	 * 控件 
	 */
	private LinearLayout 	mFailReasonLLY;
	private TextView 		mFailReasonTV;

	private TextView 		mNeedPayTV;

	private Button 			mRePay;
	private Button 			mCancelPay;

	/*
	 * 变量 
	 */
	private String RMB;
	private Context mContext;
	private PostLifeApplication mApp;
	/**
	 * Set only in setData. A re-pay tap reads it, so setData must run before the user can press
	 * re-pay.
	 */
	private OrderToPay.OrderPayParams mPayParams;

	public PartPaySuccess(Context context) {
		super(context);
	}

	public PartPaySuccess(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLifeCycle() {
		return 1;
	}

	@Override
	protected String getTitleString() {
		return "支付失败";
	}

	@Override
	protected void initView(Context context) {
		mApp = (PostLifeApplication) getContext().getApplicationContext();
		mContext = getContext();

		inflate(mContext, R.layout.payfailure_layout, this);

		// Currency symbol placed in front of the amount still owed.
		RMB = mContext.getResources().getString(R.string.RMB_character);

		mFailReasonLLY = (LinearLayout) findViewById(R.id.payFailure_reason_lly);

		mNeedPayTV = (TextView) findViewById(R.id.payFailure_needMoney);
		mFailReasonTV = (TextView) findViewById(R.id.payFailure_reason_tv);

		mRePay = (Button) findViewById(R.id.payFailure_rePay);
		mCancelPay = (Button) findViewById(R.id.payFailure_cancel);

		/*
		 * default values
		 */
		mFailReasonLLY.setVisibility(View.GONE);

		setHandler();
	}
	@Override
	protected boolean needTitle() {
		return true;
	}
	/**
	 * 弹出取消支付的确认框
	 */
	private void sendCancel2Layout() {
		showDialog();
	}

	/**
	 * 从服务器获取合并订单的详细信息,最终转到 OrderToPay 尽可能复用
	 */
	private void send2OrderToPayLayout() {
		// Only combine orders send a request; for any other order a re-pay tap does nothing.
		if(mPayParams.isCombineOrder()){
			getCombineOrderInfoDetail(mPayParams.payCertificate);
		}
	}
	private void getCombineOrderInfoDetail(String combinOrderId){
		String serverUrl = PostLifeApplication.config.SERVER_ULE;
		AppInfo appInfo  = PostLifeApplication.domainAppinfo;
		UserInfo userInfo = PostLifeApplication.domainUser;
		ulifeandroiddevice dev = PostLifeApplication.dev.deviceInfo;
		// Request id prefix; MSGID is appended to it.
		String requestid = "paidorderlist" + mApp.MSGID;
		String marketId =  mApp.config.marketId;
		String deviceType = mApp.dev.deviceInfo.deviceinfojson();
		AsyncShoppingCheckOrderCombineInfoService orderCombineInfo = new AsyncShoppingCheckOrderCombineInfoService(
				serverUrl, appInfo, userInfo, 
				dev, requestid, marketId, deviceType, combinOrderId);
		orderCombineInfo.setOnCheckCombineOrderDetailServiceLinstener(
				new AsyncShoppingCheckOrderCombineInfoService.CheckCombineOrderDetailServiceLinstener() {
					@Override
					public void Success(httptaskresult result, CombinOrderInfo item) {
						// Pairs with the startLoading call in Start. A returnCode of 0 moves on to
						// OrderToPay, any other code shows returnMessage, and a null item only
						// ends loading.
						mApp.endLoading();
						if (item != null && item.returnCode == 0) {
							send2OrderToPayLayout(item);
							return;
						}else if (item != null){
							mApp.openToast(mContext, item.returnMessage);
						}
					}
					
					@Override
					public void Start(httptaskresult result) {
						mApp.startLoading(mContext);
					}
					
					@Override
					public void Failure(httptaskresult result) {
						// A failed request only stops the loading indicator and shows no message.
						mApp.endLoading();
					}
				});
		
		try {
			orderCombineInfo.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void send2OrderToPayLayout(CombinOrderInfo item){
		/*
		 * 转到 OrderToPay 复用
		 */
		OrderToPay wgt = (OrderToPay) container.switchView(OrderToPay.class);
		if (wgt != null) {
			OrderToPay.OrderPayParams op = OrderToPay.OrderPayParams.createPayParams(item);
			// The skipType of the original pay params is carried over to the new ones.
			op.skipType = mPayParams.skipType;
			wgt.setData(op);
		}
		container.expireWgt(this); // 仅在成功的基础上失效
	}

	/**
	 * 设置数据
	 * @param item
	 */
	public void setData(OrderToPay.OrderPayParams payParams, BindUleCardResult item) {
		mPayParams = payParams;
		/*
		 * 数据处理
		 */
		mFailReasonLLY.setVisibility(View.VISIBLE);
		mFailReasonTV.setText("部分支付");

		String needAmount;

		try {
			// Subtracts the amount already paid from the order amount and formats the result.
			// Example: orderAmount "100" and amount "30" give 70, which is formatted and shown
			// after the currency symbol. Text that cannot be parsed is logged and shown as
			// "ERROR".
			needAmount = UtilTools.formatCurrency(String.valueOf(String2Double.sub(payParams.orderAmount, item.amount)));
		} catch (NumberFormatException e) {
			UleLog.error("OrderToPay", "ERROR amount = " + payParams.orderAmount + " pre = " + item.amount);
			needAmount = "ERROR";
		}

		mNeedPayTV.setText(RMB + needAmount);

	}

	private void setHandler() {
		mRePay.setOnClickListener(this);
		mCancelPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mCancelPay) {
			sendCancel2Layout();

		} else if (v == mRePay) {
			send2OrderToPayLayout();
		}
	}

	@Override
	public String getPageName() {
		return "PAYPART";
	}

	/**
	 * Stays false until the cancel dialog is confirmed. After that, the back key falls through to
	 * the default handling.
	 */
	private boolean mClosed;

	@Override
	public boolean onBackKeyDown() {
		// Before the user confirms, back opens the dialog and consumes the key.
		if (!mClosed) {
			showDialog();
			return true;
		} else {
			return super.onBackKeyDown();
		}
	}

	void showDialog() {
		new AlertDialog.Builder(getContext())
				.setTitle("是否取消支付? ")
				.setMessage("取消支付后，已支付的邮乐卡金额将退还给您！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// Shows the refund toast, marks the page closed so a later back press is not
					// intercepted again, and navigates back.
					public void onClick(DialogInterface dialog, int which) {
						mApp.openToast(mContext, "ule卡 金额已退还!");
						mClosed = true;
						container.back();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		switch(event.Event) {
		// Event code 74597 expires this page. Every event, including this one, is still passed on
		// to the superclass.
		case 74597:
			container.expireWgt(this);
			break;
		}
		return super.onUleEvent(event, wgt, container);
	}
}
