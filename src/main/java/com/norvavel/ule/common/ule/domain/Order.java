/*
 * Turns an order JSON object into a tree: Order holds Delevery entries, and each Delevery holds
 * Prd items, built top-down while the nested arrays are walked. Most keys are guarded by has(), so
 * an absent key keeps the field's default. Prd requires its core keys, and any JSONException below
 * propagates out of the Order constructor. Address fields are cleared when they hold the literal
 * text "null".
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements Serializable {
	private static final long serialVersionUID = 1928711453899801116L;

	public class Prd implements Serializable {
		private static final long serialVersionUID = -4229449740904715581L;

		/**
		 * Only is_comment and phoneNum have initializers in this declaration; the other names
		 * start as null.
		 */
		public String attributes, sal_price, sku_desc, product_pic, delevery_order_id, listing_id,
				item_weight, product_name, is_comment = "true", item_id,phoneNum = "";
		public String product_num;
		public String buyer_comment;

		public Prd(JSONObject jsn) throws JSONException {
			// getString throws JSONException when any of these nine keys is missing, and that
			// exception aborts the enclosing Delevery and Order as well.
			this.attributes 	= jsn.getString("attributes");
			this.sal_price 		= jsn.getString("sal_price");
			this.sku_desc 		= jsn.getString("sku_desc");
			this.product_pic 	= jsn.getString("product_pic");
			this.listing_id 	= jsn.getString("listing_id");
			this.item_weight 	= jsn.getString("item_weight");
			this.product_name 	= jsn.getString("product_name");
			this.item_id 	= jsn.getString("item_id");
			this.product_num = jsn.getString("product_num");
			this.buyer_comment = jsn.optString("buyer_comment");
			// is_comment keeps "true" unless the key is present; a present empty value replaces it
			// with "".
			if(jsn.has("is_comment"))
				this.is_comment = jsn.optString("is_comment");
		}
	}
	
	public class Delevery implements Serializable {
		private static final long serialVersionUID = 1928231453899801116L;
		public String delevery_order_id, storage_name, order_status, order_sub_status,
				package_id, package_status,complete_time = "",sale_type = "";
		public List<Prd> prd = new ArrayList<Prd>();
		public String orderType = "",esc_orderid = "";
		public int positionInDelevery  = 0;	//标识属于哪个拆单

		public Delevery(JSONObject jsn) throws JSONException {
			if(jsn.has("delevery_order_id")) 
				this.delevery_order_id = jsn.getString("delevery_order_id");
			if(jsn.has("storage_name"))
				this.storage_name = jsn.getString("storage_name");
			if(jsn.has("order_status"))
				this.order_status = jsn.getString("order_status");
			if(jsn.has("order_sub_status"))
				this.order_sub_status = jsn.getString("order_sub_status");
			if(jsn.has("package_id"))
				this.package_id = jsn.getString("package_id");
			if(jsn.has("package_status"))
				this.package_status = jsn.getString("package_status");
			if(jsn.has("complete_time"))
				this.complete_time = jsn.optString("complete_time");
			if(jsn.has("sale_type"))
				this.sale_type = jsn.optString("sale_type");

			// Items are appended in array order, and an empty prd array leaves the list empty
			// rather than null.
			if(jsn.has("prd")) {
				JSONArray data = jsn.getJSONArray("prd");
				for (int i = 0; i < data.length(); i++)
					this.prd.add(new Prd(data.getJSONObject(i)));
			}
		}
	}
	
	public String order_id, esc_orderid, create_time, order_amount, order_status, order_sub_status,supportBuyType,orderType,
			isConfirmOrder = "false",pay_amount, transUsrPhone, transProvince = "", transCity = "", transArea = "", transAddress = "", transPhone = "", transMobile = "", transName = "",
	transAmount = "0.0",allCommented = "", storeId = "",supportedByType = "",isOrderComment = "false",feedback = "";
	public int transType = 3,shipitemNotifyEmail = 0;
	public List<Delevery> delevery = new ArrayList<Delevery>();
	public String serviceQuality = "",logisticsQuality = "",buyerNote = "";
	public boolean isChoose;
	
	/**
	 * 下单的地址对象
	 */
	public Address to;
	/**
	 * 电子发票
	 */
	public Invoice ticket;
	
	
	/**
	 * Field initializers, including activityUrl and activityDesc declared below, run before this
	 * body, so each guarded assignment either replaces a default or leaves it in place.
	 */
	public Order(JSONObject jsn) throws JSONException {
		
		if(jsn.has("order_id")) 
			this.order_id		 	= jsn.getString("order_id");
		if(jsn.has("esc_orderid")) 
			this.esc_orderid		 	= jsn.getString("esc_orderid");
		if(jsn.has("create_time")) 
			this.create_time 		= jsn.getString("create_time");
		if(jsn.has("order_amount")) 
			this.order_amount 		= jsn.getString("order_amount");
		if(jsn.has("order_status")) 
			this.order_status 		= jsn.getString("order_status");
		if(jsn.has("order_sub_status")) 
			this.order_sub_status 	= jsn.getString("order_sub_status");
		if(jsn.has("supportBuyType")) 
			this.supportBuyType =  jsn.optString("supportBuyType");
		if(jsn.has("isConfirmOrder")) 
			this.isConfirmOrder =  jsn.optString("isConfirmOrder");
		if(jsn.has("orderType")) 
			this.orderType =  jsn.getString("orderType");
		
		// A missing pay_amount becomes "0.00" and a missing transUsrPhone becomes "", so this
		// constructor never leaves either of them null.
		if(jsn.has("pay_amount"))
			this.pay_amount = jsn.getString("pay_amount");
		else 
			this.pay_amount = "0.00";
		if(jsn.has("transUsrPhone"))
			this.transUsrPhone = jsn.getString("transUsrPhone");
		else 
			this.transUsrPhone = "";

		// Deliveries are parsed before the address fields, so a bad delivery or product stops the
		// constructor before those fields are read.
		if(jsn.has("delevery")) {
			JSONArray data = jsn.getJSONArray("delevery");
			for (int i = 0; i < data.length(); i++)
				this.delevery.add(new Delevery(data.getJSONObject(i)));
		}
		// optString turns a JSON null into the text "null". For example, transProvince: null, or "
		// null " after trim, is reset to "" so the address stays blank.
		if(jsn.has("transProvince")) {
			this.transProvince = jsn.optString("transProvince");
			if(this.transProvince != null && this.transProvince.trim().equals("null"))
				this.transProvince = "";
		}
		if(jsn.has("transCity")) {
			this.transCity = jsn.optString("transCity");
			if(this.transCity != null && this.transCity.trim().equals("null"))
				this.transCity = "";
		}
		if(jsn.has("transArea")){
			this.transArea = jsn.optString("transArea");
			if(this.transArea != null && this.transArea.trim().equals("null"))
				this.transArea = "";
		}
		if(jsn.has("transAddress")){
			this.transAddress = jsn.optString("transAddress");
			if(this.transAddress != null && this.transAddress.trim().equals("null"))
				this.transAddress = "";
		}
		if(jsn.has("transPhone"))
			this.transPhone = jsn.optString("transPhone");
		if(jsn.has("transMobile"))
			this.transMobile = jsn.optString("transMobile");
		if(jsn.has("transName"))
			this.transName = jsn.optString("transName");
		if(jsn.has("transAmount"))
			this.transAmount = jsn.optString("transAmount");
		if(jsn.has("allCommented")) {
			this.allCommented = jsn.optString("allCommented");
		}
		if(jsn.has("storeId")) {
			this.storeId = jsn.optString("storeId");
		}
		if(jsn.has("supportedByType")) {
			this.supportedByType = jsn.optString("supportedByType");
		}
		if(jsn.has("isOrderComment")) {
			this.isOrderComment = jsn.optString("isOrderComment");
		}
		if(jsn.has("feedback")) {
			this.feedback = jsn.optString("feedback");
		}
		// transType keeps its default 3 when the key is absent; optInt gives 0 for a present value
		// that is not a number.
		if(jsn.has("transType"))
			this.transType = jsn.optInt("transType");
		if(jsn.has("shipitemNotifyEmail"))
			this.shipitemNotifyEmail = jsn.optInt("shipitemNotifyEmail");
		if(jsn.has("buyerNote"))
			this.buyerNote = jsn.optString("buyerNote");
		// These two are read without has(); optString yields "" for a missing key.
		activityUrl = jsn.optString("activityUrl");
		this.activityDesc = jsn.optString("activityDesc");
	}

	/**
	 * 赠品活动链接
	 */
	public String activityUrl = "";
	/**
	 * 赠品活动描述
	 */
	public String activityDesc = "";
}
