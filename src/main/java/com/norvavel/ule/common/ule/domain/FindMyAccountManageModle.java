/*
 * Reads branch details and customer manager contact details from a response after the base result
 * fields.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class FindMyAccountManageModle extends ResultViewModle{
	
	private static final long serialVersionUID = 1L;
	
	public String BranchName = "";
	public String BranchNo = "";
	public String BranchType = "";
	public String CustManagerName = "";
	public String CustManagerPhone = "";
	
	public FindMyAccountManageModle(JSONObject jsn) throws JSONException {
		super(jsn);
		
		// Keys match the field names, capitals included. Each field starts empty and is replaced
		// only when its key is present, so a missing key keeps the empty string.
		if(jsn.has("BranchName")){
			this.BranchName = jsn.optString("BranchName");
		}
		if(jsn.has("BranchNo")){
			this.BranchNo = jsn.optString("BranchNo");
		}
		if(jsn.has("BranchType")){
			this.BranchType = jsn.optString("BranchType");
		}
		if(jsn.has("CustManagerName")){
			this.CustManagerName = jsn.optString("CustManagerName");
		}
		if(jsn.has("CustManagerPhone")){
			this.CustManagerPhone = jsn.optString("CustManagerPhone");
		}
		
	}

	

}
