/* Stand-in for the Baidu map SDK's initializer (a device SDK that no Maven registry serves): nothing to set up, the location stand-in uses Android's own services. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
