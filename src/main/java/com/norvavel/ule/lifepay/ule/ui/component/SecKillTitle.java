/*
 * Builds a horizontally scrollable row of flash-sale session tabs. Each tab is a cell that holds a
 * label and a hidden red underline when it has text, and a thin grey divider comes before each
 * cell. setCount must run before any tabs are added, because addButton sizes each cell with the
 * width that setCount computes. Tabs are keyed by an integer flag that is shared across several
 * maps, and setTextView uses those maps to mark one tab as selected. Clicking a tab centres it,
 * selects it, and passes its stored timestamp string and label to the registered listener.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 可横向滚动的秒杀场次标题栏，选中项文字变色并显示下划线
 */
public class SecKillTitle extends LinearLayout {

	/**
	 * The image id that the text-only addTabTitle overloads pass for a tab that has no icon.
	 */
	public static final int DEFAULT_NULL_IMAGE_ID = -1;
	private int textNormalColor, textSelectColor, topBg;
	private Runnable mTabSelector;

	/**
	 * Width in pixels of each tab cell. setCount sets it, and addButton and gotoCurrentItem's
	 * scroll offset both use it.
	 */
	private int mTitleW = 0;
	private View otherView;
	private int titleCount = 0;
	/**
	 * The most tabs shown across the screen at once; any tabs beyond this scroll.
	 */
	private int mCount = 4;
	private int height;
	private FrameLayout mainFrameLayout;
	private LinearLayout button_Layout;
	/**
	 * Two-way lookup between a flag and its cell. The click handler maps the clicked view back to
	 * its flag, and animateToTab maps a flag to its view.
	 */
	private Map<LinearLayout, Integer> button_Layouts = new HashMap<LinearLayout, Integer>();
	private Map<Integer, LinearLayout> buttonLayouts = new HashMap<Integer, LinearLayout>();
	private Map<Integer, ImageView> button_ImageViews = new HashMap<Integer, ImageView>();
	private Map<Integer, TextView> button_TextViews = new HashMap<Integer, TextView>();
	private Map<Integer, View> button_TextViews_Line = new HashMap<Integer, View>();
	/**
	 * Flags in the order they were added; setViewPager selects the first one.
	 */
	private List<Integer> mIntegers = new ArrayList<Integer>();
	HorizontalScrollView horizontalScrollView;
	LinearLayout.LayoutParams  scrollViewLayoutParams;
	/**
	 * Maps a flag to the session start time as a millisecond string. Only the long overload of
	 * addTabTitle fills it, so tabs added by text get null here.
	 */
	Map<Integer, String> timeMap = new HashMap<Integer, String>();
	/**
	 * Reverse of timeMap, keyed by the raw timestamp so that gotoCurrentItem can find a session's
	 * flag. If two tabs share a timestamp, the last flag wins.
	 */
	Map<Long, Integer> timeTagMap= new HashMap<Long, Integer>();
	public SecKillTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 设置控件的总个数
	 * @param count
	 */
	public void setCount(int count){		
		// With 3 tabs on a 1080-pixel screen, each tab is 360 wide. With 6 tabs, the width is
		// 1080/4 = 270, so four tabs show and the rest scroll. count must be positive, because
		// zero would divide by zero.
		this.titleCount = count;
		if(titleCount <= this.mCount){
			mTitleW = UtilTools.getDisplayWidth(getContext()) / titleCount;
		}else{
			mTitleW = UtilTools.getDisplayWidth(getContext()) / this.mCount;
		}
	}
	
	public SecKillTitle(Context context) {
		super(context);
		init();
	}

	private void init() {
		textNormalColor = getResources().getColor(R.color.black);
		textSelectColor = getResources().getColor(R.color.red);
		topBg = getResources().getColor(R.color.f3f3f3);
		// The bar is 50dp high, converted to pixels, and the tab row fills it.
		height = UtilTools.dip2Px(getContext(), 50);
		setOrientation(VERTICAL);
		FrameLayout.LayoutParams layout_Params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		mainFrameLayout = new FrameLayout(getContext());
		mainFrameLayout.setLayoutParams(layout_Params);
		mainFrameLayout.setBackgroundColor(topBg);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		button_Layout = new LinearLayout(getContext());
		button_Layout.setGravity(Gravity.CENTER_VERTICAL);
		button_Layout.setLayoutParams(layoutParams);
		mainFrameLayout.addView(button_Layout);
		// The frame holding the tab row is placed inside the scroll view, so the frame must
		// already exist before initScrollView runs.
		initScrollView();
		addView(horizontalScrollView);
	}
	@SuppressLint("NewApi")
	private void initScrollView() {
		horizontalScrollView = new HorizontalScrollView(getContext());
		 horizontalScrollView.setScrollbarFadingEnabled(true); 
		 horizontalScrollView.setHorizontalScrollBarEnabled(false);   
		 horizontalScrollView.setHorizontalFadingEdgeEnabled(false);  
		scrollViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		horizontalScrollView.setLayoutParams(scrollViewLayoutParams);
		horizontalScrollView.addView(mainFrameLayout);

	}

