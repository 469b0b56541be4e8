/*
 * Reads an optional "imgUrl" string from the response.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像上传返回
 *
 */
public class AvatarModle extends ResultViewModle {
	
	private static final long serialVersionUID = -2371059330763624217L;
	public String imgUrl  = ""; //图片地址
	
	public AvatarModle(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		// An absent key keeps the empty-string default instead of null.
		if(jsonObject.has("imgUrl")){
			imgUrl = jsonObject.getString("imgUrl");
		}
		
	}

}
