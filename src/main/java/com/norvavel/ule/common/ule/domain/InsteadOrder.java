/*
 * Parses a pay-on-behalf order into flat string fields plus a list of delivery packages, each
 * holding its products. The outer constructor reads the order fields, then builds an
 * InsteadDelevery per element of delevery, which in turn builds an InsteadPrd per element of prd.
 * Both nested types are non-static inner classes, so each instance keeps a reference to the
 * InsteadOrder that created it.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代付订单（好友帮忙支付的订单）：收货信息、金额，以及按包裹分的商品
 */
public class InsteadOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * order_amount and pay_amount default to "0" rather than empty; serviceQuality and
	 * logisticsQuality are never set by the constructor and keep their empty defaults.
	 */
	public String esc_orderid = "", order_id = "", orderType = "", order_status = "", order_amount = "0",
			pay_amount = "0", supportBuyType = "", create_time = "", transName = "", transProvince = "",
			transCity = "", transArea = "", transAddress = "", transUsrPhone = "", transMobile = "",
			isOrderComment = "", isConfirmOrder = "", feedback = "", serviceQuality = "", logisticsQuality = "";
	public List<InsteadDelevery> delevery = new ArrayList<InsteadDelevery>();

	public InsteadOrder(JSONObject jsn) throws JSONException {
		esc_orderid = jsn.optString("esc_orderid");
		order_id = jsn.optString("order_id");
		orderType = jsn.optString("orderType");
		order_status = jsn.optString("order_status");
		// The "0" fallback applies only when the key is absent; a present value is copied as text
		// without any numeric check.
		order_amount = jsn.optString("order_amount", "0");
		pay_amount = jsn.optString("pay_amount", "0");
		supportBuyType = jsn.optString("supportBuyType");
		create_time = jsn.optString("create_time");
		transName = jsn.optString("transName");
		transProvince = jsn.optString("transProvince");
		transCity = jsn.optString("transCity");
		transArea = jsn.optString("transArea");
		transAddress = jsn.optString("transAddress");
		transUsrPhone = jsn.optString("transUsrPhone");
		transMobile = jsn.optString("transMobile");
		isOrderComment = jsn.optString("isOrderComment");
		isConfirmOrder = jsn.optString("isConfirmOrder");
		feedback = jsn.optString("feedback");
		// A missing delevery array leaves the list empty; a non-object element makes getJSONObject
		// throw JSONException, which aborts the whole order.
		JSONArray data = jsn.optJSONArray("delevery");
		for (int i = 0; data != null && i < data.length(); i++) {
			delevery.add(new InsteadDelevery(data.getJSONObject(i)));
		}
	}

	/**
	 * One package of the order with its own status and products; because the class is not static,
	 * it can only be constructed with an enclosing InsteadOrder instance.
	 */
	public class InsteadDelevery implements Serializable {
		private static final long serialVersionUID = 1L;
		public String delevery_order_id = "", order_status = "";
		public List<InsteadPrd> prd = new ArrayList<InsteadPrd>();

		public InsteadDelevery(JSONObject jsn) throws JSONException {
			delevery_order_id = jsn.optString("delevery_order_id");
			order_status = jsn.optString("order_status");
			JSONArray data = jsn.optJSONArray("prd");
			for (int i = 0; data != null && i < data.length(); i++) {
				prd.add(new InsteadPrd(data.getJSONObject(i)));
			}
		}
	}

	public class InsteadPrd implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * is_comment defaults to "true" when absent; delevery_order_id and phoneNum are not read
		 * from JSON and stay empty.
		 */
		public String item_id = "", product_name = "", product_pic = "", product_num = "0", sal_price = "0",
				attributes = "", is_comment = "true", buyer_comment = "", delevery_order_id = "", phoneNum = "";

		/**
		 * Every key is read with optString, so a product never fails to parse.
		 */
		public InsteadPrd(JSONObject jsn) {
			item_id = jsn.optString("item_id");
			product_name = jsn.optString("product_name");
			product_pic = jsn.optString("product_pic");
			product_num = jsn.optString("product_num", "0");
			sal_price = jsn.optString("sal_price", "0");
			attributes = jsn.optString("attributes");
			is_comment = jsn.optString("is_comment", "true");
			buyer_comment = jsn.optString("buyer_comment");
		}
	}
}
