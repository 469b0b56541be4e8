/*
 * Fills one ulifeandroiddevice: init reads the device and its network, then its storage through
 * refrashstoragestatic, which can also be called again on its own.
 */
package com.norvavel.ule.lifepay.ule.device;

import android.content.Context;

public class ulifedeviceManager extends deviceManager {

	public ulifeandroiddevice deviceInfo = new ulifeandroiddevice();

	@Override
	public void init(Context context) {
		deviceInfo.readDevice(context);
		deviceInfo.readNetwork(context);
		refrashstoragestatic(context);
	}

	@Override
	public void refrashstoragestatic(Context context) {
		deviceInfo.readStorage(context);
	}
}
