/*
 * Shows a two-pane category browser: a category tree in a left sliding pane and a product list in
 * the center pane. initView builds both panes inside a SlidingMain, then posts a step that opens
 * the left pane and wires the listeners in setHandle. Picking a category or running a search in
 * the tree closes the pane and reloads the product list. The list can reopen the pane, open a
 * product detail view or open a filter panel. Filter events that come back later reach the list
 * through onUleEvent.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.component.SlidingMain;
import com.norvavel.ule.lifepay.ule.ui.component.SlidingView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventFilterInfo;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.List;
import java.util.Map;

public class CategoryView extends BaseWgt {

	/** 分类wgt **/
	private CategoryWgt mCategoryWgt;

	/** 商品列表 **/
	private PrdList mPrdList;

	/**
	 * Hosts the left (category) and center (product) panes; slidingView is its controller, used to
	 * open and close the left pane.
	 */
	private SlidingMain slidingMain;
	private SlidingView slidingView;
	private PostLifeApplication uleappcontext;

	public CategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置事件监听
	 */
	private void setHandle() {
		// 监听商品分类页面获取cont3过来的子分类id
		mCategoryWgt.setListener(new CategoryWgt.categoryListener() {
			@Override
			public void getKeyWordInfo(String keyWord, String clmId) {
				// The left pane is closed first so the reloaded results in the center pane are
				// visible.
				slidingView.closeLeftView();

				// Sets the tracking tag to the keyword with a SEARCH# prefix, for example
				// "SEARCH#tea" for the keyword "tea".
				PostLifeApplication.ITEM_TRACK="SEARCH#"+keyWord;
				UleMobileLog.onClick(CategoryView.this.getContext(), keyWord ,"分类搜索", "", PostLifeApplication.domainUser.userID);
				mPrdList.getKeyWordData(keyWord, clmId);
			}

			@Override
			public void getCategoryInfo(String categoryId,
					String categoryName, String clmId) {
				slidingView.closeLeftView();
				mPrdList.getCategoryData(categoryId, categoryName, clmId);
			}
		});
		mPrdList.setLitener(new PrdList.prdListener() {
			@Override
			public void viewTouch(View v, MotionEvent event) {
				// When the product list reports a touch, the category pane slides back open.
				slidingView.showLeftView();
			}

			@Override
			public void gotoVi(String clmid, String listID) {
				// switchView may return null, in which case no detail data is requested.
				PrdDetail prdDetail = (PrdDetail) container.switchView(PrdDetail.class);
				if (null != prdDetail) {
					prdDetail.getdata(clmid, listID);
				}
			}

			@Override
			public void filter(List<ListPromotionInfo> promotionInfos,
					ListPromotionInfo listPromotionInfo,
					List<BrandInfo> brandInfos, BrandInfo brandInfo,
					String service) {
				// Assumes the hosting Context is a ProductActivity; any other host makes this cast
				// throw ClassCastException.
				ProductActivity detail = (ProductActivity) CategoryView.this
						.getContext();
				if (null != detail) {
					FilterList filterList = new FilterList(detail);
					if (null != filterList) {
						filterList.setData(promotionInfos, listPromotionInfo,
								brandInfos, brandInfo, service);
					}
					detail.slide(filterList, false);
				}

			}

		});
	}

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryView(Context paramContext) {
		super(paramContext);
	}

	@Override
	protected String getTitleString() {
		return null;
	}

	@Override
	public int getLifeCycle() {
		return 2;
	}

	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected void startFromAction(Map<String, Object> paramMap) {
		// Both panes load the same category id from the action map; a missing key passes null. The
		// tree receives searchClmid, while the product list always receives the literal
		// "CategoryWgt" as its clmId.
		mCategoryWgt.getdata((String) paramMap.get("search_category_id"),
				(String) paramMap.get("searchClmid"),
				(String) paramMap.get("search_category_name"));
		mPrdList.getCategoryData((String) paramMap.get("search_category_id"),
				(String) paramMap.get("search_category_name"), "CategoryWgt");
	}

	/**
	 * 初始化view
	 */
	@Override
	protected void initView(Context context) {

		uleappcontext = (PostLifeApplication) context.getApplicationContext();
		// Gives the left pane 370/480 of the display width, multiplying before the integer
		// division; a 1080 px display gives 370*1080/480 = 832 px.
		int left_W = 370 * UtilTools.getDisplayWidth(getContext()) / 480;

		mCategoryWgt = new CategoryWgt(getContext());
		RelativeLayout.LayoutParams vip = new RelativeLayout.LayoutParams(
				left_W, RelativeLayout.LayoutParams.MATCH_PARENT);
		WGTContainer layout = new WGTContainer(getContext());
		// The two panes are wgts outside the container's stack, so they are built here.
		mCategoryWgt.build(layout, null);
		layout.addView(mCategoryWgt, vip);

		mPrdList = new PrdList(getContext());
		// The product list shares this widget's container and header, which is how gotoVi can
		// switch the container to PrdDetail.
		mPrdList.build(container, header);
		slidingMain = new SlidingMain(getContext());
		addView(slidingMain);
		slidingMain.setLeftView(layout);
		slidingMain.setCenterView(mPrdList);
		slidingView = slidingMain.getSlidingView();
		// Each of the four scroll callbacks is empty, so pane open and close events have no side
		// effects here.
		slidingView
				.setOnSlidingViewScrollChangedLinstener(new SlidingView.OnSlidingViewScrollChangedLinstener() {

					@Override
					public void OnLeftViewOpen() {

					}

					@Override
					public void OnLeftViewClose() {

					}

					@Override
					public void OnRightViewOpen() {

					}

					@Override
					public void OnRightViewClose() {

					}
				});
		// Runs after the current layout pass: it opens the category pane first and attaches the
		// listeners only then.
		this.post(new Runnable() {

			@Override
			public void run() {
				slidingView.showLeftView();
				setHandle();
			}
		});

	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public boolean onUleEvent(UleEvent ev, BaseWgt wgtView,
			WGTContainer container) {
		// Only event code 4360 is handled here; it is cast to UleEventFilterInfo and its filter
		// fields go to the product list. Every event, including this one, is still passed to the
		// superclass.
		switch (ev.Event) {
		case 4360:
			UleEventFilterInfo obj = (UleEventFilterInfo) ev;
			if (obj != null) {
				mPrdList.setFilterEventInfo(obj.mPromotionInfo, obj.mBrandInfo,
						obj.mCity, obj.mMinPrice, obj.mMaxPrice, obj.service);
			}
		}
		return super.onUleEvent(ev, wgtView, container);
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public int leftBackVisibility() {
		return View.VISIBLE;
	}

	@Override
	public boolean onBackKeyDown() {
		boolean handled = false;
		// Back is consumed in this order: close the list's open search frame, else reopen the
		// category pane. Only when neither applies does the press go unhandled.
		if (mPrdList.getSearchFrame() != null
				&& mPrdList.getSearchFrame().getVisibility() == View.VISIBLE) {
			mPrdList.back();
			handled = true;
		} else {
			// When the sliding view reports state 0, back reopens the left pane instead of
			// leaving; any other state returns false.
			if (slidingView.getCurrentState() == 0) {
				slidingView.showLeftView();
				handled = true;
			} else {
				handled = false;
			}
		}
		return handled;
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
	public String getPageName() {
		return "CATEGORY";
	}
}
