/*
 * Reads the UnionPay transaction number tn after the base class parses the result part; tn is
 * empty when absent.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付的交易流水号tn
 */
public class UnionPayTnViewModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public String tn;

	public UnionPayTnViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		tn = jsn.optString("tn");
	}
}
