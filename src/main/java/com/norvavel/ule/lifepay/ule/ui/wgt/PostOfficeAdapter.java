/*
 * Binds a list of post offices, held by reference and not copied, to rows of postoffice_item,
 * filling the name, distance, address and phone of each.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.PostOfficeModle;
import com.norvavel.ule.lifepay.R;

import java.util.List;

/**
 * 附近邮局列表：名称、距离、地址和电话
 */
public class PostOfficeAdapter extends BaseAdapter {

	private Context context;
	private List<PostOfficeModle.PostOffice> data;

	public PostOfficeAdapter(Context context, List<PostOfficeModle.PostOffice> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list must not be null, or getCount throws.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as it is; a new row is inflated only when none is offered.
		if (v == null) {
			v = View.inflate(context, R.layout.postoffice_item, null);
		}
		// Every field is set on each call, so a reused row never keeps the previous office's text.
		// The distance gets "km" appended with no rounding, so 1.5 shows as "1.5km".
		PostOfficeModle.PostOffice p = data.get(position);
		((TextView) v.findViewById(R.id.postoffice_item_name)).setText(p.name);
		((TextView) v.findViewById(R.id.postoffice_item_distance)).setText(p.distance + "km");
		((TextView) v.findViewById(R.id.postoffice_item_address)).setText(p.address);
		((TextView) v.findViewById(R.id.postoffice_item_phone)).setText(p.phone);
		return v;
	}
}
