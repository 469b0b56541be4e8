/*
 * Parses a page of recharge orders: the base class reads the result part, total is copied as text,
 * and each element of rechargeOrdersInfos becomes a RechargeOrdersInfo.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值订单的一页：total是总数
 */
public class RechargeOrdersModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public String total = "0";
	public List<RechargeOrdersInfo> rechargeOrdersInfos = new ArrayList<RechargeOrdersInfo>();

	public RechargeOrdersModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// total is kept as a string and defaults to "0", so callers parse it themselves.
		total = jsn.optString("total", "0");
		JSONArray data = jsn.optJSONArray("rechargeOrdersInfos");
		for (int i = 0; data != null && i < data.length(); i++) {
			rechargeOrdersInfos.add(new RechargeOrdersInfo(data.getJSONObject(i)));
		}
	}
}
