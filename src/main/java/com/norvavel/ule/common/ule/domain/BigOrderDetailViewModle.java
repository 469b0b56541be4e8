/*
 * Wraps the nested "orderInfo" object in a BigOrderDetail.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class BigOrderDetailViewModle extends ResultViewModle {

	private static final long serialVersionUID = 9083055389076658346L;
	
	public BigOrderDetail orderInfo  ;

	/**
	 * 订单详情
	 */
	public BigOrderDetailViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			// Any failure inside the order, such as a missing required key, is logged here and
			// leaves orderInfo null instead of failing the response.
			orderInfo = new BigOrderDetail(jsn.getJSONObject("orderInfo"));	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
