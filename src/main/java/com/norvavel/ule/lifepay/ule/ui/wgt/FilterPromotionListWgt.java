/*
 * Presents a promotion-condition picker for the filter screen: promotions listed below a header
 * row meaning all conditions. startFromAction pulls the promotion list and current choice out of
 * its map and calls setInfo. setInfo relies on initView having built the list and the header's
 * check icon. The header is ticked when nothing is chosen, and the adapter receives the chosen
 * promotionId, or an empty string, to mark the current row. A tap returns the pick to the hosting
 * FilterActivity with result code 20 and finishes it.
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

import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.FilterActivity;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.FilterPromotionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterPromotionListWgt extends BaseWgt {
	private List<ListPromotionInfo> mPromotionInfos;
	private PostLifeApplication uleappcontext;
	private ListView listView;
	/**
	 * The current choice; null stands for all conditions.
	 */
	private ListPromotionInfo mPromotionInfo;
	private ImageView checkView;
	
	public FilterPromotionListWgt(Context context) {
		super(context);
	}

	public FilterPromotionListWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterPromotionListWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * A null poc means no promotion is active, so the adapter is given an empty id and only the
	 * header shows ticked.
	 */
	public void setInfo(List<ListPromotionInfo> pocs, ListPromotionInfo poc){
		mPromotionInfos = pocs;
		mPromotionInfo = poc;
		
		if(mPromotionInfo == null){
			checkView.setImageResource(R.drawable.checkbox_checked);
			listView.setAdapter(new FilterPromotionAdapter(uleappcontext, mPromotionInfos, ""));
		}else{
			checkView.setImageResource(R.drawable.checkbox_unchecked);
			listView.setAdapter(new FilterPromotionAdapter(uleappcontext, mPromotionInfos, mPromotionInfo.promotionId));
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows sit one below the header, so position 2 maps to mPromotionInfos.get(1), and
				// position 0 clears the choice to null.
				if(position == 0){
					mPromotionInfo = null;
				}else{
					mPromotionInfo = mPromotionInfos.get(position - 1);
				}
				// The context must be a FilterActivity for this cast. The choice, possibly null,
				// is returned under filter_promotion.
				FilterActivity filterActivity = (FilterActivity) getContext();
				if(filterActivity != null){
					Intent intent = new Intent(filterActivity, ProductActivity.class);
					intent.putExtra("filter_promotion", mPromotionInfo);
					filterActivity.setResult(20, intent);
					filterActivity.finish();
				}
			}
		});
	}
	
	private View headerView(){
		LinearLayout linear = new LinearLayout(uleappcontext);
		// AbsListView.LayoutParams are used because this container becomes a ListView header row.
		AbsListView.LayoutParams pram = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(pram);
		linear.setOrientation(LinearLayout.VERTICAL);
		
		// 标题栏高度的占位View
		View spaceView = new View(uleappcontext);
		LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHight);
		spaceView.setLayoutParams(lineParam);
		spaceView.setBackgroundColor(Color.WHITE);
		linear.addView(spaceView);
		
		View view = LayoutInflater.from(uleappcontext).inflate(R.layout.promotion_header_layout, null);
		
		checkView = (ImageView) view.findViewById(R.id.promotion_header_iv);
		TextView promotionName = (TextView) view.findViewById(R.id.promotion_header_tv_name);
		promotionName.setText("所有优惠条件");
		
		linear.addView(view);
		return linear;
	}
	
	private void init(Context context){
		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		// Starts with an empty list, which setInfo replaces with the list it is given.
		mPromotionInfos = new ArrayList<ListPromotionInfo>();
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
		return "选择优惠条件";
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
		return "FILTERPRO";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void startFromAction(Map<String, Object> map) {
		setInfo((List<ListPromotionInfo>)map.get("filter_promotion_infos"), (ListPromotionInfo)map.get("filter_promotion_info"));
	}
}
