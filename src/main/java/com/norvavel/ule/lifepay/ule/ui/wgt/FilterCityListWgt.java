/*
 * Presents a region picker for the filter screen: a fixed list of province-level names below a
 * header row meaning all regions. startFromAction reads the current region string from its map and
 * calls setInfo. setInfo fills the list, sets the adapter with the current choice and ticks the
 * header when that choice is empty. initView must have run first, since it creates the list and
 * the header's check icon. A tap sends the chosen name back to the hosting FilterActivity with
 * result code 18 and finishes it.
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

import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.FilterActivity;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.FilterCityAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCityListWgt extends BaseWgt {
	private List<String> mCityInfos;
	private PostLifeApplication uleappcontext;
	private ListView listView;
	/**
	 * The currently chosen region name; the empty string means all regions.
	 */
	private String mCity;
	private ImageView checkView;
	
	public FilterCityListWgt(Context context) {
		super(context);
	}

	public FilterCityListWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterCityListWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Appends 31 fixed names in list order. Row positions after the header map onto these indices.
	 */
	private void setData(){
		mCityInfos.add("安徽");
		mCityInfos.add("北京");
		mCityInfos.add("重庆");
		mCityInfos.add("福建");
		mCityInfos.add("甘肃");
		mCityInfos.add("广东");
		mCityInfos.add("广西");
		mCityInfos.add("贵州");
		mCityInfos.add("海南");
		mCityInfos.add("河北");
		mCityInfos.add("黑龙江");
		mCityInfos.add("河南");
		mCityInfos.add("湖北");
		mCityInfos.add("湖南");
		mCityInfos.add("江苏");
		mCityInfos.add("江西");
		mCityInfos.add("吉林");
		mCityInfos.add("辽宁");
		mCityInfos.add("内蒙古");
		mCityInfos.add("宁夏");
		mCityInfos.add("青海");
		mCityInfos.add("山东");
		mCityInfos.add("上海");
		mCityInfos.add("山西");
		mCityInfos.add("陕西");
		mCityInfos.add("四川");
		mCityInfos.add("天津");
		mCityInfos.add("新疆");
		mCityInfos.add("西藏");
		mCityInfos.add("云南");
		mCityInfos.add("浙江");
	}
	
	/**
	 * The city argument must not be null, because equals is called on it. An empty string ticks
	 * the header.
	 */
	public void setInfo(String city){
		mCity = city;
		setData();
		listView.setAdapter(new FilterCityAdapter(uleappcontext, mCityInfos, mCity));
		
		if(mCity.equals("")){
			checkView.setImageResource(R.drawable.checkbox_checked);
		}else{
			checkView.setImageResource(R.drawable.checkbox_unchecked);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so position n selects mCityInfos.get(n - 1). Position
				// 1 returns the first name, and position 0 returns an empty string.
				if(position == 0){
					mCity = "";
				}else{
					mCity = mCityInfos.get(position - 1);
				}
				// Casts the context to FilterActivity, so the widget has to live in that activity.
				// The chosen name, possibly empty, goes back as the string extra filter_city.
				FilterActivity filterActivity = (FilterActivity) getContext();
				if(filterActivity != null){
					Intent intent = new Intent(filterActivity, ProductActivity.class);
					intent.putExtra("filter_city", mCity);
					filterActivity.setResult(18, intent);
					filterActivity.finish();
				}
			}
		});
	}
	
	private View headerView(){
		LinearLayout linear = new LinearLayout(uleappcontext);
		// The header uses AbsListView.LayoutParams so the ListView accepts it as a row. Its first
		// child, a white spacer, takes the inherited titleHight as its height.
		AbsListView.LayoutParams pram = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(pram);
		linear.setOrientation(LinearLayout.VERTICAL);
		
		// 标题栏高度的占位View
		View spaceView = new View(uleappcontext);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHight);
		spaceView.setLayoutParams(lineParam);
		spaceView.setBackgroundColor(Color.WHITE);
		linear.addView(spaceView);
		
		View view = LayoutInflater.from(uleappcontext).inflate(R.layout.city_header_layout, null);
		
		checkView = (ImageView) view.findViewById(R.id.city_header_iv);
		TextView cityName = (TextView) view.findViewById(R.id.city_header_tv_name);
		cityName.setText("所有区域");
		
		linear.addView(view);
		return linear;
	}
	
	private void init(Context context){
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		mCityInfos = new ArrayList<String>();
	}
	
	@Override
	protected void initView(Context context) {
		init(context);
		
		inflate(uleappcontext, R.layout.promotion_layout, this);
		listView = (ListView) findViewById(R.id.promotion_layout_lv);
		listView.addHeaderView(headerView());
	}

	@Override
	protected String getTitleString() {
		return "选择所在地";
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
		return "FILTERCITY";
	}

	@Override
	protected void startFromAction(Map<String, Object> map) {
		setInfo((String)map.get("filter_city"));
	}
}
