package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages under a row of tab titles. Each tab has an id and a page; a tab click goes to its page
 * unless its listener returns true, a swipe selects the tab of the new page. An other view can lie
 * over the pages.
 */
public class UleViewPager extends LinearLayout {

	public interface UleTabTitleClickLinstener {
		/** @param v the tab's image; true keeps the current page */
		public boolean onClick(View v);
	}

	public interface ViewPagerChangeListener {
		public void onViewPageSelected(int position);

		public void onViewPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onViewPageScrollStateChanged(int state);
	}

	public interface ViewPagerOnTouchListener {
		public void onViewPagerOnTouchListener(View v, MotionEvent event);
	}

	private static final int NORMAL = 0xff797979, CHOSEN = 0xffe4393c;

	private final LinearLayout top;
	private final FrameLayout frame;
	private final ViewPager pager;
	private final List<Integer> ids = new ArrayList<Integer>();
	private final List<View> tabs = new ArrayList<View>();
	private final List<ImageView> images = new ArrayList<ImageView>();
	private final List<View> pages = new ArrayList<View>();
	private final List<String> titles = new ArrayList<String>();
	private final SparseArray<UleTabTitleClickLinstener> listeners = new SparseArray<UleTabTitleClickLinstener>();
	private ViewPagerChangeListener pagerListener;
	private ViewPagerOnTouchListener touchListener;
	private View otherView;
	/** Set by a tab click, cleared by a touch on the pages: page changes it causes are not reported. */
	private boolean isOnClick;

	public UleViewPager(Context context) {
		this(context, null);
	}

	public UleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		top = new LinearLayout(context);
		top.setBackgroundColor(Color.WHITE);
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (44 * getResources().getDisplayMetrics().density)));
		frame = new FrameLayout(context);
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager = new ViewPager(context);
		frame.addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isOnClick = false;
				if (touchListener != null) {
					touchListener.onViewPagerOnTouchListener(v, event);
				}
				return false;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				choose(position);
				// Without a ViewPagerChangeListener, a page reached by a swipe or by gotoCurrentItem
				// is handled as a click on its tab.
				UleTabTitleClickLinstener l = isOnClick || pagerListener != null ? null : listeners.get(ids.get(position));
				if (l != null) {
					l.onClick(images.get(position));
				}
				if (!isOnClick && pagerListener != null) {
					pagerListener.onViewPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (pagerListener != null) {
					pagerListener.onViewPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pagerListener != null) {
					pagerListener.onViewPageScrollStateChanged(state);
				}
			}
		});
	}

	/** The number of pages, all of which are kept alive. */
	public void setCount(int count) {
		pager.setOffscreenPageLimit(Math.max(1, count - 1));
	}

	public void setClick(boolean click) {
		isOnClick = click;
	}

	public void addTabTitle(String title, int id, View page) {
		addTabTitle(title, id, 0, page, GONE);
	}

	/** A tab of a title and an image shown with the visibility given. */
	public void addTabTitle(String title, int id, int imageResId, View page, int imageVisibility) {
		LinearLayout tab = new LinearLayout(getContext());
		tab.setGravity(Gravity.CENTER);
		TextView text = new TextView(getContext());
		text.setText(title);
		text.setTextColor(ids.isEmpty() ? CHOSEN : NORMAL);
		tab.addView(text);
		ImageView image = new ImageView(getContext());
		if (imageResId != 0) {
			image.setImageResource(imageResId);
		}
		image.setVisibility(imageVisibility);
		tab.addView(image);
		addView(id, tab, page, image);
		titles.set(titles.size() - 1, title);
	}

	/** A tab of the view given. */
	public void addView(int id, View tab, View page) {
		addView(id, tab, page, new ImageView(getContext()));
	}

	private void addView(final int id, View tab, View page, final ImageView image) {
		ids.add(id);
		titles.add(null);
		tabs.add(tab);
		images.add(image);
		pages.add(page);
		top.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isOnClick = true;
				UleTabTitleClickLinstener l = listeners.get(id);
				if (l == null || !l.onClick(image)) {
					UleCurrentItem(id);
				}
			}
		});
	}

	/** A view over the pages. */
	public void addOtherView(View view, int visibility) {
		otherView = view;
		view.setVisibility(visibility);
		frame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOtherViewVisibility(int visibility) {
		if (otherView != null) {
			otherView.setVisibility(visibility);
		}
	}

	/** Shows or hides the tab row. */
	public void setTopLayout(int visibility) {
		top.setVisibility(visibility);
	}

	/** Call once all tabs are added. */
	public void setViewPager() {
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				if (page.getParent() == null) {
					container.addView(page);
				}
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setTabTitleClickLinsteners(int id, UleTabTitleClickLinstener l) {
		listeners.put(id, l);
	}

	public void setViewPagerListener(ViewPagerChangeListener l) {
		pagerListener = l;
	}

	public void setViewPagerOnTouchListener(ViewPagerOnTouchListener l) {
		touchListener = l;
	}

	/** Goes to the page of the tab id. */
	public void UleCurrentItem(int id) {
		gotoCurrentItem(ids.indexOf(id));
	}

	/** Goes to the page at the position. */
	public void gotoCurrentItem(int position) {
		pager.setCurrentItem(position);
		choose(position);
	}

	/** Goes to the page of the tab with the title. */
	public void gotoCurrentItem(String title) {
		gotoCurrentItem(titles.indexOf(title));
	}

	/** The number of pages. */
	public int getCount() {
		return pages.size();
	}

	/** The position of the page shown. */
	public int getIndex() {
		return pager.getCurrentItem();
	}

	public void setImage(int id, int resId) {
		images.get(ids.indexOf(id)).setImageResource(resId);
	}

	/** Marks the tab of the page: its title in colour and its image shown, the others' hidden. */
	private void choose(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			View tab = tabs.get(i);
			if (tab instanceof LinearLayout && ((LinearLayout) tab).getChildAt(0) instanceof TextView) {
				((TextView) ((LinearLayout) tab).getChildAt(0)).setTextColor(i == position ? CHOSEN : NORMAL);
				images.get(i).setVisibility(images.get(i).getDrawable() == null ? GONE : i == position ? VISIBLE : INVISIBLE);
			}
		}
	}
}
