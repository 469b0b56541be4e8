/*
 * Shows the offline payment page for an order: the amount with a currency sign, the payment
 * certificate, a collapsible precautions text and an underlined link to detailed instructions.
 * initView inflates the layout and wires the clicks, and getData then fills in the order values,
 * so it must come after initView. The instructions link opens a ProductDetail view with a fixed
 * image address. The title bar's right-hand text opens a PostOffice view through the container.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

public class PayByOffLine extends BaseWgtAdapter {

    public final static String DES = "PayByOffLine";
    private TextView precautions_content;
    private TextView precautions_TextView;
    private TextView detailed_instructions_TextView;
    private TextView order_pay_way;
    private TextView order_pay_will_pay;
    private TextView order_id_TextView;
    /**
     * Currency sign read from resources in initView, then put in front of the formatted amount in
     * showorder.
     */
    private String prermb;
    /**
     * Image address handed to ProductDetail when the instructions link is tapped.
     */
    private String url = "http://images.example/m/1007/01/sample-copy-2.jpg";


    public PayByOffLine(Context context){
        super(context);
    }

    public PayByOffLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getData(OrderToPay.OrderPayParams order) {
        showorder(order);
    }

	@Override
	protected void initView(Context context) {
        // Clears any earlier children so that a second initView does not stack two copies of the
        // layout.
        removeAllViews();
        inflate(context, R.layout.v20line_pay_xmls, this);
        prermb = context.getString(R.string.RMB_character);

        order_pay_way = (TextView) findViewById(R.id.order_pay_way);
        order_pay_way.setText("线下支付方式");
        order_pay_will_pay = (TextView) findViewById(R.id.order_pay_will_pay);
        order_id_TextView = (TextView) findViewById(R.id.order_pay_will_payId);
        precautions_TextView = (TextView) findViewById(R.id.pay_offline_tv_precautions);
        detailed_instructions_TextView = (TextView) findViewById(R.id.pay_offline_tv_detailed_instructions);
        // Adds the underline flag with OR, so the paint's other flags stay as they are.
        detailed_instructions_TextView.getPaint().setFlags(detailed_instructions_TextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        precautions_content = (TextView) findViewById(R.id.pay_offline_content_precautions);

        setClick();
	}

    /**
     * 展示数据
     * @param order
     */
    private void showorder(OrderToPay.OrderPayParams order) {
        order_pay_will_pay.setText(prermb+ UtilTools.formatCurrency(order.orderAmount));
        order_id_TextView.setText(order.payCertificate);
    }
    /**
     * 设置监听器
     */
    private void setClick() {
        precautions_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the content: GONE becomes VISIBLE, and any other state (VISIBLE or
                // INVISIBLE) becomes GONE.
                precautions_content.setVisibility(precautions_content.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        detailed_instructions_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switchView may return null, so getData is called only when a view comes back.
                ProductDetail wgt = (ProductDetail) container.switchView(ProductDetail.class);
                if (wgt != null) {
                    wgt.getData(url);
                }
            }
        });
    }

    /**
     * 查看附近邮局
     */
    private void send2RoundPost() {
        // Reached only from the right-hand title text created in setRightView.
        PostOffice wgt = (PostOffice) container.switchView(PostOffice.class);
        if (wgt != null) {
            wgt.getData();
        }
    }
	@Override
	public View setRightView() {
		TextView myorder = new TextView(getContext());
		myorder.setText(R.string.order_to_pay_post_in_nearby);
		myorder.setTextSize(16);
		myorder.setTextColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LP.gravity = Gravity.CENTER;
		myorder.setGravity(Gravity.CENTER);
		myorder.setLayoutParams(LP);
		// An 11 dp padding is converted to pixels for the current screen density and used on all
		// four sides.
		int p = UtilTools.dip2Px(getContext(), 11);
		myorder.setPadding(p, p, p, p);
		myorder.setClickable(true);
		myorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send2RoundPost();
			}
		});
		return myorder;
	}

	@Override
	protected String getTitleString() {
		return getContext().getString(R.string.order_to_pay_by_offline);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public String getPageName() {
		return "OFFLINEPAY";
	}
}
