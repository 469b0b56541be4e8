/*
 * Shows a list of orders paid on a friend's behalf, with one friend_order_list_item row per order
 * and a nested view for each delivery inside it. showView fills in the order id and amount.
 * analysisOrder then walks the deliveries: analysisDelevery reuses or inflates one child view per
 * delivery in the row's orderDetail layout and returns its product count, and children left over
 * from a longer earlier order are removed. setOperateBtn picks the action button's label. Clicks
 * reach the outside only through the listener's goDetail.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.InsteadOrder;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.OrderStatus;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表的Adapter
 */
public class FriendPaidOrderAdapter extends UleBaseAdapter<InsteadOrder> {
  /**
   * Read only at click time; while it is null, clicks do nothing.
   */
  private FriendPaidOrderAdapterListener orderActionListener;

  public FriendPaidOrderAdapter(Context ctx, List<InsteadOrder> _datas) {
    super(ctx, _datas);
  }

  public FriendPaidOrderAdapter(Context ctx) {
    super(ctx);
  }

  public void setFriendOrderItemActionListener(FriendPaidOrderAdapterListener orderActionListener) {
    this.orderActionListener = orderActionListener;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return showView(position, convertView);
  }

  private View showView(int position, View convertView) {
    View v = convertView;
    ViewHolder vh;
    InsteadOrder dataItem = getItem(position);
    if (v == null) {
      v = inflater.inflate(R.layout.friend_order_list_item, null);
      vh = new ViewHolder(v);
      v.setTag(vh);
    } else {
      vh = (ViewHolder) v.getTag();
    }
    vh.escOrderId.setText(dataItem.esc_orderid);
    // mobile_charge_prefix is a format string that takes order_amount as its argument.
    vh.orderAmount.setText(context.getString(R.string.mobile_charge_prefix, dataItem.order_amount));
    InsteadOrderInfo oi = analysisOrder(dataItem, vh);
    // The quantity summed over all deliveries, so deliveries of 2 and 3 items show 5.
    vh.orderPrdNum.setText(context.getString(R.string.order_item_num_unit, oi.allPrdNum));
    setOperateBtn(position, dataItem, vh);
    return v;
  }

  private InsteadOrderInfo analysisOrder(InsteadOrder order, ViewHolder vh) {
    // The order is kept in the title's tag, so the title click handler, set once in ViewHolder,
    // opens whichever order this row currently shows.
    vh.mainTitle.setTag(order);
    InsteadOrderInfo oi = new InsteadOrderInfo();
    List<InsteadOrder.InsteadDelevery> deleverys = order.delevery;
    for (int i = 0; i < deleverys.size(); i++) {
      InsteadOrder.InsteadDelevery delevery = deleverys.get(i);
      DeleveryInfo di = analysisDelevery(i, order, delevery, vh);
      oi.allPrdNum += di.prdNum;
    }
    // Trims child views left from a recycled row. If the row held 3 delivery views and this order
    // has 1, the 2 views from index 1 onward are removed.
    if (deleverys.size() < vh.orderDetail.getChildCount()) {
      vh.orderDetail.removeViews(deleverys.size(), vh.orderDetail.getChildCount() - deleverys.size());
    }
    return oi;
  }

