package com.norvavel.ule.lifepay.flightbooking.ui.image;

public class imagataskbase {

	/**
	 * O: the image at the address as it is.
	 */
	public enum ImageType {
		O
	}
}
