/*
 * Shows search suggestions as rows of a keyword and a count line built from a string resource. The
 * constructor keeps the given list as data and takes a LinkedList snapshot of it as copy. The
 * filter returns data unchanged and, when publishing, points data at that snapshot and refreshes.
 * Rows read entries through getItem, so elements must be Map.Entry<String, String>.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SearchSuggesionAdapter extends ArrayAdapter<Map.Entry<String, String>> {
	private List<Map.Entry<String, String>> data;
	private List<Map.Entry<String, String>> copy;
	private LayoutInflater mLayoutInfalter;
	/**
	 * Field initializers run after the super constructor returns, so getContext() already returns
	 * the context passed in.
	 */
	private Context mContext = getContext();
	protected Filter filter;

	/**
	 * The list is raw; any element that is not a Map.Entry<String, String> makes copyData's loop
	 * throw ClassCastException.
	 */
	public SearchSuggesionAdapter(Context mContext, int resId, List objects) {
		super(mContext, resId, objects);
		data = objects;
		copyData();
		mLayoutInfalter = LayoutInflater.from(mContext);
		filter = new SuggestionsFilter();
	}

	private void copyData() {
		// The snapshot holds the same entry objects, but later adds or removes on the original
		// list do not change it.
		copy = new LinkedList<Map.Entry<String, String>>();
		for (Map.Entry<String, String> temp : data) {
			copy.add(temp);
		}
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View tempView = convertView;
		if (tempView == null) {
		// Inflates only when there is no recycled view; the two TextViews are looked up on every
		// call.
		tempView = mLayoutInfalter.inflate(R.layout.search_suggesion_list_item, null);
		}
		TextView keyWord = (TextView) tempView.
				findViewById(R.id.searchSug_key_tv);
		TextView keyContent = (TextView) tempView.
				findViewById(R.id.searchSug_number_tv);
		Map.Entry<String, String> entry = (Map.Entry<String, String>) getItem(position);
		keyWord.setText(entry.getKey());
		keyContent.setText(getNumberInfo(entry.getValue()));
		return tempView;
	}
	/**
	 * 数值内容控制
	 */
	private String getNumberInfo(String str) {
		// The entry's value is the argument filled into the search_suggesion format string.
		return mContext.getResources().getString(R.string.search_suggesion
				,str);
	}

	private class SuggestionsFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the filter's worker thread. It returns the whole list, with a count equal
			// to its size, for example 10 for 10 entries.
			FilterResults results = new FilterResults();
			results.values = data;
			results.count = data.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread; data now refers to the snapshot taken at construction.
			data = copy;
			notifyDataSetChanged();
		}

	}
}
