package com.norvavel.ule.lifepay.ule.ui.wgt.event;

/**
 * 5383: the login page went back, "true" after a login, "false" without one.
 */
public class UleEventWebLogin extends UleEvent {

	public String resultType;

	public UleEventWebLogin(String resultType) {
		super(5383);
		this.resultType = resultType;
	}
}
