package com.norvavel.ule.lifepay.ule.util;

import android.view.View;

import java.util.HashMap;

/**
 * Keeps one built view per class name, for views that are costly to build and shown again;
 * release() drops them all.
 */
public enum ViewCacher {
	INSTANCE;

	private final HashMap<String, View> views = new HashMap<String, View>();

	public View getView(String className) {
		return views.get(className);
	}

	public void cacheView(View view) {
		views.put(view.getClass().getName(), view);
	}

	public void release() {
		views.clear();
	}
}
