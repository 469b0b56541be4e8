/*
 * Serializable holder for a return code and message read from a JSON object. optString is used, so
 * missing keys become empty strings rather than errors.
 */
package com.norvavel.ule.common.post.seller;

import java.io.Serializable;

import org.json.JSONObject;

public class DeleteInfo implements Serializable {


	private static final long serialVersionUID = 1988711353899801116L;

	/** 返回操作码：OK为成功*/
	public String returnCode = "";
	/** 返回消息*/
	public String returnMessage = "";

	public DeleteInfo(JSONObject jsn) throws Exception {
		this.returnCode = jsn.optString("returnCode");
		this.returnMessage = jsn.optString("returnMessage");
	}


}
