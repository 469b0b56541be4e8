/*
 * Builds a tiled image panel on an absolute layout from index item data, taken either from a
 * one-hour preference cache or from a network service. loadData decides whether to fetch at all.
 * getData tries getCacheData first and starts the service only on a miss. The service's success
 * callback stores the raw response through saveCache and renders it. showWaterFall turns each item
 * into an image view placed by coordinateToPixs, on a grid whose unit is one eighth of the screen
 * width, and forwards taps to the registered click listener.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**首页Banner
 */
public class IndexWaterFall extends AbsoluteLayout {
	private static final String KEY = "mobile_Android2_index_v233_1";
	
	private static final int COLUMN = 8;
	/**
	 * Pixel size of one grid unit, set in init as screen width divided by COLUMN; a 1080 px wide
	 * screen gives 135. Every item coordinate is multiplied by it.
	 */
	private int unit = 0;
	/**
	 * Last response whose return code was zero and whose item list was present; while it is set,
	 * loadData skips fetching unless asked to reload.
	 */
	private IndexFeatureInfo data;
	
	private PostLifeApplication uleappcontext; //全局环境变量
	
	//banner点击事件
	private IndexWaterFallImageClickLinstener _indexWaterFallImageClickLinstener;
	//点击事件
	public void setIndexWaterFallImageClickLinstener(IndexWaterFallImageClickLinstener _indexWaterFallImageClickLinstener) {
		this._indexWaterFallImageClickLinstener = _indexWaterFallImageClickLinstener;
	}
	
	public IndexWaterFall(Context context) {
		super(context);
		init();
	}

