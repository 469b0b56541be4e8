/*
 * Lists provinces, each row holding the province name and a GridView of its cities. Every row
 * builds its own ACCityAdapter from the chosen area and listener held here, so a city tap in any
 * row reaches the one listener set by setonACCitySelectListener.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.norvavel.ule.common.life.domain.LifeArea;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.obj.LifeProvince;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费地区选择：每行一个省份，下面是它的城市格子
 */
public class ACProvinceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount is 0 before setData; setData keeps the caller's list itself rather
	 * than this one.
	 */
	private List<LifeProvince> datas = new ArrayList<LifeProvince>();
	private LifeArea lifeArea;
	private ACCityAdapter.ACCitySelectListener listener;

	public ACProvinceAdapter(Context context) {
		this.context = context;
	}

	public void setonACCitySelectListener(ACCityAdapter.ACCitySelectListener l) {
		listener = l;
	}

	/** 已选的城市 */
	public void setLifeArea(LifeArea lifeArea) {
		// Doesn't redraw; the new selection shows once getView runs again, for example after
		// setData, because each city grid gets the area when its row is bound.
		this.lifeArea = lifeArea;
	}

	public void setData(List<LifeProvince> data) {
		datas = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = View.inflate(context, R.layout.ulife_ac_province_item, null);
		}
		LifeProvince p = datas.get(position);
		((TextView) v.findViewById(R.id.ac_province_name)).setText(p.province);
		((GridView) v.findViewById(R.id.ac_city_grid)).setAdapter(new ACCityAdapter(context, p.citys, lifeArea, listener));
		return v;
	}
}
