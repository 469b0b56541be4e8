/*
 * Serializable upload result read from a JSON object, with each field set only when its key is
 * present.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货上传数据类
 * 
 */
public class UploadInfo implements Serializable {


	private static final long serialVersionUID = 1988711353899801116L;

	/** 返回操作码：OK为成功*/
	public String returnCode;

	/** 提货码*/
	public String upc;
	/** 小区编码*/
	public String villageNo;
	/** 采购单价*/
	public String purPrice;
	/** 收货总数量*/
	public String purchaseNum;
	/** 收货时间*/
	public String purchaseTime;
	/** 商品名称*/
	public String itemName;
	/** 返回消息*/
	public String returnMessage;

	/**
	 * Absent keys leave fields null. itemName is not read here, so it stays null after this
	 * constructor.
	 */
	public UploadInfo(JSONObject jsn) throws JSONException {

		if (jsn.has("returnCode"))
			this.returnCode = jsn.optString("returnCode");
		if (jsn.has("upc"))
			this.upc = jsn.optString("upc");
		if (jsn.has("villageNo"))
			this.villageNo = jsn.optString("villageNo");
		if (jsn.has("purPrice"))
			this.purPrice = jsn.optString("purPrice");
		if (jsn.has("purchaseNum"))
			this.purchaseNum = jsn.optString("purchaseNum");
		if (jsn.has("purchaseTime"))
			this.purchaseTime = jsn.optString("purchaseTime");
		if (jsn.has("returnMessage"))
			this.returnMessage = jsn.optString("returnMessage");

	}

	/**
	 * Sets every field except itemName to an empty string, so itemName stays null.
	 */
	public UploadInfo() {
		super();
		this.returnCode = "";
		this.upc = "";
		this.villageNo = "";
		this.purPrice = "";
		this.purchaseNum = "";
		this.purchaseTime = "";
		this.returnMessage = "";
	}

}
