/*
 * Reads the UUID the server assigns after the base class parses the result part; UUID is empty
 * when absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器分配给设备的UUID
 */
public class uleUUIDView extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public String UUID = "";

	public uleUUIDView(JSONObject jsn) throws JSONException {
		super(jsn);
		UUID = jsn.optString("UUID");
	}
}
