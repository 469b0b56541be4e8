/*
 * Shows a two-level category tree as an ExpandableListView and offers a keyword search bar in the
 * header, reporting user choices through categoryListener. getdata resets the list and posts a
 * fetch of the top-level groups. The response builds one group per category and expands the first
 * group, then fetches its children. Children of other groups load lazily when a group without
 * children is clicked. Each request captures the current mCategoryInfos list as a token; a
 * response whose token no longer matches is dropped, so results from an earlier getdata never mix
 * into a newer tree.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingGetCategoryService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.Category;
import com.norvavel.ule.common.ule.domain.SubCategoryInfoViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.adapter.CategoryInfo;
import com.norvavel.ule.lifepay.ule.ui.adapter.CategoryListAdapter;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 每次进入要清数据
 */
public class CategoryWgt extends BaseWgt {

	/**
	 * getKeyWordInfo is fired by searchGo with the search text; getCategoryInfo is fired when a
	 * child row is clicked.
	 */
	public interface categoryListener {
		void getKeyWordInfo(String keyWord, String clmId);

		void getCategoryInfo(String categoryId, String categoryName, String clmId);
	}

	private categoryListener mCategoryListener;

	public void setListener(categoryListener mCategoryListener) {
		this.mCategoryListener = mCategoryListener;
	}

	private ExpandableListView expandableListView;

	private CategoryListAdapter mCategoryListAdapter;
	/**
	 * Column id stored by getdata and prefixed to MSGID to form the request channel id; before the
	 * first getdata it is empty.
	 */
	private String clmID = "";

	/**
	 * Raw category lists from the latest group and child responses; mCategoryInfos below is the
	 * group model shown by the adapter, and its identity also serves as the request token.
	 */
	private List<Category.ChildCategory> ParentIds, ChildIds;
	// 二级三级分类
	private List<CategoryInfo> mCategoryInfos;
	private PostLifeApplication uleappcontext;

	private ImageView searchView;
	private View searchFrame;
	private EditText searchText;
	private View alphaLayer; // for dismiss virtual keyboard.

	public CategoryWgt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CategoryWgt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryWgt(Context context) {
		super(context);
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
		return true;
	}

	@Override
	protected void startFromAction(Map<String, Object> paramMap) {

	}

	/**
	 * 初始化view
	 */
	@Override
	protected void initView(Context paramContext) {

		// init must run first because the header spacer below is created with uleappcontext.
		init(paramContext);
		inflate(this.getContext(), R.layout.categorylist, this);

		expandableListView = (ExpandableListView) findViewById(R.id.categorylist_expandable_list);
		// 去掉GroupView的指示图标
		expandableListView.setGroupIndicator(null);
		// 设置Group之间的分割线
		expandableListView.setDivider(null);
		// 设置无边界渐变Vertical
		expandableListView.setVerticalFadingEdgeEnabled(false);
		expandableListView.setSelector(R.color.transparent);
		expandableListView
				.setCacheColorHint(getResources().getColor(R.color.transparent));
		expandableListView.setVerticalScrollBarEnabled(false);
		// A white spacer row of title height at the top of the list, so the first group is not
		// hidden behind the title area.
		View headView = new View(uleappcontext);
		AbsListView.LayoutParams mLayoutParam = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, titleHight);
		headView.setLayoutParams(mLayoutParam);
		headView.setBackgroundColor(Color.WHITE);
		expandableListView.addHeaderView(headView);

