package com.norvavel.ule.lifepay.ule.device;

import android.content.Context;

/**
 * Learns what the app needs to know about the device it runs on.
 */
public abstract class deviceManager {

	/** Reads the device, its network and its storage. */
	public abstract void init(Context context);

	/** Reads again where files can be stored, which changes as storage is mounted or removed. */
	public abstract void refrashstoragestatic(Context context);
}
