/* Stand-in for the Baidu navigation SDK's BNMapController: holds the map's style mode; no map engine behind it. */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {
	private static BNMapController instance = new BNMapController();
	private int styleMode;

	public static BNMapController getInstance() {
		return instance;
	}

	public void setStyleMode(int mode) {
		styleMode = mode;
	}

	public int getStyleMode() {
		return styleMode;
	}
}
