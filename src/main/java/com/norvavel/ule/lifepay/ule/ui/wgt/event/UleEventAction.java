package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import com.norvavel.ule.lifepay.ule.ui.Action;

/**
 * Asks the host to go where an Action says (code 4608).
 */
public class UleEventAction extends UleEvent {
	public Action act;

	public UleEventAction(Action act) {
		super(4608);
		this.act = act;
	}
}
