/*
 * Stacks a header text above the caller's scrolling content, hidden by a negative top margin equal
 * to its height. A downward drag is taken from the content once it passes the touch slop while the
 * content sits at its top. The header then follows half the drag distance. Letting go with the
 * header fully shown sets refreshing, pins the header and calls the listener. Further pulls are
 * blocked until onHeaderRefreshComplete clears the flag.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.ule.lifepay.R;

/**
 * Holds a scrolling view; pulling it down from its top past the header's height and letting go
 * refreshes: the listener is told, and onHeaderRefreshComplete ends it.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private OnHeaderRefreshListener listener;
	private CharSequence lastUpdated = "";
	private boolean refreshing;
	private float downY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The header is 56dp in pixels; at density 2 that is 112.
		headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		listener = l;
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		// A null value becomes empty, because string concatenation would otherwise print "null"
		// under the label.
		this.lastUpdated = lastUpdated == null ? "" : lastUpdated;
	}

	/** Ends a refresh and hides the header. */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		refreshing = false;
		setHeaderMargin(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The header was inserted at index 0, so child 1 is the content.
			// canScrollVertically(-1) returning false means the content is already at its top.
			View content = getChildAt(1);
			return !refreshing && ev.getY() - downY > touchSlop
					&& (content == null || !content.canScrollVertically(-1));
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only half the finger travel moves the header. With a header of 112, a drag of 224 gives
		// margin 0, which is the release threshold.
		int margin = (int) ((ev.getY() - downY) / 2) - headerHeight;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The margin is clamped at -headerHeight, so dragging back up never pushes the header
			// further out of sight.
			setHeaderMargin(Math.max(-headerHeight, margin));
			return true;
		case MotionEvent.ACTION_UP:
			// The margin here is measured at the lift point. While refreshing, a release leaves
			// the header pinned.
			if (margin >= 0 && !refreshing) {
				refreshing = true;
				setHeaderMargin(0);
				if (listener != null) {
					listener.onHeaderRefresh(this);
				}
			} else if (!refreshing) {
				setHeaderMargin(-headerHeight);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				setHeaderMargin(-headerHeight);
			}
			return true;
		default:
			return true;
		}
	}

	private void setHeaderMargin(int margin) {
		// The label reads "refreshing" while refreshing, "release" once the header is fully shown,
		// and "pull" otherwise.
		int state = refreshing ? R.string.pull_to_refresh_refreshing
				: margin >= 0 ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull;
		header.setText(getResources().getString(state) + "\n" + lastUpdated);
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}
}
