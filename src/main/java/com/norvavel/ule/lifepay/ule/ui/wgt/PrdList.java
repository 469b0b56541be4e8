/*
 * Shows product search results as a grid inside a tab pager that has popularity, sales and price
 * tabs, plus a search tab that opens a keyword bar and a history list. The public load methods and
 * startFromAction set the query fields (keyword, category, brand, store, filters), reset the grids
 * and call getCategoryData or getItemData, chosen by isCategory. Each response goes into the grid
 * of the tab that was current when the request was built. The maps layouts, grids, gridAdapters
 * and pages are keyed by tab id and are shared with the pager callbacks, and the adapters call
 * NextPage to fetch further pages. initView must run first, because it builds the maps, the pager
 * and the search bar that the other methods use.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.ule.api.base.httptaskresult;
import com.norvavel.ule.api.base.util.UleLog;
import com.norvavel.ule.api.ule.service.AsyncShoppingItemsByClsService;
import com.norvavel.ule.api.ule.service.AsyncShoppingSearchItemsService;
import com.norvavel.ule.common.base.domain.AppInfo;
import com.norvavel.ule.common.base.domain.UserInfo;
import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.common.ule.domain.ListPromotionInfo;
import com.norvavel.ule.common.ule.domain.Product;
import com.norvavel.ule.common.ule.domain.ProductListViewModle;
import com.norvavel.ule.lifepay.PostLifeApplication;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.database.KeyWordData;
import com.norvavel.ule.lifepay.ule.device.ulifeandroiddevice;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.adapter.Page;
import com.norvavel.ule.lifepay.ule.ui.adapter.PrdGridAdapter;
import com.norvavel.ule.lifepay.ule.ui.adapter.onNextPagerListener;
import com.norvavel.ule.lifepay.ule.ui.component.UleViewPager;
import com.norvavel.ule.lifepay.ule.ui.view.KeyWordHistoryView;
import com.norvavel.ule.lifepay.ule.ui.view.UleAutoMatchEditTextView;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEvent;
import com.norvavel.ule.lifepay.ule.ui.wgt.event.UleEventFilterInfo;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品列表界面
 */
public class PrdList extends BaseWgt implements onNextPagerListener {

	/**
	 * Per-tab state, keyed by mood_id, sale_id or price_id. Each tab owns one layout that holds
	 * one grid.
	 */
	private Map<Integer, LinearLayout> layouts;
	private Map<Integer, GridView> grids;
	/**
	 * A null entry means the tab has no results yet. reset stores null after attaching an empty
	 * adapter, and setData then builds a fresh adapter when the next response arrives.
	 */
	private Map<Integer, PrdGridAdapter> gridAdapters;
	/**
	 * Paging state per tab. start and end are sent as offset and size, and total is set from the
	 * response's totalCount.
	 */
	private Map<Integer, Page> pages;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Query fields sent with every request. An empty string stands for "not set", and RestAdapter
	 * clears all of them.
	 */
	private String mSearch_keywords;
	private int mSort;
	private String mCategoryId;
	private String mPromotion_id;
	private String mBrand_id;
	private String mChannel;
	private String mStore_id;
	private String show_type;
	private UleViewPager uleViewPager;
	private View searchFrame;
	private KeyWordHistoryView keyWordView;
	private String clmId = "";
	/**
	 * The tab ids are also pager positions, because onViewPageSelected switches on the position
	 * using these values.
	 */
	private final static int sale_id = 1, price_id = 2, mood_id = 0,search_id = 3;
	/**
	 * Direction toggles for the sales and price tabs. Each click flips the flag and picks the
	 * other of two sort codes.
	 */
	private boolean sale_B = true, price_B = true;
	/**
	 * Chooses the request: true sends getCategoryData and false sends getItemData. Apart from
	 * init, only the three-argument getCategoryData changes it, and it sets it to true.
	 */
	private boolean isCategory = false;
	/**
	 * Tab whose grid and page are current. Requests read offset and size from pages at this id.
	 */
	private int mDefault = mood_id;
	private UleAutoMatchEditTextView searchInputText;
	/**
	 * Set by tab clicks and load calls, and cleared by init and the pager touch listener. While it
	 * is true, onViewPageSelected ignores page changes.
	 */
	private boolean isOnClick = false;
	/**
	 * True while a swipe-started or next-page request is pending. During that time
	 * onInterceptTouchEvent takes each ACTION_DOWN, so the grids get no touches until Success or
	 * Failure clears it.
	 */
	private boolean isScroll = false;
	/**
	 * x of the last ACTION_DOWN. onInterceptTouchEvent sets it and the pager touch listener
	 * compares against it.
	 */
	private int startx = 0;
	private prdListener listener;
	/**
	 * Minimum rightward drag, one third of the display width, before a drag on the popularity tab
	 * is passed to listener.viewTouch. init computes it again.
	 */
	private int Move_int = UtilTools.getDisplayWidth(getContext()) / 3;
	private String proCityName;
	private String priceStart;
	private String priceEnd;
	private String mService;
	private ImageView filter_ImageView;
	/**
	 * Filter choices from the last successful response, handed to the filter screen.
	 * mPromotionInfo and mBrandInfo hold the ones currently selected.
	 */
	private List<ListPromotionInfo> promotionInfos;
	private List<BrandInfo> brandInfos;
	private ListPromotionInfo mPromotionInfo;
	private BrandInfo mBrandInfo;

	public PrdList(Context context) {
		super(context);

	}

