package com.norvavel.ule.common.travel.domain;

import java.io.Serializable;

/**
 * One picture of a hotel.
 */
public class HotelImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imgUrl;
}
