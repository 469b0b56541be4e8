/*
 * Shows a list of favorite goods with endless paging: when a row near the end of the list is
 * bound, the adapter asks a listener for the next page, and the page that comes back is moved into
 * the adapter. getItem, which getView calls for every row, compares the position with the count
 * minus the page's prenum margin and then calls fatchNextPage. fatchNextPage first installs any
 * items still waiting from setData. Only if none are waiting does it call the listener, once, and
 * it holds the loading flag until setData delivers. setOnNextPageListener must be called with a
 * non-null page before any row is bound, because getItem reads page.prenum.
 */
package com.norvavel.ule.lifepay.ule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.ule.common.ule.domain.FavoriteItem;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.ImageUtil;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

public class HeartGoodsAdapter extends ArrayAdapter<FavoriteItem>{

	private Context cntxt=null;
	private int resourceXML=0;
	/**
	 * Set to the current row's item on each getView call and read back within that same call.
	 */
	private FavoriteItem favorite=null;
	/**
	 * Items handed in by setData that have not yet been moved into the adapter; installData
	 * empties this list.
	 */
	private List<FavoriteItem> _data=null;
	
	/// Next Page event listener define
	private onNextPagerListener nextpagelistener=null;
	/// Data Container current page object
	private Page page=null;
	/// loading flag
	private boolean loading=false;
	
	/**
	 * Passes 0 as the layout id to ArrayAdapter because getView inflates resourceXML itself.
	 */
	public HeartGoodsAdapter(Context ctx, List<FavoriteItem> listItem, int resourceXML) {
		super(ctx, 0, listItem);
		this.resourceXML = resourceXML;
		cntxt = ctx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		favorite = getItem(position);
		ItemCache cache ;
		View lv_itemlayout = convertView;
		if (lv_itemlayout == null) {
			// 用来填充并返回我们自定义的视图
			LayoutInflater inflater = LayoutInflater.from(cntxt);
			// Recycled rows reuse their ItemCache through the view tag; only fresh rows look up
			// their child views.
			lv_itemlayout = inflater.inflate(resourceXML, null);
			cache = new ItemCache(lv_itemlayout,position);
			lv_itemlayout.setTag(cache);
		} else {
			cache = (ItemCache) lv_itemlayout.getTag();
			cache.SetPosition(position);
		}
		// Resets the image view's background to the default drawable before the new image request
		// starts.
		cache.hg_img_item.setBackgroundResource(R.drawable.default_back);
		cache.item = favorite;
		ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(
				favorite.imgUrl,ImageType.L), cache.hg_img_item, ((PostLifeApplication)cntxt.getApplicationContext()).option);
		// The store name is shown in brackets before the item name, e.g. "[Shop]Tea".
		cache.hg_storename_text.setText("["+favorite.storeName+"]"+favorite.itemName);
		cache.hg_popularity_text.setText("收藏人气("+favorite.popularity+")");
		cache.heart_goods_salePrice.setText(getContext().getResources().getString(R.string.RMB_character)+UtilTools.formatCurrency(favorite.salPrice));
		return lv_itemlayout;
	
	}
	
	/* ItemCache holds the views of one favorite item row
	 */
	public class ItemCache extends BaseItemCache
	{
		private TextView heart_goods_salePrice=null;
		public UleImageView hg_img_item=null;  //产品头像
		public TextView hg_storename_text=null; //门店名字，以及产品名字
		public TextView hg_popularity_text=null;  //产品收藏人气
		public FavoriteItem item=null;


		public ItemCache(View itemlayout, int index)
		{
			super(index);
			heart_goods_salePrice=(TextView)itemlayout.findViewById(R.id.heart_goods_salePrice);
			hg_img_item = (UleImageView)itemlayout.findViewById(
					R.id.hg_img_item);
			hg_storename_text = (TextView)itemlayout.findViewById(
					R.id.hg_storename_text);
			hg_popularity_text = (TextView)itemlayout.findViewById(
					R.id.hg_popularity_text);
		}
	}
	
	@Override
	public FavoriteItem getItem(int position) {
		
	//Navigation to next page	
	if (position == (this.getCount()-1-page.prenum))this.fatchNextPage();
		
		//end Navigation			
	  return super.getItem(position);
    }
	

	//////////////////////////////////////////////////////////////////////
	///// Next Page function define  //////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////
	public void setOnNextPageListener(onNextPagerListener nextpage, Page cpage){
		// Both must be non-null; otherwise the earlier listener and page stay in place.
		if (nextpage==null||cpage==null){
			return;
		}
		nextpagelistener=nextpage;
		page=cpage;
	}
	//Get next page
	public void fatchNextPage(){
		// Data still pending from setData is installed instead of requesting a new page.
		if(installData())return;
		if(loading)return;
		if(nextpagelistener==null) return;
		// Set before the call so that repeated binds near the end fire no further requests until
		// setData clears it.
		loading=true;
		nextpagelistener.NextPage(page);
	}
	
	//Get artical from data source
	public void setData(List<FavoriteItem> nextpagedata){
		// Keeps the caller's list itself, so installData drains that list by removing from index
		// 0.
		this._data=nextpagedata;
		installData();
		loading=false;
	}
	
	/**
	 * 返回当前页
	 */
	public Page getCurrentPage() {
	   return page;
    }
	
	/**
	 * Returns true only if at least one item was moved. Each item is taken from the front of _data
	 * and appended with ArrayAdapter.add, so the order is kept and _data ends up empty.
	 */
	private boolean installData(){
		boolean flag=false;
		if (_data==null)return flag;
		if (_data.size()==0)return flag;
		flag=true;
		FavoriteItem fi=null;
		for( ;_data.size()>0;){
			   fi = _data.remove(0);
			   super.add(fi);
		}
		
		return flag;
		}

}
