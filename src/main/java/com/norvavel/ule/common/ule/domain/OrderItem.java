/*
 * Holds one product line of a sub-order, built either empty through the no-argument constructor or
 * from JSON.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子订单里的一个商品
 */
public class OrderItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Ids and quantity are ints; the no-argument constructor leaves them 0 and every string at its
	 * default.
	 */
	public int item_id, listing_id, product_num;
	public String attributes = "", attribute = "", product_name = "", sal_price = "",
			item_weight = "", sku_desc = "", product_pic = "", is_comment = "true",
			delevery_order_id = "", phoneNum = "", buyer_comment = "";

	public OrderItem() {
	}

	public OrderItem(JSONObject jsn) throws JSONException {
		// item_id and product_num are required: getInt throws JSONException when either is missing
		// or not numeric, while listing_id falls back to 0.
		item_id = jsn.getInt("item_id");
		listing_id = jsn.optInt("listing_id");
		product_num = jsn.getInt("product_num");
		attributes = jsn.optString("attributes");
		// attribute mirrors attributes so code reading either field sees the same text.
		attribute = attributes;
		product_name = jsn.optString("product_name");
		sal_price = jsn.optString("sal_price");
		item_weight = jsn.optString("item_weight");
		sku_desc = jsn.optString("sku_desc");
		product_pic = jsn.optString("product_pic");
		is_comment = jsn.optString("is_comment", "true");
		delevery_order_id = jsn.optString("delevery_order_id");
		phoneNum = jsn.optString("phoneNum");
		buyer_comment = jsn.optString("buyer_comment");
	}
}
