/*
 * Fetches a recommendation list from the index service and lays it out as a grid of RecommandItem
 * views. getData starts the asynchronous request. A success callback with return code 0 passes the
 * result through processData, which drops the entry pointing at this app's own package, and then
 * through bindData. bindData picks the column count from the screen width in dp and adds one
 * horizontal row per group of items.
 */
package com.norvavel.ule.lifepay.ule.ui.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.ule.service.AsyncShoppingNewGetIndexService;
import com.norvavel.ule.common.base.domain.IndexFeatureInfo;
import com.norvavel.ule.common.base.domain.IndexItemInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.List;

public class AppRecommond extends LinearLayout {
	
	private PostLifeApplication app;

	public AppRecommond(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public AppRecommond(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		app = (PostLifeApplication)context.getApplicationContext();
	}
	
	public void getData(){
		AsyncShoppingNewGetIndexService task = new AsyncShoppingNewGetIndexService(
				PostLifeApplication.config.SERVER_ULE,
				PostLifeApplication.domainAppinfo,
				PostLifeApplication.domainUser,
				PostLifeApplication.dev.deviceInfo,
				"",
				app.config.marketId,
				app.dev.deviceInfo.deviceinfojson(),
				app.config.TUIJIAN);
		task.setNewGetIndexServiceLinstener(new AsyncShoppingNewGetIndexService.NewGetIndexServiceListener() {
			
			@Override
			public void Success(httptaskresult data, IndexFeatureInfo domain) {
				// Integer.valueOf("0000") is 0, so only return code 0 is accepted; other codes and
				// Failure leave the view unchanged.
				if(domain.returnCode == Integer.valueOf("0000").intValue()){
					bindData(processData(domain));
				}
			}
			
			@Override
			public void Start(httptaskresult data) {
				
			}
			
			@Override
			public void Failure(httptaskresult data) {
				
			}
		});
		try {
			task.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Changes the response's own indexInfo list in place and returns that same list.
	 */
	private List<IndexItemInfo> processData(IndexFeatureInfo data){
		List<IndexItemInfo> list = data.indexInfo;
		PackageInfo pi = app.packageinfo;
		for(int i=0; i<list.size(); i++){
			IndexItemInfo item = list.get(i);
			// Only the first entry whose attribute3 equals this app's package name is removed; the
			// break keeps the loop from reading indexes shifted by the removal.
			if(item.attribute3.equals(pi.packageName)){
				list.remove(item);
				break;
			}
		}
		return list;
	}
	
	private void bindData(List<IndexItemInfo> datas){
		int width = getResources().getDisplayMetrics().widthPixels;
		int widthDip = UtilTools.px2dip(getContext(), width);
		// Example: 1080 px at density 3 is 360 dp, which gives 3 columns of 360 px each.
		int comluns = widthDip / 100;//最短是100dp
		//宽度
		width = width / comluns;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		//行数
		int numbers = datas.size();
		// Rounds up, so 7 items in 3 columns give 2 full rows plus 1 partial row, 3 in all.
		int rows = numbers / comluns;
		if(numbers % comluns > 0){
			rows += 1;
		}
		for(int r = 0; r < rows; r++){
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for(int i = 0; i < comluns; i++){
				int index = r*comluns + i;
				// The last row stops early when the items run out.
				if(index >= datas.size()){
					break;
				}
				RecommandItem item = new RecommandItem(getContext());
				item.setData(datas.get(index), width);
				row.addView(item, layoutParams);
			}
			// Rows are appended to whatever this layout already holds.
			addView(row);
		}
	}

}
