/*
 * Parses per-status order counts. numbersInfo is created up front, so it is never null, and it
 * keeps "0" in both counts when the reply lacks numbersInfo.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各状态订单数。
 */
public class OrderNumbersModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	public NumbersInfo numbersInfo = new NumbersInfo();

	public OrderNumbersModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONObject info = jsn.optJSONObject("numbersInfo");
		if (info != null) {
			// Each count is copied as text; a missing key inside numbersInfo also gives "0".
			numbersInfo.toPayNum = info.optString("toPayNum", "0");
			numbersInfo.toSignOrderNum = info.optString("toSignOrderNum", "0");
		}
	}

	public static class NumbersInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 待付款 */
		public String toPayNum = "0";
		/** 待签收 */
		public String toSignOrderNum = "0";
	}
}
