/*
 * Parses a response whose listInfos array holds products: the base ResultViewModle reads the
 * shared result part first, then each element becomes a Product in array order.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按多个商品id取回的商品。
 */
public class ProductDetailListViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	public List<Product> listInfos = new ArrayList<Product>();

	public ProductDetailListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("listInfos");
		// A missing array leaves listInfos empty.
		for (int i = 0; data != null && i < data.length(); i++) {
			listInfos.add(new Product(data.getJSONObject(i)));
		}
	}
}
