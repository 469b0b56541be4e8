package com.norvavel.ule.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * An ImageView that shows an image from its address, loaded and cached by
 * universal-image-loader. A callback may turn the loaded image into the one shown.
 */
public class UleImageView extends ImageView {

	public interface OnImageLoadCallback {
		Bitmap handleBitmap(ImageView view, Drawable drawable);
	}

	private static final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();
	private static File imageCacheDir;
	private OnImageLoadCallback callback;

	public UleImageView(Context context) {
		super(context);
	}

	public UleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnImageLoadCallback(OnImageLoadCallback callback) {
		this.callback = callback;
	}

	public void setImageUrl(String url) {
		setImageUrl(url, ImageType.O);
	}

	public void setImageUrl(String url, ImageType type) {
		ImageLoader.getInstance().displayImage(ImageUtil.mergeImageUrl(url, type), this, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						if (callback != null && bitmap != null) {
							Bitmap b = callback.handleBitmap(UleImageView.this, new BitmapDrawable(getResources(), bitmap));
							if (b != null)
								setImageBitmap(b);
						}
					}
				});
	}

	public void cancelLoadImage() {
		ImageLoader.getInstance().cancelDisplayTask(this);
	}

	public static void clearMemoryCache() {
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().clearMemoryCache();
	}

	/** Sets the directory under the app's external cache (its own cache without one) that image files are kept in. */
	public static void setImageExternalCacheDir(Context context, String path) {
		File base = context.getExternalCacheDir();
		File dir = new File(base != null ? base : context.getCacheDir(), path);
		dir.mkdirs();
		imageCacheDir = dir;
	}

	/** The directory from setImageExternalCacheDir, or null before it was set. */
	public static File getImageCacheDir() {
		return imageCacheDir;
	}
}
