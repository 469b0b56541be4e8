/*
 * Parses one page of a product list: the base class reads the result part, listinfo becomes a
 * Productslist that gathers the products, the promotion filters and the brand filters, and
 * hotInfos becomes a list of HotInfos. Every nested array is optional and leaves its list empty
 * when missing.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表的一页，以及可用来筛选的促销和品牌
 */
public class ProductListViewModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public Productslist listinfo;
	/** 店铺的热销商品 */
	public List<HotInfos> hotInfos = new ArrayList<HotInfos>();

	public ProductListViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// listinfo stays null when the key is absent; when present it must be a JSON object or
		// getJSONObject throws.
		if (jsn.has("listinfo")) {
			listinfo = new Productslist(jsn.getJSONObject("listinfo"));
		}
		JSONArray hot = jsn.optJSONArray("hotInfos");
		for (int i = 0; hot != null && i < hot.length(); i++) {
			hotInfos.add(new HotInfos(hot.getJSONObject(i)));
		}
	}

	/**
	 * totalCount is taken as given, 0 when absent or not a number; it is not derived from the size
	 * of listInfos.
	 */
	public static class Productslist implements Serializable {
		private static final long serialVersionUID = 1L;
		public int totalCount;
		public String storeBoardLogo = "";
		public List<Product> listInfos = new ArrayList<Product>();
		public List<ListPromotionInfo> promotionInfos = new ArrayList<ListPromotionInfo>();
		public List<BrandInfo> brandInfos = new ArrayList<BrandInfo>();

		public Productslist(JSONObject jsn) throws JSONException {
			totalCount = jsn.optInt("totalCount");
			storeBoardLogo = jsn.optString("storeBoardLogo");
			JSONArray data = jsn.optJSONArray("listInfos");
			for (int i = 0; data != null && i < data.length(); i++) {
				listInfos.add(new Product(data.getJSONObject(i)));
			}
			data = jsn.optJSONArray("promotionInfos");
			for (int i = 0; data != null && i < data.length(); i++) {
				promotionInfos.add(new ListPromotionInfo(data.getJSONObject(i)));
			}
			data = jsn.optJSONArray("brandInfos");
			for (int i = 0; data != null && i < data.length(); i++) {
				brandInfos.add(new BrandInfo(data.getJSONObject(i)));
			}
		}
	}
}
