/*
 * setData cuts the expression list into grids of PAGE_SIZE items and gives each grid a listener
 * that turns its in-page position into a position in the whole list before calling the one
 * ExpressionListener. A new PagerAdapter then serves those prebuilt grids as pages. The pages list
 * is shared by setData, the adapter and setCurrent, so setCurrent only makes sense after setData.
 */
package com.norvavel.ule.lifepay.ule.xmpp.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvavel.ule.lifepay.ule.xmpp.parse.XMPPIconItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression panel: the expressions in pages of 20 (ChatExpressionGrid), one page shown at a
 * time. The listener gets the position in the whole list.
 */
public class ChatExpressionView extends ViewPager {

	private static final int PAGE_SIZE = 20;

	private List<ChatExpressionGrid> pages = new ArrayList<ChatExpressionGrid>();
	private ExpressionListener listener;

	public ChatExpressionView(Context context) {
		super(context);
	}

	public ChatExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<XMPPIconItem> items) {
		pages.clear();
		// 45 items give pages starting at 0, 20 and 40, the last holding 5; a null or empty list
		// gives no pages.
		for (int p = 0; items != null && p * PAGE_SIZE < items.size(); p++) {
			// Each page captures its own offset, so position 3 on the third page reaches the
			// listener as 43.
			final int first = p * PAGE_SIZE;
			ChatExpressionGrid grid = new ChatExpressionGrid(getContext());
			grid.setData(items.subList(first, Math.min(first + PAGE_SIZE, items.size())));
			grid.setListener(new ChatExpressionGrid.ChatExpressionListener() {
				@Override
				public void onDeleteClick(View v) {
					// The listener is read at click time, so setExpressionListener may be called
					// before or after setData.
					if (listener != null) {
						listener.onDeleteClick(v);
					}
				}

				@Override
				public void onExpressionItemClick(int position, View v) {
					if (listener != null) {
						listener.onExpressionClick(first + position, v);
					}
				}
			});
			pages.add(grid);
		}
		// A fresh adapter is set on every setData; instantiateItem adds and returns the grid
		// itself, which is why isViewFromObject compares by identity.
		setAdapter(new PagerAdapter() {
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
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setCurrent(int page) {
		// A page number past the last page is ignored rather than passed to the pager.
		if (page < pages.size()) {
			setCurrentItem(page);
		}
	}

	public void setExpressionListener(ExpressionListener l) {
		listener = l;
	}

	public interface ExpressionListener {

		void onExpressionClick(int position, View v);

		void onDeleteClick(View v);
	}
}
