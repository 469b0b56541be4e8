/*
 * Extends the base-domain UserInfo with a login name, village number, station name and usrOnlyid,
 * all public and starting as empty strings. userName comes from the base class.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

/**
 * 用户详细信息类
 * 
 */
public class UserInfoSeller extends com.norvavel.ule.common.base.domain.UserInfo
		implements Serializable {

	private static final long serialVersionUID = 3168310794325000026L;
	/**用户登录名*/
	public String loginName = "";
	/**小区编号*/
	public String villageNo = "";
	/**分站名称*/
	public String stationName = "";
	/**用户唯一标示*/
	public String usrOnlyid = "";
	public UserInfoSeller() {
		super();
		this.loginName = "";
		this.villageNo = "";
		this.userName = "";
		this.stationName = "";
		this.usrOnlyid = "";
	}
	/**
	 * Stores the five arguments as given, including nulls. Unlike UserInfo in this package, the
	 * identifier comes from the caller rather than being derived from villageNo.
	 */
	public UserInfoSeller(String loginName,String villageNo,String userName,String stationName,String usrOnlyid) {
		super();
		this.loginName = loginName;
		this.villageNo = villageNo;
		this.userName = userName;
		this.stationName = stationName;
		this.usrOnlyid = usrOnlyid;
	}

}
