package com.norvavel.ule.lifepay.flightbooking.obj;

/**
 * One holiday of flight_holiday.xml: its date and the festival's name.
 */
public class HoliDayObj {
	public String date;
	public String festival;
}
