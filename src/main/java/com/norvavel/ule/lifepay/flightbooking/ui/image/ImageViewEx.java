/*
 * Each call hands the address and this view to the shared ImageLoader with one set of options, so
 * an address shown before can come from the memory or disk cache.
 */
package com.norvavel.ule.lifepay.flightbooking.ui.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that shows an image from an address, loaded by the app's ImageLoader.
 */
public class ImageViewEx extends ImageView {

	/**
	 * Built once and shared by every instance, so all views use the same caching.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ImageViewEx(Context context) {
		super(context);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The type is not read here; every address is shown as given.
	 */
	public void SetRemoteImgUrl(String url, imagataskbase.ImageType type) {
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
