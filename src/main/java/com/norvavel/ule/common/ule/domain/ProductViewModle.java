/*
 * Parses a product's detail page: after the base class reads the result part, scalar fields are
 * copied, promotionDesc becomes a PromotionDesc, and the itemInfos, colors and specifications
 * arrays become PrdIteminfo, PrdColor and PrdSpecification lists. getSpecificationsJsonStr is the
 * reverse step for specifications alone, producing text PrdSpecification can read again.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情：单品、颜色、规格、限购（limitWay 0 不限，4 最少购买数，其他最多购买数）、支付方式（空格分隔）
 */
public class ProductViewModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	/**
	 * listId, storeId and listDescUrl stay null when the server omits them, unlike the other
	 * strings, which default to empty or "0".
	 */
	public String listId;
	public String listName = "";
	public String storeId;
	public String storeName = "";
	public String brandName = "";
	public String jid = "";
	public String csNickname = "";
	public String promotionIds = "";
	public String payments = "";
	public String limitWay = "0";
	public String limitNum = "0";
	public String listDescUrl;
	public PromotionDesc promotionDescOBJ;
	public List<PrdIteminfo> itemInfos = new ArrayList<PrdIteminfo>();
	public List<PrdColor> colors = new ArrayList<PrdColor>();
	public List<PrdSpecification> specifications = new ArrayList<PrdSpecification>();

	public ProductViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		if (jsn.has("listId")) {
			listId = jsn.getString("listId");
		}
		listName = jsn.optString("listName");
		storeId = jsn.optString("storeId", null);
		storeName = jsn.optString("storeName");
		brandName = jsn.optString("brandName");
		jid = jsn.optString("jid");
		csNickname = jsn.optString("csNickname");
		promotionIds = jsn.optString("promotionIds");
		payments = jsn.optString("payments");
		// limitWay and limitNum default to "0", which by the class comment means no purchase
		// limit.
		limitWay = jsn.optString("limitWay", "0");
		limitNum = jsn.optString("limitNum", "0");
		listDescUrl = jsn.optString("listDescUrl", null);
		if (jsn.optJSONObject("promotionDesc") != null) {
			promotionDescOBJ = new PromotionDesc(jsn.getJSONObject("promotionDesc"));
		}
		JSONArray data = jsn.optJSONArray("itemInfos");
		// Any element failing to parse, such as an item without itemId, throws and aborts the
		// whole detail.
		for (int i = 0; data != null && i < data.length(); i++) {
			itemInfos.add(new PrdIteminfo(data.getJSONObject(i)));
		}
		data = jsn.optJSONArray("colors");
		for (int i = 0; data != null && i < data.length(); i++) {
			colors.add(new PrdColor(data.getJSONObject(i)));
		}
		data = jsn.optJSONArray("specifications");
		for (int i = 0; data != null && i < data.length(); i++) {
			specifications.add(new PrdSpecification(data.getJSONObject(i)));
		}
	}

	/** The specifications as JSON text that PrdSpecification(JSONObject) reads back. */
	public static String getSpecificationsJsonStr(List<PrdSpecification> specifications) throws JSONException {
		// Each specification is written through toJson in list order; an empty list gives "[]".
		JSONArray array = new JSONArray();
		for (PrdSpecification s : specifications) {
			array.put(s.toJson());
		}
		return array.toString();
	}
}