	public void setViewPager() {
		// Selects the first tab added. It throws if no tab has been added yet.
		setTextView(mIntegers.get(0));
	}

	public void UleCurrentItem(int position) {
	}
	
	public void addTabTitle(String textRes, int falg, int imageImgRS,
			View btnLayout, int LR_RS) {
		addButton(textRes, falg, imageImgRS, btnLayout, LR_RS);
	}

	public void addTabTitle(String textRes,  int falg,  View btnLayout) {
		addButton(textRes, falg, DEFAULT_NULL_IMAGE_ID, btnLayout, -1);
	}
	public void addTabTitle(long s, int falg,  View btnLayout) {
		SimpleDateFormat MiddataDateFormat = new SimpleDateFormat(
				"HH:mm");
		// s is in milliseconds and is shown as hour:minute in the device time zone; a session at
		// ten o'clock is labelled "10:00场".
		String text=MiddataDateFormat.format(new Date(Long.valueOf(s)));
		timeMap.put(falg, String.valueOf(s));
		timeTagMap.put(s, falg);
		addButton(text+"场", falg, DEFAULT_NULL_IMAGE_ID, btnLayout, -1);
	}

	public void addOtherView(View otherView, int visibility) {
		this.otherView = otherView;
		// The extra view is layered over the tab row inside the same frame.
		this.mainFrameLayout.addView(otherView);
		this.otherView.setVisibility(visibility);
	}

	public void setOtherViewVisibility(int visibility) {
		this.otherView.setVisibility(visibility);
	}
	public void gotoCurrentItem(final long item){
		// Only flags above 3 are scrolled, since the first four fit on screen at mCount width;
		// flag 5 scrolls to 5 * mTitleW. post defers the scroll until layout has run. item must
		// have been added through the long addTabTitle overload, or unboxing the missing flag
		// fails.
		if (timeTagMap.get(item)>3) {
			  this.post(new Runnable() {  
				    @Override  
				    public void run() {  
				    	horizontalScrollView.scrollTo(timeTagMap.get(item)*mTitleW, 0);   
				    }  
				});
		}
		setTextView(timeTagMap.get(item));
	}

	public void setTopLayout(int visibility) {
		this.button_Layout.setVisibility(visibility);
	}

	/**
	 * Registers a cell built by the caller under a flag, as addButton does, but adds no divider,
	 * label or click handler.
	 */
	public void addView(int falg, LinearLayout top_Button, View btnLayout) {
		buttonLayouts.put(falg, top_Button);
		button_Layouts.put(top_Button, falg);
		mIntegers.add(falg);
		button_Layout.addView(top_Button);
	}

	private void addButton(final String textRes, final int falg, int imageImgRS, View btnLayout, int LR_RS ) {
		LinearLayout top_Button = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mTitleW, LayoutParams.WRAP_CONTENT);
		top_Button.setOrientation(LinearLayout.VERTICAL);
		top_Button.setGravity(Gravity.CENTER);
		top_Button.setLayoutParams(params);

