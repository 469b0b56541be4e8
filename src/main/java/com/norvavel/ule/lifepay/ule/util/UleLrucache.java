package com.norvavel.ule.lifepay.ule.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps in memory by key, an eighth of the app's memory class at most; the least recently used
 * go first.
 */
public class UleLrucache extends LruCache<String, Bitmap> {

	public UleLrucache(Context context) {
		super(((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
