/*
 * Supplies the rows of a promotion filter list: each row shows a promotion's name and a checkbox
 * image, checked only when the promotion's id equals the selected id given to the constructor. Row
 * views come from filter_item and are recycled through a ViewHolder stored in the view tag, so
 * rebinding only changes the text and the image.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.lifepay.R;

import java.util.List;

/**
 * @Description 搜索促销
 * 
 */

public class FilterPromotionAdapter extends BaseAdapter {

  @SuppressWarnings("unused")
  private Context context;

  public class ViewHolder {
    public TextView nameTextView;
    public ImageView imageView;
  }

  private List<ListPromotionInfo> promotionInfos;
  /**
   * Matched against promotionId for every row in getView. An empty string marks no selection, and
   * a null value would throw there, since equals is called on it.
   */
  private String selectId;

  public FilterPromotionAdapter(Context ctx, List<ListPromotionInfo> promotions, String selectId) {
    this.context = ctx;
    this.selectId = selectId;
    this.promotionInfos = promotions;
  }

  @Override
  public int getCount() {
    return promotionInfos.size();
  }

  @Override
  public Object getItem(int position) {
    return promotionInfos.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // A convertView whose tag holds no holder is treated like a missing one and inflated again.
    if (convertView == null || convertView.getTag() == null) {
      holder = new ViewHolder();
      convertView =
          LayoutInflater.from(context).inflate(R.layout.filter_item,
              null);
      holder.nameTextView =
          (TextView) convertView
              .findViewById(R.id.filter_item_tv_name);
      holder.imageView =
          (ImageView) convertView.findViewById(R.id.filter_item_iv);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.nameTextView.setText(promotionInfos.get(position).promotionName);
    // With selectId "7", only the promotion whose promotionId is "7" gets checkbox_checked. All
    // others, and all rows when selectId is "", get checkbox_unchecked, which also clears a check
    // left on a recycled row.
    if (!selectId.equals("") && selectId.equals(promotionInfos.get(position).promotionId)) {
      holder.imageView.setImageResource(R.drawable.checkbox_checked);
    } else {
      holder.imageView.setImageResource(R.drawable.checkbox_unchecked);
    }
    return convertView;
  }
}
