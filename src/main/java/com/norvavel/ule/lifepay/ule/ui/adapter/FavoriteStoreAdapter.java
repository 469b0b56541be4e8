/*
 * Shows favourite stores in an ArrayAdapter and loads further pages as the user scrolls. When
 * getItem reaches a trigger position near the end, fatchNextPage asks the registered listener for
 * the next page and sets loading. The caller hands the results to setData, which moves them into
 * the adapter and clears loading. Rows show the filtered store name and its popularity, with a
 * delete button whose visibility follows setDelStatus.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.common.base.domain.ResultViewModle;
import com.norvavel.ule.common.ule.domain.StoreFavoriteViewModle;
import com.norvavel.ule.lifepay.R;

import java.util.List;

public class FavoriteStoreAdapter extends ArrayAdapter<StoreFavoriteViewModle.FavoriteStoreItem> {

	/**
	 * Buffer for a fetched page. installData drains it into the adapter, so after setData the list
	 * passed in is left empty.
	 */
	private List<StoreFavoriteViewModle.FavoriteStoreItem> _data = null;
	private onNextPagerListener			nextpagelistener = null;
	private Page						page;
	/**
	 * Set when a page request goes out and cleared only by setData, so at most one request is
	 * outstanding.
	 */
	private boolean 					loading = false;
	private boolean						isDelStatus = false;
	/**
	 * The layout inflated for each row. The list constructor takes it, and the super call gets 0
	 * because rows are inflated here.
	 */
	private int							resourceXML =0;
	private Context						cntxt;
	public FavoriteStoreAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	public  FavoriteStoreAdapter(Context ctx,List<StoreFavoriteViewModle.FavoriteStoreItem> listItem,int resourceXML){ 
		super(ctx, 0/*无用*/,listItem);
		this.resourceXML = resourceXML;
		this.cntxt = ctx;
	}
	public interface FavoriteStoreDelListener{
		void DeleteData(StoreFavoriteViewModle.FavoriteStoreItem item);
	}
	private FavoriteStoreDelListener mFavoriteStoreDelListener ;
	//更新是否显示删除按钮
	public void setDelStatus(boolean isDel)
	{
		this.isDelStatus = isDel;
	}
	
	private StoreFavoriteViewModle.FavoriteStoreItem favorite;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getItem can trigger a page fetch, so binding the trigger row starts loading.
		favorite = getItem(position);


		View itemView = convertView;
		
		ItemCache cache = null;
		// 为空,创建一个view对象
		if (itemView == null) {
			
			 LayoutInflater inflater = LayoutInflater.from(cntxt);
			 itemView = inflater.inflate(resourceXML,null);
			  
			 // 创建界面对象的映关系
			 cache = new ItemCache(itemView,position);
			  
			 // 保存界面对象的映关系
			 itemView.setTag(cache);
		}// 不为空,直接取出来使用
		else {
			cache = (ItemCache) itemView.getTag();
			// The cached holder is told the position it now shows, since recycled views move
			// between rows.
			cache.SetPosition(position);
		}
		
		// 绑定数据到界面
		cache.item =favorite;
		if(isDelStatus)
		{
			cache.fs_del_btn.setVisibility(View.VISIBLE);
		}else{
			cache.fs_del_btn.setVisibility(View.GONE);
		}

		cache.fs_name_text.setText("["+ResultViewModle.filterhtml(favorite.storeName)+"]");
		cache.fs_popularity_text.setText("收藏人气（"+favorite.popularity+"）");
		
		cache.fs_del_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getItem is called again at tap time, so it uses the adapter's current item and
				// can also trigger the page check.
				mFavoriteStoreDelListener.DeleteData(getItem(position));
			}
		});
		
		// 返回界面
		return itemView;
	}

	@Override
	public StoreFavoriteViewModle.FavoriteStoreItem getItem(int position) {
		// The fetch fires when the row page.prenum places before the last is requested. With 20
		// items and prenum 5, that is position 14.
		if(position == getCount()-1 - page.prenum)
		{
			fatchNextPage();
		}
		return super.getItem(position);
	}
	
	//设置删除数据监听器
	public void setmFavoriteStoreDelListener(FavoriteStoreDelListener delListener)
	{
		this.mFavoriteStoreDelListener = delListener;
	}
	//设置--下一页接口
	public void setOnNextPageListener(onNextPagerListener listener,Page page){
		if(listener == null || page == null )return;
		nextpagelistener = listener;
		this.page = page;
	}
	//取得当前页信息
	public Page getCurrentPage(){
		return this.page;
	}

	//取得下一页数据
	public void fatchNextPage(){
		//有待装载的数据时先装载,不再请求
		if(installData())
		{
			return;
		}
		//此条判断 只为防止 最后一条数据被执行两次以上
		if(loading)
		{
			return;
		}
		// 否则 开始取得下一页数据
		if(nextpagelistener!=null)
		{
			loading=true; //此处设置为真，当数据装完毕，请调用setData方法设置false
			nextpagelistener.NextPage(this.page);
		} 
	}
	//设置数据
	public void setData(List<StoreFavoriteViewModle.FavoriteStoreItem> data){
		this._data = data;
		installData();
		//设置loading 为 false
		loading =false;
	}
	//装载数据
	private boolean installData(){
		if(_data == null || _data.size()==0){

			return false;
	}
		while(_data.size() > 0){
			// Items are moved one at a time from the front, keeping their order. Returns true only
			// if at least one was added.
			super.add(_data.remove(0));
		}
			return true;
	}
	
	/**
	 * Holds the row's child views and the bound item, and passes the row position to
	 * BaseItemCache.
	 */
	public class ItemCache extends BaseItemCache{
		public LinearLayout			fs_del_btn	= null;

		public TextView				fs_name_text = null;
		public TextView				fs_popularity_text = null;
		
		public StoreFavoriteViewModle.FavoriteStoreItem			item;
		
		public ItemCache(View itemlayout,int position) {
			super(position);
			item = null;
			fs_del_btn = (LinearLayout) itemlayout.findViewById(R.id.fs_del_btn);
			fs_name_text = (TextView) itemlayout.findViewById(R.id.fs_name_text);
			fs_popularity_text = (TextView) itemlayout.findViewById(R.id.fs_popularity_text);
		}
	}
	
}
