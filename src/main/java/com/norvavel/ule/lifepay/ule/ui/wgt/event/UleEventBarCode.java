package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * A scanned code (code 1793); from is the request code of the scan.
 */
public class UleEventBarCode extends UleEvent {
	public int from;
	public String barCode;

	public UleEventBarCode(int from, String barCode) {
		super(1793);
		this.from = from;
		this.barCode = barCode;
	}
}