		// Blank text gives a cell with no label or underline, so setTextView never touches it.
		if (textRes != null && !textRes.trim().equals("")) {
			TextView cloud_TextView_Top = new TextView(getContext());
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			cloud_TextView_Top.setLayoutParams(llParams);
			cloud_TextView_Top.setPadding(20, 10, 20, 10);
			cloud_TextView_Top.setText(textRes);
			cloud_TextView_Top.setTextColor(textNormalColor);
			cloud_TextView_Top.setTextSize(16);
			cloud_TextView_Top.setSingleLine();
			top_Button.addView(cloud_TextView_Top);
			this.button_TextViews.put(falg, cloud_TextView_Top);
			
			// A 5dp red underline that starts invisible and is shown only for the selected tab.
			View margin_TextView_Top= new View(getContext());
			LinearLayout.LayoutParams lline = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, UtilTools.dip2Px(getContext(), 5));
			lline.gravity =Gravity.BOTTOM;
			margin_TextView_Top.setLayoutParams(lline);
			margin_TextView_Top.setBackgroundColor(Color.RED);
			margin_TextView_Top.setVisibility(View.INVISIBLE);
			top_Button.addView(margin_TextView_Top);
			this.button_TextViews_Line.put(falg, margin_TextView_Top);
			
		}

		// A 1dp by 16dp grey divider is added before every cell, including the first.
		View line = new View(getContext());
		LinearLayout.LayoutParams lline = new LinearLayout.LayoutParams(
				UtilTools.dip2Px(getContext(), 1), UtilTools.dip2Px(getContext(), 16));
		lline.gravity =Gravity.CENTER_VERTICAL;
		line.setBackgroundColor(getResources().getColor(R.color.bdbdbd));
		line.setLayoutParams(lline);
		button_Layout.addView(line);

		buttonLayouts.put(falg, top_Button);
		button_Layouts.put(top_Button, falg);
		mIntegers.add(falg);
		button_Layout.addView(top_Button);
		top_Button.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				// Reads the flag back from the view-to-flag entry registered above.
				int falg = button_Layouts.get(v);
				animateToTab(falg);
				 setTextView(falg);
				 if (l!=null) {
					l.onSecKillTitleOnClickListener(timeMap.get(falg), textRes);
				}
			}
		});
	}

	/**
	 * Empties the tab row and the flag lookups so that tabs can be rebuilt. timeMap and timeTagMap
	 * keep their entries, and the extra view stays because it lives in the outer frame.
	 */
	public void removeButton() {
		button_TextViews.clear();
		button_TextViews_Line.clear();
		button_Layout.removeAllViews();
		buttonLayouts.clear();
		button_Layouts.clear();
		mIntegers.clear();
	}

	private void animateToTab(int position) {
		if (position < 0 && position > buttonLayouts.size() - 1) {
			return;
		}

		final View tabView = buttonLayouts.get(position);
		// Cancels any centring still pending from an earlier click, so that only the latest tab is
		// scrolled to.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Centres the tab. For a 270-wide tab at left 810 in a 1080-wide bar, scrollPos is
				// 810 - (1080 - 270) / 2 = 405.
				int scrollPos = tabView.getLeft()
						- (getWidth() - tabView.getWidth()) / 2;
				horizontalScrollView.smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	public void setLayout(int position) {
		if (buttonLayouts != null && buttonLayouts.size() > 0) {
			Set<Entry<Integer, TextView>> set = button_TextViews.entrySet();
			Iterator<Entry<Integer, TextView>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, TextView> entry = iter.next();
				
			}
			if (buttonLayouts.get(position) != null) {
			}
		}
		
	}
	public void setTextView(int position) {
		setLayout(position);
		if (button_TextViews != null && button_TextViews.size() > 0) {
			Set<Entry<Integer, TextView>> set = button_TextViews.entrySet();
			Iterator<Entry<Integer, TextView>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, TextView> entry = iter.next();
				// Every labelled tab is reset first. Each labelled cell also has an underline
				// entry, so both lookups succeed.
				button_TextViews.get(entry.getKey()).setTextColor(textNormalColor);
				button_TextViews_Line.get(entry.getKey()).setVisibility(View.INVISIBLE);
			}
			// An unknown flag leaves every tab unselected.
			if (button_TextViews.get(position) != null) {
				button_TextViews.get(position).setTextColor(textSelectColor);
				button_TextViews_Line.get(position).setVisibility(View.VISIBLE);
			}
		}
	}

	public void scrollToPosition(int position) {
		int[] location = {0, 0};
		button_TextViews.get(position).getLocationInWindow(location); 
		button_TextViews.get(position).getLocationOnScreen(location);
		// Scrolls so the tab's left edge sits at the start of the bar, without centring it.
		horizontalScrollView.scrollTo(buttonLayouts.get(position).getLeft(), 0);
	}

	/**
	 * Shows only the icon for position and hides the rest. It does nothing when no icons are
	 * registered.
	 */
	private void setImage(int position) {
		if (button_ImageViews != null && button_ImageViews.size() > 0) {
			Set<Entry<Integer, ImageView>> set = button_ImageViews.entrySet();
			Iterator<Entry<Integer, ImageView>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, ImageView> entry = iter.next();
				button_ImageViews.get(entry.getKey()).setVisibility(View.INVISIBLE);
			}
			if (button_ImageViews.get(position) != null) {
				button_ImageViews.get(position).setVisibility(View.VISIBLE);
			}
		}
	}

	public void setImage(int position, int imageRS) {
		setTextView(position);
		setImage(position);
		if (button_ImageViews.get(position) != null) {
			button_ImageViews.get(position).setImageResource(imageRS);
		}
		// The scroll offset is a fixed 50 pixels per position, independent of mTitleW.
		horizontalScrollView.scrollTo( position * 50,0);
	}

	private SecKillTitleOnClickListener l;

	public void setSecKillTitleOnClickListener(SecKillTitleOnClickListener l) {
		this.l = l;
	}

	/**
	 * Receives the session's timestamp string, or null for text-only tabs, and the tab's label.
	 */
	public interface SecKillTitleOnClickListener {
		public void onSecKillTitleOnClickListener(String id , String Text);
	}

}
