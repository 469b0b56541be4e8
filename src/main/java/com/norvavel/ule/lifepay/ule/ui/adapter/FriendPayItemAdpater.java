/*
 * Fills friend_pay_item_info rows for listing items with an image loaded from the item's URL, the
 * item's name, its lowest price as the selling price, and its highest price struck through as the
 * market price. Views are held in a ViewHolder stored in the row's tag, and a recycled view that
 * lacks that tag is inflated again.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.ListingIndexViewModle;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

public class FriendPayItemAdpater extends UleBaseAdapter<ListingIndexViewModle.ListingIndexItem> {

  public FriendPayItemAdpater(Context ctx) {
    super(ctx);
  }

  public FriendPayItemAdpater(Context ctx, List<ListingIndexViewModle.ListingIndexItem> _datas) {
    super(ctx, _datas);
  }

  /**
   * Filled by findViewById once per inflated row and reused on every later bind.
   */
  private class ViewHolder {
    public UleImageView _ImageView;/* 图片 */
    public TextView title_TextView;/* 标题 */
    public TextView price_TextView; /* 价格 */
    public TextView markett_TextView; // 市场价
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ListingIndexViewModle.ListingIndexItem item = getItem(position);
    ViewHolder holder = null;
    if (convertView == null || convertView.getTag() == null) {
      holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.friend_pay_item_info, null);
      holder._ImageView = (UleImageView) convertView.findViewById(R.id.friend_pay_item_info_iv);
      holder.title_TextView = (TextView) convertView.findViewById(R.id.friend_pay_item_info_tv_title);
      holder.price_TextView = (TextView) convertView.findViewById(R.id.friend_pay_item_info_tv_price);
      holder.markett_TextView = (TextView) convertView.findViewById(R.id.friend_pay_item_info_tv_market);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder._ImageView.setImageUrl(item.imgUrl, ImageType.L); // 设置图片地址
    holder.title_TextView.setText(item.listingName);// 标题
    // 最新售价 使用 最低售价
    holder.price_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(item.minPrice));
    // 市场价 设置最高售价
    holder.markett_TextView.setPaintFlags(holder.markett_TextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    // The strike-through flag is OR-ed into the existing paint flags, so applying it again to a
    // recycled row keeps the other flags and changes nothing. Both prices are passed through
    // UtilTools.formatCurrency and prefixed with the currency symbol from resources.
    holder.markett_TextView.setText(context.getString(R.string.RMB_character) + UtilTools.formatCurrency(item.maxPrice));
    return convertView;
  }

}
