/*
 * Parses a combined order response. The superclass reads the base result fields, then the nested
 * combinOrderInfo object fills the amount strings, the order id, the activity text and two lists.
 * Each sub order and each payment record is built by an inner class from one element of the
 * orderInfo and paymentInfo arrays. Amount fields start at "0" and supportBuyType starts empty, so
 * a missing key keeps those defaults rather than null.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CombinOrderInfo extends ResultViewModle {

	private static final long serialVersionUID = 1L;
	 public String supportBuyType = "";
	 /**
	  * Amounts are kept as the strings sent, and no number parsing happens here.
	  */
	 public String uleCardPrePay = "0";
	 public String OrderAmount = "0";
	 public String accountBalancePrePay = "0";
	 public String PayedAmount = "0";
	 public String prePay = "0";
	 public String bindUleCardPrePay = "0";
	 public String UlecardAmountLimit = "0";
	 /**
	  * combinOrderId has no default, so it stays null when the key is absent.
	  */
	 public String combinOrderId;
	 public ArrayList<paymentInfo> paymentInfoArray = new ArrayList<paymentInfo>();
	 public ArrayList<subOrderInfo> OrderInfo= new ArrayList<subOrderInfo>();
	 public String activityDesc="";
	 public String activityUrl="";
	 
	public CombinOrderInfo(JSONObject superobj) throws JSONException
	{
		super(superobj);
		JSONObject obj = null;
		// Without combinOrderInfo the whole body is skipped and every field keeps its initializer.
		if(superobj.has("combinOrderInfo")) { obj = superobj.getJSONObject("combinOrderInfo"); }
		if (obj != null)
		{
		   // optString yields an empty string for a missing key, so both activity fields are
		   // overwritten even when the key is absent.
		   this.activityUrl = obj.optString("activityUrl");
		   this.activityDesc = obj.optString("activityDesc");
		   if (obj.has("uleCardPrePay")) { this.uleCardPrePay = obj.getString("uleCardPrePay"); }
		   if (obj.has("supportBuyType")) { this.supportBuyType = obj.getString("supportBuyType"); }
		   // Some JSON keys and fields differ in case: orderAmount goes to OrderAmount,
		   // payedAmount to PayedAmount and ulecardAmountLimit to UlecardAmountLimit.
		   if (obj.has("orderAmount")) { this.OrderAmount = obj.getString("orderAmount"); }
		   if (obj.has("combinOrderId")) { this.combinOrderId = obj.getString("combinOrderId"); }
		   if (obj.has("accountBalancePrePay")) { this.accountBalancePrePay = obj.getString("accountBalancePrePay"); }
		   if (obj.has("prePay")) { this.prePay = obj.getString("prePay"); }
		   if (obj.has("payedAmount")) { this.PayedAmount = obj.getString("payedAmount"); }
		   if (obj.has("bindUleCardPrePay")) { this.bindUleCardPrePay = obj.getString("bindUleCardPrePay"); }
		   if (obj.has("ulecardAmountLimit")) { this.UlecardAmountLimit = obj.getString("ulecardAmountLimit"); }
		   if (obj.has("orderInfo")) { 
			   // The value is fetched as a string and reparsed into a JSONArray. Text that is not
			   // an array throws JSONException out of the constructor.
			   String orderInfo = obj.getString("orderInfo"); 
				
			   JSONArray orderArray = new JSONArray(orderInfo);
				for (int i = 0; i < orderArray.length(); i++){

					// Each element must be an object. Otherwise getJSONObject throws, and that
					// propagates out of the constructor.
					this.OrderInfo.add(new subOrderInfo(orderArray.getJSONObject(i)));
				 
				}
		   }
		   if (obj.has("paymentInfo")) { 
			   String orderInfo = obj.getString("paymentInfo"); 
				
			   JSONArray orderArray = new JSONArray(orderInfo);
				for (int i = 0; i < orderArray.length(); i++){

					this.paymentInfoArray.add(new paymentInfo(orderArray.getJSONObject(i)));
				 
				}
		   }
		}
	}
	
	/**
	 * A sub order entry. Each key is copied only if present, otherwise its field stays null. As a
	 * non-static inner class, each instance holds a reference to its enclosing CombinOrderInfo.
	 */
	public class subOrderInfo{
		public String storeName;
		public String merchantId;
		public String escOrderId;
		public String buyerNote ;
		
		public subOrderInfo(JSONObject obj)throws JSONException{
			if (obj.has("storeName")) { this.storeName = obj.getString("storeName"); }
		    if (obj.has("merchantId")) { this.merchantId = obj.getString("merchantId"); }
		    if (obj.has("escOrderId")) { this.escOrderId = obj.getString("escOrderId"); }
		    if (obj.has("buyerNote")) { this.buyerNote = obj.getString("buyerNote"); }
		}
	}

	/**
	 * A payment record read the same way: twelve optional string keys, with absent ones left null.
	 */
	public class paymentInfo{
		public String tn;
		public String remark ;
		public String status ;
		public String updateTime ;
		public String gateWay ;
		public String referenceId ;
		public String tempAmount ;
		public String endTime ;
		public String amount ;
		public String startTime;
		public String transType;
		public String channel;
		
		public paymentInfo(JSONObject obj)throws JSONException{
			if (obj.has("tn")) {this.tn = obj.getString("tn");}
			if (obj.has("remark")){	 this.remark = obj.getString("remark");	}
			if (obj.has("status")) {  this.status = obj.getString("status"); }
			if (obj.has("updateTime")) {  this.updateTime = obj.getString("updateTime"); }
			if (obj.has("gateWay")){ this.gateWay =  obj.getString("gateWay");}
			if (obj.has("referenceId")){ this.referenceId =  obj.getString("referenceId");}
			if (obj.has("tempAmount")){ this.tempAmount =  obj.getString("tempAmount");}
			if (obj.has("endTime")){ this.endTime =  obj.getString("endTime");}
			if (obj.has("amount")){ this.amount =  obj.getString("amount"); }
			if (obj.has("startTime")){ this.startTime =  obj.getString("startTime");}
			if (obj.has("transType")){ this.transType =  obj.getString("transType"); }
			if (obj.has("channel")){ this.channel =  obj.getString("channel"); }
		}
	}
}
