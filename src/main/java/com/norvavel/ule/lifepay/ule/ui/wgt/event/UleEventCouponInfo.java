package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * The coupon chosen in CouponList for a store of the order (code 16384): its store, code and
 * amount.
 */
public class UleEventCouponInfo extends UleEvent {
	public String storid;
	public String codeInfo;
	public String amount;

	public UleEventCouponInfo(String storid, String codeInfo, String amount) {
		super(16384);
		this.storid = storid;
		this.codeInfo = codeInfo;
		this.amount = amount;
	}
}
