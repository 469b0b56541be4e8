package com.norvavel.ule.lifepay.ule.ui.wgt.event;
/**
 * An event that travels between wgts and their host through the WGTContainer; Event is its code
 * (for example 4608 an Action, 513 a login, 3585 a wgt being disposed).
 */
public class UleEvent {
	public int Event;

	public UleEvent(int event) {
		Event = event;
	}
}
