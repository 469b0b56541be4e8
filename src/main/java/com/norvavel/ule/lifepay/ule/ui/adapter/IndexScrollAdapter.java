/*
 * Supplies a ViewPager-style carousel with one full-size image page per URL. URLs are appended
 * through addData or addDatas, which also refresh the page count that getCount reports.
 * instantiateItem builds a LinearLayout holding one ImageView the first time a position is shown,
 * caches it in childs by position, and starts an ImageLoader request. destroyItem only detaches
 * the layout, so the cache keeps it for reuse. startLoadData reloads every cached page except
 * position 0, at most once per adapter, and reset or release empty both the URL list and the
 * cache.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.ui.view.image.ImageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Title: IndexScrollAdapter.java
 * </p>
 * <p>
 * Description: 首页滚动页适配器
 * </p>
 */
public class IndexScrollAdapter extends PagerAdapter {
	
	/** ImageView 的 id */
	public static final int IMAGE_VIEW_EX_ID = 1;
	
	private final static String TAG="IndexScrollAdapter";
	
	/**
	 * Must be the application object: the constructor casts the given Context, so passing any
	 * other Context type throws ClassCastException. Its option field supplies the display options
	 * used when pages load their images.
	 */
	private PostLifeApplication _context;
	
	private List<String> _datas = new ArrayList<String>();
	
	private OnChildClickLinstener _l;
	
	private OnImageBitmapLoadedLinstener _bmpLinstener;
	
	/** 图片类型 */
	private ImageType imageType = ImageType.O;
	
	/** 滚动页面 */
	private Map<Integer, LinearLayout> childs = new HashMap<Integer, LinearLayout>();

	/**
	 * Set to _datas.size() after each add and to 0 on reset; this is the value getCount returns to
	 * the pager.
	 */
	private int _mCount=0;
	
	public IndexScrollAdapter(Context ctx) {
		_context = (PostLifeApplication) ctx;
	}

	/**
	 * 增加数据
	 */
	public void addData(String url){
		_datas.add(url);
		_mCount=_datas.size();
		notifyDataSetChanged();
	}
	
	public void addDatas(List<String> urls){
		_datas.addAll(urls);
		_mCount=_datas.size();
		notifyDataSetChanged();
	}
	
	/**
	 * 设置图片类型
	 * 
	 * @param image_type 图片类型
	 */
	public void setImageType(ImageType image_type) {
		imageType = image_type;
	}
	
	/**
	 * 设置childClick的监听
	 * @param l
	 */
	public void setOnChildClickLinstener(OnChildClickLinstener l){
		_l = l;
	}

	/**
	 * 设置图片被加载监听
	 * @param l
	 */
	public void setOnImageBitmapLoadedLinstener(OnImageBitmapLoadedLinstener l) {
		_bmpLinstener = l;
	}

	@Override
	public int getCount() {
		return _mCount;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page layout itself as the key object.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		UleLog.debug(TAG, "destroyItem position: "
				+ position);
		// Only detaches the view; the layout stays in childs so instantiateItem can attach it
		// again later.
		container.removeView((LinearLayout)object);
	}
	
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		UleLog.debug(TAG, "instantiateItem position: " + position);
		final int p = position;
		Log.d("IndexScrollAdapter", "instantiateItem position: " + p);
		
		// A hit reuses the cached layout and looks up its ImageView by IMAGE_VIEW_EX_ID, which is
		// why that id is set when the page is first built.
		LinearLayout layout = childs.get(position);
		
		ImageView v;
		
		//首次创建页面布局
		if (layout == null) {
			
			layout = new LinearLayout(_context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(layoutParams);
			layout.setGravity(Gravity.CENTER);
			
			//设置imageView的页面布局及属性
			v = new ImageView(_context);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(layoutParams2);
			//设置Id用于查找
			v.setId(IMAGE_VIEW_EX_ID);
			
			layout.addView(v);
			childs.put(position, layout);
			
		} else {
			
			//获取到ImageView布局对象
			v = (ImageView) layout.findViewById(IMAGE_VIEW_EX_ID);
						
		}
		
		// Replaced on each instantiation. The callback gets the page position and the current
		// count, for example position 2 of 5 pages.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_l!=null){
					_l.onChildClick(v, p, getCount());
				}
			}
		});
		v.setBackgroundResource(R.drawable.default_back);
		
		//缓存子对象方便查找
		childs.put(position, layout);
		
		//加载滚动图片
		UleLog.error("loader", position+"***"+isFirstBmpLoaded);
		// Position p indexes _datas, so _datas must hold at least position+1 URLs; getCount keeps
		// the pager inside that range.
		ImageLoader.getInstance().displayImage(_datas.get(p), v, _context.option);
		
		container.addView(layout);
		
		return layout;
	}
	
	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	/**
	 * 获取子View
	 * @param position 位置
	 * @return 子View
	 */
	public LinearLayout getChild(int position) {
		return childs.get(position);
	}

	/**
	 * 清除所有的滚动子对象
	 */
	public void reset(ViewGroup view) {
		view.removeAllViews();
		_mCount=0;
		_datas.clear();
		childs.clear();
		notifyDataSetChanged();
	}
	/**
	 * 释放资源
	 */
	public void release(){
		_datas.clear();
		childs.clear();
	}
	
	/**
	 * Set on the first startLoadData call, so every later call returns at once.
	 */
	private boolean isFirstBmpLoaded = false;
	
	/**
	 * Walks the cached pages, skips position 0, and requests each other page's URL again. The
	 * listener shows the default background while loading and sets the bitmap on completion;
	 * failures and cancellations leave the view unchanged.
	 */
	public void startLoadData(){
		
		if (isFirstBmpLoaded) {
			return;
		}
		
		isFirstBmpLoaded=true;
		Set<Integer> keys = childs.keySet();
		Iterator<Integer> keyIter = keys.iterator();
		while(keyIter.hasNext()){
			Integer position = keyIter.next();
			if(position==0){
				continue;
			}
			LinearLayout layout = childs.get(position);
			ImageView uiv = (ImageView) layout.findViewById(IMAGE_VIEW_EX_ID);
			ImageLoader.getInstance().displayImage(_datas.get(position), uiv,new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							view.setBackgroundResource(R.drawable.default_back);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							ImageView v = (ImageView) view;
							v.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
			});
		}
		
	};
	
	public interface OnChildClickLinstener{
		
		/**需要知道当前position*/
		void onChildClick(View view,int position,int total);
	}
	
	public interface OnImageBitmapLoadedLinstener {
		void onBitmapLoaded(Bitmap bmp);
	}

	
}
