package com.norvavel.ule.lifepay.ule;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a result that DummyActivityForResultActy received on to the host registered last, the one
 * on top whose wgt asked for it.
 */
public enum ActivityResultTransfer {
	INSTANCE;

	private final List<OnActivityResultCallBack> callbacks = new ArrayList<OnActivityResultCallBack>();

	public void registerActivityResultCallback(OnActivityResultCallBack callback) {
		callbacks.remove(callback);
		callbacks.add(callback);
	}

	public void unregisterActivityResultCallback(OnActivityResultCallBack callback) {
		callbacks.remove(callback);
	}

	/**
	 * @return false when no host is registered
	 */
	public boolean transfer(int requestCode, int resultCode, Intent data) {
		if (callbacks.isEmpty()) {
			return false;
		}
		callbacks.get(callbacks.size() - 1).onActivityResult4SingleInstance(requestCode, resultCode, data);
		return true;
	}
}
