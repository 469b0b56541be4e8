/*
 * Shows products as a grid built from list rows, each row a horizontal LinearLayout holding up to
 * `columns` cells inflated from one layout. `getCount` reports rows rather than products, and
 * `getView` maps row `position` to products `position*columns` onward. Paging is driven from
 * `getItem`: a request near the end calls `fatchNextPage`, which first drains any list handed to
 * `setData` and otherwise asks the registered listener for the next page. `setData` then installs
 * the new items and clears the `loading` flag, so only one page request is outstanding at a time.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;

import java.util.List;

public class StoreAdapter extends ArrayAdapter<Product> {
    private Page page;
    private OnItemClick onItemClick;
    private onNextPagerListener nextpagelistener = null;
    private boolean loading = false;
    private int resourceXML;
    /**
     * The same list given to the ArrayAdapter constructor, so products appended by `super.add` and
     * by `addData` both land here and are read directly by `getView`.
     */
    private List<Product> datas;
    /**
     * Holds a page delivered by `setData` until `installData` moves it into the adapter, emptying
     * it as it goes.
     */
    private List<Product> pendingDatas;
    private Context context;
    private LayoutInflater inflater;
    private int widthDip;
    private int columns;
    private Drawable discount_TextView_Drawable;

    public StoreAdapter(Context activity, int resource, List<Product> listItem, int widthDip, int columns) {
        super(activity, resource, listItem);
        datas = listItem;
        context = activity;
        resourceXML = resource;
        this.widthDip = widthDip;
        this.columns = columns;
        inflater = LayoutInflater.from(activity);
        discount_TextView_Drawable = activity.getResources().getDrawable(R.drawable.on_sale_icon);
        discount_TextView_Drawable.setBounds(0, 0, UtilTools.dip2Px(activity, 16), UtilTools.dip2Px(activity, 16));
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row keeps the cells it already holds, so `findViewById(i)` below can reuse
        // them.
        LinearLayout v = (LinearLayout) rowView;
        if (v == null) {
            v = new LinearLayout(context);
            v.setOrientation(LinearLayout.HORIZONTAL);
        }
        // First product index for this row, for example row 2 with 3 columns starts at product 6.
        int p = position * columns;
        for (int i = 0; i < columns; i++) {
            // Cells are found by the column index set as their id when inflated, so ids 0 to
            // columns-1 identify slots in the row.
            View sub = v.findViewById(i);
            if (p < datas.size()) {
                if (sub == null) {
                    sub = inflater.inflate(resourceXML, null);
                    sub.setId(i);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, widthDip), LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Only the first cell gets a left margin, so adjacent cells are separated by a
                    // single 7dp gap rather than two.
                    if (i == 0)
                        layoutParams.setMargins(UtilTools.dip2Px(context, 7), UtilTools.dip2Px(context, 7), UtilTools.dip2Px(context, 7), 0);
                    else
                        layoutParams.setMargins(0, UtilTools.dip2Px(context, 7), UtilTools.dip2Px(context, 7), 0);
                    v.addView(sub, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams));
                }
                // A new holder is built on every bind, so views are looked up again each time.
                orderGridItemcache itemcache = new orderGridItemcache(sub);
                itemcache.setProduct(sub, datas.get(p));
            } else if (sub != null) {
                v.removeView(sub);
            }
            p++;
        }
        return v;
    }

    public void addData(List<Product> data) {
        datas.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Product getItem(int position) {
        // Triggers paging when the position reaches `page.prenum` steps before the last row;
        // `page` must have been set through `setOnNextPageListener` before any call, since it is
        // read without a null check.
        if (position == getCount() - 1 - page.prenum) {
            fatchNextPage();
        }
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // A single product always gives one row; zero products give zero rows through the division
        // below.
        if (count == 1) {
            return 1;
        } else {
            // For example 7 products in 2 columns give 3 full rows plus 1 for the remainder, 4 in
            // all.
            int listCount = count / columns;
            // a partly filled last row still needs its own row
            if (count % columns != 0) {
                listCount += 1;
            }
            return listCount;
        }
    }

    public void setOnNextPageListener(onNextPagerListener listener, Page page) {
        // Either argument being null leaves the previous listener and page in place.
        if (listener == null || page == null) {
            return;
        }
        this.nextpagelistener = listener;
        this.page = page;
    }

    public Page getCurrentPage() {
        return page;
    }

    private void fatchNextPage() {

        // Pending data counts as the next page, so a network request is made only when nothing is
        // pending and no request is already in flight.
        if (!installData() && loading == false) // 如果没有需要安装的要求,则加载下一页
        {
            if (nextpagelistener == null)
                return;
            loading = true;
            nextpagelistener.NextPage(page);
        }

    }

    public void setData(List<Product> data) {
        pendingDatas = data;
        installData();
        // Clearing `loading` here lets the next near-end `getItem` call request another page.
        loading = false;

    }

    private boolean installData() {
        boolean result = false;
        if (pendingDatas == null || pendingDatas.size() == 0)
            return result;
        while (pendingDatas.size() > 0) {

            // Taking from the front keeps the page order; each `super.add` notifies the list of
            // the change.
            super.add(pendingDatas.remove(0));
        }
        result = true;
        return result;
    }

    public class orderGridItemcache {
        private ImageView prd_ImageView;
        private TextView name_TextView;
        private TextView sale_TextView;
        private TextView market_sale_TextView;
        private TextView discount_TextView;
        public Product mProduct;

        public orderGridItemcache(View rowView) {
            prd_ImageView = (ImageView) rowView.findViewById(R.id.prd_grid_item_iv_prdImage);
            name_TextView = (TextView) rowView.findViewById(R.id.prd_grid_item_tv_name);
            sale_TextView = (TextView) rowView.findViewById(R.id.prd_grid_item_tv_salePrice);
            market_sale_TextView = (TextView) rowView.findViewById(R.id.prd_grid_item_tv_marketPrice);
            // Adds strike-through to the existing paint flags so the market price is shown crossed
            // out.
            market_sale_TextView.getPaint().setFlags(market_sale_TextView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            discount_TextView = (TextView) rowView.findViewById(R.id.prd_grid_item_tv_discount);
            // Forces the image area to a square of `widthDip` on each side, the same width as the
            // cell itself.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(context, widthDip),
                    UtilTools.dip2Px(context, widthDip));
            rowView.findViewById(R.id.prd_grid_item_layout).setLayoutParams(layoutParams);
        }

        private void setProduct(View rowView, Product product) {
            mProduct = product;
            ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(product.imgUrl, ImageType.L), prd_ImageView, ((PostLifeApplication) context.getApplicationContext()).option);
            String listName = ResultViewModle.filterhtml(product.listName);
            // The filtered name gets at most one line break, placed where it first overflows the
            // name view.
            String name = stringMatch(listName, name_TextView);
            name_TextView.setText(name);
            sale_TextView.setText(context.getResources().getString(R.string.RMB_character) + UtilTools.formatCurrency(product.salePrice));
            market_sale_TextView.setText(getContext().getResources().getString(R.string.RMB_character)
                    + UtilTools.formatCurrency(product.marcketPrice));
            discount_TextView.setText(UtilTools.getDiscount(product.salePrice, product.marcketPrice) + "折");

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != onItemClick) {
                        // Reads `mProduct` at click time, so the listener reports whichever
                        // product was bound last.
                        onItemClick.click(String.valueOf(mProduct.listId));
                    }
                }
            });
        }

        public String stringMatch(String text, TextView v) {
            boolean isBreak = false;
            int view_Length = 0;
            TextPaint p = null;
            // Before layout the view reports width 0, so the cell width converted from dip is used
            // instead.
            if (v.getWidth() > 0) {
                view_Length = v.getWidth();
            } else
                view_Length = UtilTools.dip2Px(context, widthDip);
            p = v.getPaint();
            char[] chars = text.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                sb.append(chars[i]);
                // For example, if the first ten characters fit and the eleventh reaches the width
                // (i = 10), a newline is inserted at index 9, moving the last two characters to
                // the second line; `isBreak` stops any further breaks.
                if (p.measureText(sb.toString()) >= view_Length && !isBreak) {
                    sb.insert(i - 1, "\n");
                    isBreak = true;
                }
            }
            return sb.toString();
        }
    }

    /**
     * Receives the clicked product's `listId` as a string.
     */
    public interface OnItemClick {
        public void click(String listId);
    }

}
