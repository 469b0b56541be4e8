package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * A city chosen in the filter screen.
 */
public class UleEventFilterCity extends UleEvent {
	public String eventCity;

	public UleEventFilterCity(int event, String city) {
		super(event);
		eventCity = city;
	}
}
