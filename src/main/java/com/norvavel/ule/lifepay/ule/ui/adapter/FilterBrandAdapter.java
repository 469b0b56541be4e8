/*
 * Supplies the rows of a brand filter list: each row shows a brand's name and a checkbox image,
 * which is checked only for the brand whose id matches the selected id passed in at construction.
 * Rows are inflated from filter_item and reused through a ViewHolder kept in the view's tag, so on
 * a recycled row getView only reloads the text and the image.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.lifepay.R;

import java.util.List;

/**
 * @Description 品牌搜索
 * 
 */

public class FilterBrandAdapter extends BaseAdapter {

  @SuppressWarnings("unused")
  private Context context;

  public class ViewHolder {
    public TextView nameTextView;
    public ImageView imageView;
  }

  private List<BrandInfo> brandInfos;
  /**
   * Compared with each brand's id in getView. An empty string means nothing is selected, and null
   * would throw there, because equals is called on it.
   */
  private String selectId;

  public FilterBrandAdapter(Context ctx, List<BrandInfo> brands, String selectId) {
    this.context = ctx;
    this.selectId = selectId;
    this.brandInfos = brands;
  }

  @Override
  public int getCount() {
    return brandInfos.size();
  }

  @Override
  public Object getItem(int position) {
    return brandInfos.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // A recycled view that has no holder in its tag is rebuilt as well, since it cannot be
    // rebound.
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
    holder.nameTextView.setText(brandInfos.get(position).brandName);
    // With selectId "12", only the row whose brandId is "12" shows checkbox_checked. Every other
    // row, and every row when selectId is "", gets checkbox_unchecked, which also resets recycled
    // rows.
    if (!selectId.equals("") && selectId.equals(brandInfos.get(position).brandId)) {
      holder.imageView.setImageResource(R.drawable.checkbox_checked);
    } else {
      holder.imageView.setImageResource(R.drawable.checkbox_unchecked);
    }
    return convertView;
  }
}