		FrameLayout.LayoutParams mainListLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// Translucent black overlay covering the widget, hidden until the search bar opens;
		// tapping it dismisses the search.
		alphaLayer = new View(getContext());
		alphaLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				alphaLayerClick();
			}
		});
		alphaLayer.setBackgroundColor(Color.parseColor("#50000000"));
		alphaLayer.setVisibility(View.GONE);
		addView(alphaLayer, mainListLayoutParams);
	}

	private void init(Context paramContext) {
		uleappcontext = (PostLifeApplication) paramContext
				.getApplicationContext();
		ParentIds = new ArrayList<Category.ChildCategory>();
		ChildIds = new ArrayList<Category.ChildCategory>();
		mCategoryInfos = new ArrayList<CategoryInfo>();
	}

	/**
	 * Sets the title and column id, clears the tree and then fetches the groups of catergory_id on
	 * a later message-loop turn.
	 */
	public void getdata(final String catergory_id, String clmId, String name) {
		clmID = clmId;
		changeTitleText(name);

		reset();
		// reset() has just replaced mCategoryInfos, so this captures the new list; if another
		// getdata replaces it before the post runs, this fetch is skipped.
		final List<CategoryInfo> requestInfos = mCategoryInfos;
		post(new Runnable() {

			@Override
			public void run() {
				if (requestInfos == mCategoryInfos) {
					getParentData(catergory_id);
				}
			}
		});
	}

	private void reset() {
		mCategoryInfos = new ArrayList<CategoryInfo>();

		mCategoryListAdapter = new CategoryListAdapter(getContext(),
				mCategoryInfos);
		expandableListView.setAdapter(mCategoryListAdapter);
	}

	/**
	 * Requests the subcategories of id as groups; the service is asynchronous and reports through
	 * the listener below.
	 */
	private void getParentData(final String id) {
		String api = PostLifeApplication.config.SERVER_ULE;
		AppInfo appinfo = PostLifeApplication.domainAppinfo;
		UserInfo user = PostLifeApplication.domainUser;
		ulifeandroiddevice ule = PostLifeApplication.dev.deviceInfo;
		String channelID = clmID + PostLifeApplication.MSGID;
		String province = PostLifeApplication.config.marketId;
		String deviceData = PostLifeApplication.dev.deviceInfo.deviceinfojson();

		AsyncShoppingGetCategoryService caterLogService = new AsyncShoppingGetCategoryService(
				api, appinfo, user, ule, channelID, province, deviceData, id);
		final List<CategoryInfo> requestInfos = mCategoryInfos;

		caterLogService.setGetCategoryServiceLinstener(new AsyncShoppingGetCategoryService.GetCategoryServiceLinstener() {
			@Override
			public void Success(httptaskresult httptask, SubCategoryInfoViewModle data) {
				// Drops a response whose tree was replaced by a later reset().
				if (requestInfos != mCategoryInfos) {
					return;
				}
				if (data.returnCode == 0) {
					// A success with no subcategories leaves the tree empty and shows no message.
					if (null != data.category.childCategories && data.category.childCategories.size() > 0) {
						ParentIds = data.category.childCategories;
						setParentData();
						// Groups are shown and group 0 expanded before its children arrive;
						// getChildData then fills and re-expands that group.
						setData(0);
						getChildData(0, ParentIds.get(0).childCategoryId);
					}
				} else {
					// Any non-zero returnCode shows the toast; the Start and Failure callbacks do
					// nothing, so a failed request shows no message.
					uleappcontext.openToast(getContext(),"未获取到商品分类信息，请您稍后尝试");
				}
			}

			@Override
			public void Start(httptaskresult httptask) {

			}

			@Override
			public void Failure(httptaskresult httptask) {

			}
		});
		// An exception while starting the request is only logged, leaving the tree empty.
		try {
			caterLogService.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}

	}

	/**
	 * Builds one group entry per ParentIds element, each starting with an empty child list so it
	 * counts as not yet loaded in the group click handler.
	 */
	private void setParentData() {
		int parColumns = ParentIds.size();
		for (int i = 0; i < parColumns; i++) {
			CategoryInfo mCategoryInfo = new CategoryInfo();
			mCategoryInfo.setParentCategoryId(ParentIds.get(i).childCategoryId);
			mCategoryInfo
					.setParentCategoryName(ParentIds.get(i).childCategoryName);
			// Uses brandCount as the group's item count.
			mCategoryInfo.setItemCount(String.valueOf(ParentIds.get(i).brandCount));
			mCategoryInfo
					.setChildCategories(new ArrayList<Category.ChildCategory>());
			mCategoryInfos.add(mCategoryInfo);
		}
	}

	/**
	 * Loads the children of group position using category id; it uses the same service and
	 * stale-response check as getParentData.
	 */
	private void getChildData(final int position, String id) {

		String api = PostLifeApplication.config.SERVER_ULE;
		AppInfo appinfo = PostLifeApplication.domainAppinfo;
		UserInfo user = PostLifeApplication.domainUser;
		ulifeandroiddevice ule = PostLifeApplication.dev.deviceInfo;
		String channelID = clmID + PostLifeApplication.MSGID;
		String province = PostLifeApplication.config.marketId;
		String deviceData = PostLifeApplication.dev.deviceInfo.deviceinfojson();

		AsyncShoppingGetCategoryService caterLogService = new AsyncShoppingGetCategoryService(
				api, appinfo, user, ule, channelID, province, deviceData, id);

		final List<CategoryInfo> requestInfos = mCategoryInfos;
		caterLogService.setGetCategoryServiceLinstener(new AsyncShoppingGetCategoryService.GetCategoryServiceLinstener() {
			@Override
			public void Success(httptaskresult httptask, SubCategoryInfoViewModle data) {
				if (requestInfos != mCategoryInfos) {
					return;
				}
				if (data.returnCode == 0) {
					if (null != data.category.childCategories && data.category.childCategories.size() > 0) {
						ChildIds = data.category.childCategories;
						setChildData(position);
					}
				} else {
					uleappcontext.openToast(getContext(),"未获取到商品分类信息，请您稍后尝试");
				}
			}

			@Override
			public void Start(httptaskresult httptask) {

			}

			@Override
			public void Failure(httptaskresult httptask) {

			}
		});
		try {
			caterLogService.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}

	}

	/**
	 * Replaces group position's child list with the latest response and rebuilds the list with
	 * that group expanded.
	 */
	private void setChildData(int position) {
		mCategoryInfos.get(position).getChildCategories().clear();
		mCategoryInfos.get(position).setChildCategories(ChildIds);
		setData(position);
	}

	private void setData(int position) {

		// A new adapter is set on every call, which resets expansion state; the position group is
		// then expanded again explicitly.
		mCategoryListAdapter = new CategoryListAdapter(getContext(),
				mCategoryInfos);
		expandableListView.setAdapter(mCategoryListAdapter);
		expandableListView.expandGroup(position);

		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, final int groupPosition, long id) {
						// A group whose children are still empty is logged, tagged for tracking
						// and has its children fetched; a group already loaded only expands or
						// collapses.
						if (mCategoryInfos.get(groupPosition).childCategories == null
								|| mCategoryInfos.get(groupPosition).childCategories
										.size() <= 0) {
							UleMobileLog.onClick(CategoryWgt.this.getContext(), mCategoryInfos.get(groupPosition).parentCategoryName,"二级分类", "", PostLifeApplication.domainUser.userID);
							PostLifeApplication.ITEM_TRACK="CATEGORY2#"+mCategoryInfos.get(groupPosition).parentCategoryName;
							post(new Runnable() {
								@Override
								public void run() {
									getChildData(
											groupPosition,
											mCategoryInfos.get(groupPosition)
													.getParentCategoryId());
								}
							});
						}
						// Returning false lets the list carry out its own expand or collapse.
						return false;
					}

				});
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group on expand, so at most one group stays open.
						for (int i = 0; i < mCategoryListAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								expandableListView.collapseGroup(i);
							}
						}
					}

				});
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, final int groupPosition,
							int childPosition, long id) {

						UleMobileLog.onClick(CategoryWgt.this.getContext(),mCategoryInfos.get(groupPosition).getChildCategories().get(childPosition).childCategoryName, "三级分类", "", PostLifeApplication.domainUser.userID);
						PostLifeApplication.ITEM_TRACK="CATEGORY3#"+mCategoryInfos.get(groupPosition).getChildCategories().get(childPosition).childCategoryName;
						if (mCategoryListener != null) {
							// Reports the clicked child's id and name, with the literal
							// "CategoryWgt" as clmId.
							mCategoryListener.getCategoryInfo(mCategoryInfos.get(groupPosition).getChildCategories().get(childPosition).childCategoryId, mCategoryInfos.get(groupPosition).getChildCategories().get(childPosition).childCategoryName,
							"CategoryWgt");
						}

						
						return false;
					};

				});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// On re-attachment, any open search bar is taken off the header and the overlay hidden;
		// nothing runs if search was never opened.
		if (alphaLayer != null && searchFrame != null) {
			alphaLayer.setVisibility(View.GONE);
			header.removeLayer(searchFrame);
		}
	}

	private View createCustomSearchBar() {
		// Inflates a new search bar on each call and rebinds searchFrame and searchText to it.
		searchFrame = inflate(uleappcontext, R.layout.search_bar, null);

		FrameLayout.LayoutParams searchFrameViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, titleHight);

		searchFrame.setLayoutParams(searchFrameViewParams);

		searchText = (EditText) searchFrame
				.findViewById(R.id.search_bar_edit);
		searchText
				.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard's search action and the go button both run searchGo.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchGo();
					handled = true;
				}
				return handled;
			}
		});

		searchFrame.findViewById(R.id.search_bar_search_go).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						searchGo();
					}
				});
		return searchFrame;
	}

	/**
	 * Dismisses search: hides the overlay, removes the bar from the header, clears the text and
	 * hides the keyboard.
	 */
	private void alphaLayerClick() {
		alphaLayer.setVisibility(View.GONE);
		header.removeLayer(searchFrame);
		searchText.setText(null);
		hideSoftKeyword();
	}

	/**
	 * some words for search
	 */
	private void searchGo() {
		// Only non-blank input is searched: "  " trims to empty and shows the prompt toast, while
		// " tea " is sent untrimmed as " tea ".
		if (searchText.getText().toString().trim().length() > 0) {
			getInputManager().hideSoftInputFromWindow(
					searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (mCategoryListener != null) {
				mCategoryListener.getKeyWordInfo(searchText.getText().toString(), clmID);
			}
		} else {
			uleappcontext.openToast(getContext(), "请输入要查询的关键字");
		}
	}

	private void topSearchClick() {
		// The bar is created here, so searchText and getInputManager can be used only after the
		// first search click.
		header.addLayer(createCustomSearchBar());
		alphaLayer.setVisibility(View.VISIBLE);
		searchText.requestFocus();
		getInputManager().showSoftInput(searchText, 0);
	}

	private InputMethodManager getInputManager() {
		// Depends on searchText, so it is valid only after createCustomSearchBar has run.
		return (InputMethodManager) searchText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	private View RightView() {
		// Builds a 28dp square search icon with 12dp right padding; clicking it opens the search
		// bar.
		android.widget.LinearLayout.LayoutParams SearchParams = new LinearLayout.LayoutParams(
				UtilTools.dip2Px(uleappcontext, 28), UtilTools.dip2Px(
						uleappcontext, 28));
		searchView = new ImageView(uleappcontext);
		searchView.setPadding(0, 0, UtilTools.dip2Px(uleappcontext, 12), 0);
		searchView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topSearchClick();
			}
		});
		searchView.setImageResource(R.drawable.icon_search);
		searchView.setLayoutParams(SearchParams);
		return searchView;
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public int leftBackVisibility() {
		return View.GONE;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public boolean onBackKeyDown() {
		boolean handled = false;
		// While the search bar is visible, back clears the text and hides the overlay and bar. The
		// bar is hidden but stays in the header, unlike alphaLayerClick, which removes it.
		if (searchFrame != null && searchFrame.getVisibility() == View.VISIBLE) {
			searchText.setText(null);
			alphaLayer.setVisibility(View.GONE);
			searchFrame.setVisibility(View.GONE);
			handled = true;
		} else {
			handled = false;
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
		return "PRDLIST";
	}

}
