package com.norvavel.ule.common.base.domain;

import java.io.Serializable;

/**
 * The signed-in user. A new one, with every field empty, stands for no user.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String userID = "";
	public String userName = "";
	public String userEmail = "";
	public String userMobile = "";
	public String userToken = "";
	public String userIconUrl = "";
	public String loginMobileNum = "";
	public String bindMobile = "";
	public String openfireName = "";
	public String openfirePwd = "";
}
