/*
 * Carries a picked promotion under an event code chosen by the sender, not a fixed one; a null
 * promotion is passed on as it is.
 */
package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import com.norvavel.ule.common.ule.domain.ListPromotionInfo;

/**
 * A promotion chosen in the filter screen.
 */
public class UleEventFilterPromotion extends UleEvent {
	public ListPromotionInfo mPromotionInfo;

	public UleEventFilterPromotion(int event, ListPromotionInfo promotionInfo) {
		super(event);
		mPromotionInfo = promotionInfo;
	}
}
