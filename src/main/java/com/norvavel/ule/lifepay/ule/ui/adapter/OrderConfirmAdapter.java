/*
 * Renders an order-confirmation list in which each row is one store's order: the store name, a
 * total of store total plus freight minus coupon price, one child view per item, a promotion
 * summary line, and either a coupon entry field or the applied coupon. getView reuses rows through
 * a ViewHolder kept in the view tag, and the holder's setData fills the row, reusing or trimming
 * product child views built by getProductView. The holder keeps the bound order in mOrderInfo. Its
 * text watcher and click listeners are attached once and read that field when events arrive, so
 * they act on whichever order the row currently shows. Coupon checks and coupon-list requests go
 * out through the onOrderConfirmEvent listener; apart from skipping orders whose coupon already
 * succeeded, the adapter checks only the typed code's length.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.common.ule.domain.EventInfo;
import com.norvavel.ule.common.ule.domain.GiftSentInfo;
import com.norvavel.ule.common.ule.domain.LargessInfo;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo.CounponState;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo.itemList;
import com.norvavel.ule.common.ule.domain.OrderConfirmInfo.orderInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.String2Double;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

public class OrderConfirmAdapter extends ArrayAdapter<orderInfo> {
    private Context mContext;
    /**
     * Stays null until setOnOrderConfirmEvent is called, and every callback site skips the call
     * while it is null.
     */
    private onOrderConfirmEvent orderConfirmListener;

    public OrderConfirmAdapter(Context context, int textViewResourceId, List<orderInfo> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public orderInfo getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view without a tag is inflated again, so the cast to ViewHolder below always
        // finds a holder.
        if (view == null || view.getTag() == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_orderconfirm_item, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        orderInfo orderInfoItem = getItem(position);
        holder.setData(orderInfoItem, position);
        return view;
    }

    /**
     * Reuses prdConvertView when it carries a PrdViewHolder tag and otherwise inflates a new
     * product row. Every field is reset on each call, so a reused row shows nothing from the item
     * it held before. The title is the store name in brackets followed by the item name, so store
     * "A" and item "Pen" give "[A]Pen".
     */
    private View getProductView(String storeName, itemList iteminfo, int prdPosition,
            View prdConvertView) {
        View res = prdConvertView;
        PrdViewHolder prdholder = null;
        if(res == null || res.getTag() == null) {
            res = LayoutInflater.from(mContext).inflate(R.layout.cart_prd, null);
            prdholder = new PrdViewHolder();
            prdholder.cl_divider = res.findViewById(R.id.cl_divider);
            prdholder.cl_divider_2 = res.findViewById(R.id.cl_divider_2);
            prdholder.cl_check = (ImageView) res.findViewById(R.id.cl_check);
            prdholder.cl_arrow = (ImageView) res.findViewById(R.id.cl_arrow);
            prdholder.cl_pro_icon = (UleImageView) res.findViewById(R.id.cl_pro_icon);
            prdholder.cl_pro_name = (TextView) res.findViewById(R.id.cl_pro_name);
            prdholder.cl_pro_color = (TextView) res.findViewById(R.id.cl_pro_color);
            prdholder.cl_pro_size = (TextView) res.findViewById(R.id.cl_pro_size);
            prdholder.cl_pro_amount = (TextView) res.findViewById(R.id.cl_pro_amount);
            prdholder.cl_pro_num = (TextView) res.findViewById(R.id.cl_pro_num);
            res.setTag(prdholder);
        } else {
            prdholder = (PrdViewHolder) res.getTag();
        }
        // The arrow, the checkbox and the first divider are hidden on every call, while the second
        // divider shows only on items after the first (prdPosition above 0).
        prdholder.cl_arrow.setVisibility(View.GONE);
        prdholder.cl_check.setVisibility(View.GONE);
        prdholder.cl_divider.setVisibility(View.GONE);
        prdholder.cl_divider_2.setVisibility(prdPosition == 0 ? View.GONE : View.VISIBLE);
        prdholder.cl_pro_icon.setImageUrl(iteminfo.itemPicUrl, ImageType.O);
        prdholder.cl_pro_name.setText("[" + storeName + "]" + iteminfo.itemName);
        // The colour line is shown only when the value is non-empty and is not the literal text
        // "null" after trimming; the size line below follows the same rule.
        if (!TextUtils.isEmpty(iteminfo.colorName) && !iteminfo.colorName.trim().equals("null")) {
            prdholder.cl_pro_color.setText("颜色：" + iteminfo.colorName);
            prdholder.cl_pro_color.setVisibility(View.VISIBLE);
        } else {
            prdholder.cl_pro_color.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(iteminfo.specificationName) && !iteminfo.specificationName.trim().equals("null")) {
            prdholder.cl_pro_size.setText("尺码：" + iteminfo.specificationName);
            prdholder.cl_pro_size.setVisibility(View.VISIBLE);
        } else {
            prdholder.cl_pro_size.setVisibility(View.GONE);
        }
        prdholder.cl_pro_amount.setText("￥" + UtilTools.formatCurrency(iteminfo.itemSalePrice));
        prdholder.cl_pro_num.setText("共" + iteminfo.itemNum + "件");
        return res;
    }

    private View getPromotionView(boolean gift, String proinfo, String lowprice) {
        View res = LayoutInflater.from(mContext).inflate(R.layout.cart_promotion, null);
        StoreProViewHolder storeproholder = new StoreProViewHolder();
        storeproholder.cl_proinfo = (TextView) res.findViewById(R.id.cl_proinfo);
        storeproholder.cl_prolowprice = (TextView) res.findViewById(R.id.cl_prolowprice);
        storeproholder.cl_prolowprice.setVisibility(gift ? View.GONE : View.VISIBLE);
        storeproholder.cl_proinfo.setText(proinfo);
        if (!gift && !TextUtils.isEmpty(lowprice)) {
            storeproholder.cl_prolowprice.setText("-￥" + UtilTools.formatCurrency(lowprice));
        }
        return res;
    }

    /**
     * Replaces any earlier listener, and it can be set after rows are bound, because the listeners
     * read this field at tap time.
     */
    public void setOnOrderConfirmEvent(onOrderConfirmEvent event) {
        orderConfirmListener = event;
    }

    /**
     * onCheckCouponInfo receives the row's order and a typed code of 8 or 16 characters, and
     * onSelectCoupon receives the row's order when the underlined coupon-list link is tapped.
     */
    public interface onOrderConfirmEvent {

        void onCheckCouponInfo(orderInfo orderInfo, String couponNum);

        void onSelectCoupon(orderInfo orderInfo);
    }

    /**
     * One holder per row view. As an inner class it reaches the adapter's orderConfirmListener and
     * getContext.
     */
    public class ViewHolder {
        private View list_oc_paddingtop;
        private LinearLayout list_oc_prdlayout;
        private TextView oc_storeproinfo;
        private View oc_diver_line;
        private LinearLayout oc_inputcoupon_layout;
        private RelativeLayout oc_couponprice_layout;
        private TextView list_oc_storename;
        private TextView cl_totalprice;
        private TextView cl_prdnum;
        private EditText oc_coupon;
        private TextView oc_coupon_btn, goCouponList, oc_couponnum, oc_couponprice, cl_freightamount;
        /**
         * Null until setData first runs; the text watcher and the coupon button do nothing while
         * it is null.
         */
        private orderInfo mOrderInfo;

        public ViewHolder(View view) {
            list_oc_paddingtop = view.findViewById(R.id.list_oc_paddingtop);
            list_oc_prdlayout = (LinearLayout) view.findViewById(R.id.list_oc_prdlayout);
            oc_storeproinfo = (TextView) view.findViewById(R.id.oc_storeproinfo);
            oc_diver_line = view.findViewById(R.id.oc_diver_line);
            oc_inputcoupon_layout = (LinearLayout) view.findViewById(R.id.oc_inputcoupon_layout);
            oc_couponprice_layout = (RelativeLayout) view.findViewById(R.id.oc_couponprice_layout);
            list_oc_storename = (TextView) view.findViewById(R.id.list_oc_storename);
            cl_totalprice = (TextView) view.findViewById(R.id.cl_totalprice);
            cl_prdnum = (TextView) view.findViewById(R.id.cl_prdnum);
            oc_coupon = (EditText) view.findViewById(R.id.oc_coupon);
            oc_coupon_btn = (TextView) view.findViewById(R.id.oc_coupon_btn);
            goCouponList = (TextView) view.findViewById(R.id.goCouponList);
            oc_couponnum = (TextView) view.findViewById(R.id.oc_couponnum);
            oc_couponprice = (TextView) view.findViewById(R.id.oc_couponprice);
            cl_freightamount = (TextView) view.findViewById(R.id.cl_freightamount);
            // OR-ing the underline flag into the existing flags keeps the paint settings the view
            // already has.
            goCouponList.getPaint().setFlags(goCouponList.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Listeners are attached once per holder rather than on every bind, so they do not
            // pile up when the row is recycled.
            setHandler();
        }

        public void setData(orderInfo orderInfo, int position) {
            // Only the first row of the list gets the top padding.
            list_oc_paddingtop.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            mOrderInfo = orderInfo;
            list_oc_storename.setText(orderInfo.storeName);
            // Total is storeTotalPrice plus freightAmount minus couponPrice, computed on the
            // string values by String2Double; for example 100 + 10 - 5 gives 105 before
            // formatting.
            cl_totalprice.setText("￥" + UtilTools.formatCurrency(String.valueOf(String2Double
                    .sub(String.valueOf(String2Double.sum(orderInfo.storeTotalPrice,
                            mOrderInfo.freightAmount)), mOrderInfo.couponPrice))));
            int prdSize = orderInfo.itemList.size(), i;
            int prdNum = 0;
            View prdConvertView, newPrdView;
            // The i-th existing child is passed in for reuse, and a view is appended only when no
            // child exists at that index.
            for (i = 0; i < prdSize; i++) {
                prdConvertView = list_oc_prdlayout.getChildAt(i);
                newPrdView = getProductView(orderInfo.storeName, orderInfo.itemList.get(i), i,
                        prdConvertView);
                if(prdConvertView == null) {
                    list_oc_prdlayout.addView(newPrdView);
                }
                // itemNum is parsed as an int and summed across items, so items with 2 and 3
                // pieces show 5; a non-numeric itemNum throws NumberFormatException.
                prdNum += Integer.parseInt(orderInfo.itemList.get(i).itemNum);
            }
            // Drops children left over from a larger order bound earlier; with 4 children and 2
            // items, removeViews(2, 2) removes the last two.
            int difference = list_oc_prdlayout.getChildCount() - prdSize;
            if(difference > 0) {
                list_oc_prdlayout.removeViews(prdSize, difference);
            }
            cl_prdnum.setText(String.valueOf(prdNum));
            // The promotion text is built once and cached in storePromotionStr. Because the test
            // is isEmpty, an order whose built text is empty is scanned again on every bind.
            if (TextUtils.isEmpty(orderInfo.storePromotionStr)) {
                StringBuffer promotionText = new StringBuffer();
                if (orderInfo.storePromotion != null && orderInfo.storePromotion.size() > 0) {
                    int storePromotionSize = orderInfo.storePromotion.size(), k;
                    for (i = 0; i < storePromotionSize; i++) {
                        List<LargessInfo> largess = orderInfo.storePromotion.get(i).largess;
                        // A promotion with no largess adds no text and the scan moves on to the
                        // next promotion.
                        if (largess == null || largess.size() <= 0) {
                            continue;
                        }
                        EventInfo event = orderInfo.storePromotion.get(i).event;
                        int largessSize = largess.size();
                        for (k = 0; k < largessSize; k++) {
                            LargessInfo largessinfo = largess.get(k);
                            // Benefit type "1" appends the event name and "2" appends every gift
                            // name; any other type adds nothing. Pieces are joined with no
                            // separator.
                            if (largessinfo.benefitType.equals("1")) {
                                promotionText.append(event.eventName);
                            } else if (largessinfo.benefitType.equals("2")) {
                                List<GiftSentInfo> giftSent = largessinfo.giftSent;
                                if (giftSent == null || giftSent.size() <= 0) {
                                    // A largess entry of type "2" with no gifts is skipped, and
                                    // the scan moves on to the next entry of the same promotion.
                                    continue;
                                }
                                for (GiftSentInfo giftsent : giftSent) {
                                    promotionText.append(giftsent.giftName);
                                }
                            }
                        }
                    }
                }
                // The free-freight reason and the activity name are each appended after a space;
                // the reason is also left out when it is the literal text "null".
                if (!TextUtils.isEmpty(orderInfo.freeFreightReason) && !orderInfo.freeFreightReason.trim().equals("null")) {
                    promotionText.append(" " + orderInfo.freeFreightReason);
                }
                if(!TextUtils.isEmpty(orderInfo.activitytName)) {
                    promotionText.append(" " + orderInfo.activitytName);
                }
                //save data to product
                getItem(position).storePromotionStr = promotionText.toString();
                orderInfo.storePromotionStr = promotionText.toString();
            }
            // The promotion line and its divider are both hidden when the text is empty or the
            // literal "null".
            if (TextUtils.isEmpty(orderInfo.storePromotionStr) || orderInfo.storePromotionStr.trim().equals("null")) {
                oc_storeproinfo.setVisibility(View.GONE);
                oc_diver_line.setVisibility(View.GONE);
            } else {
                oc_storeproinfo.setVisibility(View.VISIBLE);
                oc_diver_line.setVisibility(View.VISIBLE);
                oc_storeproinfo.setText(orderInfo.storePromotionStr);
            }
            // Only the Success state shows the applied coupon; any other state shows the entry
            // field instead.
            if(mOrderInfo.couponState == CounponState.Success) {
                oc_inputcoupon_layout.setVisibility(View.GONE);
                oc_couponprice_layout.setVisibility(View.VISIBLE);
            } else {
                oc_inputcoupon_layout.setVisibility(View.VISIBLE);
                oc_couponprice_layout.setVisibility(View.GONE);
            }
            oc_couponnum.setText(mOrderInfo.couponInfo);
            oc_couponprice.setText("￥" + UtilTools.formatCurrency(mOrderInfo.couponPrice));
            cl_freightamount.setText("￥" + UtilTools.formatCurrency(mOrderInfo.freightAmount));
            // Restores text typed earlier for this order, and the watcher set in setHandler keeps
            // tempcouponInfo updated, so typed input survives row recycling.
            oc_coupon.setText(mOrderInfo.tempcouponInfo);
        }
        private void setHandler() {
            oc_coupon.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // setText in setData also fires this watcher, which writes the restored value
                    // back unchanged.
                    if (mOrderInfo != null) {
                        mOrderInfo.tempcouponInfo = s.toString();
                    }
                }
            });
            goCouponList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderConfirmListener != null) {
                        // Hands over the order bound to this row at the moment of the tap.
                        orderConfirmListener.onSelectCoupon(mOrderInfo);
                    }
                }
            });
            oc_coupon_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the coupon has succeeded, taps do nothing.
                    if (mOrderInfo != null && mOrderInfo.couponState != CounponState.Success) {
                        // Only the length is checked, and only 8 or 16 characters pass. A
                        // 12-character entry shows the toast and the listener is not called.
                        if (!(oc_coupon.getText().toString().length() == 8 || oc_coupon.getText()
                                .toString().length() == 16)) {
                            Toast.makeText(getContext(), "请正确输入优惠券号", Toast.LENGTH_SHORT).show();
                        } else {
                            if (orderConfirmListener != null) {
                                orderConfirmListener.onCheckCouponInfo(mOrderInfo, oc_coupon.getText()
                                        .toString());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Caches a product row's child views in that row's tag so getProductView can skip the lookups
     * on reuse.
     */
    public class PrdViewHolder {
        private View cl_divider, cl_divider_2;
        private ImageView cl_check, cl_arrow;
        private UleImageView cl_pro_icon;
        private TextView cl_pro_name, cl_pro_color, cl_pro_size, cl_pro_amount, cl_pro_num;
    }

    public class StoreProViewHolder {
        private TextView cl_proinfo, cl_prolowprice;
    }

}
