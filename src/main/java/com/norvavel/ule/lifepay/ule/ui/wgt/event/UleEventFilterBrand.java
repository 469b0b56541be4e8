package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import com.norvavel.ule.common.ule.domain.BrandInfo;

/**
 * A brand chosen in the filter screen.
 */
public class UleEventFilterBrand extends UleEvent {
	public BrandInfo eventBrandInfo;

	public UleEventFilterBrand(int event, BrandInfo brandInfo) {
		super(event);
		eventBrandInfo = brandInfo;
	}
}
