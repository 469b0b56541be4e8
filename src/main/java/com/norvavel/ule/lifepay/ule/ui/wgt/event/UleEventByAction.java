package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import com.norvavel.ule.lifepay.ule.ui.Action;

/**
 * 3846: an Action handed to the current page (the web page takes its "url" parameter).
 */
public class UleEventByAction extends UleEvent {
	public Action action;

	public UleEventByAction(Action action) {
		super(3846);
		this.action = action;
	}
}
