/*
 * Shows the page after a successful payment: setData stores the order parameters and picks the
 * message, and the two buttons lead to an order list or back to the index widget. Which order list
 * opens depends on whether the order is combined and on its skipType. A single order jumps to
 * MobileOrderListWgt, LIFE and FLIGHT start their own list activities, and any other value
 * switches the container to PersonalOrderList. Coming to the front and pressing back both raise
 * expire events to the container.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.OrderListActivity;
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.LifeOrderListActivity;
import com.norvavel.ule.lifepay.ule.ui.ShoppingActivity;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventAction;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventExpireWgt;

/**
 * 支付结果的展示页 包含全部支付成功的布局相关
 * 
 */
public class PaySuccess extends BaseWgtAdapter implements View.OnClickListener {
	public static final String DES = "PaySuccess";
	private Button mCheckOrder; // 查看订单按钮
	private Button mGoBuy; // 再去购物
	private OrderToPay.OrderPayParams mOrderPayParams; // 订单的参数等参数
	private TextView messageTextView;
	/**
	 * Copied from the order in setData; compared with "LIFE" and "FLIGHT" to choose the message
	 * and the order list.
	 */
	private String mSkipType = "";

	public PaySuccess(Context context) {
		super(context);
	}

	public PaySuccess(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView(Context context) {
		inflate(context, R.layout.paysuccess_layout, this);
		mCheckOrder = (Button) findViewById(R.id.paySuccess_checkorder);
		mGoBuy = (Button) findViewById(R.id.paySuccess_reBuy);
		messageTextView = (TextView) findViewById(R.id.paySuccess_layout_tv_message);
		setHanlder();
	}

	public void setData(OrderToPay.OrderPayParams order) {
		this.mOrderPayParams = order;
		// order must not be null here, since skipType is read from it directly.
		mSkipType = order.skipType;
		setMessage();
	}

	private void setMessage() {
		String message;
		// A non-combined order always gets the standard text; a combined order gets text only for
		// LIFE or FLIGHT, and otherwise the layout's text is left as it is.
		if (mOrderPayParams != null && !mOrderPayParams.isCombineOrder()) { // 普通订单，不是多订单合并订单
			message = "您的订单已支付成功，感谢您选择邮生活。详情可至个人中心-我的订单查看。";
			messageTextView.setText(message);
		} else { // 合并收银台列表
			if (null != mSkipType) {
				if (mSkipType.equals("LIFE")) {
					message = "您的订单已支付成功，感谢您选择邮生活。详情可至个人中心-我的订单查看。";
					messageTextView.setText(message);
				} else if (mSkipType.equals("FLIGHT")) {
					message = "您的订单提交成功，我们将尽快为您处理。详情可至个人中心-我的订单查看。";
					messageTextView.setText(message);
				}
			}
		}
	}

	private void setHanlder() {
		mCheckOrder.setOnClickListener(this);
		mGoBuy.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == mCheckOrder) // 进入订单详情
		{
			send2OrderCheckLayout();
		} else if (v == mGoBuy) // 再去购物
		{
			send2IndexLayout();
		}

	}

	private void send2OrderCheckLayout() {
		if (mOrderPayParams != null && !mOrderPayParams.isCombineOrder()) {
			Action act = new Action();
			act.actyName = WorkingActivity.class.getName();
			act.wgtClass = MobileOrderListWgt.class.getName();
			// This cast requires the hosting context to be a ShoppingActivity.
			ShoppingActivity activity = (ShoppingActivity) getContext();
			activity.jump(act);
		} else {
			// Calling equals on the constant keeps a null skipType out of an exception and sends
			// it to the final branch.
			if ("LIFE".equals(mSkipType)) {
				lifeOrder();
			} else if ("FLIGHT".equals(mSkipType)) {
				ticketOrder();
			} else {
				// The expire event is raised before the switch, and the order list then opens with
				// selector 2.
				container.alertUleEvent(new UleEventExpireWgt(74598));
				PersonalOrderList wgt = (PersonalOrderList) container.switchView(PersonalOrderList.class.getName());
				if (null != wgt) {
					wgt.setSelector(2);
				}
			}
		}
	}

	private void lifeOrder() {
		getContext().startActivity(new Intent(getContext(), LifeOrderListActivity.class));
	}

	private void ticketOrder() {
		Intent intent = new Intent(getContext(), OrderListActivity.class);
		intent.putExtra("order_type", 1);
		getContext().startActivity(intent);
	}

	private void send2IndexLayout() {
		Action act = new Action();
		act.wgtClass = Index.class.getName();
		act.actyName = WorkingActivity.class.getName();
		UleEventAction uleEventAction = new UleEventAction(act);
		// Goes back to Index through an action event that the container handles, not by starting
		// an activity here.
		container.alertUleEvent(uleEventAction);
	}

	@Override
	protected String getTitleString() {
		return "支付成功";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public String getPageName() {
		return "PAYSUCCESS";
	}

	@Override
	public void onBringToFront() {
		// The expire event carries code 74597, the same code on which PayByUleCard expires itself.
		container.alertUleEvent(new UleEventExpireWgt(74597));
		super.onBringToFront();
	}

	/**
	 * 生命周期
	 */
	@Override
	public int getLifeCycle() {
		return 1;
	}

	/**
	 * 处理返回键点击事件
	 */
	@Override
	public boolean onBackKeyDown() {
		// Back is consumed only when a PersonalOrderList is already in the container. That list is
		// brought up with selector 2, or 0 when referceOrderId is set, and reloaded; returning
		// false leaves back handling to the caller.
		if (container.hasWgt(PersonalOrderList.class)) {
			container.alertUleEvent(new UleEventExpireWgt(74598));
			PersonalOrderList wgt = (PersonalOrderList) container.switchView(PersonalOrderList.class.getName());
			if (TextUtils.isEmpty(mOrderPayParams.referceOrderId)) {
				wgt.setSelector(2);
			} else {
				wgt.setSelector(0);
			}
			wgt.loadData();
			return true;
		} else {
			return false;

		}
	}
}
