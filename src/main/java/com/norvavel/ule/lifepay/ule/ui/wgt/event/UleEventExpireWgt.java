package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * Asks the wgts that answer the code to leave the stack (74597 the pay forms, 74598 the order
 * list).
 */
public class UleEventExpireWgt extends UleEvent {

	public UleEventExpireWgt(int event) {
		super(event);
	}
}
