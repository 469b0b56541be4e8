/*
 * Parses an order-confirmation reply into three levels. At the top are the price totals and a list
 * of orderInfo groups, and each group holds itemList entries and StorePromotion entries. Each
 * constructor fills its own string fields from the keys present, then builds its child list from
 * the matching JSON array, so the whole tree is complete when the outer constructor returns. A
 * missing key leaves "" or the shown default. A value of the wrong type throws JSONException up
 * through every enclosing constructor.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmInfo extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	/**
	 * Coupon usability; orderInfo starts at None, and the constructor here does not change it.
	 */
	public enum CounponState {
		Success, // 可使用
		Failure, // 优惠券不可用
		None
	}

	/**
	 * The lowercase inner type names are reused as field names below. Java keeps types and fields
	 * apart, so itemList and orderInfo each name both a class and a list.
	 */
	public class itemList implements Serializable {

		private static final long serialVersionUID = 7311957906382278257L;

		/**
		 * Every field starts as "", so a caller can read them without null checks when keys are
		 * missing.
		 */
		public String itemNum = "", colorName = "", itemName = "",
				deliveryType = "", itemweight = "", listingType = "",
				itemId = "", itemGetTotalScore = "", itemPrice = "",
				specificationName = "", saleMode = "", itemScore = "",
				promotionIds = "", uleCardPayFlag = "", listId = "",
				scoreRate = "", MerchantFreightPay = "", itemSalePrice = "",
				merchantName = "", merchantId = "", attributes = "",
				discountRate = "", totalPrice = "", itemPicUrl = "";

		public itemList(JSONObject obj) throws JSONException {
			if (obj.has("itemId")) {
				itemId = obj.getString("itemId");
			}
			if (obj.has("itemPicUrl")) {
				itemPicUrl = obj.getString("itemPicUrl");
			}
			if (obj.has("itemNum")) {
				itemNum = obj.getString("itemNum");
			}
			if (obj.has("colorName")) {
				colorName = obj.getString("colorName");
			}
			if (obj.has("itemName")) {
				itemName = obj.getString("itemName");
			}
			if (obj.has("deliveryType")) {
				deliveryType = obj.getString("deliveryType");
			}
			if (obj.has("itemweight")) {
				itemweight = obj.getString("itemweight");
			}
			if (obj.has("listingType")) {
				listingType = obj.getString("listingType");
			}
			if (obj.has("itemGetTotalScore")) {
				itemGetTotalScore = obj.getString("itemGetTotalScore");
			}
			if (obj.has("itemPrice")) {
				itemPrice = obj.getString("itemPrice");
			}
			if (obj.has("specificationName")) {
				specificationName = obj.getString("specificationName");
			}
			if (obj.has("saleMode")) {
				saleMode = obj.getString("saleMode");
			}
			if (obj.has("itemScore")) {
				itemScore = obj.getString("itemScore");
			}
			if (obj.has("promotionIds")) {
				promotionIds = obj.getString("promotionIds");
			}
			if (obj.has("uleCardPayFlag")) {
				uleCardPayFlag = obj.getString("uleCardPayFlag");
			}
			if (obj.has("listId")) {
				listId = obj.getString("listId");
			}
			if (obj.has("scoreRate")) {
				scoreRate = obj.getString("scoreRate");
			}
			if (obj.has("MerchantFreightPay")) {
				MerchantFreightPay = obj.getString("MerchantFreightPay");
			}
			if (obj.has("itemSalePrice")) {
				itemSalePrice = obj.getString("itemSalePrice");
			}
			if (obj.has("merchantName")) {
				merchantName = obj.getString("merchantName");
			}
			if (obj.has("merchantId")) {
				merchantId = obj.getString("merchantId");
			}
			if (obj.has("attributes")) {
				attributes = obj.getString("attributes");
			}
			if (obj.has("totalPrice")) {
				totalPrice = obj.getString("totalPrice");
			}

		}

	}

	public class orderInfo implements Serializable {
		private static final long serialVersionUID = 1539565772120234088L;

		public CounponState couponState = CounponState.None;

		/**
		 * Amount fields such as couponPrice, uleAmount and merchantAmount default to "0"; the rest
		 * default to "".
		 */
		public String couponPrice = "0", couponInfo = "", freightAmount = "",
				uleAmount = "0", merchantAmount = "0", activitytName = "",
				shopItem = "", proviceID = "", freightFee = "",
				storeName = "", freeFreightReason = "", merchantId = "",
				dcCode = "", storeId = "", saleMode = "", storeSubPrice = "",
				storeTotalPrice = "", storePrePrice = "",
				storePromotionPrice = "";

		public ArrayList<itemList> itemList = new ArrayList<itemList>();
		public List<StorePromotion> storePromotion = new ArrayList<StorePromotion>();
		public String tempcouponInfo = "", storePromotionStr = "";

		public orderInfo(JSONObject obj) throws JSONException {

			if (obj.has("shopItem")) {
				shopItem = obj.getString("shopItem");
			}
			if (obj.has("storeSubPrice")) {
				storeSubPrice = obj.getString("storeSubPrice");
			}
			if (obj.has("storeTotalPrice")) {
				storeTotalPrice = obj.getString("storeTotalPrice");
			}
			if (obj.has("storePrePrice")) {
				storePrePrice = obj.getString("storePrePrice");
			}
			if (obj.has("storePromotionPrice")) {
				storePromotionPrice = obj.getString("storePromotionPrice");
			}
			if (obj.has("storeName")) {
				storeName = obj.getString("storeName");
			}
			if (obj.has("freeFreightReason")) {
				freeFreightReason = obj.getString("freeFreightReason");
			}
			if (obj.has("merchantId")) {
				merchantId = obj.getString("merchantId");
			}
			if (obj.has("dcCode")) {
				dcCode = obj.getString("dcCode");
			}
			if (obj.has("storeId")) {
				storeId = obj.getString("storeId");
			}
			if (obj.has("saleMode")) {
				saleMode = obj.getString("saleMode");
			}

			// Here itemList.add refers to the list field, while new itemList refers to the inner
			// class; the list keeps the array's order.
			if (obj.has("itemList")) {
				JSONArray jsnArray = obj.getJSONArray("itemList");
				for (int i = 0; i < jsnArray.length(); i++) {
					itemList.add(new itemList(jsnArray.getJSONObject(i)));
				}
			}
			// optJSONArray returns null when the key is absent or is not an array, so both cases
			// skip the block instead of throwing. The has()/getJSONArray check for itemList above
			// throws instead.
			if (obj.optJSONArray("storePromotion") != null) {
				JSONArray ja = obj.optJSONArray("storePromotion");
				for (int i = 0; i < ja.length(); i++) {
					this.storePromotion
							.add(new StorePromotion(ja.optJSONObject(i)));
				}
			}
		}
	}

	/**
	 * Top-level totals stay "" when their keys are absent.
	 */
	public String subPrice = "", prePrice = "", totalPrice = "";
	public ArrayList<orderInfo> orderInfo = new ArrayList<orderInfo>();

	public OrderConfirmInfo(JSONObject obj) throws JSONException {
		super(obj);

		if (obj.has("subPrice")) {
			subPrice = obj.getString("subPrice");
		}
		if (obj.has("prePrice")) {
			prePrice = obj.getString("prePrice");
		}
		if (obj.has("totalPrice")) {
			totalPrice = obj.getString("totalPrice");
		}
		// Groups are added in array order, and each group parses its own items and promotions
		// before the next group starts.
		if (obj.has("orderInfo")) {
			JSONArray array = obj.getJSONArray("orderInfo");
			for (int i = 0; i < array.length(); i++) {
				orderInfo.add(new orderInfo(array.getJSONObject(i)));
			}
		}
	}
}
