/*
 * Category browsing page: initView builds a scroll view holding a top spacer, a 4-column grid, a
 * 1-pixel divider and a footer spacer, plus a hidden translucent overlay, then posts a request for
 * the children of category "0". When that request succeeds, each child becomes a MyCategory whose
 * icon is found through the category.properties asset and a reflective lookup on R.drawable; the
 * list is padded with nulls and handed to a new SearchAdapter. Tapping a grid item jumps to
 * ProductActivity with CategoryView, while tapping the search bar placed in the header switches
 * the container to KeywordWgt. The casts in initView and the jump methods need the hosting Context
 * to be a WorkingActivity.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.norvavel.ule.lifepay.ule.ui.Action;
import com.norvavel.ule.lifepay.ule.ui.ProductActivity;
import com.norvavel.ule.lifepay.ule.ui.WGTContainer;
import com.norvavel.ule.lifepay.ule.ui.WorkingActivity;
import com.norvavel.ule.lifepay.ule.ui.adapter.MyCategory;
import com.norvavel.ule.lifepay.ule.ui.adapter.SearchAdapter;
import com.norvavel.ule.lifepay.ule.ui.component.MyGridView;
import com.norvavel.ule.lifepay.ule.util.UtilTools;
import com.norvavel.ule.log.UleMobileLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Search extends BaseWgt {

	/**
	 * Column count of the category grid; setCategory also uses it to pad the list so that the last
	 * row is full.
	 */
	public static final int	numColumns = 4;

	private ScrollView		mainScrollView;
	// 分类小控件--------------------------------------------------------------------
	private MyGridView		mainCategoryList;
	private SearchAdapter	mainAdapter;
	/**
	 * Backing list for the grid; setCategory replaces it with a new list, which is why
	 * setCategoryView builds a new adapter after every fill.
	 */
	private List<MyCategory> mCategories	= new ArrayList<MyCategory>();
	/**
	 * Starts null; its value prefixes the message id of the category request and is sent as
	 * "searchClmid" with each jump, and a successful category response sets it to "".
	 */
	private String			clmID;

	// 搜索框------------------------------------------------------------------------
	private View			alphaLayer;
	private View			searchFrame;
	private TextView		searchText;
	private ImageView		searchView;

	// 引用到的成员------------------------------------------------------------------
	private PostLifeApplication		uleappcontext;

	// init--------------------------------------------------------------------------

	public Search(Context context) {
		super(context);
	}

	public Search(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Search(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {
		mCategories = new ArrayList<MyCategory>();
	}

	@Override
	protected void initView(Context context) {
		init();
		// The cast needs the app's Application class to be PostLifeApplication; the object
		// supplies loading indicators, toasts and config to the rest of the widget.
		uleappcontext = (PostLifeApplication) context.getApplicationContext();

		mainScrollView = new ScrollView(uleappcontext);
		// The same fill-parent params are reused for the inner layout and for alphaLayer, so the
		// overlay covers the whole widget.
		FrameLayout.LayoutParams mainScrollLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainScrollView.setLayoutParams(mainScrollLayoutParams);
		mainScrollView.setBackgroundColor(Color.parseColor("#f3f3f3"));
		// 一个类似于列表的竖排的布局
		LinearLayout layout = new LinearLayout(uleappcontext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(mainScrollLayoutParams);

		// 顶部空白
		View view = new View(uleappcontext);
		// The spacer is titleHight tall, the same height createCustomSearchBar gives the search
		// bar, so the grid begins below that height.
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHight);
		view.setLayoutParams(viewParams);
		view.setBackgroundColor(Color.WHITE);
		layout.addView(view);

		// 分类grideView--------------------------------------------------------------------------------------------
		mainCategoryList = new MyGridView(context);
		mainCategoryList.setVerticalFadingEdgeEnabled(false);
		mainCategoryList.setCacheColorHint(0);
		mainCategoryList.setSelector(new ColorDrawable(0));
		mainCategoryList.setNumColumns(numColumns);
		// One-pixel spacing over the #cccccc grid background lets the gray show between the cells
		// as divider lines.
		mainCategoryList.setHorizontalSpacing(1);
		mainCategoryList.setVerticalSpacing(1);
		mainCategoryList.setBackgroundColor(Color.parseColor("#cccccc"));
		layout.addView(mainCategoryList);

		// 底部空白线
		View view2 = new View(uleappcontext);
		LinearLayout.LayoutParams view2Params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		view2.setLayoutParams(view2Params);
		view2.setBackgroundColor(Color.parseColor("#cccccc"));
		layout.addView(view2);

		// 底部一个footview高度
		WorkingActivity mainActivity = (WorkingActivity)getContext();
		View view3 = new View(uleappcontext);
		LinearLayout.LayoutParams view3Params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, mainActivity.getFootHeight());
		view3.setLayoutParams(view3Params);
		view3.setBackgroundColor(Color.parseColor("#f3f3f3"));
		layout.addView(view3);

		mainScrollView.addView(layout);
		addView(mainScrollView);

		// 透明阴影层----------------------------------------------------------------------
		alphaLayer = new View(getContext());
		alphaLayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alphaLayerClick();
			}
		});
		alphaLayer.setBackgroundColor(Color.parseColor("#50000000"));
		alphaLayer.setVisibility(View.GONE);
		addView(alphaLayer, mainScrollLayoutParams);
		setBackgroundColor(getResources().getColor(R.color.white));
		// The request is posted to the view's message queue rather than run inside initView; the
		// root id "0" asks for the first-level categories.
		post(new Runnable() {
			public void run() {
				getCategoryData("0");
			}
		});

	}

	/**
	 * Builds the category service from the application's shared config, user, app and device info.
	 * Start shows the loading indicator and both Success and Failure end it. A returnCode of 0
	 * clears clmID and fills the grid only when the child list is non-empty; any other code shows
	 * a toast. An exception thrown by getData is logged and nothing else happens.
	 */
	private void getCategoryData(String catergory_id) {
		String URL = PostLifeApplication.config.SERVER_ULE;
		AppInfo appInfo = PostLifeApplication.domainAppinfo;
		UserInfo userinfo = PostLifeApplication.domainUser;
		ulifeandroiddevice device = PostLifeApplication.dev.deviceInfo;
		String msgid = clmID + PostLifeApplication.MSGID;
		String marketid = uleappcontext.config.marketId;
		String devinfo = PostLifeApplication.dev.deviceInfo.deviceinfojson();

		AsyncShoppingGetCategoryService service = new AsyncShoppingGetCategoryService(URL, appInfo, userinfo, device, msgid, marketid, devinfo, catergory_id);

		service.setGetCategoryServiceLinstener(new AsyncShoppingGetCategoryService.GetCategoryServiceLinstener() {

			@Override
			public void Success(httptaskresult hr, SubCategoryInfoViewModle svm) {
				uleappcontext.endLoading();
				if(svm.returnCode == 0) {
					clmID = "";
					if(svm.category.childCategories != null && svm.category.childCategories.size() > 0) {
						setCategoryView(svm.category.childCategories);
					}
				}
				else {
					uleappcontext.openToast(getContext(), "未获取到商品分类信息，请您稍后尝试");
				}
			}

			@Override
			public void Start(httptaskresult hr) {
				uleappcontext.startLoading(getContext());
			}

			@Override
			public void Failure(httptaskresult hr) {
				uleappcontext.endLoading();
			}
		});
		try {
			service.getData();
		}
		catch(Exception e) {
			UleLog.excaption(e);
		}
	}

	/**
	 * Fills mCategories, then attaches a new adapter over it and a click listener; an item that
	 * comes back null is ignored.
	 */
	private void setCategoryView(List<Category.ChildCategory> childCategories) {
		setCategory(childCategories);
		mainCategoryList.setVisibility(View.VISIBLE);
		mainAdapter = new SearchAdapter(getContext(), mCategories);
		mainCategoryList.setAdapter(mainAdapter);
		mainCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCategory category = mainAdapter.getItem(position);
				if(category != null) {
					UleMobileLog.onClick(getContext(), category.getCategory_name(), "一级分类", "", uleappcontext.domainUser.userID);
					// The tracking tag is set before the jump in the form "CATEGORY1#" plus the
					// category name.
					PostLifeApplication.ITEM_TRACK = "CATEGORY1#" + category.getCategory_name();
					gotoPrdList(category.getCategory_id(), category.getCategory_name());
				}
			}

		});
	}

	/**
	 * Packs clmID, the category id and the category name into an Action aimed at ProductActivity
	 * and CategoryView, and hands it to the WorkingActivity's gotoJump.
	 */
	private void gotoPrdList(String catergory_id, String category_name) {
		WorkingActivity mainActivity = (WorkingActivity)getContext();
		Action act = new Action();
		act.actyName = ProductActivity.class.getName();
		act.wgtClass = CategoryView.class.getName();
		act.parameters.put("searchClmid", clmID);
		act.parameters.put("search_category_id", catergory_id);
		act.parameters.put("search_category_name", category_name);
		mainActivity.gotoJump(act);
	}

	/**
	 * 初始化分类/标签
	 */
	@SuppressWarnings("unused")
	private void setCategory(List<Category.ChildCategory> childCategories) {
		// Converts each child into a MyCategory holding its id, its name, its brandCount as a
		// string and an icon resource id.
		mCategories.clear();
		mCategories = new ArrayList<MyCategory>();
		MyCategory category = null;
		for(int i = 0, lenc = childCategories.size(); i < lenc; i++) {
			category = new MyCategory();
			category.setCategory_id(childCategories.get(i).childCategoryId);
			category.setCategory_name(childCategories.get(i).childCategoryName);
			category.setCount(String.valueOf(childCategories.get(i).brandCount));

			// The key is "childcategoryid_" plus the child id; the asset is reloaded for each
			// child, and a missing key yields null, which getCategoryDrawable maps to the default
			// icon.
			category.setCategory_R(getCategoryDrawable(getCategoryProperties().getProperty("childcategoryid_" + childCategories.get(i).childCategoryId)));

			mCategories.add(category);
		}
		// Example: 10 categories, 10 % 4 = 2, so 4 - 2 = 2 nulls are added, giving 12 cells in 3
		// full rows; 8 categories need no padding.
		if(mCategories.size() % numColumns != 0) {// 不能整除，补全个数
			int len = mCategories.size() % numColumns;
			len = numColumns - len;
			for(int i = 0; i < len; i++) {
				mCategories.add(null);
			}
		}
	}

	/**
	 * 根据name属性取得drawable id
	 */
	private int getCategoryDrawable(String drawableName) {
		// Reads the static field of R.drawable named drawableName. Any failure, including a null
		// name or a name with no such field, is swallowed and category_default is returned.
		int result = R.drawable.category_default;
		try {
			Class<R.drawable> drawable = R.drawable.class;
			Field field = drawable.getField(drawableName);
			result = field.getInt(null);
		} catch(IllegalArgumentException e) {
		} catch(IllegalAccessException e) {
		} catch(SecurityException e) {
		} catch(NoSuchFieldException e) {
		} catch(Throwable th) {
		}
		return result;
	}

	/**
	 * 取得配置文件
	 */
	private Properties getCategoryProperties() {
		// Loads category.properties from the assets. An IOException is logged and an empty
		// Properties is returned, so every lookup gives null and the default icon. The stream is
		// closed in finally whether or not loading worked.
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = getContext().getAssets().open("category.properties");
			props.load(in);
		} catch(IOException e) {
			UleLog.excaption(e);
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(IOException e) {
				}
			}
		}
		return props;
	}

	// life cycle---------------------------------------------------------------------------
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
	public int getLifeCycle() {
		return 2;
	}

	@Override
	public void onDestory() {
	}

	@Override
	protected void onAttachedToWindow() {
		// Hiding the overlay on every attach means the page never reappears with the overlay still
		// showing.
		super.onAttachedToWindow();

		if(alphaLayer != null) {
			alphaLayer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDispose() {
	}

	@Override
	public boolean needLogin() {
		return false;
	}

	@Override
	public View setRightView() {
		return null;
	}

	@Override
	public int leftBackVisibility() {
		return View.GONE;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleString() {
		// Besides giving the title, this call adds a freshly built search bar as a header layer;
		// the empty string leaves no title text.
		header.addLayer(createCustomSearchBar());
		return "";
	}

	// 搜索框--------------------------------------------------------------------------------------------------------
	private View createCustomSearchBar() {
		// Each call inflates a new bar and replaces searchFrame and searchText, so later
		// removeLayer and setText calls act on the most recently built bar.
		searchFrame = inflate(getContext(), R.layout.search_top_bar, null);

		FrameLayout.LayoutParams searchFrameViewParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, titleHight);
		searchFrame.setLayoutParams(searchFrameViewParams);

		searchText = (TextView) searchFrame.findViewById(R.id.search_bar_edit);
		searchFrame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				container.switchView(KeywordWgt.class);
			}
		});
		return searchFrame;
	}

	/**
	 * alphaLayer 透明黑层单独添加的
	 * 点击事件
	 */
	private void alphaLayerClick() {
		// Undoes topSearchClick: hides the overlay, removes the current bar from the header,
		// clears its text and hides the soft keyboard.
		alphaLayer.setVisibility(View.GONE);
		header.removeLayer(searchFrame);
		searchText.setText(null);
		hideSoftKeyword();
	}

	/**
	 * 点击输入法的search
	 */
	private void searchGo() {
		// Input that is empty after trimming only shows a toast. Otherwise the tracking tag is set
		// first, and the jump happens only when the parent is non-null; the keyword sent is the
		// untrimmed text. The cast throws if the parent is not a WGTContainer.
		if(searchText.getText().toString().trim().length() > 0) {
			WGTContainer container = (WGTContainer) getParent();
			PostLifeApplication.ITEM_TRACK = "SEARCH#" + searchText.getText().toString();
			if(container != null) {
				getInputManager().hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 点击search，收起键盘
				String keyword = searchText.getText().toString();
				UleMobileLog.onClick(getContext(), keyword, "分类搜索", "", uleappcontext.domainUser.userID);
				WorkingActivity mainActivity = (WorkingActivity)getContext();
				Action act = new Action();
				act.actyName = ProductActivity.class.getName();
				act.wgtClass = PrdList.class.getName();
				act.parameters.put("searchClmid", clmID);
				act.parameters.put("searchKey", keyword);
				mainActivity.gotoJump(act);
			}
		}
		else {
			uleappcontext.openToast(getContext(), "请输入要查询的关键字");
		}
	}

	/**
	 * 搜索按钮点击事件
	 */
	private void topSearchClick() {
		// Adds a new bar to the header on each call, shows the overlay, focuses the text field and
		// opens the keyboard for it.
		header.addLayer(createCustomSearchBar());
		alphaLayer.setVisibility(View.VISIBLE);
		searchText.requestFocus();
		getInputManager().showSoftInput(searchText, 0);
	}

	private InputMethodManager getInputManager() {
		return (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// view--------------------------------------------------------------------------------------------------------------
	/**
	 * 右上角搜索控件
	 */
	private View RightView() {
		// A 28dp square search icon with 12dp right padding; tapping it runs topSearchClick.
		LinearLayout.LayoutParams searchViewParams = new LinearLayout.LayoutParams(UtilTools.dip2Px(uleappcontext, 28), UtilTools.dip2Px(uleappcontext, 28));
		searchView = new ImageView(uleappcontext);
		searchView.setPadding(0, 0, UtilTools.dip2Px(uleappcontext, 12), 0);
		searchView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		searchView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				topSearchClick();
			}
		});
		searchView.setImageResource(R.drawable.icon_search);
		searchView.setLayoutParams(searchViewParams);
		return searchView;
	}
	@Override
	public String getPageName() {
		return "CATEGORY";
	}

	@Override
	protected void startFromAction(Map<String, Object> param) {
		
	}



}
