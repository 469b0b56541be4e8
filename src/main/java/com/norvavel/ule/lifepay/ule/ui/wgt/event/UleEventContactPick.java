package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import android.content.Intent;

/**
 * 8192: a contact was picked; data is the picker's result intent.
 */
public class UleEventContactPick extends UleEvent {

	public Intent data;

	public UleEventContactPick(Intent data) {
		super(8192);
		this.data = data;
	}
}
