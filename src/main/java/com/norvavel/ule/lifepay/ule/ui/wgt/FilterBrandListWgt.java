/*
 * Presents a brand picker inside the filter screen: a list of brands below a header row that
 * stands for all brands. startFromAction passes the brand list and current choice from its map
 * into setInfo, which needs initView to have built the list and header first. setInfo ticks the
 * header when no brand is chosen and hands the adapter the chosen id. A tap returns the pick to
 * the hosting FilterActivity as result code 19 and finishes it.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.FilterActivity;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.FilterBrandAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterBrandListWgt extends BaseWgt {
	private List<BrandInfo> mBrandInfos;
	private PostLifeApplication uleappcontext;
	private ListView listView;
	/**
	 * The currently chosen brand; null means all brands.
	 */
	private BrandInfo mBrandInfo;
	private ImageView checkView;
	
	public FilterBrandListWgt(Context context) {
		super(context);
	}

	public FilterBrandListWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterBrandListWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Must run after initView, because checkView and listView are created there. A null brandInfo
	 * ticks the header and gives the adapter an empty id, so no brand row is marked.
	 */
	public void setInfo(List<BrandInfo> brandInfos, BrandInfo brandInfo){
		mBrandInfos = brandInfos;
		mBrandInfo = brandInfo;
		
		if(mBrandInfo == null){
			checkView.setImageResource(R.drawable.checkbox_checked);
			listView.setAdapter(new FilterBrandAdapter(uleappcontext, mBrandInfos, ""));
		}else{
			checkView.setImageResource(R.drawable.checkbox_unchecked);
			listView.setAdapter(new FilterBrandAdapter(uleappcontext, mBrandInfos, mBrandInfo.brandId));
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header added in initView takes position 0, so brand rows are shifted by one.
				// Position 3 maps to mBrandInfos.get(2), and position 0 yields null for all
				// brands.
				if(position == 0){
					mBrandInfo = null;
				}else{
					mBrandInfo = mBrandInfos.get(position - 1);
				}
				// The widget's context is cast to FilterActivity, so the widget has to be hosted
				// by that activity. The chosen brand, or null, goes back under filter_brand.
				FilterActivity filterActivity = (FilterActivity) getContext();
				if(filterActivity != null){
					Intent intent = new Intent(filterActivity, ProductActivity.class);
					intent.putExtra("filter_brand", mBrandInfo);
					filterActivity.setResult(19, intent);
					filterActivity.finish();
				}
			}
		});
	}
	
	private View headerView(){
		LinearLayout linear = new LinearLayout(uleappcontext);
		// ListView header rows carry AbsListView.LayoutParams, so the outer layout uses them
		// rather than LinearLayout's.
		AbsListView.LayoutParams pram = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(pram);
		linear.setOrientation(LinearLayout.VERTICAL);
		
		// 标题栏高度的占位View
		View spaceView = new View(uleappcontext);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHight);
		spaceView.setLayoutParams(lineParam);
		spaceView.setBackgroundColor(Color.WHITE);
		linear.addView(spaceView);
		
		View view = LayoutInflater.from(uleappcontext).inflate(R.layout.brand_header_layout, null);
		
		checkView = (ImageView) view.findViewById(R.id.brand_item_iv);
		TextView cityName = (TextView) view.findViewById(R.id.brand_item_tv_name);
		cityName.setText("所有品牌");
		
		linear.addView(view);
		return linear;
	}
	
	private void init(Context context){
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		mBrandInfos = new ArrayList<BrandInfo>();
	}
	
	@Override
	protected void initView(Context context) {
		init(context);
		
		inflate(uleappcontext, R.layout.brand_layout, this);
		listView = (ListView) findViewById(R.id.brand_layout_lv);
		listView.addHeaderView(headerView());
	}

	@Override
	protected String getTitleString() {
		return "选择品牌";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public void onBringToFront() {
	}

	@Override
	public void onSentToBack() {
	}

	@Override
	public void onAddToStack() {		
	}

	@Override
	public void onDestory() {		
	}

	@Override
	public void onDispose() {		
	}

	@Override
	public int leftBackVisibility() {
		return VISIBLE;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public String getPageName() {
		return "FILTERBRAND";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void startFromAction(Map<String, Object> map) {
		setInfo((List<BrandInfo>)map.get("filter_brand_infos"), (BrandInfo)map.get("filter_brand_info"));
	}
}
