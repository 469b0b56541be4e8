/*
 * Gets loadImage's outcome with the address as passed, before any size parameter is added.
 */
package com.norvavel.ule.ui.view.image;

import android.graphics.drawable.Drawable;

public interface ImageLoaderCompleteCallback {
	void onImageLoadComplete(Drawable d, String url);

	void onImageLoadFailure(String url);
}
