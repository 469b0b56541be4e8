package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * The answer of the union pay plugin (code 4098).
 */
public class UleEventUnionPayResultNew extends UleEvent {
	public String payResult;

	public UleEventUnionPayResultNew(String payResult) {
		super(4098);
		this.payResult = payResult;
	}
}
