/*
 * Draws one row per city name with a checkbox image. The image is checked only on the row whose
 * text equals selectCity. selectCity is set only in the constructor.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

import java.util.List;

/**
 * @Description 所在地筛选，选中的地区打勾
 */
public class FilterCityAdapter extends BaseAdapter {

  private Context context;
  private List<String> cities;
  private String selectCity;

  public FilterCityAdapter(Context ctx, List<String> cities, String selectCity) {
    this.context = ctx;
    this.cities = cities;
    // A null selectCity checks no row, since equals(null) is false.
    this.selectCity = selectCity;
  }

  @Override
  public int getCount() {
    return cities.size();
  }

  @Override
  public Object getItem(int position) {
    return cities.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      // Inflated without a parent, so the layout params on filter_item's root are not applied.
      convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, null);
    }
    ((TextView) convertView.findViewById(R.id.filter_item_tv_name)).setText(cities.get(position));
    ((ImageView) convertView.findViewById(R.id.filter_item_iv)).setImageResource(
        cities.get(position).equals(selectCity) ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    // The image is set on every call because a recycled row keeps the previous row's checkbox.
    return convertView;
  }
}
