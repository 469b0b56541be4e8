package com.norvavel.ule.lifepay.ule.ui.wgt.event;

import com.norvavel.ule.common.base.domain.UserInfo;

/**
 * A user logged in (513) or out (514).
 */
public class UleEventUserLogin extends UleEvent {
	public UserInfo user;

	public UleEventUserLogin(int event, UserInfo user) {
		super(event);
		this.user = user;
	}
}
