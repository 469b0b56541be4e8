package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * The search range chosen for post offices (code 3841).
 */
public class UleEventSelectDistance extends UleEvent {
	public String mRange;

	public UleEventSelectDistance(String range) {
		super(3841);
		mRange = range;
	}
}
