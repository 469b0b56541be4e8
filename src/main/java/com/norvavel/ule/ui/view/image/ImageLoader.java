package com.norvavel.ule.ui.view.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Loads an image for code that is no image view, through universal-image-loader, and keeps a copy
 * in the given directory under the last part of its address, where callers look for it first next
 * time. The callback runs on the main thread.
 */
public enum ImageLoader {
	INSTANCE;

	public void loadImage(final String url, final ImageLoaderCompleteCallback callback, final String cacheDir, ImageType type) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(ImageUtil.mergeImageUrl(url, type),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						save(bitmap, new File(cacheDir, url.substring(url.lastIndexOf('/') + 1)));
						if (callback != null)
							callback.onImageLoadComplete(new BitmapDrawable(null, bitmap), url);
					}

					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						if (callback != null)
							callback.onImageLoadFailure(url);
					}
				});
	}

	private static void save(Bitmap bitmap, File file) {
		try {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} catch (Exception e) {
			// no room or no directory: the image is only shown, not kept
		}
	}
}
