package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * 5633: a customer manager's code was scanned; manageinfo is the scanned text.
 */
public class UleEventManageInfo extends UleEvent {

	public String manageinfo;

	public UleEventManageInfo(String manageinfo) {
		super(5633);
		this.manageinfo = manageinfo;
	}
}
