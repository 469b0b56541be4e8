package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * The number of goods in the cart changed (code 3847).
 */
public class UleEventAddToCarNum extends UleEvent {
	public int mNum;

	public UleEventAddToCarNum(int num) {
		super(3847);
		mNum = num;
	}
}
