/*
 * Shows activity items as list rows, each with a title, two detail lines and an image scaled to
 * the screen width, and it also pages in more items as the user scrolls. Paging starts in getItem:
 * when the row `page.prenum` places before the last one is requested, fatchNextPage first drains
 * any buffered items into the adapter, and only if there are none does it ask the listener for the
 * next page. The `loading` flag stays true from that request until setData delivers the result, so
 * the listener is asked at most once per page. A listener and Page must be set through
 * setOnNextPageListener before rows are requested, because getItem reads `page.prenum`.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

/**
 * Extends ArrayAdapter so that the item list, getCount and add come from the framework, and items
 * appended by installData appear after the existing rows.
 */
public class ActivitiesAdapter extends ArrayAdapter<IndexItemInfo> {

	private Context context;
	
	// 是否正在加载下一页...
	private boolean loading = false;
	// 下一页事实事件：
	private onNextPagerListener nextpagelistener = null;
	// 保存着提前加载下来的内容： 用来做缓冲池的作用
	private List<IndexItemInfo> _data = null;
	
	// 下一页加载时用到
	private Page page;
	
	public ActivitiesAdapter(Context context, int textViewResourceId,
			List<IndexItemInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}
	
	/**
	 * A recycled row is reused only when it carries a holder tag; otherwise a new row is inflated
	 * with no parent, and its holder sizes the image once at creation.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ActivitiesViewHolder vh = null;
		if (v == null || v.getTag() == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			v = layoutInflater.inflate(R.layout.activities_item, null);
			vh = new ActivitiesViewHolder(v);
			v.setTag(vh);
		} else {
			vh = (ActivitiesViewHolder) v.getTag();
		}

		IndexItemInfo data = getItem(position);
		// 头部元素....
		vh.activities_headpadding.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
		vh.activities_title_tv.setText(data.title);
		vh.activities_data_tv.setText(data.attribute1);
		vh.activities_info_tv.setText(data.attribute2);
		vh.activities_img.setImageUrl(data.imgUrl, ImageType.O);
		return v;
	}

	/* 
	 * 用来拦截：下一页的加载。
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public IndexItemInfo getItem(int position) {
		// Fires when the requested row is `prenum` places before the last. For example, with 20
		// items and prenum 3, requesting row 16 starts the next page.
		if (position == getCount() - 1 - page.prenum) {
			fatchNextPage();
		}

		return super.getItem(position);
	}

	/**
	 * Both arguments must be non-null; otherwise the call is ignored and any earlier listener and
	 * page stay in place.
	 */
	public void setOnNextPageListener(onNextPagerListener l, Page p) {
		if ( l != null && p != null ) {
			nextpagelistener = l;
			page = p;
		}
	}

	/**
	 * Delivers a page of results. The list goes into the buffer and is drained into the adapter at
	 * once. Clearing `loading` afterwards lets the next threshold hit ask for another page, even
	 * if the list was empty.
	 */
	public void setData(List<IndexItemInfo> data) {
		_data = data;
		installData();
		loading = false;
	}

	/**
	 * Moves every buffered item into the adapter from front to back, which empties the caller's
	 * list. Returns true only when at least one item was moved.
	 */
	private boolean installData() {
		boolean flag = false;
		if (_data != null && _data.size() != 0) {
			while (_data.size() > 0) {
				super.add(_data.remove(0));
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * Buffered items take priority over a new request, and `loading` blocks a second request until
	 * setData runs.
	 */
	private void fatchNextPage() {
		if (!installData() && !loading) {
			if (nextpagelistener != null) {
				loading = true;
				nextpagelistener.NextPage(page);
			}
		}
	}

	public class ActivitiesViewHolder implements UleImageView.OnImageLoadCallback
	{
		public View activities_headpadding;
		public TextView activities_title_tv;
		public TextView activities_data_tv;
		public TextView activities_info_tv;
		public UleImageView activities_img;
		
		public ActivitiesViewHolder(View v) {
			activities_headpadding = v.findViewById(R.id.activities_headpadding);
			activities_title_tv = (TextView) v.findViewById(R.id.activities_title_tv);
			activities_data_tv = (TextView) v.findViewById(R.id.activities_data_tv);
			activities_info_tv = (TextView) v.findViewById(R.id.activities_info_tv);
			activities_img = (UleImageView) v.findViewById(R.id.activities_img);

			// The width is the screen width less the pixel value that UtilTools.dip2Px gives for
			// 40. The height keeps a 320:145 ratio, so a width of 960 gives a height of
			// 960*145/320 = 435 before the real image arrives.
			int minwidth = ActivitiesAdapter.this.context.getResources().getDisplayMetrics().widthPixels -
				UtilTools.dip2Px(ActivitiesAdapter.this.context, 40.0F);
			int minheight = (minwidth * 145) / 320;
			ViewGroup.LayoutParams layoutparams = activities_img.getLayoutParams();
			if (layoutparams.height != minheight) {
				layoutparams.height = minheight;
				activities_img.setLayoutParams(layoutparams);
			}
			activities_img.setOnImageLoadCallback(this);
		}

		@Override
		public Bitmap handleBitmap(ImageView view, Drawable drawable) {
			Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
			int width = bm.getWidth();
			int height = bm.getHeight();
			
			int minwidth = ActivitiesAdapter.this.context.getResources().getDisplayMetrics().widthPixels -
					UtilTools.dip2Px(ActivitiesAdapter.this.context, 40.0F);
			int minheight = (minwidth * height) / width;
			ViewGroup.LayoutParams layoutparams = activities_img.getLayoutParams();
			if (layoutparams.height != minheight) {
				layoutparams.height = minheight;
				activities_img.setLayoutParams(layoutparams);
			}

			return bm;
		}
	}
}
