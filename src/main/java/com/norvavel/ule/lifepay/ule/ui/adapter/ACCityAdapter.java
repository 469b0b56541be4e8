/*
 * Fills a grid with one TextView cell per city of a province, showing the city's name. The cell of
 * the chosen area is marked selected, and tapping a cell hands that city to the listener.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.life.domain.LifeArea;
import com.norvavel.ule.lifepay.R;

import java.util.List;

/**
 * 一个省份的城市格子；已选城市显示为选中，点一个城市通知ACCitySelectListener
 */
public class ACCityAdapter extends BaseAdapter {

	public interface ACCitySelectListener {
		public void setSelectCity(LifeArea lifeArea);
	}

	private Context context;
	private List<LifeArea> citys;
	private LifeArea lifeArea;
	private ACCitySelectListener listener;

	public ACCityAdapter(Context context, List<LifeArea> citys, LifeArea lifeArea, ACCitySelectListener listener) {
		this.context = context;
		this.citys = citys;
		this.lifeArea = lifeArea;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; its text, selection and click listener are all set
		// again on every call, so it never keeps an earlier city's state.
		TextView v = (TextView) convertView;
		if (v == null) {
			v = (TextView) View.inflate(context, R.layout.ulife_ac_city_item, null);
		}
		final LifeArea area = citys.get(position);
		v.setText(area.area);
		// Cities match by code, not by name; with no chosen area (null) no cell is selected.
		v.setSelected(lifeArea != null && area.code.equals(lifeArea.code));
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.setSelectCity(area);
				}
			}
		});
		return v;
	}
}