	public PrdList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public PrdList(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Puts every field back to its starting value and creates the empty maps. initView calls it
	 * before setInfo, which fills these maps.
	 */
	private void init() {
		// 基本数据初始化
		clmId = "";
		sale_B = true;
		price_B = true;
		mSearch_keywords = "";
		mCategoryId = "";
		mPromotion_id = "";
		mBrand_id = "";
		mChannel = "";
		mStore_id = "";
		show_type = "all";
		proCityName = "";
		priceStart = "";
		priceEnd = "";
		mService = "";
		isCategory = false;
		mDefault = mood_id;
		isOnClick = false;

		sale_R_int = R.drawable.category_up;
		price_R_int = R.drawable.category_up;
		layouts = new HashMap<Integer, LinearLayout>();
		grids = new HashMap<Integer, GridView>();
		gridAdapters = new HashMap<Integer, PrdGridAdapter>();
		pages = new HashMap<Integer, Page>();
		isScroll = false;
		startx = 0;
		Move_int = UtilTools.getDisplayWidth(getContext()) / 3;
		// The application object is used for dip conversion, toasts, the loading indicator and
		// config values.
		uleappcontext = (PostLifeApplication) getContext()
				.getApplicationContext();
		clientName = "ysh";
		// One LayoutParams object, match parent both ways, is given to all three tab layouts and
		// all three grids.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenWidthDip = UtilTools.px2dip(getContext(), screenWidth);
		// One column per 160 dip of screen width, never fewer than two. 360 dip gives 2, 480 gives
		// 3, and 320 gives 2 after integer division.
		columns = screenWidthDip / 160 >= 2 ? screenWidthDip / 160 : 2;
		// Item width is the screen width less the spacing between columns, split evenly with
		// integer division. With 360, two columns and a spacing value of 7, it is (360 - 7) / 2
		// = 176. The same formula is repeated in reset and setData.
		textView_W = (screenWidthDip - 7
				* (columns - 1))
				/ columns;

		promotionInfos = new ArrayList<ListPromotionInfo>();
		brandInfos = new ArrayList<BrandInfo>();
		mPromotionInfo = null;
		mBrandInfo = null;
	}

	/**
	 * Registers a layout, a grid, a null adapter and a new Page for each of the three sort tabs,
	 * then places each grid in its layout. ViewPagerAddView later hands these layouts to the
	 * pager.
	 */
	private void setInfo() {
		setInfo(mood_id, getLinearLayout(mood_id), getGridView(), null,
				new Page());
		setInfo(sale_id, getLinearLayout(sale_id), getGridView(), null,
				new Page());
		setInfo(price_id, getLinearLayout(price_id), getGridView(), null,
				new Page());
		addGridView(mood_id);
		addGridView(sale_id);
		addGridView(price_id);
	}

	private LinearLayout getLinearLayout(int id) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(layoutParams);
		return linearLayout;
	}

	/**
	 * Builds a grid with the column count from init and 7 dip spacing both ways. The 7 matches the
	 * spacing subtracted in the item width formula.
	 */
	private GridView getGridView() {
		GridView mGridView = new GridView(getContext());
		mGridView.setNumColumns(columns);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setHorizontalSpacing(UtilTools.dip2Px(uleappcontext, 7));
		mGridView.setVerticalSpacing(UtilTools.dip2Px(uleappcontext, 7));
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setLayoutParams(layoutParams);
		mGridView.setVerticalFadingEdgeEnabled(false);
		mGridView.setCacheColorHint(Color.parseColor("#00000000"));
		// 消除高亮点
		mGridView.setSelector(R.color.transparent);
		return mGridView;
	}

	/**
	 * Stores the four parts of one tab under the same id, so later lookups by mDefault find a
	 * matching set.
	 */
	private void setInfo(int id, LinearLayout layout, GridView gridView,
			PrdGridAdapter storeMainAdapter, Page page) {
		layouts.put(id, layout);
		grids.put(id, gridView);
		gridAdapters.put(id, storeMainAdapter);
		pages.put(id, page);
	}

	private String clientName;
	private int columns;
	private int price_R_int;
	private int sale_R_int;
	private int screenWidthDip;
	private int textView_W = 0;
	private PostLifeApplication uleappcontext;

