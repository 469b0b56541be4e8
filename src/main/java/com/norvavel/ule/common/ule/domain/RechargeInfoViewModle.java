/*
 * Parses the list of recharge amounts: after the base class reads the result part, each prizeInfo
 * element becomes a PrizeInfo in array order.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个手机号可充的面额：prize面额，salePrize实付价格
 */
public class RechargeInfoViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public List<PrizeInfo> prizeInfo = new ArrayList<PrizeInfo>();

	public RechargeInfoViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("prizeInfo");
		for (int i = 0; data != null && i < data.length(); i++) {
			prizeInfo.add(new PrizeInfo(data.getJSONObject(i)));
		}
	}

	public static class PrizeInfo {
		public String prize = "";
		public String salePrize = "";

		public PrizeInfo(JSONObject jsn) throws JSONException {
			// prize is required and getString throws when it is missing; salePrize is optional and
			// becomes empty.
			prize = jsn.getString("prize");
			salePrize = jsn.optString("salePrize");
		}
	}
}
