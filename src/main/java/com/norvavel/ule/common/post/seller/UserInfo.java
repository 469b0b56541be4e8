/*
 * Extends the base-domain UserInfo with a login name, village number, station name and randId.
 * userName is inherited from the base class.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

/**
 * 用户详细信息类
 * 
 */
public class UserInfo extends com.norvavel.ule.common.base.domain.UserInfo
		implements Serializable {
	
	private static final long serialVersionUID = 3168310794325000026L;
	/**用户登录名*/
	public String loginName = "";
	/**小区编号*/
	public String villageNo = "";
	/**分站名称*/
	public String stationName = "";
	/**用户唯一标示*/
	public String randId = "";
	public UserInfo() {
		super();
		this.loginName = "";
		this.villageNo = "";
		this.userName = "";
		this.stationName = "";
		this.randId = "";
	}
	/**
	 * randId is a fixed prefix followed by villageNo, so users with the same villageNo get the
	 * same randId. A null villageNo appends the text "null".
	 */
	public UserInfo(String loginName,String villageNo,String userName,String stationName) {
		super();
		this.loginName = loginName;
		this.villageNo = villageNo;
		this.userName = userName;
		this.stationName = stationName;
		this.randId = "20141217"+villageNo;
	}
	
}
