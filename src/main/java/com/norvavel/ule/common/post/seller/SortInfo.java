/*
 * Holds a return code and message read from a JSON object with optString. Both fields are private
 * and become empty strings when their keys are missing.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分拣员详细信息类
 * 
 */
public class SortInfo implements Serializable {

	/** 返回操作码：OK为成功*/
	private String returnCode = "";
	/** 返回消息*/
	private String returnMessage = "";

	public SortInfo(JSONObject jsn) throws JSONException {

		this.returnCode = jsn.optString("returnCode");
		this.returnMessage = jsn.optString("returnMessage");
	}

	public SortInfo() {
		super();
		this.returnCode = "";
		this.returnMessage = "";
	}

}