	public IndexWaterFall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IndexWaterFall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		// The cast expects the application object to be a PostLifeApplication; the cache, loading
		// and location calls all go through it.
		uleappcontext = (PostLifeApplication)getContext().getApplicationContext();
		unit = getContext().getResources().getDisplayMetrics().widthPixels / COLUMN;
		Log.d("IndexWaterFall", "unit: " + unit);
		setBackgroundColor(Color.WHITE);
	}
	
	private boolean getCacheData(String marketid)
	{
		boolean flag = false;
		
		//读取缓存数据
		try{
			// The save time is stored as a string under marketid + "_time"; if it is absent or not
			// a number, the exception path reports a miss so getData falls back to the network.
			long cachetime = Long.valueOf(uleappcontext.getSharedPreferences(marketid+"_time"));
			long nowtime = System.currentTimeMillis();
			// Entries older than one hour (1*60*60*1000 = 3,600,000 ms) are dropped; only the data
			// key is removed, the time key stays.
			if(nowtime - cachetime > 1 * 60 * 60 * 1000)
			{
				uleappcontext.removeSharedPreferences(marketid);
				return flag;
			}
		}catch(Exception e){
			return flag;
		}
		String ret = uleappcontext.getSharedPreferences(marketid);
		if(ret == null) return flag;
		
		//初始化数据
		try {
			JSONObject jsn = new JSONObject(ret);
			IndexFeatureInfo result = new IndexFeatureInfo(jsn);
			// Integer.valueOf("0000") is 0, so only a zero return code with an item list is shown
			// and kept in data.
			if(result != null && result.returnCode == Integer.valueOf("0000") && result.indexInfo != null){
				data = result;
				showWaterFall(result.indexInfo);
			}
			// Set once the JSON parses, even if the result was not shown, so getData then makes no
			// network call; a JSON error leaves it false.
			flag = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	private void saveCache(String marketid, String ret)
	{
		uleappcontext.setSharedPreferences(marketid, ret);
		uleappcontext.setSharedPreferences(marketid + "_time", String.valueOf(System.currentTimeMillis()));
	}
	
	public void loadData(String marketid, String hasPosition, boolean again)
	{
		// again forces a reload; otherwise one successful load is enough.
		if(again || data == null){
			getData(marketid, hasPosition);
		}
	}
	
	public void getData(final String marketid, String hasPosition)
	{
		// A cache hit has already rendered the items, so no request is made.
		if(getCacheData(marketid)) return;
		//获取手机的横纵坐标
		String lat = "";
		String lon = "";
		Location location = uleappcontext.getLocation();
		// Coordinates are sent only when hasPosition is exactly "1" and a location is known;
		// otherwise both stay empty strings.
		if(location != null && hasPosition.equals("1")){
			lat = String.valueOf(location.getLatitude());
			lon = String.valueOf(location.getLongitude());
		}

		String servicecode = PostLifeApplication.config.SERVER_ULE;
		AppInfo appinfo = PostLifeApplication.domainAppinfo;
		UserInfo user = PostLifeApplication.domainUser;
		ulifeandroiddevice device = PostLifeApplication.dev.deviceInfo;
		String msgid = "main"+PostLifeApplication.MSGID;
		String marketId = uleappcontext.config.marketId;
		String deviceInfoJson = PostLifeApplication.dev.deviceInfo.deviceinfojson();
		
		final AsyncShoppingNewGetIndexService service = new AsyncShoppingNewGetIndexService(servicecode, appinfo, user, device, msgid, marketId, deviceInfoJson, marketid, hasPosition, lat, lon);
		service.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {
			
			@Override
			public void Success(httptaskresult taskResult, IndexFeatureInfo item) {
				// Both outcomes end the loading indicator on the application object first.
				uleappcontext.endLoading();
				if(item != null && item.returnCode == Integer.valueOf("0000") && item.indexInfo != null){
					data = item;
					// The raw response text, not the parsed object, is what gets cached, so
					// getCacheData can rebuild it with the same JSONObject constructor.
					String ret = (String) taskResult.Response;
					saveCache(marketid, ret);
					showWaterFall(item.indexInfo);
				} else {
					Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void Start(httptaskresult taskResult) {
				
			}
			
			@Override
			public void Failure(httptaskresult taskResult) {
				uleappcontext.endLoading();
				Toast.makeText(getContext(), "获取信息失败", Toast.LENGTH_SHORT).show();
			}
		});
		
		try {
			// Exceptions thrown while starting the request are printed and swallowed; no failure
			// toast is shown for them.
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//显示瀑布流
	private void showWaterFall(List<IndexItemInfo> item) {
		// Views are appended to any already present; release removes them.
		int length = item.size();
		for(int i = 0; i < length; i++){
			IndexItemInfo temp = item.get(i);
			showBitmap(temp);
		}
	}
	
	private void showBitmap(IndexItemInfo data){
		String pos = data.attribute5;
		// attribute5 holds four '#'-separated numbers in grid units: left, top, right, bottom.
		// With fewer than four, coordinateToPixs returns null and the item is skipped.
		String[] posArr = pos.split("#");
		int[] realPx = coordinateToPixs(posArr);
		if(realPx != null){
			// With "0#0#4#2.5" and unit 135, the result is left 0, top 0, right 540, bottom 337,
			// so a 540 by 337 view at the top-left corner.
			int width = realPx[2] - realPx[0];
			int height = realPx[3] - realPx[1];
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, realPx[0], realPx[1]);
			UleImageView image = new UleImageView(getContext());
			image.setLayoutParams(lp);
			image.setPadding(2, 2, 2, 2);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundResource(R.drawable.default_back);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at tap time, so one set after the views are built still
					// receives clicks.
					if(_indexWaterFallImageClickLinstener != null)
						_indexWaterFallImageClickLinstener.onImageClick(data);
				}
			});
			image.setOnImageLoadCallback(new UleImageView.OnImageLoadCallback() {
				public Bitmap handleBitmap(ImageView imageview, Drawable drawable) {
					// The callback expects the loaded drawable to be a BitmapDrawable; any other
					// type throws ClassCastException.
					BitmapDrawable bd = (BitmapDrawable) drawable;
					return bd.getBitmap();
				}
			});
			image.setImageUrl(data.imgUrl, ImageType.O);
			addView(image);
			this.invalidate();
		}
	}
	
	//将坐标单位转为像素
	private int[] coordinateToPixs(String[] arr)
	{
		int[] realPx = null;
		
		if(arr != null && arr.length >= 4){
			realPx = new int[4];
		} else {
			return realPx;
		}
		
		for(int i=0;i<4;i++)
		{
			// Each value is scaled before the int cast, so fractional units keep their precision
			// until truncation. A non-numeric part throws NumberFormatException, which is not
			// caught here.
			realPx[i] = (int)(Double.valueOf(arr[i])*unit);
		}
		return realPx;
	}
	
	//回收对象
	public void release(){
		removeAllViews();
	}
	
	public interface IndexWaterFallImageClickLinstener{
		void onImageClick(IndexItemInfo item);
	}
	
}
