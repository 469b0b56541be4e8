package com.norvavel.ule.lifepay.ule;

import android.content.Intent;

/**
 * A host that runs as a single instance, so it gets the results of the activities its wgts start
 * through DummyActivityForResultActy and ActivityResultTransfer instead of onActivityResult.
 */
public interface OnActivityResultCallBack {
	public void onActivityResult4SingleInstance(int requestCode, int resultCode, Intent data);
}
