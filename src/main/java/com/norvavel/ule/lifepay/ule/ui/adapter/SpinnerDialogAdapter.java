/*
 * Lists strings, each with a check-box background that shows which single row is chosen.
 * chosedPosition marks the chosen row; it starts at 0 and goes back to 0 whenever setDatas swaps
 * the list. Each change calls notifyDataSetChanged to redraw. A tag string set through setTag is
 * copied onto each row view when it is one of four fixed values.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerDialogAdapter extends BaseAdapter {
	
	private List<String> datas;
	private Context context;
	/**
	 * Starts at 0, so the first row shows as checked before anything is chosen.
	 */
	private int chosedPosition = 0;
	private String tag = "";
	
	public SpinnerDialogAdapter (Context _context) {
		context = _context;
		datas = new ArrayList<String>();
	}
	
	public SpinnerDialogAdapter (Context _context, List<String> _datas)
	{
		context = _context;
		datas = _datas;
	}

	public void setDatas (List<String> _datas)
	{
		datas = _datas;
		// Resets the choice so it cannot point past the end of the new, possibly shorter list.
		chosedPosition = 0;
		this.notifyDataSetChanged();
	}
	
	public void setChosedPosition (int position) {
		chosedPosition = position;
		this.notifyDataSetChanged();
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
		// Uses the position as the id, since the strings have no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View _view = convertView;
		if (_view == null)
		{
			_view = LayoutInflater.from(context).
					inflate(R.layout.ulife_spinner_normal_item, null);
		}
		
		TextView text = (TextView) _view.findViewById(R.id.city_name);
		text.setText(datas.get(position));
		
		TextView check = (TextView) _view.findViewById(R.id.check_box);
		// Only the chosen row gets the pressed check box, and every other row is reset to normal
		// when rebound.
		if (chosedPosition == position)
		{
			check.setBackgroundResource(R.drawable.ulife_widget_checkbox_press);
		}else {
			check.setBackgroundResource(R.drawable.ulife_widget_checkbox_normal);
		}
	
		// Only these four values are copied to the row's tag. Any other value leaves the view's
		// current tag unchanged.
		if(tag.equals("水")){
			_view.setTag("水");
		}else if(tag.equals("电")){
			_view.setTag("电");
		}else if(tag.equals("气")){
			_view.setTag("气");
		}else if(tag.equals("话")){
			_view.setTag("话");
		}
		
		return _view;
	}

	/**
	 * Affects rows bound after the call, since no redraw is triggered here.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}
}
