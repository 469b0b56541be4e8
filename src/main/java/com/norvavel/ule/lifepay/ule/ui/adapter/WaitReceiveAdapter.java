/*
 * Binds a list of delivery packages to list rows. Each row shows the order id, the package id, the
 * item count, the status and up to five product thumbnails, and it forwards taps to a
 * WaitReceiveAdapterListener. Paging runs as a loop. getItem calls fatchNextPage when the list
 * reaches a set distance from its end. fatchNextPage first adds any pending rows; if there are
 * none and no request is running, it sets loading and asks onNextPagerListener for the next Page.
 * The owner answers through setData, which appends the rows and clears loading.
 * setOnNextPageListener must supply a Page before the list asks for items, because getItem reads
 * page.prenum.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.common.ule.domain.Order.Delevery;
import com.norvavel.ule.common.ule.domain.Order.Prd;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;

public class WaitReceiveAdapter extends ArrayAdapter<Delevery> {
    private final String TAG = "WaitReceiveAdapter";
    private Context context;
    private WaitReceiveAdapterListener listener;
    private boolean loading = false;// 判断当前是否正在加载下一页
    private onNextPagerListener nextpagelistener = null;// 下一页加载监听
    private List<Delevery> _data = null;// 待添加到列表的数据
    /**
     * Its prenum field sets how many rows before the last one the next-page request fires.
     */
    private Page page;// 当前页

    /**
     * goMyPackagePrd fires from both the picture strip and the product area; goMyPackageLogistic
     * fires from the logistics button.
     */
    public interface WaitReceiveAdapterListener {
        public void goMyPackagePrd(Delevery delevery);
        public void goMyPackageLogistic(Delevery delevery);
    }

    /**
     * The resource id argument is not used, and 0 goes to the superclass, because getView inflates
     * its own row layout.
     */
    public WaitReceiveAdapter(Context context, int textViewResourceId,
                              List<Delevery> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row that has no holder in its tag is treated like a new row and inflated
        // again.
        WaitReceiveItemcache cahce;
        View rowView = convertView;
        if (null == rowView || null == rowView.getTag()) {
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.waitreceive_item, null);
            cahce = new WaitReceiveItemcache(rowView, position);
            rowView.setTag(cahce);
        } else {
            cahce = (WaitReceiveItemcache) rowView.getTag();
            cahce.SetPosition(position);
        }

        // Only the first row shows the top padding view; later rows hide it, since a recycled
        // first row would otherwise keep it.
        if (position == 0) {
            cahce.wr_paddinghead.setVisibility(View.VISIBLE);
        } else{
            cahce.wr_paddinghead.setVisibility(View.GONE);
        }

        // This calls the overridden getItem, so binding a row near the end can start a next-page
        // request.
        final Delevery delevery = getItem(position);

        UleLog.debug(TAG, "delevery == null" + (null == delevery));
        cahce.wr_orderId_item.setText(delevery.esc_orderid);
        // An empty or null package id or status shows "暂无" in its place.
        cahce.wr_packetId_item.setText(TextUtils.isEmpty(delevery.package_id) ? "暂无" : delevery.package_id);
        cahce.wr_prdNum_item.setText(loadPackageNumber(delevery) + " 件");
        cahce.wr_packetStatus_item.setText(TextUtils.isEmpty(delevery.package_status) ? "暂无" : delevery.package_status);

        // Orders of type "2601" hide the logistics row and give the picture strip a rounded
        // background; other types show the row and use a white background.
        if (delevery.orderType.equals("2601")) {
            cahce.wr_logistic_layout.setVisibility(View.GONE);
            cahce.wr_prdpic_layout.setBackgroundResource(R.drawable.shape_rectfillet_paidorder_item3);
        }else{
            cahce.wr_logistic_layout.setVisibility(View.VISIBLE);
            cahce.wr_prdpic_layout.setBackgroundColor(Color.WHITE);
        }

        // The listeners are set again on every bind so that a recycled row reports its current
        // delivery. The listener field is read at click time, so setListener also applies to rows
        // bound earlier.
        cahce.wr_prdpic_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WaitReceiveAdapter.this.listener != null)
                    WaitReceiveAdapter.this.listener.goMyPackagePrd(delevery);
            }
        });

        cahce.wr_goMyPackage_prd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WaitReceiveAdapter.this.listener != null)
                    WaitReceiveAdapter.this.listener.goMyPackagePrd(delevery);
            }
        });

        cahce.wr_logistic_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WaitReceiveAdapter.this.listener != null)
                    WaitReceiveAdapter.this.listener.goMyPackageLogistic(delevery);
            }
        });

        loadImageView(delevery, cahce.wr_prdpic_layout);
        return rowView;
    }

    /**
     * 包裹购买的商品总件数
     * @param delevery
     * @return number
     */
    private int loadPackageNumber(Delevery delevery) {
        // Adds up product_num over all products, and a product with a null or empty count counts
        // as one. For example, counts "2", "" and "3" give 2 + 1 + 3 = 6. A count that is not
        // numeric makes parseInt throw NumberFormatException.
        int number = 0;
        List<Prd> prds = delevery.prd;
        int prd_size = prds.size();
        for (int i = 0; i < prd_size; i++) {
            if (prds.get(i).product_num != null && !prds.get(i).product_num.equals("")) {
                number = number + Integer.parseInt(prds.get(i).product_num);
            }else{
                number ++;
            }
        }
        return number;
    }

    private void loadImageView(Delevery delevery, LinearLayout loadPicLLy) {
        // The strip belongs to a recycled row, so its old thumbnails must be removed first or they
        // would pile up across binds.
        if (loadPicLLy.getChildCount() > 0) {
            loadPicLLy.removeAllViews();
        }
        String temp = null;

        ArrayList<String> picList = new ArrayList<String>();
        for (int j = 0; j < delevery.prd.size(); j++) {
            if (delevery.prd.get(j).product_pic != null) {
                if (!"".equals(delevery.prd.get(j).product_pic)) {
                    temp = delevery.prd.get(j).product_pic;
                    if (temp != null) {
                        // The brackets make |, * and | literal, so only the part before the first
                        // "|*|" is kept; for example, "a.jpg|*|b.jpg" yields "a.jpg".
                        String[] picSplit = temp.split("[|][*][|]");

                        if (picSplit.length > 0) {
                            picList.add(picSplit[0]);
                        }
                    }
                }
            }
        }

        // With no pictures the strip is hidden completely rather than left empty.
        if (picList.size() == 0) {
            loadPicLLy.setVisibility(View.GONE);
        } else {
            loadPicLLy.setVisibility(View.VISIBLE);
            UleLog.debug(toString(), temp);

            if (picList.size() > 0) {
                for (int k = 0; k < picList.size(); k++) {
                    // At most five thumbnails are shown (indices 0 to 4), however many products
                    // the package has.
                    if (k == 5) {
                        break;
                    } else {
                        UleLog.debug(toString(), "URL:" + picList.get(k));

                        // Each thumbnail is a 46dp frame with 1dp padding and a 5dp right margin
                        // around a 45dp image, converted to pixels for the screen density.
                        LinearLayout.LayoutParams picLLyParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, 46), UtilTools.dip2Px(context, 46));
                        LinearLayout picLLy = new LinearLayout(context);
                        picLLy.setBackgroundResource(R.drawable.loadlist_smallicon_bg);
                        picLLy.setGravity(Gravity.CENTER);
                        picLLyParams.rightMargin = UtilTools.dip2Px(context, 5);
                        picLLy.setPadding(UtilTools.dip2Px(context, 1), UtilTools.dip2Px(context, 1), UtilTools.dip2Px(context, 1), UtilTools.dip2Px(context, 1));
                        picLLy.setLayoutParams(picLLyParams);

                        LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, 45), UtilTools.dip2Px(context, 45));
                        picParams.gravity = Gravity.CENTER_VERTICAL;
                        UleImageView picImg = new UleImageView(context);
                        picImg.setScaleType(ImageView.ScaleType.FIT_XY);
                        picImg.setAdjustViewBounds(true);
                        picImg.setLayoutParams(picParams);
                        // The default image stays as the background, so it shows until the URL
                        // image loads.
                        picImg.setBackgroundResource(R.drawable.default_img);
                        picImg.setImageUrl(picList.get(k), ImageType.L);
                        picLLy.addView(picImg);

                        loadPicLLy.addView(picLLy);
                    }
                }
            }
        }
    }

    /**
     * Finds each child view once per inflated row and keeps it in the row's tag, so that rebinding
     * skips findViewById; the position goes to BaseItemCache.
     */
    public class WaitReceiveItemcache extends BaseItemCache {
        private RelativeLayout wr_goMyPackage_prd;
        private TextView wr_orderId_item;
        private TextView wr_packetId_item;
        private TextView wr_prdNum_item;
        private TextView wr_packetStatus_name;
        private TextView wr_packetStatus_item;
        private TextView wr_logistic_btn;
        private LinearLayout wr_prdpic_layout;
        private View wr_paddinghead;
        private RelativeLayout wr_logistic_layout;

        public WaitReceiveItemcache(View rowView, int position) {
            super(position);
            wr_paddinghead = rowView.findViewById(R.id.wr_paddinghead);
            wr_goMyPackage_prd = (RelativeLayout) rowView.findViewById(R.id.wr_goMyPackage_prd);
            wr_orderId_item = (TextView) rowView.findViewById(R.id.wr_orderId_item);
            wr_packetId_item = (TextView) rowView.findViewById(R.id.wr_packetId_item);
            wr_prdNum_item = (TextView) rowView.findViewById(R.id.wr_prdNum_item);
            wr_packetStatus_name = (TextView) rowView.findViewById(R.id.wr_packetStatus_name);
            wr_packetStatus_item = (TextView) rowView.findViewById(R.id.wr_packetStatus_item);
            wr_logistic_btn = (TextView) rowView.findViewById(R.id.wr_logistic_btn);
            wr_prdpic_layout = (LinearLayout) rowView.findViewById(R.id.wr_prdpic_layout);
            wr_logistic_layout = (RelativeLayout) rowView.findViewById(R.id.wr_logistic_layout);
        }
    }

    /**
     * The request fires only at the exact position getCount() - 1 - page.prenum. For example, with
     * 20 rows and prenum 3 it fires at position 16. The item is then returned as usual.
     */
    @Override
    public Delevery getItem(int position) {

        if (position == getCount() - 1 - page.prenum)
            // 接近列表末尾时加载下一页
            fatchNextPage();

        return super.getItem(position);
    }

    /**
     * If either argument is null, the call does nothing and any earlier listener and page stay in
     * place.
     */
    public void setOnNextPageListener(onNextPagerListener listener, Page page) {
        if (listener == null || page == null)
            return;

        nextpagelistener = listener;
        this.page = page;
    }

    /**
     * Appends the rows and then clears loading so that the next approach to the end can request
     * again. The list passed in is emptied as its elements move into the adapter.
     */
    public void setData(List<Delevery> data) {
        _data = data;
        installData();
        loading = false;
    }

    /**
     * Returns false when nothing is pending. Otherwise it moves every pending element in order
     * into the adapter, leaving _data empty.
     */
    private boolean installData() {
        if (_data == null || _data.size() == 0)
            return false;

        while (_data.size() > 0)
            this.add(_data.remove(0));

        return true;
    }

    /**
     * The order of checks matters: pending rows are used first, then a running request blocks a
     * duplicate, and only then is the listener asked.
     */
    private void fatchNextPage() {
        // 判断是否已存在下一页
        if (installData())
            return;

        if (loading)
            return;

        if (null == nextpagelistener)
            return;

        // Set before the callback so that a getItem reached during the callback cannot fire a
        // second request; it stays true until setData is called.
        loading = true;
        nextpagelistener.NextPage(page);
    }

    public void setListener(
            WaitReceiveAdapterListener listener) {
        this.listener = listener;
    }
}
