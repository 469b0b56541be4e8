package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * Comments were added to an order's products (code 24577): the products' ids and the service and
 * logistics ratings given.
 */
public class UleEventCommentInfo extends UleEvent {
	public String productId;
	public String serviceQuality;
	public String logisticsQuality;

	public UleEventCommentInfo(String productId, String serviceQuality, String logisticsQuality) {
		super(24577);
		this.productId = productId;
		this.serviceQuality = serviceQuality;
		this.logisticsQuality = logisticsQuality;
	}
}
