/*
 * Callback contract for a component that accepts an Address chosen elsewhere.
 */
package com.norvavel.ule.lifepay.ule.address;

import com.norvavel.ule.common.ule.domain.Address;

public interface IAddressReceiver
{
	void receiveAddress(Address address);
}
