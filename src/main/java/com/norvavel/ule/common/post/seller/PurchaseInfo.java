/*
 * Serializable address record built from a flat JSON object. Every field is read with optString,
 * so an absent key yields an empty string. After either constructor, no field is null.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo implements Serializable {


	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1988711353899801116L;

	/**
	 * Every field starts as an empty string, and each constructor then assigns all of them again.
	 */
	public String addressId = "";
	public String userID = "";
	public String userAddress = "";
	public String postalCode = "";

	public String country= "";
	public String provinceId = "";

	public String provinceName = "";
	public String cityId = "";

	public String cityName = "";
	public String userName = "";

	public String phoneNumber = "";
	public String ismyprimaryaddress = "";

	public String createtime = "";
	public String areaId = "";

	public String areaName = "";
	public String telNumber = "";

	public String telAreaCode = "";

	/**
	 * Reads all seventeen fields under their own names, keeping every value as a string. Example:
	 * {"cityId":"5"} gives cityId "5" and "" for the other sixteen fields.
	 */
	public PurchaseInfo(JSONObject jsn) throws JSONException {

		this.addressId = jsn.optString("addressId");
		this.userID = jsn.optString("userID");
		this.userAddress = jsn.optString("userAddress");
		this.postalCode = jsn.optString("postalCode");

		this.country = jsn.optString("country");
		this.provinceId = jsn.optString("provinceId");
		this.provinceName = jsn.optString("provinceName");
		this.cityId = jsn.optString("cityId");

		this.cityName = jsn.optString("cityName");
		this.userName = jsn.optString("userName");
		this.phoneNumber = jsn.optString("phoneNumber");
		this.ismyprimaryaddress = jsn.optString("ismyprimaryaddress");

		this.createtime = jsn.optString("createtime");
		this.areaId = jsn.optString("areaId");
		this.areaName = jsn.optString("areaName");
		this.telNumber = jsn.optString("telNumber");
		this.telAreaCode = jsn.optString("telAreaCode");

	}

	/**
	 * Resets every field to an empty string, matching the initializers, to give a blank record
	 * without any JSON.
	 */
	public PurchaseInfo() {
		super();
		this.addressId = "";
		this.userID = "";
		this.userAddress = "";
		this.postalCode = "";

		this.country = "";
		this.provinceId = "";
		this.provinceName = "";
		this.cityId = "";

		this.cityName = "";
		this.userName = "";
		this.phoneNumber = "";
		this.ismyprimaryaddress = "";

		this.createtime = "";
		this.areaId = "";
		this.areaName = "";
		this.telNumber = "";
		this.telAreaCode = "";
	}

}
