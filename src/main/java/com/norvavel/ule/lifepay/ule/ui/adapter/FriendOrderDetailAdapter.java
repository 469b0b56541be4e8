/*
 * Binds each product of a pay-on-behalf order to an orderdetail_item row: its name, an optional
 * phone number, its first picture, up to two attribute values, the formatted price, the quantity
 * and a feedback button. The button is shown only while the public isShowFeedback flag is true.
 * Its clicks go to the listener set through setOnPrdFeedbackEvent, which receives the row's
 * product. Rows are reused as given, but every child view is looked up again on each call.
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

import com.norvavel.ule.common.ule.domain.InsteadOrder;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

/**
 * 代付订单详情适配器
 */
public class FriendOrderDetailAdapter extends ArrayAdapter<InsteadOrder.InsteadPrd> {
  private Context mContext;
  /**
   * Read on every getView call, so a change shows only after the list redraws its rows.
   */
  public boolean isShowFeedback;
  private onPrdFeedbackEvent feedbackListener;
  /**
   * The currency symbol, read once from resources and put in front of each formatted price.
   */
  private String RMB;

  public FriendOrderDetailAdapter(Context context, int textViewResourceId, List<InsteadOrder.InsteadPrd> objects) {
    super(context, textViewResourceId, objects);
    mContext = getContext();
    RMB = mContext.getString(R.string.RMB_character);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final InsteadOrder.InsteadPrd orderItem = getItem(position);
    View view;
    if (convertView == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.orderdetail_item, null);
    } else {
      view = convertView;
    }
    UleImageView pic = (UleImageView) view.findViewById(R.id.orderDetailItem_leftPic_img);
    TextView prdTitle = (TextView) view.findViewById(R.id.orderDetail_prdTitle_TV);
    TextView phoneNum = (TextView) view.findViewById(R.id.orderDetail_phoneNum);

    LinearLayout specialLLy = (LinearLayout) view.findViewById(R.id.orderDetail_special_lly);
    TextView specialTV = (TextView) view.findViewById(R.id.orderDetail_special_TV);
    LinearLayout colorLLy = (LinearLayout) view.findViewById(R.id.orderDetail_color_lly);
    TextView colorTV = (TextView) view.findViewById(R.id.orderDetail_color_tv);
    TextView priceTV = (TextView) view.findViewById(R.id.orderDetail_price_tv);
    TextView numberTV = (TextView) view.findViewById(R.id.orderDetail_number_tv);
    TextView toFeedback = (TextView) view.findViewById(R.id.orderDetail_feedback_btn);
    // 提交评论
    toFeedback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // The listener is looked up at click time, so one set after the rows are drawn still
        // receives clicks. Each bind replaces the handler, so the handler carries this row's
        // product.
        if (feedbackListener != null)
          feedbackListener.onPrdFeedbackEvents(orderItem);
      }
    });
    LinearLayout specialInfo = (LinearLayout) view.findViewById(R.id.orderDetail_specialInfo_lly);
    // 商品名称
    prdTitle.setText(orderItem.product_name);
    if (TextUtils.isEmpty(orderItem.phoneNum)) {
      phoneNum.setText("");
      // INVISIBLE rather than GONE keeps the row's layout space.
      phoneNum.setVisibility(View.INVISIBLE);
    } else {
      phoneNum.setText("手机号：" + orderItem.phoneNum);
      phoneNum.setVisibility(View.VISIBLE);
    }
    if (!(orderItem.product_pic == null || "".equals(orderItem.product_pic))) {
      // Splits on the literal separator "|*|" and loads only the first picture, so "a.jpg|*|b.jpg"
      // loads "a.jpg".
      String[] prcArray = orderItem.product_pic.split("[|][*][|]");
      if (prcArray != null && prcArray.length > 0) {
        pic.setImageUrl(prcArray[0], ImageType.L);
      }
    }
    // 属性
    if (!TextUtils.isEmpty(orderItem.attributes)) {
      // The middle dot in this pattern matches any single character, so "red|.|XL" and "red|x|XL"
      // both give two values.
      String[] attriArray = orderItem.attributes.split("[|].[|]");
      if (attriArray != null) {
        specialInfo.setVisibility(View.VISIBLE);
        // One value fills the first slot and hides the second. Two values fill both slots. Three
        // or more hide the whole attribute block.
        if (attriArray.length == 1) {
          specialTV.setText(attriArray[0]);
          specialLLy.setVisibility(View.VISIBLE);
          colorLLy.setVisibility(View.INVISIBLE);
        } else if (attriArray.length == 2) {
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
    // 售价
    priceTV.setText(RMB + UtilTools.formatCurrency(orderItem.sal_price));
    // 数量product_num
    numberTV.setText("共" + orderItem.product_num + "件");
    if (isShowFeedback) {
      toFeedback.setVisibility(View.VISIBLE);
      // Any value other than "false" counts as already commented. A null is_comment would throw
      // here.
      if (orderItem.is_comment.equals("false")) {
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
   * Passing null stops feedback clicks from being forwarded, because the click handler checks for
   * null.
   */
  public void setOnPrdFeedbackEvent(onPrdFeedbackEvent event) {
    this.feedbackListener = event;
  }

  public static interface onPrdFeedbackEvent {
    void onPrdFeedbackEvents(InsteadOrder.InsteadPrd orderPrd);
  }
}
