/*
 * Parses a service reply carrying the user's branch and customer-manager details, after the base
 * class has read the shared result fields.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer manager bound to a user; an empty CustManagerPhone means none.
 */
public class FindUserInformationModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public String BranchName = "";
	public String CustManagerName = "";
	public String CustManagerPhone = "";

	public FindUserInformationModle(JSONObject jsn) throws JSONException {
		// super(jsn) runs first so the common result fields come from the same object; the three
		// keys below each default to an empty string when absent.
		super(jsn);
		BranchName = jsn.optString("BranchName");
		CustManagerName = jsn.optString("CustManagerName");
		CustManagerPhone = jsn.optString("CustManagerPhone");
	}
}
