/*
 * Feeds a ViewPager with full-width square image pages, one per image URL. Each page is a
 * LinearLayout holding a single ImageView with id IMAGE_VIEW_EX_ID. Pages are cached in childs by
 * position, so instantiateItem reuses a page after destroyItem has taken it out of the container.
 * getCount returns _mCount, which addData and addDatas set to the list size before notifying the
 * pager. startLoadData reloads images once for every cached page except position 0, and reset
 * empties both the pager's views and all the data.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主要用于展现图片
 *
 */
public class IndexPagerAdapter extends PagerAdapter
{
	/**
	 * Id given to each page's ImageView so that a cached layout can find it again.
	 */
	public static final int IMAGE_VIEW_EX_ID = 1;
	private static final String TAG = "IndexPagerAdapter";
	private List<String> _datas = new ArrayList<String>();
	private Context _context;
	private ImageType imageType = ImageType.O;
	/**
	 * Page layouts by position; entries stay after destroyItem and are cleared only by reset or
	 * release.
	 */
	private Map<Integer, LinearLayout> childs = new HashMap<Integer, LinearLayout>();
	private OnChildClickLinstener _l;
	private int _mCount = 0;
	/**
	 * Set by the first startLoadData call and not cleared afterwards, not even by reset.
	 */
	private boolean isFirstBmpLoaded = false;  //startLoadData只执行一次，只加载其他的未滑动到的图片
	/**
	 * When true, each newly built page's ImageView uses FIT_XY.
	 */
	private boolean _scale = false;
	private OnPrdDetailImageBitmapLoadedLinstener _bmpLinstener;

	public IndexPagerAdapter(Context ctx)
	{
		this._context = ctx;
		this._scale = false;
	}

 	public IndexPagerAdapter(Context ctx, boolean scale)
	{
		this._context = ctx;
		this._scale = true;
	}
	
	public void addData(String url) {
		_datas.add(url);
		_mCount = _datas.size();
		notifyDataSetChanged();
	}
	
	public void addDatas(List<String> urls) {
		_datas.addAll(urls);
		_mCount = _datas.size();
		notifyDataSetChanged();
	}

	public void setImageType(ImageType image_type) {
		imageType = image_type;
	}

	public void setOnChildClickLinstener(OnChildClickLinstener l) {
		_l = l;
	}

	public void setOnPrdDetailImageBitmapLoadedLinstener(
			OnPrdDetailImageBitmapLoadedLinstener l) {
		_bmpLinstener = l;
	}

	@Override
	public int getCount() {
		return _mCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		UleLog.debug(TAG, "destroyItem position: " + position);
		// The layout is only detached from the container; it stays in childs for reuse.
		container.removeView((LinearLayout) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		UleLog.debug(TAG, "instantiateItem position: " + position);
		Log.d(TAG, "instantiateItem position: " + position);
		ImageView imageView;
		LinearLayout layout = childs.get(position);
		// The first visit builds the page; later visits reuse the cached layout and find its
		// ImageView by id.
		if (layout == null)
		{
			layout = new LinearLayout(_context);
			ViewGroup.LayoutParams ps = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(ps);
			layout.setGravity(Gravity.CENTER);
			imageView = new ImageView(_context);
			if (_scale)imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			// Width and height are both set to the display width, so each image area is square.
			lp.width = UtilTools.getDisplayWidth(_context);
			lp.height = UtilTools.getDisplayWidth(_context);
			imageView.setLayoutParams(lp);
			imageView.setId(IMAGE_VIEW_EX_ID);
			layout.addView(imageView);
			childs.put(position, layout);
		}
		else
		{
			imageView = (ImageView) layout.findViewById(IMAGE_VIEW_EX_ID);
		}
		// Set again on every call so that the click reports this position and the count at click
		// time.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(_l != null) _l.onChildClick(view,position,getCount());
			}
		});
		// The default background shows until ImageLoader fills in the image, whose URL is first
		// merged with imageType.
		imageView.setBackgroundResource(R.drawable.default_back); 
		childs.put(position, layout);
		
		ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(_datas.get(position),imageType),
				imageView,((PostLifeApplication) _context.getApplicationContext()).option);
		
		container.addView(layout);
		return layout;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	public LinearLayout getChild(int position) {
		// Returns null for a position that has never been instantiated.
		return childs.get(position);
	}

	/**
	 * 重置该ViewPagerAdapter <p>将所有子View移除，清空所有数据集，通知ViewPager更新
	 */
	public void reset(ViewGroup view) {
		// Removes the container's views as well, since the cached layouts are dropped here.
		view.removeAllViews();
		_mCount = 0;
		_datas.clear();
		childs.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * 释放该ViewPagerAdapter
	 */
	public void release() {
		// Clears the URLs and cached pages without notifying the pager; unlike reset, it leaves
		// the container and _mCount unchanged.
		_datas.clear();
		childs.clear();
	}
	
	/**
	 * 初始化完所用的界面后，加载图片
	 */
	public void startLoadData(){
		if(!isFirstBmpLoaded){
			isFirstBmpLoaded = true;
			// Only pages instantiated so far are in childs, so pages that were never created are
			// not loaded here.
			Set<Integer> keys = childs.keySet();
			Iterator<Integer> keyIter = keys.iterator();
			while(keyIter.hasNext()){
				Integer position = keyIter.next();
				/* position 0 的图片不在这里加载 */
				if(position == 0)continue;
				LinearLayout layout = childs.get(position);
				ImageView uiv = (ImageView) layout.findViewById(IMAGE_VIEW_EX_ID);
				ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(_datas.get(position), imageType),
						uiv, ((PostLifeApplication) _context.getApplicationContext()).option);
			}
		}
	}

	public interface OnPrdDetailImageBitmapLoadedLinstener {
		public void onBitmapLoaded(Bitmap bmp);
	}

	/**
	 * Receives the clicked page view, its position and the page count at the time of the click.
	 */
	public interface OnChildClickLinstener {
		public void onChildClick(View view, int position, int size);
	}
}
