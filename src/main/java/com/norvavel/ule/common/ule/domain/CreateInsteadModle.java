/*
 * Reads an invite code from a response after the base result fields. A missing key leaves it as an
 * empty string.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateInsteadModle extends ResultViewModle{
	
	private static final long  serialVersionUID = 1L;
	
	public String inviteCode = "";

	public CreateInsteadModle(JSONObject obj) throws JSONException {
		super(obj);
		if(obj.has("inviteCode")){
			this.inviteCode = obj.getString("inviteCode");
		}
	}
}
