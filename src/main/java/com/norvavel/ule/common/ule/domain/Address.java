/*
 * Holds one member address as strings, each defaulting to empty so that a no-argument instance is
 * usable. The JSON constructor fills the fields from keys that match their names. ToString joins
 * the name and location parts into one display line.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Address  implements Serializable {
	private static final long serialVersionUID = 1988711353899801116L;
    /**
     * 会员地址id
     */
    public String addressId = "";
    /**
     *    会员id
     */
    public String userID = "";
    
    /**
     *  地址信息
     */
    public String  userAddress= "";
    
    /**
     * 邮编
     */
    public String  postalCode= "";

    /**
     * 国家
     */
    public String  country= "";
    //省份ID
    public String provinceId = "";
    //省份或直辖市名称
    public String  provinceName= "";
    public String cityId = "";
    /**
     * 城市或区(县)名称
     */
    public String  cityName= "";
    /**
     * Placed first in the ToString display line.
     */
    public String  userName= "";
    /**
     *收货地手机号 
     */
    public String  phoneNumber= "";
    /**
     *是否是默认 
     */
    public String  ismyprimaryaddress= "";
    /**
     * 创建时间
     */
    public String  createtime= "";
    /**
     * 地区id
     */
    public String  areaId= "";
    /**
     * 所在地区名称
     */
    public String  areaName= "";
    /**
     *  联系人电话
     */
    public String  telNumber= "";
    /**
     *  联系人电话区号
     */
    public String  telAreaCode= "";

	/**
	 * 空地址，所有字段为空字符串
	 */
	public Address() {
	}
    
	/**
	 * 初始化
	 */
	public Address(JSONObject jsn) throws JSONException {
		// Every key except cityName is required. getString throws JSONException when a key is
		// absent, so a partial object produces no Address.
		addressId = jsn.getString("addressId");
		userID = jsn.getString("userID");
		userAddress = jsn.getString("userAddress");
		postalCode = jsn.getString("postalCode");
		country = jsn.getString("country");
		provinceId = jsn.getString("provinceId");
		provinceName = jsn.getString("provinceName");
		cityId = jsn.getString("cityId");
		// Only cityName has a fallback: any failure reading it stores the placeholder "未知", so an
		// address without a city still parses.
		try {
			cityName = jsn.getString("cityName");
		} catch (Exception e) {
			cityName = "未知";
		}
		userName = jsn.getString("userName");
		phoneNumber = jsn.getString("phoneNumber");
		ismyprimaryaddress = jsn.getString("ismyprimaryaddress");
		createtime = jsn.getString("createtime");
		areaId = jsn.getString("areaId");
		areaName = jsn.getString("areaName");
		telNumber = jsn.getString("telNumber");
		telAreaCode = jsn.getString("telAreaCode");
	}

	/**
	 * 转换成该对象的字符串，显示的信息
	 * @return
	 */
	public String ToString() {
		// Single spaces separate the fields, except that province, city, area and street run
		// together. For example, userName A, country B, provinceName P, cityName C, areaName D,
		// userAddress S, postalCode 200000 and phoneNumber 1390000 give "A B PCDS 200000 1390000".
		return new StringBuilder().append(userName).append(" ").append(country)
				.append(" ").append(provinceName).append(cityName)
				.append(areaName).append(userAddress).append(" ")
				.append(postalCode).append(" ").append(phoneNumber).toString();
	}
	
}
