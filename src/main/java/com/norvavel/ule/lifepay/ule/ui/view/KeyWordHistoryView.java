/*
 * Shows stored search keywords in a full-size list and reports the tapped keyword to a listener.
 * setData reads every row through readKeywords, then installs an adapter and an item click
 * handler. setListener may come before or after setData, because the handler reads
 * mItemClickListener at tap time.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norvavel.ule.lifepay.ule.database.KeyWordData;
import com.norvavel.ule.lifepay.ule.ui.adapter.KeyWordHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class KeyWordHistoryView extends FrameLayout {

	private ListView listView;
	private List<String> mList=new ArrayList<String>();
	private ItemClickListener mItemClickListener;
	public interface ItemClickListener
	{
		public void itemClick(String keyword);
	}
	
	
	public KeyWordHistoryView(Context context) {
		super(context);
		initView();
	}
	
	public KeyWordHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView()
	{
		setBackgroundColor(Color.WHITE);
		
		FrameLayout.LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		listView = new ListView(getContext());
		// A fully transparent cache hint keeps the list from painting a solid colour over the
		// white frame while scrolling.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setLayoutParams(params);
		listView.setVerticalFadingEdgeEnabled(false); 
		listView.setDivider(null);
		addView(listView);
		
	}

	public ListView getLisView()
	{
		if(listView!=null)
		{
			return listView;
		}
		return null;
	}
	public void setData()
	{
		// mList is replaced on each call, and the click handler reads it by position, so positions
		// line up with the adapter built from the same list.
		mList=readKeywords();
		// With no keywords the list keeps whatever adapter it had before.
		if(mList!=null&&mList.size()>0)
		{
			KeyWordHistoryAdapter adapter=new KeyWordHistoryAdapter(mList,getContext());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(mItemClickListener!=null)
					{
						mItemClickListener.itemClick(mList.get(position));
					}
				}
			});
		}
	}
	
	/**
	 * 读取搜索关键字的方法
	 * @return 关键字数组
	 *  */
	private ArrayList<String> readKeywords() {
		ArrayList<String> keywords = new ArrayList<String>();
		KeyWordData data = new KeyWordData();
		data.open(this.getContext());
		Cursor cursor = data.getAllDataByTable();
		if (cursor != null) {

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Column index 1 of each row is taken as the keyword text, in the cursor's order.
				keywords.add(cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
		}
		// The database helper is closed even when the cursor was null.
		data.close();
		return keywords;
	}
	
	
	public void setListener(ItemClickListener _listener)
	{
		mItemClickListener=_listener;
	}
}
