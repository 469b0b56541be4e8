package com.norvavel.ule.lifepay.ule.ui;

import android.content.Context;

import com.norvavel.ule.lifepay.ule.ui.wgt.BaseWgt;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds wgts by class name through their (Context) constructor, keeping the constructors it has
 * looked up until release().
 */
public enum WGTFactory {
	INSTANCE;

	private final Map<String, Constructor<?>> constructors = new HashMap<String, Constructor<?>>();

	public synchronized BaseWgt createWgt(Context context, String className) {
		try {
			Constructor<?> c = constructors.get(className);
			if (c == null) {
				c = Class.forName(className).getConstructor(Context.class);
				constructors.put(className, c);
			}
			return (BaseWgt) c.newInstance(context);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot build wgt " + className, e);
		}
	}

	public synchronized void release() {
		constructors.clear();
	}
}
