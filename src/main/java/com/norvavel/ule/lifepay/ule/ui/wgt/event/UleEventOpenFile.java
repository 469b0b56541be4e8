package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import android.net.Uri;

/**
 * A file picked for upload; mUri is null when the pick was cancelled.
 */
public class UleEventOpenFile extends UleEvent {
	public Uri mUri;

	public UleEventOpenFile(int event, Uri uri) {
		super(event);
		mUri = uri;
	}
}
