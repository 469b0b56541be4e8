package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * A mobile number was registered for recharge (code 5381).
 */
public class UleEventMobileRegister extends UleEvent {
	public String phoneNum;

	public UleEventMobileRegister(String phoneNum) {
		super(5381);
		this.phoneNum = phoneNum;
	}
}
