/*
 * Lets the user pick a coupon for a payment. It sends the user's coupon request with the amount
 * from "order_amount" kept aside. On success it keeps the coupons that pass the String2Double.sub
 * check against that amount and shows one text row for each. A tapped row returns that coupon's
 * code and amount with RESULT_OK. coupons and the rows are filled in the same loop, so a list
 * position indexes coupons directly.
 */
package com.norvavel.ule.lifepay.ule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.life.service.AsyncGetCouponInfoService;
import com.norvavel.ule.common.life.domain.CouponModle;
import com.norvavel.ule.common.ule.domain.CouponInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.BaseActivity;
import com.norvavel.ule.lifepay.ule.util.String2Double;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择缴费抵扣券：列出用户未使用且面值小于缴费金额"order_amount"的抵扣券，选中后以"rebate_number"和
 * "rebate_amount"返回
 */
public class LifeRebate extends BaseActivity {

	private ListView listView;
	private TextView emptyText;
	private final List<CouponInfo> coupons = new ArrayList<CouponInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ulife_rebate_layout);
		// The title is set only when the base activity supplies a title bar.
		if (requestTitleBar() != null) {
			requestTitleBar().setTitle(R.string.bill_use_coupon);
		}
		listView = (ListView) findViewById(R.id.rebate_list);
		emptyText = (TextView) findViewById(R.id.rebate_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position matches coupons because each row was added together with its coupon.
				data.putExtra("rebate_number", coupons.get(position).code);
				data.putExtra("rebate_amount", coupons.get(position).amount);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		getCoupons(getIntent().getStringExtra("order_amount"));
	}

	private void getCoupons(final String orderAmount) {
		AsyncGetCouponInfoService service = new AsyncGetCouponInfoService(PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo, PostLifeApplication.domainUser, PostLifeApplication.dev.deviceInfo,
				"LifeRebate" + PostLifeApplication.msgid, PostLifeApplication.config.marketId,
				PostLifeApplication.dev.deviceInfo.deviceinfojson(), PostLifeApplication.domainUser.userID);
		service.setGetCouponInfoServiceLinstener(new AsyncGetCouponInfoService.GetCouponInfoServiceLinstener() {
			@Override
			public void Start(httptaskresult result) {
				// The loading indicator is shown on start and hidden on both failure and success.
				app.startLoading(LifeRebate.this);
			}

			@Override
			public void Failure(httptaskresult result) {
				app.endLoading();
				showToast(R.string.net_error);
			}

			@Override
			public void Success(httptaskresult result, CouponModle item) {
				app.endLoading();
				List<String> rows = new ArrayList<String>();
				// Only returnCode "0000" yields coupons; any other code gives an empty list and
				// shows the empty text.
				for (CouponInfo c : "0000".equals(item.returnCode) ? item.couponInfo : new ArrayList<CouponInfo>()) {
					// The coupon is kept when sub(orderAmount, amount) is positive, which applies
					// the class comment's rule of a face value below the order amount.
					if (String2Double.sub(orderAmount, c.amount) > 0) {
						coupons.add(c);
						rows.add(c.code + "  " + c.couponDesc + "  " + c.amount + getString(R.string.rmb_suffix));
					}
				}
				emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				listView.setAdapter(new ArrayAdapter<String>(LifeRebate.this, android.R.layout.simple_list_item_1, rows));
			}
		});
		// The callbacks above do all the UI work once this request answers.
		service.getData();
	}
}
