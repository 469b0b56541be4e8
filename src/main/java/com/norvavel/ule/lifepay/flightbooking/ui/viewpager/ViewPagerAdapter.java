/*
 * Both constructors fill one list of views, and the pager asks for them by position.
 * instantiateItem adds the kept view to the container and returns it as the page's key, and
 * destroyItem takes it off again, so a page's view is reused rather than built anew.
 */
package com.norvavel.ule.lifepay.flightbooking.ui.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvavel.ule.lifepay.flightbooking.ui.image.ImageViewEx;
import com.norvavel.ule.lifepay.flightbooking.ui.image.imagataskbase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Pages through the given views, or through one image per {"imageUrl": url} entry of a JSONArray.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	/**
	 * The list is kept as given, so getCount and the pages follow whatever the caller later puts
	 * in it.
	 */
	public ViewPagerAdapter(List<View> views) {
		mViews = views;
	}

	/**
	 * A click on any image goes to listener.
	 */
	public ViewPagerAdapter(Context context, JSONArray images, View.OnClickListener listener) {
		mViews = new ArrayList<View>();
		// Each entry must be a JSON object; one without imageUrl gets an empty string as its
		// address.
		for (int i = 0; i < images.length(); i++) {
			ImageViewEx image = new ImageViewEx(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(listener);
			image.SetRemoteImgUrl(images.optJSONObject(i).optString("imageUrl"), imagataskbase.ImageType.O);
			mViews.add(image);
		}
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned, so the cast holds.
		container.removeView((View) object);
	}
}
