/*
 * Pages through a list of image addresses, building one UleImageView per page at the current
 * ImageType, and reports each newly selected page to the listener. updateData copies the list and
 * forces every page to be rebuilt. moveto jumps to a page without animation.
 */
package com.norvavel.ule.lifepay.ule.ui.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvavel.ule.ui.view.image.ImageType;
import com.norvavel.ule.ui.view.image.UleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The big pictures of a product, one page each; tells its listener the page it settles on.
 */
public class ImageFlipperForBigPic extends ViewPager {

	public interface onPagerScrollEventListener {
		void onEndPagerScrollEventListener(int position);
	}

	private List<String> urls = new ArrayList<String>();
	private ImageType type = ImageType.XL;
	private onPagerScrollEventListener listener;

	public ImageFlipperForBigPic(Context context) {
		this(context, null);
	}

	public ImageFlipperForBigPic(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The adapter field initialiser runs right after super returns, so adapter is already set
		// when this line runs.
		setAdapter(adapter);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// ViewPager calls this only when the selection changes, so the first page shown at
				// start is never reported. A moveto to a different page is reported.
				if (listener != null)
					listener.onEndPagerScrollEventListener(position);
			}
		});
	}

	public void setOnPagerScrollEventListener(onPagerScrollEventListener l) {
		listener = l;
	}

	public void updateData(ImageType type, List<String> list) {
		this.type = type;
		// The caller's list is copied, so later edits to that list cannot change what the adapter
		// counts before it is notified.
		urls = new ArrayList<String>(list);
		adapter.notifyDataSetChanged();
	}

	public void moveto(int index) {
		setCurrentItem(index, false);
	}

	/** The addresses shown, in order. */
	public List<String> getUrls() {
		// The live list is returned; changing it without calling updateData leaves the pager
		// unaware of the change.
		return urls;
	}

	private PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			UleImageView image = new UleImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setImageUrl(urls.get(position), type);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager destroy and recreate every page on
			// notifyDataSetChanged. New addresses or a new type therefore show even when the count
			// stays the same.
			return POSITION_NONE;
		}
	};
}
