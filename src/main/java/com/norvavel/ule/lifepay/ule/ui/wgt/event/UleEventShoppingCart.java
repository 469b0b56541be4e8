package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * The cart total as the server counts it (code 260).
 */
public class UleEventShoppingCart extends UleEvent {
	public int total;

	public UleEventShoppingCart() {
		super(260);
	}
}
