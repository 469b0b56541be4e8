/*
 * The base of list adapters that keep their items in their own ArrayList. A passed list is copied
 * in rather than kept, so later changes to the caller's list do not show. setDatas, addDatas and
 * insertDatas change the items and redraw. Count, item and id come straight from the list, and
 * each id is the row position.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items; the subclass writes getView.
 */
public abstract class UleBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> datas = new ArrayList<T>();

	public UleBaseAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public UleBaseAdapter(Context context, List<T> _datas) {
		this(context);
		if (_datas != null) {
			// A null list leaves the adapter empty.
			datas.addAll(_datas);
		}
	}

	/** Replaces the items. */
	public void setDatas(List<T> _datas) {
		// Clearing first means setDatas(null) leaves an empty list, which addDatas then redraws.
		datas.clear();
		addDatas(_datas);
	}

	public void addDatas(List<T> _datas) {
		if (_datas != null) {
			datas.addAll(_datas);
		}
		notifyDataSetChanged();
	}

	public void insertDatas(List<T> _datas, int position) {
		if (_datas != null) {
			// position must lie between 0 and the current size.
			datas.addAll(position, _datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
