package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import com.norvavel.ule.common.ule.domain.BrandInfo;
import com.norvavel.ule.common.ule.domain.ListPromotionInfo;

/**
 * The filters chosen in the filter panel of a product list (4360).
 * A null promotion or brand and an empty city, price or service mean no filter on it.
 */
public class UleEventFilterInfo extends UleEvent {
	public ListPromotionInfo mPromotionInfo;
	public BrandInfo mBrandInfo;
	public String mCity;
	public String mMinPrice;
	public String mMaxPrice;
	public String service;

	public UleEventFilterInfo(ListPromotionInfo promotionInfo, BrandInfo brandInfo, String city, String minPrice,
			String maxPrice, String service) {
		super(4360);
		mPromotionInfo = promotionInfo;
		mBrandInfo = brandInfo;
		mCity = city;
		mMinPrice = minPrice;
		mMaxPrice = maxPrice;
		this.service = service;
	}
}