  private DeleveryInfo analysisDelevery(int position, final InsteadOrder order,
      final InsteadOrder.InsteadDelevery delevery, final ViewHolder holder) {
    DeleveryInfo di = new DeleveryInfo();
    final OrderStatus status = OrderStatus.value(delevery.order_status);
    String statusString;
    // Orders of type "2601" that reached SIGNED read "充值成功" instead of the generic status text.
    if (order.orderType.equals("2601") && status == OrderStatus.SIGNED) {
      statusString = "充值成功";
    } else {
      statusString = OrderStatus.toString(status);
    }
    di.status = status;
    int viewCacheCount = holder.orderDetail.getChildCount();
    View deleveryView;
    DeleveryViewHolder dvh;
    // Deliveries are bound in index order, so a missing child is always appended at the end. An
    // existing child is reused together with the holder stored in its tag.
    if (position < viewCacheCount) {
      deleveryView = holder.orderDetail.getChildAt(position);
      dvh = (DeleveryViewHolder) deleveryView.getTag();
    } else {
      deleveryView = inflater.inflate(R.layout.friend_pay_prd, null);
      holder.orderDetail.addView(deleveryView, position);
      dvh = new DeleveryViewHolder(deleveryView);
      deleveryView.setTag(dvh);
    }
    // Set on every bind, so it captures this delivery's order and status. It opens the detail only
    // for an unpaid status or for an order of type "2601".
    deleveryView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (orderActionListener != null && (status == OrderStatus.TO_PAY||order.orderType.equals("2601"))) {// 未支付或话费充值，点击进入详情页面
          orderActionListener.goDetail(order);
        }
      }
    });

    dvh.orderStatus.setText(statusString);
    // Every product writes to the same name, attribute and image views, so the delivery view ends
    // up showing the last product. picUrls and prdNum, however, gather data from all of the
    // products.
    for (int i = 0; i < delevery.prd.size(); i++) {
      InsteadOrder.InsteadPrd prd = delevery.prd.get(i);
      String[] pics = prd.product_pic.split("[|][*][|]");
      // Splits on the literal "|.|", so "red|.|XL" shows "red    XL". A single value shows as it
      // is, and three or more values show nothing.
      String[] attributes = prd.attributes.split("[|][.][|]");
      dvh.prdName.setText(prd.product_name);
      if (attributes.length == 1) {
        dvh.prdAttributes.setText(attributes[0]);
      } else if (attributes.length == 2) {
        dvh.prdAttributes.setText(attributes[0] + "    " + attributes[1]);
      } else {
        dvh.prdAttributes.setText("");
      }
      dvh.prdImage.setImageUrl(prd.product_pic, ImageType.L);
      if (pics != null && pics.length > 0) {
        di.picUrls.add(pics[0]);
        dvh.prdImage.setImageUrl(pics[0], ImageType.L);
      }
      // A product_num that is not a whole number is skipped and adds nothing to the count.
      try {
        di.prdNum += Integer.valueOf(prd.product_num);
      } catch (Exception e) {}
    }
    return di;
  }

  private void setOperateBtn(int position, InsteadOrder order, ViewHolder vh) {
    ButtonTag tag = new ButtonTag();
    tag.position = position;
    // The checks run in order: status "3" gives the pay label, otherwise isConfirmOrder is
    // checked, then isOrderComment. Boolean.valueOf is true only for "true" in any letter case, so
    // null or any other text falls through. When none apply, the button is hidden but keeps its
    // space.
    if (order.order_status.equals("3")) {
      vh.operateBtn.setVisibility(View.VISIBLE);
      vh.operateBtn.setText(R.string.order_go_to_pay);
      tag.tag = TAG_BUTTON_TOPAY;
      vh.operateBtn.setTag(tag);
    } else if (Boolean.valueOf(order.isConfirmOrder)) {
      vh.operateBtn.setVisibility(View.VISIBLE);
      vh.operateBtn.setText(R.string.order_confirm_receive);
      tag.tag = TAG_BUTTON_CONFIRM;
      vh.operateBtn.setTag(tag);
    } else if (Boolean.valueOf(order.isOrderComment)) {
      vh.operateBtn.setVisibility(View.VISIBLE);
      vh.operateBtn.setText(R.string.order_go_comment);
      tag.tag = TAG_BUTTON_TOCOMMENT;
      vh.operateBtn.setTag(tag);
    } else {
      vh.operateBtn.setVisibility(View.INVISIBLE);
      vh.operateBtn.setText("");
      tag.tag = TAG_BUTTON_GONE;
      vh.operateBtn.setTag(tag);
    }
  }

  /**
   * The click handlers are attached once here and read the views' tags at click time, so they
   * follow whatever order the row is rebound to.
   */
  private class ViewHolder {
    private TextView escOrderId;
    private RelativeLayout mainTitle;
    private LinearLayout orderDetail;
    private TextView orderPrdNum;
    private TextView orderAmount;
    private TextView operateBtn;

    private ViewHolder(View v) {
      mainTitle = (RelativeLayout) v.findViewById(R.id.order_main_title);
      escOrderId = (TextView) v.findViewById(R.id.order_id);
      orderDetail = (LinearLayout) v.findViewById(R.id.order_delivery_layout);
      orderAmount = (TextView) v.findViewById(R.id.order_amount);
      orderPrdNum = (TextView) v.findViewById(R.id.order_prd_num);
      operateBtn = (TextView) v.findViewById(R.id.friend_order_operate_button);
      mainTitle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          InsteadOrder order = (InsteadOrder) v.getTag();
          if (orderActionListener != null && order != null) {
            orderActionListener.goDetail(order);
          }
        }
      });
      operateBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ButtonTag tag = (ButtonTag) v.getTag();
          if (orderActionListener != null && tag != null) {
            // Whatever label the button shows, the click opens the detail of the order at the
            // tagged position.
            orderActionListener.goDetail(getItem(tag.position));
          }
        }
      });
    }
  }

  private class DeleveryViewHolder {
    private TextView orderStatus;
    private LinearLayout prdPics;
    private TextView prdName;
    private TextView prdAttributes;

    private UleImageView prdImage;

    private DeleveryViewHolder(View v) {
      orderStatus = (TextView) v.findViewById(R.id.delevery_status);
      prdPics = (LinearLayout) v.findViewById(R.id.delevery_prd_pic_layout);

      prdName = (TextView) v.findViewById(R.id.friend_order_cl_pro_name);
      prdAttributes = (TextView) v.findViewById(R.id.cl_pro_attributes);
      prdImage = (UleImageView) v.findViewById(R.id.friend_cl_pro_icon);
    }
  }

  private class InsteadOrderInfo {
    private int allPrdNum;
  }

  /**
   * Data gathered from one delivery: the first picture of each product, the summed quantity and
   * the parsed status.
   */
  private class DeleveryInfo {
    private ArrayList<String> picUrls = new ArrayList<String>();
    private int prdNum;
    private OrderStatus status;
  }

  /**
   * Stored in the action button's tag: the row position used on click and the label constant
   * chosen by setOperateBtn.
   */
  private class ButtonTag {
    private int position;
    private String tag;

  }

  public interface FriendPaidOrderAdapterListener {

    void goDetail(InsteadOrder insteadOrder);

  }

  private static final String TAG_BUTTON_TOPAY = "toPay";

  private static final String TAG_BUTTON_CONFIRM = "confirm";

  private static final String TAG_BUTTON_TOCOMMENT = "toComment";

  private static final String TAG_BUTTON_GONE = "gone";
}
