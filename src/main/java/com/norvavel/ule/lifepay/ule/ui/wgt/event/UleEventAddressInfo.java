package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import com.norvavel.ule.common.ule.domain.Address;

/**
 * The address chosen in AddressList (code 1543).
 */
public class UleEventAddressInfo extends UleEvent {
	public Address mAddress;

	public UleEventAddressInfo(Address address) {
		super(1543);
		mAddress = address;
	}
}