	/**
	 * Adds the three sort tabs with their layouts, a search icon tab whose page is the keyword
	 * history, and the search bar as an extra view that starts hidden. setViewPager runs after all
	 * pages are added and before the handlers are attached.
	 */
	private void ViewPagerAddView() {

		uleViewPager.addTabTitle("人气", mood_id, R.drawable.category_up,
				layouts.get(mood_id), 0);
		uleViewPager.addTabTitle("销量", sale_id, R.drawable.category_up, layouts.get(sale_id)
				, 4);
		uleViewPager.addTabTitle("价格", price_id, R.drawable.category_up,
				layouts.get(price_id), 4);

		LinearLayout layout = new LinearLayout(uleappcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				UtilTools.dip2Px(uleappcontext, 29),
				UtilTools.dip2Px(uleappcontext, 29));
		params.setMargins(10, 0, 10, 0);
		params.weight = 1;
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		ImageView imageView = new ImageView(uleappcontext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.tab_search_contextual_menu);
		layout.addView(imageView);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the flag set, onViewPageSelected ignores the move to search_id that
				// follows.
				isOnClick = true;
				showSearch();
				if (uleViewPager != null) {
					uleViewPager.UleCurrentItem(search_id);
				}
			}
		});
		keyWordView = new KeyWordHistoryView(getContext());
		uleViewPager.addView(search_id, layout,keyWordView);

		uleViewPager.addOtherView(
				SearchLayout(),View.GONE);
		uleViewPager.setViewPager();
		setViewPagerHandle();

	}

	/**
	 * 布局
	 */
	private View SearchLayout() {
		// The bar's height is titleHight, the same height as the white spacer initView places
		// above the pager.
		searchFrame = inflate(uleappcontext, R.layout.search_bar, null);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleHight);
		searchFrame.setLayoutParams(mLayoutParams);

		searchInputText = (UleAutoMatchEditTextView) searchFrame
				.findViewById(R.id.search_bar_edit);
		// The keyboard shows a search action, which the editor-action listener below turns into
		// searchGo.
		searchInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInputText.setDropDowAnchor(searchFrame.getId());
		searchInputText
				.setUleAutoMatchETEvent(new UleAutoMatchEditTextView.UleAutoMatchETEvent() {
					@Override
					public void onClickMatchKeywordEventLister(String Keyword) {
						searchGo();
					}
				});
		searchInputText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInputText.searchKeywords(searchInputText.getText()
						.toString());
			}
		});
		searchInputText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when the field gains focus; losing focus does nothing.
				if (hasFocus) {
					searchInputText.searchKeywords(searchInputText.getText()
							.toString());
				}
			}
		});

		searchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchGo();
					flag = true;
				}
				// Returning true consumes only the search action; any other action is left to the
				// default handling.
				return flag;
			}
		});
		searchFrame.findViewById(R.id.search_bar_search_go).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						searchGo();
					}
				});
		return searchFrame;
	}
	/**
	 * Rejects blank or whitespace-only input with a toast. Otherwise it returns to the tab view,
	 * records the tracking value and the log entry, and calls getKeyWordData with the untrimmed
	 * text, so " tea " is searched and saved with its spaces.
	 */
	private void searchGo() {
		if (searchInputText.getText() != null && searchInputText.getText().toString().trim().length() > 0) {

			showLayot();

			PostLifeApplication.ITEM_TRACK = "SEARCH#"
					+ searchInputText.getText().toString();

			String Keywords = searchInputText.getText().toString();
			UleMobileLog.onClick(getContext(), Keywords, "列表搜索", "",
					PostLifeApplication.domainUser.userID);
			// The one-argument overload clears only the grids, sort and tab, keeping clmId, the
			// store and the promotion, brand and price filters. A search from the bar therefore
			// stays inside the current store and filters.
			getKeyWordData(Keywords);
		} else {
			uleappcontext.openToast(getContext(), "请输入要查询的关键字");
		}
	}

	/**
	 * Binds the product click listener to the grid of mDefault. The response handlers call this
	 * while mDefault is temporarily switched to the requesting tab.
	 */
	private void setHandle() {
		grids.get(mDefault).setOnItemClickListener(gridItemClickListener);

	}

	private void setViewPagerHandle() {
		// Popularity always uses mSort[0] with the up icon. The sales and price listeners below
		// flip their direction on each click.
		uleViewPager.setTabTitleClickLinsteners(mood_id,
				new UleViewPager.UleTabTitleClickLinstener() {
					@Override
					public boolean onClick(View v) {
						isOnClick = true;
						mDefault = mood_id;
						((ImageView) v).setImageResource(R.drawable.category_up);
						mSort = UtilTools.mSort[0];
						RestAndGetData();
						uleViewPager.UleCurrentItem(mood_id);
						return false;
					}
				});
		uleViewPager.setTabTitleClickLinsteners(sale_id,
				new UleViewPager.UleTabTitleClickLinstener() {

					@Override
					public boolean onClick(View v) {
						isOnClick = true;
						mDefault = sale_id;
						// The first click after init gives sort_[1] with the up icon and clears
						// sale_B. The next click gives sort_[2] with the down icon, and so on
						// alternately.
						if (sale_B) {
							sale_B = false;
							sale_R_int = R.drawable.category_up;
							sale_sort = UtilTools.sort_[1];
						} else {
							sale_B = true;
							sale_R_int = R.drawable.category_down;
							sale_sort = UtilTools.sort_[2];
						}
						mSort = sale_sort;
						((ImageView) v).setImageResource(sale_R_int);
						// A tab click always reloads that tab from its first page, even when it
						// already has results.
						RestAndGetData();
						uleViewPager.UleCurrentItem(sale_id);
						return false;
					}
				});
		uleViewPager.setTabTitleClickLinsteners(price_id,
				new UleViewPager.UleTabTitleClickLinstener() {

					@Override
					public boolean onClick(View v) {
						isOnClick = true;
						mDefault = price_id;
						// Same alternation as the sales tab, using sort_[7] first and then
						// sort_[8].
						if (price_B) {
							price_B = false;
							price_R_int = R.drawable.category_up;
							price_sort = UtilTools.sort_[7];
						} else {
							price_B = true;
							price_R_int = R.drawable.category_down;
							price_sort = UtilTools.sort_[8];
						}
						mSort = price_sort;
						((ImageView) v).setImageResource(price_R_int);
						RestAndGetData();
						uleViewPager.UleCurrentItem(price_id);
						return false;
					}
				});
		uleViewPager.setViewPagerListener(new UleViewPager.ViewPagerChangeListener() {

			@Override
			public void onViewPageSelected(int position) {
				// Handles only swipes, since tab clicks and load calls set isOnClick first. A tab
				// is loaded only when HadData reports it empty.
				if(!isOnClick){
					switch (position) {
						case mood_id:
							showLayot();
							mDefault = mood_id;
							uleViewPager.setImage(mood_id, R.drawable.category_up);
							mSort = UtilTools.mSort[0];
							if (!HadData()) {
								// isScroll blocks touches on the grids until the response or
								// failure arrives.
								isScroll = true;
								RestAndGetData();
							}
							break;
						case sale_id:
							showLayot();
							mDefault = sale_id;
							uleViewPager.setImage(sale_id, sale_R_int);
							// An empty tab loads with sort_[1] and sets sale_B to false, so the
							// next click switches to sort_[2]. A tab with data keeps its grid and
							// restores the order it last used into mSort, so a following NextPage
							// request sends the same order.
							if (!HadData()) {
								sale_B = false;
								sale_sort = UtilTools.sort_[1];
								mSort = sale_sort;
								isScroll = true;
								RestAndGetData();
							} else {
								sale_sort = sale_B ? UtilTools.sort_[2] : UtilTools.sort_[1];
								mSort = sale_sort;
							}
							break;
						case price_id:
							showLayot();
							mDefault = price_id;
							uleViewPager.setImage(price_id, price_R_int);
							// Same rule as the sales tab, with sort_[7] for the load and the last
							// used price order otherwise.
							if (!HadData()) {
								price_B = false;
								price_sort = UtilTools.sort_[7];
								mSort = price_sort;
								isScroll = true;
								RestAndGetData();
							} else {
								price_sort = price_B ? UtilTools.sort_[8] : UtilTools.sort_[7];
								mSort = price_sort;
							}
							break;
						// Swiping onto the search tab opens the search bar in the same way the
						// icon does.
						case search_id:
							showSearch();
							break;
					}
				}
			}

			@Override
			public void onViewPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onViewPageScrollStateChanged(int state) {
			}
		});
		uleViewPager.setViewPagerOnTouchListener(new UleViewPager.ViewPagerOnTouchListener() {

			@Override
			public void onViewPagerOnTouchListener(View v, MotionEvent event) {
				// Any touch on the pager marks the following page change as a swipe, so
				// onViewPageSelected will handle it.
				isOnClick = false;
				int endx = (int) event.getX();
				if (uleViewPager.getIndex() == mood_id) {
					// If getDisplayWidth returns 1080, Move_int is 360, so a drag from x 100 to x
					// 500 (400 to the right) on the popularity tab is forwarded. A leftward drag
					// gives a negative difference and is never forwarded.
					if (endx - startx > Move_int&& listener != null) {
						listener.viewTouch(v, event);
					}
				}
			}

		});
	}

	/**
	 * Shows the search bar over the tab row, fills the history list, clears the field and focuses
	 * it. The keyboard is requested 100 ms later through postDelayed.
	 */
	private void showSearch() {

		uleViewPager.setOtherViewVisibility(View.VISIBLE);
		uleViewPager.setTopLayout(View.GONE);
		if (keyWordView != null) {
			// Touching the history list hides the keyboard and moves focus to the list. Returning
			// false leaves the touch unconsumed, so the list still scrolls and takes clicks.
			keyWordView.getLisView().setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					cancelKeyboard();
					keyWordView.getLisView().requestFocus();
					return false;
				}
			});
			keyWordView.setData();
			keyWordView
					.setListener(new KeyWordHistoryView.ItemClickListener() {

						@Override
						public void itemClick(String keyWord) {
							// Tapping a history entry runs the same one-argument keyword load as
							// the search bar.
							showLayot();
							getKeyWordData(keyWord);

						}
					});
		}

		searchInputText.setText("");
		searchInputText.requestFocus();
		postDelayed(new Runnable() {

			@Override
			public void run() {
				getInputManager().showSoftInput(searchInputText, 0);
			}
		}, 100);
	}

	private InputMethodManager getInputManager() {
		return (InputMethodManager) searchInputText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Reverses showSearch: it hides the search bar and restores the tab row, and hides the
	 * keyboard after a 100 ms delay.
	 */
	private void showLayot() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				cancelKeyboard();
			}
		}, 100);
		uleViewPager.setOtherViewVisibility(View.GONE);
		uleViewPager.setTopLayout(View.VISIBLE);
	}

	/**
	 * Reads the product from the tag the adapter set on the item view. Taps on items without a
	 * cached product are ignored.
	 */
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			PrdGridAdapter.orderGridItemcache cache = (PrdGridAdapter.orderGridItemcache) view
					.getTag();
			if (cache != null && cache.product != null) {
				gotoPrd(cache.product);
			}
		}
	};

	/**
	 * Opens the product detail for product.listId with the current clmId. It goes through the
	 * listener when one is set, and otherwise switches the parent WGTContainer to PrdDetail. The
	 * keyboard is hidden before the null check, so it is hidden even for a null product.
	 */
	private void gotoPrd(Product product) {
		hideSoftKeyword();
		if (product == null)
			return;
		showLayot();
		if (listener != null) {
			listener.gotoVi(clmId, String
					.valueOf(product.listId));
		} else {
			// Without a listener, the parent must be a WGTContainer for this cast to succeed.
			WGTContainer container = (WGTContainer) getParent();
			if (container != null) {
				PrdDetail detail = (PrdDetail) container
						.switchView(PrdDetail.class);
				if (detail != null) {
					detail.getdata(clmId, String
							.valueOf(product.listId));
				}
			}
		}
	}

	/**
	 * Returns false when the current tab's adapter is null (as after reset) or holds no items.
	 * onViewPageSelected loads only in that case.
	 */
	private boolean HadData() {
		boolean hasData = true;

		if (gridAdapters.get(mDefault) == null) {
			hasData = false;
		}

		if ((gridAdapters.get(mDefault) != null)
				&& gridAdapters.get(mDefault).isEmpty()) {
			hasData = false;
		}

		return hasData;
	}
	
	/**
	 * Null strings are stored as "", so requests never send null for these fields. Null selections
	 * are kept as null.
	 */
	private void setFilterInfo(ListPromotionInfo promotionInfo,BrandInfo brandInfo,String city,String minPrice,String maxPrice,String service) {
		mPromotionInfo = promotionInfo;
		mBrandInfo = brandInfo;
		mPromotion_id = (promotionInfo == null)? "" : promotionInfo.promotionId;
		mBrand_id = (brandInfo == null) ? "" : brandInfo.brandId;
		proCityName = (city==null) ? "" : city;
		priceStart = (minPrice==null) ? "" : minPrice;
		priceEnd = (maxPrice == null) ? "" : maxPrice;
		mService = (service == null) ? "" : service;
	}

	/**
	 * Loads a store's list with the given filters. RestAdapter first clears every query field and
	 * grid, then the store id and filters are applied, so nothing from an earlier query carries
	 * over.
	 */
	public void getData(String clmId, String StoreId,ListPromotionInfo promotionInfo,BrandInfo brandInfo,String city,String minPrice,String maxPrice,String service) {
		isOnClick = true;
		storeReSet();
		isCategory = false;
		this.clmId = clmId;
		mStore_id = StoreId;
		setFilterInfo(promotionInfo, brandInfo, city, minPrice, maxPrice, service);
		mSort = UtilTools.mSort[0];
		getItemData(true);
	}

	/**
	 * Loads a category through getCategoryData after RestAdapter clears every earlier query field,
	 * and shows the given name as the title.
	 */
	public void getCategoryData(String CategoryId, String name, String clmId) {
		isOnClick = true;
		RestAdapter();
		isCategory = true;
		this.clmId = clmId;
		mCategoryId = CategoryId;
		mSort = UtilTools.mSort[0];
		getCategoryData(true);
		changeTitleText(name);

	}

	/**
	 * Same sequence as the category load, but sends the brand id through getItemData.
	 */
	public void getBrandData(String BrandId, String name, String clmId) {
		isOnClick = true;
		RestAdapter();
		isCategory = false;
		this.clmId = clmId;
		mBrand_id = BrandId;
		mSort = UtilTools.mSort[0];
		getItemData(true);
		changeTitleText(name);

	}

	/**
	 * Same sequence as the brand load, with the store id set instead.
	 */
	public void getStoreData(String storeId, String name, String clmId) {
		isOnClick = true;
		RestAdapter();
		isCategory = false;
		this.clmId = clmId;
		mStore_id = storeId;
		mSort = UtilTools.mSort[0];
		getItemData(true);
		changeTitleText(name);
	}

	/**
	 * Clears every earlier query field, searches the keyword with no store set, and saves it to
	 * the history.
	 */
	public void getKeyWordData(String KeyWord, String clmId) {
		isOnClick = true;
		RestAdapter();
		isCategory = false;
		this.clmId = clmId;
		mSearch_keywords = KeyWord;
		mSort = UtilTools.mSort[0];
		getItemData(true);
		changeTitleText(KeyWord);
		// 保存
		saveKeyWord(KeyWord);
	}

	/**
	 * Like the two-argument search, but limited to storeId. storeReSet does exactly what
	 * RestAdapter does.
	 */
	public void getKeyWordData(String KeyWord, String storeId, String clmId) {
		isOnClick = true;
		storeReSet();
		isCategory = false;
		this.clmId = clmId;
		mSearch_keywords = KeyWord;
		mStore_id = storeId;
		mSort = UtilTools.mSort[0];
		getItemData(true);
		changeTitleText(KeyWord);
		// 保存
		saveKeyWord(KeyWord);
	}

	/**
	 * Keeps clmId, the store and the filters, because reSet clears only the grids, the sort and
	 * the tab.
	 */
	public void getKeyWordData(String KeyWord) {
		isOnClick = true;
		reSet();
		isCategory = false;

		mSearch_keywords = KeyWord;
		mSort = UtilTools.mSort[0];
		getItemData(true);
		changeTitleText(KeyWord);
		// 保存
		saveKeyWord(KeyWord);
	}

	/**
	 * Null keywords are not saved. The history database is opened and closed around each insert.
	 */
	private void saveKeyWord(String keyWord) {
		if (keyWord != null) {
			KeyWordData keywordData = new KeyWordData();
			keywordData.open(getContext());
			keywordData.insert(keyWord);
			keywordData.close();
		}
	}

	/**
	 * Empties the three grids and returns to the popularity tab with mSort[0] and its up icon. The
	 * query fields stay as they are.
	 */
	private void reSet() {
		reset(mood_id);
		reset(sale_id);
		reset(price_id);
		mSort = UtilTools.mSort[0];
		mDefault = mood_id;
		uleViewPager.setImage(mDefault, R.drawable.category_up);
		uleViewPager.UleCurrentItem(mDefault);
	}

	private void storeReSet() {
		RestAdapter();
	}

	/**
	 * Returns to the tab view and clears every query field and filter, the three grids and the
	 * current tab. clmId and isCategory are left for the caller to set.
	 */
	private void RestAdapter() {
		showLayot();

		mCategoryId = "";
		mSearch_keywords = "";
		mPromotion_id = "";
		mBrand_id = "";
		mPromotionInfo = null;
		mBrandInfo = null;
		mChannel = "";
		mStore_id = "";
		show_type = "all";
		clientName = "ysh";

		proCityName = "";
		priceStart = "";
		priceEnd = "";
		mService = "";
		reset(mood_id);
		reset(sale_id);
		reset(price_id);
		mDefault = mood_id;
		uleViewPager.UleCurrentItem(mDefault);
		uleViewPager.setImage(mood_id, R.drawable.category_up);
	}

	/**
	 * Reloads the current tab from its first page with the current query, choosing the service by
	 * isCategory.
	 */
	private void RestAndGetData() {
		showLayot();
		reset(mDefault);
		if (isCategory) {
			getCategoryData(true);
		} else {
			getItemData(true);
		}
	}

	/**
	 * Gives the tab a new Page and attaches an empty adapter to its grid, which clears what the
	 * grid shows. It then stores null, so HadData reports no data and setData creates a new
	 * adapter for the next response. The empty adapter is still wired to NextPage with the new
	 * Page.
	 */
	private void reset(int id) {
		textView_W = (screenWidthDip - 7
				* (columns - 1))
				/ columns;
		pages.put(id, new Page());
		gridAdapters.put(id, new PrdGridAdapter(getContext(),
				R.layout.prd_grid_item, new ArrayList<Product>(), textView_W,
				columns));
		gridAdapters.get(id).setOnNextPageListener(this, pages.get(id));
		grids.get(id).setAdapter(gridAdapters.get(id));
		gridAdapters.put(id, null);
	}

	/**
	 * set data .
	 */
	private void setData(List<Product> data) {
		textView_W = (screenWidthDip - 7
				* (columns - 1))
				/ columns;
		// The first response after a reset builds the adapter from this list and attaches it.
		// Later responses for the same tab go to the existing adapter's setData.
		if (gridAdapters.get(mDefault) == null) {
			gridAdapters.put(mDefault, new PrdGridAdapter(getContext(),
					R.layout.prd_grid_item, data, textView_W, columns));
			gridAdapters.get(mDefault).setOnNextPageListener(this,
					pages.get(mDefault));
			gridAdapters.get(mDefault).notifyDataSetChanged();
			grids.get(mDefault).setAdapter(gridAdapters.get(mDefault));
		} else {
			gridAdapters.get(mDefault).notifyDataSetChanged();
			gridAdapters.get(mDefault).setData(data);
		}
	}

	/**
	 * Category request. It copies the query fields and the current tab's page into locals, builds
	 * an AsyncShoppingItemsByClsService and starts it. Start shows the loading indicator, and both
	 * Success and Failure hide it and clear isScroll.
	 */
	public void getCategoryData(final boolean loading) {
		UleLog.info("proCityName", "proCityName11 " + proCityName);
		String requestHost = uleappcontext.config.SERVER_ULE;
		AppInfo mAppInfo = PostLifeApplication.domainAppinfo;
		UserInfo mUserInfo = PostLifeApplication.domainUser;
		ulifeandroiddevice mDevice = PostLifeApplication.dev.deviceInfo;
		// The clmId sent is this.clmId with PostLifeApplication.MSGID appended.
		String clmId = this.clmId + PostLifeApplication.MSGID;
		String macket = uleappcontext.config.marketId;
		String dataSource = PostLifeApplication.dev.deviceInfo.deviceinfojson();
		String retailId = mCategoryId;
		String promotionId = mPromotion_id;
		String brandId = mBrand_id;
		String tagId = mChannel;
		int sort = mSort;
		// The page's start and end go out as offset and size.
		int offset = pages.get(mDefault).start;
		int size = pages.get(mDefault).end;
		// Captured now so the response can be applied to the requesting tab even if the user has
		// switched tabs since.
		final int requestTab = mDefault;
		String showType = show_type;
		String clientName = this.clientName;
		String proCityName = this.proCityName;
		String priceStart = this.priceStart;
		String priceEnd = this.priceEnd;
		String service = this.mService;
		AsyncShoppingItemsByClsService mItemsByClsService = new AsyncShoppingItemsByClsService(
				requestHost, mAppInfo, mUserInfo, mDevice, clmId, macket,
				dataSource, retailId, promotionId, brandId, tagId, sort,
				offset, size, showType, clientName, proCityName, priceStart,
				priceEnd,service);
		mItemsByClsService
				.setItemsByClsServiceLinstener(new AsyncShoppingItemsByClsService.ItemsByClsServiceLinstener() {

					@Override
					public void Success(httptaskresult arg0,
							ProductListViewModle data) {
						uleappcontext.endLoading();
						isScroll = false;
						// returnCode 0 is success, 202 shows the server's returnMessage, and any
						// other code shows a generic no-products toast.
						if (data.returnCode == 0) {
							if (data.listinfo != null) {
								if (data.listinfo.listInfos != null
										&& data.listinfo.listInfos.size() > 0) {
									// The results go to the tab that made the request, even if
									// another tab is current when it arrives. An empty
									// result leaves the grid and the total unchanged.
									int currentTab = mDefault;
									mDefault = requestTab;
									pages.get(mDefault).total = data.listinfo.totalCount;
									setData(data.listinfo.listInfos);
									setHandle();
									mDefault = currentTab;
								} 
								// The filter choices are replaced on every successful response
								// that has listinfo, using empty lists when the response has none.
								if (data.listinfo.promotionInfos != null && data.listinfo.promotionInfos.size() > 0) {
									promotionInfos = data.listinfo.promotionInfos;
								} else {
									promotionInfos = new ArrayList<ListPromotionInfo>();
								}
								if (data.listinfo.brandInfos != null && data.listinfo.brandInfos.size() > 0) {
									brandInfos = data.listinfo.brandInfos;
								} else {
									brandInfos = new ArrayList<BrandInfo>();
								}
							}
						} else if (data.returnCode == 202) {
							uleappcontext.openToast(getContext(),
									data.returnMessage);
						} else {
							uleappcontext.openToast(getContext(), "未获取到相关商品信息，请您稍后尝试");
						}
						if (!loading) {
						}
					}

					@Override
					public void Start(httptaskresult arg0) {
						uleappcontext.startLoading(getContext());
					}

					@Override
					public void Failure(httptaskresult arg0) {
						uleappcontext.endLoading();
						isScroll = false;
						if (!loading) {
						}
					}
				});

		// Exceptions thrown while starting the request are logged and not rethrown.
		try {
			mItemsByClsService.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}

	}

	/**
	 * Request for keyword, store, brand and filter loads. It follows the same flow as
	 * getCategoryData, but sends the keyword and store id instead of the category and tag.
	 */
	public void getItemData(final boolean loading) {
		String requestHost = uleappcontext.config.SERVER_ULE;
		AppInfo mAppInfo = PostLifeApplication.domainAppinfo;
		UserInfo mUserInfo = PostLifeApplication.domainUser;
		ulifeandroiddevice mDevice = PostLifeApplication.dev.deviceInfo;
		// Same MSGID suffix as in the category request.
		String clmId = this.clmId + PostLifeApplication.MSGID;
		String macket = uleappcontext.config.marketId;
		String dataSource = PostLifeApplication.dev.deviceInfo.deviceinfojson();
		String keyword = mSearch_keywords;
		String storeId = mStore_id;
		String promotionId = mPromotion_id;
		String brandId = mBrand_id;
		int sort = mSort;
		int offset = pages.get(mDefault).start;
		int size = pages.get(mDefault).end;
		// Captured so the response fills the tab that asked for it.
		final int requestTab = mDefault;
		String showType = show_type;
		String clientName = this.clientName;
		String proCityName = this.proCityName;
		String priceStart = this.priceStart;
		String priceEnd = this.priceEnd;
		String service = this.mService;
		AsyncShoppingSearchItemsService searchItemsService = new AsyncShoppingSearchItemsService(
				requestHost, mAppInfo, mUserInfo, mDevice, clmId, macket,
				dataSource, keyword, storeId, promotionId, brandId, sort,
				offset, size, showType, clientName, proCityName, priceStart,
				priceEnd,service);
		searchItemsService
				.setSearchItemsServiceLinstener(new AsyncShoppingSearchItemsService.SearchItemsServiceLinstener() {

					@Override
					public void Success(httptaskresult arg0,
							ProductListViewModle data) {
						uleappcontext.endLoading();
						isScroll = false;
						// Same return-code handling as getCategoryData.
						if (data.returnCode == 0) {
							if (data.listinfo != null) {
								if (data.listinfo.listInfos != null
										&& data.listinfo.listInfos.size() > 0) {
									// Same handling as in getCategoryData: the tab that made the
									// request receives the results, and empty results change
									// nothing.
									int currentTab = mDefault;
									mDefault = requestTab;
									pages.get(mDefault).total = data.listinfo.totalCount;
									setData(data.listinfo.listInfos);
									setHandle();
									mDefault = currentTab;
								} 
								// Filter choices are replaced in the same way as in the category
								// request.
								if (data.listinfo.promotionInfos != null && data.listinfo.promotionInfos.size() > 0) {
									promotionInfos = data.listinfo.promotionInfos;
								} else {
									promotionInfos = new ArrayList<ListPromotionInfo>();
								}
								if (data.listinfo.brandInfos != null && data.listinfo.brandInfos.size() > 0) {
									brandInfos = data.listinfo.brandInfos;
								} else {
									brandInfos = new ArrayList<BrandInfo>();
								}
							}
						} else if (data.returnCode == 202) {
							uleappcontext.openToast(getContext(),
									data.returnMessage);
						} else {
							uleappcontext.openToast(getContext(), "未获取到相关商品信息，请您稍后尝试");
						}
						if (!loading) {
						}
					}

					@Override
					public void Start(httptaskresult arg0) {
						uleappcontext.startLoading(getContext());
					}

					@Override
					public void Failure(httptaskresult arg0) {
						uleappcontext.endLoading();
						isScroll = false;
						if (!loading) {
						}
					}
				});
		// Start-up exceptions are logged and not rethrown.
		try {
			searchItemsService.getData();
		} catch (Exception e) {
			UleLog.excaption(e);
		}

	}

	/**
	 * Replaces whatever the tab's layout holds with that tab's grid.
	 */
	private void addGridView(int id) {
		layouts.get(id).removeAllViews();
		layouts.get(id).addView(grids.get(id));
	}

	/**
	 * 隐藏输入法.
	 */
	public void cancelKeyboard() {
		// Hides the keyboard for whichever view has focus, then clears this widget's focus. The
		// context must be an Activity for the cast.
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View vFocus = ((Activity) getContext()).getCurrentFocus();
		if (imm != null && vFocus != null) {
			imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
		}
		clearFocus();
	}

	/**
	 * Title text shown by the base title bar.
	 */
	@Override
	protected String getTitleString() {
		return "分类";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	/**
	 * Builds the right-hand title area containing one 29 dip filter button.
	 */
	private View createCustomHeadView() {
		LinearLayout right_Layout = new LinearLayout(uleappcontext);
		LinearLayout.LayoutParams params_wrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		right_Layout.setOrientation(LinearLayout.HORIZONTAL);
		right_Layout.setLayoutParams(params_wrap);
		right_Layout.setPadding(0, 0,
				UtilTools.dip2Px(uleappcontext, 12), 0);
		right_Layout.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams image_params = new LinearLayout.LayoutParams(
				UtilTools.dip2Px(uleappcontext, 29),
				UtilTools.dip2Px(uleappcontext, 29));

		filter_ImageView = new ImageView(uleappcontext);
		filter_ImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		filter_ImageView.setImageResource(R.drawable.prd_filter);

		filter_ImageView.setLayoutParams(image_params);
		filter_ImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelKeyboard();
				if (listener != null) {
					// With a listener set, the filter choices from the last response and the
					// current selection go to it. Otherwise, when container is set, a FilterList
					// is filled and slid in by the hosting activity.
					listener.filter(promotionInfos, mPromotionInfo, brandInfos, mBrandInfo, mService);
				} else {
					if (container != null) {
						// On this path the context must be a ProductActivity.
						ProductActivity detail = (ProductActivity) getContext();
						if (detail != null) {
							FilterList filterList = new FilterList(detail);
							if (filterList != null) {
								filterList.setData(promotionInfos, mPromotionInfo, brandInfos, mBrandInfo, mService);
							}
							detail.slide(filterList, false);
						}
					}
				}
			}
		});

		right_Layout.addView(filter_ImageView);
		return right_Layout;
	}

	/**
	 * Called by a tab's adapter with its Page. It stores the page under mDefault, and while
	 * PageIndex is below PageCount it advances the page with increase, shows PageIndex/PageCount
	 * in a toast and requests the next page. With PageIndex 5 and PageCount 5, nothing is
	 * requested.
	 */
	@Override
	public void NextPage(Page page) {
		pages.put(mDefault, page);
		if (pages.get(mDefault).PageIndex < (int) pages.get(mDefault).PageCount()) {
			isScroll = true;
			pages.get(mDefault).increase();
			Toast.makeText(
					getContext(),
					pages.get(mDefault).PageIndex + "/"
							+ pages.get(mDefault).PageCount(),
					Toast.LENGTH_SHORT).show();
			// The request is posted, so it runs on a later pass of the UI queue after NextPage has
			// returned to the adapter.
			post(new Runnable() {

				@Override
				public void run() {
					if (isCategory) {
						getCategoryData(false);
					} else {
						getItemData(false);
					}
				}
			});
		}
	}

	/**
	 * init must come first, because it builds the maps and sizes that setInfo fills, and
	 * ViewPagerAddView needs the layouts from setInfo.
	 */
	@Override
	protected void initView(Context pcontext) {
		init();
		FrameLayout.LayoutParams params_fill = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout vilayout = new LinearLayout(uleappcontext);
		vilayout.setLayoutParams(params_fill);
		vilayout.setOrientation(LinearLayout.VERTICAL);

		// White spacer of height titleHight above the pager.
		View view = new View(uleappcontext);
		LinearLayout.LayoutParams relayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, titleHight);
		view.setLayoutParams(relayoutParams);
		view.setBackgroundColor(Color.WHITE);
		vilayout.addView(view);

		uleViewPager = new UleViewPager(uleappcontext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		uleViewPager.setLayoutParams(params);
		// Four pages: the three sort tabs and the search tab.
		uleViewPager.setCount(4);
		uleViewPager.setClick(true);
		vilayout.addView(uleViewPager);
		addView(vilayout);
		setBackgroundColor(Color.parseColor("#f3f3f3"));
		setInfo();
		ViewPagerAddView();

	}

	public View getSearchFrame() {
		return searchFrame;
	}

	/**
	 * Closes the search bar and moves the pager back to the tab that was current before the search
	 * tab.
	 */
	public void back() {
		showLayot();
		uleViewPager.UleCurrentItem(mDefault);
	}
	/**
	 * The back key closes an open search bar and is consumed. Otherwise the method returns false.
	 */
	@Override
	public boolean onBackKeyDown() {
		if (searchFrame!=null&&searchFrame.getVisibility() == View.VISIBLE) {
			back();
			return true;
		}
		return false;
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
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public int leftBackVisibility() {
		return View.GONE;
	}

	@Override
	public View setRightView() {

		return createCustomHeadView();
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	/**
	 * Dispatches on prdlistType. A missing, "null" or empty type runs a keyword search with
	 * searchKey and searchClmid, while "brand", "category" and "store" read their id, name and
	 * clmId. Any other value loads nothing.
	 */
	@Override
	protected void startFromAction(Map<String, Object> params) {
		String type = (String) params.get("prdlistType");
		UleLog.error("type", "type " + type);
		if (type==null||type.equals("null")||type.equals("")) {
			this.getKeyWordData((String) params.get("searchKey"),(String) params.get("searchClmid"));
		}else if (type.equals("brand")) {
			this.getBrandData((String) params.get("brandId"), (String)params.get("brandName"), (String)params.get("clmId"));
		}else if (type.equals("category")) {
			this.getCategoryData((String) params.get("categoryId"), (String)params.get("categoryName"), (String)params.get("clmId"));
		}else if (type.equals("store")) {
			this.getStoreData((String) params.get("storeId"), (String)params.get("storeName"), (String)params.get("clmId"));
		}
	}

	@Override
	public String getPageName() {
		return "PRDLIST";
	}
	/**
	 * Applies the filters and reloads from the first page. The keyword, store and category stay as
	 * they are, and isCategory decides which service is used.
	 */
	public void setFilterEventInfo(ListPromotionInfo promotionInfo,BrandInfo brandInfo,String city,String minPrice,String maxPrice,String service) {
		isOnClick = true;
		setFilterInfo(promotionInfo, brandInfo, city, minPrice, maxPrice, service);
		// reSet moves to the popularity tab first, so RestAndGetData reloads that tab.
		reSet();
		RestAndGetData();
	}
	@Override
	public boolean onUleEvent(UleEvent event, BaseWgt wgt, WGTContainer container) {
		// Event 4360 carries the filter choices as a UleEventFilterInfo. Every event, handled here
		// or not, is passed on to the superclass.
		switch (event.Event) {
		// 筛选事件
		case 4360:
			// 统计
			UleMobileLog.onClick(getContext(), "", "列表筛选", "",
					PostLifeApplication.domainUser.userID);
			UleEventFilterInfo filterInfo = (UleEventFilterInfo) event;

			if (filterInfo != null) {
				setFilterEventInfo(filterInfo.mPromotionInfo,
						filterInfo.mBrandInfo, filterInfo.mCity,
						filterInfo.mMinPrice, filterInfo.mMaxPrice,
						filterInfo.service);
			}

			break;
		default:
			break;
		}
		return super.onUleEvent(event, wgt, container);
	}

	/**
	 * With a listener set, product taps, wide drags on the popularity tab and the filter button go
	 * to it instead of the built-in handling.
	 */
	public void setLitener(prdListener listener) {
		this.listener = listener;
	}

	/**
	 * Records the down position for the drag check. While a request is pending, the down event is
	 * intercepted so the children get no touches. All other events pass through.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startx = (int) ev.getX();
			if (isScroll) {
				return true;
			}
			break;

		}
		return false;
	}

	/**
	 * Callbacks for a host that handles navigation, drags and filtering itself.
	 */
	public interface prdListener {
		void gotoVi(String clmId, String listId);

		void viewTouch(View v, MotionEvent event);
		
		void filter(List<ListPromotionInfo> promotionInfos,ListPromotionInfo mPromotionInfo,List<BrandInfo> brandInfos,BrandInfo mBrandInfo,String service);
	}

	/**
	 * Last sort codes chosen for the price and sales tabs, copied to mSort when those tabs load.
	 */
	private int price_sort;

	private int sale_sort;
}
