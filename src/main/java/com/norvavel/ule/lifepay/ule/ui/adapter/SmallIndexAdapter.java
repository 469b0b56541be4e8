/*
 * Shows listing items two per row. Each row is a horizontal LinearLayout holding a left cell (id
 * 1) and a right cell (id 2) built once per row. Each cell keeps a Holder in its tag. For row n,
 * getView fills the left cell with item 2n and the right cell with item 2n+1, and hides the right
 * cell when that index is past the list. addData appends items and refreshes the rows. Taps go to
 * the OnSingleItemClickLinstener with the tapped item.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.common.ule.domain.ListingIndexViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class SmallIndexAdapter extends ArrayAdapter<ListingIndexViewModle.ListingIndexItem> {

	private LayoutInflater inflater;
	private PostLifeApplication context;
	private List<ListingIndexViewModle.ListingIndexItem> mListings  = new ArrayList<ListingIndexViewModle.ListingIndexItem>();
	/**
	 * Cached item count. It must track mListings, and addData keeps it in step.
	 */
	private int size = 0;
	private int screenWidth;
	private OnSingleItemClickLinstener smallIndexItemListener;
	private Drawable discount_TextView_Drawable;
	private static final int LR_LEFT = 10;
	private static final int LR_RIGHT = 11;
	private static final int LEFT_IMAGE_ID = 1;
	private static final int RIGHT_IMAGE_ID = 2;

	/**
	 * The given context is cast to PostLifeApplication in init, so it must be that application
	 * object or a ClassCastException is thrown.
	 */
	public SmallIndexAdapter(Context _context, int _resource, List<ListingIndexViewModle.ListingIndexItem> _datas) {
		super(_context, _resource, _datas);
		init(_context);
		// The same list is passed to super, so items appended by addData are also counted by
		// super.getCount.
		mListings = _datas;
		size = mListings.size();
	}

	//初始化参数 并给公共参数赋值
	private void init(Context _context)
	{
		context = (PostLifeApplication)_context;
		inflater = LayoutInflater.from(context);
		// Cell width is half this minus 7.5dp. With 5dp on the left of both cells and 5dp on the
		// right of the right cell, a row spans 5 + cell + 5 + cell + 5 = full width.
		screenWidth = _context.getResources().getDisplayMetrics().widthPixels;

		discount_TextView_Drawable = _context.getResources().getDrawable(R.drawable.on_sale_icon);
		discount_TextView_Drawable.setBounds(0, 0, UtilTools.dip2Px(_context, 16), UtilTools.dip2Px(_context, 16));
	}

	public void setOnSingleItemClickLinstener (OnSingleItemClickLinstener l)
	{
		smallIndexItemListener = l;
	}
	@Override
	public int getCount() {
		int count = super.getCount();
		if (count % 2 != 0)
		{
			return count / 2 + 1;
		}
		return count / 2;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {

		LinearLayout v = (LinearLayout)p_convertView;
		if(v == null){
			v = new LinearLayout(context);
			v.setOrientation(LinearLayout.HORIZONTAL);

			//创建布局 并加入到Linearlayout中 和设置tag
			setChild(v);
		}
		//设置数据
		setViewData(LR_LEFT,p_position,(Holder) v.findViewById(LEFT_IMAGE_ID).getTag());
		// The holders come from the tags set in obtainItemView, so recycled rows reuse them
		// without new lookups.
		setViewData(LR_RIGHT,p_position,(Holder) v.findViewById(RIGHT_IMAGE_ID).getTag());

		return v;
	}


	//将布局加入
	private void setChild(LinearLayout v)
	{
		// Clears the row before adding exactly two cells, keeping ids 1 and 2 unique within it.
		v.removeAllViews();
		v.addView(obtainItemView(LR_LEFT));
		v.addView(obtainItemView(LR_RIGHT));
	}

	//创建布局
	private View obtainItemView(int lr){
		View v = inflater.inflate(R.layout.item_small_index, null);
		v.setId(2);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(screenWidth / 2 - UtilTools.dip2Px(context, 7.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayoutParams.leftMargin = UtilTools.dip2Px(context, 5);
		imageLayoutParams.topMargin  = UtilTools.dip2Px(context, 5);

		// Only the right cell gets a right margin, and each side gets the id used to find it in
		// getView.
		if(lr == LR_RIGHT){
			imageLayoutParams.rightMargin   = UtilTools.dip2Px(context, 5);
			v.setId(RIGHT_IMAGE_ID);
		}else if(lr == LR_LEFT)
		{
			v.setId(LEFT_IMAGE_ID);
		}
		v.setLayoutParams(imageLayoutParams);
		Holder h = new Holder(v);
		v.setTag(h);
		return v;
	}

	//设置View数据
	private void setViewData(int lr,int position,Holder h)
	{
		// Left is item 2n and right is 2n+1 only while below size: with 5 items, row 2 gives index
		// 4 and null. The left index is not bounds-checked and relies on getCount.
		final ListingIndexViewModle.ListingIndexItem item = lr==LR_LEFT?mListings.get(position*2):(lr==LR_RIGHT&&position*2+1<size?mListings.get(position*2+1):null);

		if(item == null){
			clearView(h);
		}else{
			// Made visible again because clearView may have hidden this cell on an earlier,
			// shorter row.
			h.view.setVisibility(View.VISIBLE);
			h.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(smallIndexItemListener != null){
						smallIndexItemListener.onItemClick(v, item);
					}
				}
			});

			ImageLoader.getInstance().displayImage(item.imgUrl, h.image, context.option);
			// An empty price string hides its label instead of showing just the prefix.
			if (item.minPrice.equals("")) {
				h.salePrice.setVisibility(View.GONE);
			} else {
				h.salePrice.setVisibility(View.VISIBLE);
				h.salePrice.setText(context.getString(R.string.mobile_charge_prefix, item.minPrice));
			}
			if (item.maxPrice.equals("")) {
				h.normalPrice.setVisibility(View.GONE);
			} else {
				h.normalPrice.setVisibility(View.VISIBLE);
				h.normalPrice.setText(context.getString(R.string.mobile_charge_prefix, item.maxPrice));
			}
			h.name.setText(item.listingName);
			h.discount_TextView.setText(UtilTools.getDiscount(item.minPrice, item.maxPrice)+"折");
		}
	}

	//将所有数据清除
	private void clearView(Holder h){
		// Hides the cell and drops its click listener and content, so a recycled cell shows
		// nothing stale.
		h.view.setVisibility(View.GONE);
		h.view.setOnClickListener(null);
		h.image.setImageDrawable(null);
		h.name.setText("");
		h.normalPrice.setText("");
		h.salePrice.setText("");
		h.discount_TextView.setText("");

	}

	/**
	 * Appends to the shared list, updates the size cache and redraws.
	 */
	public void addData(List<ListingIndexViewModle.ListingIndexItem> data)
	{
		mListings.addAll(data);
		size = mListings.size();
		notifyDataSetChanged();
	}

	public interface OnSingleItemClickLinstener
	{
		public void onItemClick(View _view, ListingIndexViewModle.ListingIndexItem item);
	}

	private class Holder {
		private View view;
		private ImageView image;
		private TextView salePrice;
		private TextView normalPrice;

		private TextView name;
		//折扣
		private TextView discount_TextView;

		private Holder(View v){

			view = v;
			image = (ImageView)v.findViewById(R.id.image);
			//设置图片宽度 和高度

			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(screenWidth / 2 - UtilTools.dip2Px(context, 7.5f), screenWidth / 2 - UtilTools.dip2Px(context, 7.5f));

			// The image is square with the cell's width as its side, so images keep one size on
			// every screen.
			image.setLayoutParams(imageLayoutParams);
			salePrice = (TextView)v.findViewById(R.id.sale_price);
			normalPrice = (TextView)v.findViewById(R.id.normal_price);
			// Adds the strike-through flag to the paint, keeping its other flags, so the list
			// price reads as crossed out.
			normalPrice.getPaint().setFlags(normalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			name = (TextView)v.findViewById(R.id.prd_name);
			discount_TextView = (TextView)v.findViewById(R.id.index_tv_discount);
		}
	}

}
