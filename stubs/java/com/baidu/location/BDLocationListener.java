/* Stand-in for the Baidu location SDK (a device SDK that no Maven registry serves): the callback that LocationClient calls with a fix. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
