/*
 * Reads a serial number from a response into payApySerNo, after the base result fields.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeBankPostModle extends ResultViewModle {
	
	private static final long serialVersionUID = 4143263260098240205L;
	
	public String payApySerNo;
	public CodeBankPostModle(JSONObject jsn) throws JSONException
	{
		super(jsn);
		
		// The JSON key is serialNoReq, not the field name. When it is absent the error is printed
		// and payApySerNo stays null.
		try{
			payApySerNo = jsn.getString("serialNoReq");
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

}
