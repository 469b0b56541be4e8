/*
 * Builds a tab strip above a ViewPager: title tabs sit in a horizontally scrolling row, each
 * stacking a normal and a chosen label, with a parallel row of underline bars below. Callers add
 * titles with addTabTitle, then pages with addContentView using the same ids, then call
 * setViewPager, which attaches the pager. Tab clicks and page swipes both end in
 * setClickLinstener, which slides the visible bar toward the target bar and switches the labels.
 * The shared isOnClick flag tells a click-driven page change apart from a swipe, so one switch is
 * not run twice.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.flightbooking.ui.viewpager.ViewPagerAdapter;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UleTab extends RelativeLayout {
	/**
	 * These ids are looked up inside a single tab FrameLayout, so every tab can reuse them.
	 */
	public static final int TEXTVIEW_ID = 1;
	public static final int IMAGEVIEW_ID = 2;
	public static final int NORMAL_LAYOUT_ID = 3;
	public static final int CHOSEN_LAYOUT_ID = 4;

	/**
	 * Marks "no icon"; createTitleView adds no ImageView when it sees this value.
	 */
	private static final int DEFAULT_NULL_IMAGE_ID = -1;

	// layout
	LinearLayout main;
	int height;
	LinearLayout titleView;
	android.widget.HorizontalScrollView horizontalScrollView;
	LinearLayout titleMain;
	LinearLayout titleBar;
	FrameLayout tabContainer;
	ImageView go;
	FrameLayout.LayoutParams titleLayoutParams;
	FrameLayout.LayoutParams scrollViewLayoutParams;
	LinearLayout.LayoutParams tabLayoutParams;
	LinearLayout.LayoutParams slideBarLayoutParams;
	/**
	 * Maps each tab view to the caller's id; id_tabs holds the reverse lookup.
	 */
	Map<FrameLayout, Integer> tabs = new HashMap<FrameLayout, Integer>();
	Map<Integer, FrameLayout> id_tabs = new HashMap<Integer, FrameLayout>();
	Map<Integer, View> views = new HashMap<Integer, View>();
	FrameLayout currentTabTile;
	/**
	 * Listeners are keyed by tab id; one returning true stops the switch before any animation or
	 * label change.
	 */
	Map<Integer, UleTabTitleClickLinstener> linsteners = new HashMap<Integer, UleTabTitleClickLinstener>();
	/**
	 * currentBar is the visible underline, and bar is the target of the latest switch;
	 * onAnimationEnd reads bar when the animation finishes.
	 */
	ImageView bar, currentBar;
	int screenWidth, screenHeight;

	private ViewPager mViewPager;
	private List<View> mViews = new ArrayList<View>();
	/**
	 * Tab ids in the order pages were added, so an id's index here equals its ViewPager position.
	 */
	private List<Integer> mIntegers = new ArrayList<Integer>();
	/**
	 * True while a switch comes from a tab click; a touch on the pager resets it to false.
	 */
	private boolean isOnClick = false;
	Context mContext;
	/**
	 * Becomes true once the first content view has been made the chosen tab.
	 */
	private boolean firstFlag;

	public UleTab(Context context) {
		super(context);
		mContext = context;
		firstFlag = false;
		init();
	}

	public UleTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		firstFlag = false;
		init();
	}

	public UleTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		firstFlag = false;
		init();
	}

	// 初始值
	private void init() { 
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		tabLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Bars are 5dp tall with 10dp side margins; each bar's width is set in addTabTitle.
		slideBarLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,UtilTools.dip2Px(mContext,5));
		slideBarLayoutParams.leftMargin=UtilTools.dip2Px(mContext,10f);
		slideBarLayoutParams.rightMargin=UtilTools.dip2Px(mContext,10f);
		initMain();
		// The hierarchy is main, then tabContainer holding the scroll view and the go icon;
		// setViewPager adds the pager under it later.
		addView(main);
	}

	// 标题的主布局 titleMain
	private void initTitleMain() {
		titleMain = new LinearLayout(mContext);
		titleMain.setOrientation(LinearLayout.VERTICAL);
		// With 44dp in total, titleView gets 39dp and titleBar the remaining 5dp.
		height = UtilTools.dip2Px(mContext,44f);
		// Starts at screen width; addTabTitle widens it once there are more than three tabs.
		titleLayoutParams = new FrameLayout.LayoutParams(
				screenWidth, height);
		titleMain.setLayoutParams(titleLayoutParams);
		initTitleView();
		initTitleBar();
		titleMain.addView(titleView);
		titleMain.addView(titleBar);
	}

	// 对标题的滑动视图
	@SuppressLint("NewApi")
	private void initTitle() {
		horizontalScrollView = new android.widget.HorizontalScrollView(mContext);
		horizontalScrollView.setScrollbarFadingEnabled(true);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		scrollViewLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		horizontalScrollView.setLayoutParams(scrollViewLayoutParams);
		initTitleMain();
		horizontalScrollView.addView(titleMain);

		tabContainer = new FrameLayout(mContext);
		LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		tabContainer.setLayoutParams(tLayoutParams);
		tabContainer.addView(horizontalScrollView);

		go = new ImageView(mContext);
		go.setImageResource(R.drawable.index_icon1);
		FrameLayout.LayoutParams goLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		goLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
		goLayoutParams.rightMargin = UtilTools.dip2Px(mContext,5);
		go.setLayoutParams(goLayoutParams);
		// Kept hidden until a fourth tab makes the row scroll.
		go.setVisibility(View.INVISIBLE);
		tabContainer.addView(go);
	}

	// titleMain 的顶部 titleView
	private void initTitleView() {
		titleView = new LinearLayout(mContext);
		titleView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height - UtilTools.dip2Px(mContext,5));
		titleView.setLayoutParams(titleViewLayoutParams);
	}

	// 底部滑动条
	private void initTitleBar() {
		titleBar = new LinearLayout(mContext);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, UtilTools.dip2Px(mContext,5));
		titleBar.setLayoutParams(titleBarLayoutParams);
		// Created here but added to main only by setViewPager.
		mViewPager = new ViewPager(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(params);
	}

	// 初始化父视图
	private void initMain() {
		main = new LinearLayout(mContext);
		LayoutParams mainLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		main.setLayoutParams(mainLayoutParams);
		main.setOrientation(LinearLayout.VERTICAL);
		initTitle();
		main.addView(tabContainer);
	}

	/*
	 * interface
	 */

	public int getIndex() {
		// Returns the page position, not the tab id.
		return mViewPager.getCurrentItem();
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setClick(boolean click) {
		isOnClick = click;
	}

	// 添加 tab
	public void addTabTitle(String title, int id) {
		this.addTabTitle(title, DEFAULT_NULL_IMAGE_ID, DEFAULT_NULL_IMAGE_ID, id);
	}

	public void addTabTitle(String title, int imageResId, int imageChoseId, int id) {
		// At most three tabs share the screen width: on a 1080px screen, tab 1 is 1080px, tab 2 is
		// 540px, and tab 4 onward is 360px. All tabs share the single tabLayoutParams object, so
		// setting its width here also resizes earlier tabs on the next layout.
		tabCount++;
		int tempCount;
		if (tabCount<4) {
			tempCount=tabCount;
		}else {
			tempCount=3;
		}
		FrameLayout tab;
		tab = new FrameLayout(mContext);
		tabLayoutParams.width = screenWidth/tempCount;
		tab.setLayoutParams(tabLayoutParams);
		// Grey normal label and white chosen label are stacked in the tab, and only one is shown
		// at a time.
		LinearLayout normal=createTitleView(title, 0xff797979,imageResId);
		normal.setId(NORMAL_LAYOUT_ID);
		tab.addView(normal);
		LinearLayout chosen=createTitleView(title, 0xffffffff,imageChoseId);
		chosen.setId(CHOSEN_LAYOUT_ID);
		tab.addView(chosen);
		chosen.setVisibility(View.GONE);
		tabs.put(tab, id);
		id_tabs.put(id, tab);
		titleView.addView(tab);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the switch so that the onPageSelected raised by the click's
				// setCurrentItem skips a second switch.
				isOnClick = true;

				setClickLinstener(tabs.get(v),v,true);
			}
		});
		ImageView slideBar = new ImageView(mContext);
		// Bar width is the tab width minus 20dp, matching the two 10dp margins, e.g. 360px minus
		// 20dp with three or more tabs on a 1080px screen.
		slideBarLayoutParams.width=screenWidth / tempCount-UtilTools.dip2Px(mContext,20);
		slideBar.setLayoutParams(slideBarLayoutParams);
		// The bar takes the tab id so that setClickLinstener and addContentView can find it with
		// titleBar.findViewById.
		slideBar.setId(id);
		slideBar.setImageBitmap(createBitmap());
		slideBar.setVisibility(View.INVISIBLE);
		titleBar.addView(slideBar);
		if (tabCount < 4) {
			go.setVisibility(View.GONE);
			titleLayoutParams.width = screenWidth;
			titleMain.setBackgroundColor(mContext.getResources().getColor(R.color.innermail_header));
		} else {
			go.setVisibility(View.VISIBLE);
			// Each tab is a third of the screen, so four tabs on a 1080px screen make the row
			// 1440px wide inside the scroll view.
			titleLayoutParams.width = (screenWidth / 3) * tabCount;
			titleMain.setBackgroundColor(mContext.getResources().getColor(R.color.innermail_header));
		}
	}
	private void setClickLinstener(int id, View view,final boolean isCurrentItem) {
		final int index=id;
		// A listener returning true consumes the click, leaving the bar, labels and page
		// unchanged.
		UleTabTitleClickLinstener linstener = linsteners.get(id);
		if (linstener != null) {
			if (linstener.onClick(view)) {
				return;
			}
		}
		bar=(ImageView) titleBar.findViewById(id);
		// The translation is the pixel gap between the bars' left edges, e.g. a target at 380 and
		// a current bar at 20 gives a 360px slide. currentBar must already be set by
		// addContentView.
		TranslateAnimation animation=createAnimation(0f, bar.getLeft()-currentBar.getLeft(), 0f, 0f);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Fill-after is off, so the bar snaps back when the animation ends; swapping
				// visibility here makes the target bar the one shown.
				currentBar.setVisibility(View.INVISIBLE);
				currentBar=bar;
				currentBar.setVisibility(View.VISIBLE);
				if(isCurrentItem){
					// Only clicks move the pager, since a swipe has already changed the page; the
					// position is the id's index in mIntegers.
					mViewPager.setCurrentItem(mIntegers.indexOf(index));
				}
			}
		});
		currentBar.startAnimation(animation);
		// Labels switch at once while the bar is still sliding.
		chosen(view);
	}

	public void addContentView(View view, int id) {
		// Pages keep the order of these calls, which fixes the id-to-position mapping.
		views.put(id, view);
		mViews.add(view);
		mIntegers.add(id);
		// The first content view becomes the chosen tab and shows its bar; addTabTitle must
		// already have been called with the same id.
		if (!firstFlag) {
			setChosen(id);
			firstFlag=true;
			if (currentBar!=null) {
				currentBar.setVisibility(View.INVISIBLE);				
			}
			currentBar=(ImageView) titleBar.findViewById(id);
			currentBar.setVisibility(View.VISIBLE);
		}
	}

	public void setViewPager() {
		// The adapter gets the page list as it stands at this call.
		mViewPager.setAdapter(new ViewPagerAdapter(mViews));
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		main.addView(mViewPager);
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the pager marks later page changes as swipes; returning false
				// leaves the pager free to handle the touch.
				isOnClick = false;
				return false;
			}
		});
	}

	public void gotoCurrentItem(int item) {
		// The resulting onPageSelected updates the tab only while isOnClick is false.
		mViewPager.setCurrentItem(item);
	}

	public void setTabTitleClickLinsteners(int id, UleTabTitleClickLinstener l) {
		linsteners.put(id, l);
	}

	public void releaseResource() {

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (!isOnClick) {
				// The new position is turned back into a tab id through mIntegers, and the tab
				// view is looked up by that id.
				int tab_id=mIntegers.get(position);
				setClickLinstener(tab_id,id_tabs.get(tab_id),false);
			}
		}

	}

	private void setChosen(int id) {
		// Restores the previously chosen tab to its normal label before marking the new one.
		if (currentTabTile!=null) {
			LinearLayout cNormal=(LinearLayout) currentTabTile.findViewById(NORMAL_LAYOUT_ID);
			LinearLayout cChosen=(LinearLayout) currentTabTile.findViewById(CHOSEN_LAYOUT_ID);
			cNormal.setVisibility(View.VISIBLE);
			cChosen.setVisibility(View.GONE);
		}
		FrameLayout chosenTab=id_tabs.get(id);
		LinearLayout normal=(LinearLayout) chosenTab.findViewById(NORMAL_LAYOUT_ID);
		LinearLayout chosen=(LinearLayout) chosenTab.findViewById(CHOSEN_LAYOUT_ID);
		normal.setVisibility(View.GONE);
		chosen.setVisibility(View.VISIBLE);
		currentTabTile = chosenTab;
	}

	private void chosen(View v) {
		int id = tabs.get(v);
		setChosen(id);
	}

	private LinearLayout createTitleView(String text, int textColor,int imageResId) {
		LinearLayout title = new LinearLayout(mContext);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		title.setLayoutParams(layoutParams);
		int margin;
		// Screens shorter than 480px get 3dp margins and 17sp text, others 5dp and 20sp.
		if (screenHeight<480) {
			margin = UtilTools.dip2Px(mContext,3);
		}else {
			margin = UtilTools.dip2Px(mContext,5);
		}
		if (imageResId!=DEFAULT_NULL_IMAGE_ID){
			ImageView icon=new ImageView(mContext);
			LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The right margin separates the icon from the text that follows it.
			iconLayoutParams.setMargins(0, margin, margin, margin);
			icon.setLayoutParams(iconLayoutParams);
			icon.setImageResource(imageResId);
			icon.setId(IMAGEVIEW_ID);
			title.addView(icon);
		}
		TextView titleName = new TextView(mContext);
		LinearLayout.LayoutParams nameLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameLayoutParams.setMargins(0, margin, 0, margin);
		titleName.setLayoutParams(nameLayoutParams);
		titleName.setGravity(Gravity.CENTER);
		titleName.setText(text);
		titleName.setTextColor(textColor);
		if (screenHeight < 480) {
			titleName.setTextSize(17f);
		} else {
			titleName.setTextSize(20f);
		}
		titleName.setId(TEXTVIEW_ID);
		titleName.setSingleLine(true);
		title.addView(titleName);
		return title;
	}

	private Bitmap createBitmap() {
		// A solid red strip, half the screen wide minus 10dp and 5dp tall, used as the bar image
		// for every tab.
		Bitmap bmp = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics().widthPixels / 2-UtilTools.dip2Px(mContext,10),
				UtilTools.dip2Px(mContext,5), Bitmap.Config.ARGB_8888);
		Canvas cavans = new Canvas(bmp);
		cavans.drawColor(0xffb11515);
		return bmp;
	}

	private TranslateAnimation createAnimation(float fromXDelta, float toXDelta, float fromYDelta,
			float toYDelta) {
		TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		// Each slide lasts 500ms at constant speed; fill-after is off, which is why onAnimationEnd
		// swaps bar visibility.
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setFillAfter(false);
		return animation;
	}

	/**
	 * Counts every addTabTitle call and drives the tab width and row width.
	 */
	int tabCount;

	public interface UleTabTitleClickLinstener {
		/**
		 * Return true to veto the switch to this tab.
		 */
		public boolean onClick(View view);
	}

	private Bitmap scalBitmap(int w, int h, int resid) {
		// Decodes the resource, then scales it to w by h pixels without filtering.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resid);
		return Bitmap.createScaledBitmap(bitmap, w, h, false);
	}

}
