package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * The network came up or went down (code 2305).
 */
public class UleEventNetwork extends UleEvent {
	public boolean isAvailable;

	public UleEventNetwork(boolean isAvailable) {
		super(2305);
		this.isAvailable = isAvailable;
	}
}
