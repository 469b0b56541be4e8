/*
 * Wraps a full-size ListView of an order's products and passes its events to one PacketPrdListener
 * as list positions. Item taps arrive through onItemClick, and comment taps arrive through the
 * adapter's EtCommentListener. All three constructors run initView, which builds the list and
 * wires up the tap handler. setData supplies the rows.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvavel.ule.common.ule.domain.Order;
import com.norvavel.ule.lifepay.ule.ui.adapter.PacketPrdListAdapter;

import java.util.List;

public class PacketPrdList extends RelativeLayout{
	private ListView listView;
	private PacketPrdListAdapter adapter;
	private PacketPrdListener mPacketPrdListener;
	public PacketPrdList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public PacketPrdList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public PacketPrdList(Context context) {
		super(context);
		initView(context);
	}
	/**
	 * init, set handler for listview
	 * @param context
	 */
	protected void initView(Context context){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView = new ListView(getContext());
		// A fully transparent cache colour hint means the list does not paint a solid colour
		// behind its rows while scrolling.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setLayoutParams(layoutParams);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDivider(null);// 去除子视图的线条
		listView.setVerticalFadingEdgeEnabled(false);
		addView(listView);
		setHandler();
	}
	/**设置listView点击事件**/
	private void setHandler()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that happen before a listener is set are dropped.
				if(mPacketPrdListener != null)
				{
					mPacketPrdListener.onPrdClick(position);
				}
			}
		});
	}
	/**设置数据**/
	public void setData(List<Order.Prd> list,boolean isShowGoEtComment) {
		// Each call builds a new adapter around the given list, replacing any earlier adapter and
		// its comment listener.
		adapter = new PacketPrdListAdapter(getContext(), 0, list);
		// The flag is handed to the adapter. Comment taps it reports go to whichever listener is
		// set at tap time, so setPacketPrdListener can be called before or after setData.
		adapter.setShowGoEtComment(isShowGoEtComment);
		adapter.setEtCommentListener(new PacketPrdListAdapter.EtCommentListener() {
			@Override
			public void goEtComment(int position) {
				if(mPacketPrdListener != null)
				{
					mPacketPrdListener.goEtComment(position);
				}
			}
		});
		listView.setAdapter(adapter);
	}
	public void setPacketPrdListener(PacketPrdListener l) 
	{
		mPacketPrdListener = l;
	}
	public interface PacketPrdListener
	{
		public void onPrdClick(int position);
		public void goEtComment(int position);
	}
}
