package com.norvavel.ule.common.travel.domain;

import java.io.Serializable;

/**
 * A hotel room as the room detail screen shows it.
 */
public class HotelRoomInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String roomName, totalRate, roomImgHD, roomImg, roomArea, roomFloor, breakfast, bedTypeName;
}
