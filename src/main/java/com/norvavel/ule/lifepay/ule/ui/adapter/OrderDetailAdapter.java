/*
 * Shows a read-only list of an order's products, one row per Order.Prd. Each row has an image, a
 * title, an optional phone number, up to two attribute texts, a price with a currency symbol, a
 * quantity and a feedback button. getView looks up every child view on each call instead of
 * caching a holder. Each call also binds a fresh click listener that reports the row's item to the
 * onPrdFeedbackEvent listener. The public isShowFeedback flag decides whether the button appears,
 * and is_comment picks its label and background.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

public class OrderDetailAdapter extends ArrayAdapter<Order.Prd> {

    /**
     * Field initialisers run after the superclass constructor, so getContext() already returns the
     * context that was passed in, and the RMB string below can be read from resources here.
     */
    private Context mContext = getContext();
    private onPrdFeedbackEvent prdFeedbackListener;
    private String RMB = mContext.getString(R.string.RMB_character);
    /**
     * Read on every getView call, so a change takes effect on rows drawn after it is set.
     */
    public boolean isShowFeedback ;

    public OrderDetailAdapter(Context context, int textViewResourceId, List<Order.Prd> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Any non-null convertView is reused as is, because no tag is stored or checked.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.orderdetail_item, null);
        }
        UleImageView pic = (UleImageView) view
                .findViewById(R.id.orderDetailItem_leftPic_img);
        TextView prdTitle = (TextView) view
                .findViewById(R.id.orderDetail_prdTitle_TV);
        TextView phoneNum = (TextView) view.findViewById(R.id.orderDetail_phoneNum);
        LinearLayout specialLLy = (LinearLayout) view.findViewById(R.id.orderDetail_special_lly);
        TextView specialTV = (TextView) view.findViewById(R.id.orderDetail_special_TV);

        LinearLayout colorLLy = (LinearLayout) view.findViewById(R.id.orderDetail_color_lly);
        TextView colorTV = (TextView) view.findViewById(R.id.orderDetail_color_tv);

        TextView priceTV = (TextView) view
                .findViewById(R.id.orderDetail_price_tv);
        TextView numberTV = (TextView) view
                .findViewById(R.id.orderDetail_number_tv);
        final TextView toFeedback = (TextView) view
                .findViewById(R.id.orderDetail_feedback_btn);
        final Order.Prd orderItem = getItem(position);
        // A new listener replaces the previous one on each bind and captures the final orderItem,
        // so a tap reports the item this row currently shows.
        toFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (prdFeedbackListener != null) {
                    prdFeedbackListener.onPrdFeedbackEvents(orderItem);
                }
            }
        });
        LinearLayout specialInfo = (LinearLayout) view.findViewById(R.id.orderDetail_specialInfo_lly);
        prdTitle.setText(orderItem.product_name);

        if(TextUtils.isEmpty(orderItem.phoneNum)) {
            phoneNum.setText("");
            // INVISIBLE keeps the phone line's space in the layout, whereas GONE would collapse
            // it.
            phoneNum.setVisibility(View.INVISIBLE);
        } else {
            phoneNum.setText("手机号：" + orderItem.phoneNum);
            phoneNum.setVisibility(View.VISIBLE);
        }

        if (orderItem.product_pic != null
                && !"".equals(orderItem.product_pic)) {
            // Splits on the literal "|*|" and shows only the first piece, so "a.jpg|*|b.jpg" loads
            // "a.jpg".
            String[] prcArray = orderItem.product_pic.split("[|][*][|]");
            if (prcArray != null && prcArray.length > 0) {
                pic.setImageUrl(prcArray[0], ImageType.L);
            }

        }
        if(!TextUtils.isEmpty(orderItem.attributes)) {
            // The pattern splits on a pipe, any single character and a pipe, so "S|x|Blue" gives
            // ["S", "Blue"]. One piece fills only the special line, two pieces fill the special
            // and colour lines, and three or more hide the whole attribute block.
            String[] attriArray = orderItem.attributes.split("[|].[|]");
            specialInfo.setVisibility(View.VISIBLE);
            if(attriArray != null) {
                if(attriArray.length == 1) {
                    specialTV.setText(attriArray[0]);
                    specialLLy.setVisibility(View.VISIBLE);
                    colorLLy.setVisibility(View.INVISIBLE);
                } else if(attriArray.length == 2) {
                    specialTV.setText(attriArray[0]);
                    colorTV.setText(attriArray[1]);
                    specialLLy.setVisibility(View.VISIBLE);
                    colorLLy.setVisibility(View.VISIBLE);
                } else {
                    specialInfo.setVisibility(View.GONE);
                }
            } else {
                specialInfo.setVisibility(View.GONE);
            }
        } else {
            specialInfo.setVisibility(View.GONE);
        }
        priceTV.setText(RMB + UtilTools.formatCurrency(orderItem.sal_price));
        numberTV.setText("共" + orderItem.product_num + "件");
        if(isShowFeedback) {
            toFeedback.setVisibility(View.VISIBLE);
            // Only the exact value "false" shows the red button with the "去评论" label; every other
            // value is treated as already commented.
            if(orderItem.is_comment.equals("false")) {
                toFeedback.setText("去评论");
                toFeedback.setBackgroundColor(0xFFF30000);
            } else {
                toFeedback.setText("已评论");
                toFeedback.setBackgroundResource(R.drawable.address_btn_press);
            }
        } else {
            toFeedback.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Replaces any earlier listener; while none is set, taps on the feedback button are ignored.
     */
    public void setOnPrdFeedbackEvent(onPrdFeedbackEvent event) {
        prdFeedbackListener = event;
    }

    /**
     * Receives the product of the row whose feedback button was tapped.
     */
    public interface onPrdFeedbackEvent {
        void onPrdFeedbackEvents(Order.Prd item);
    }

}
