/*
 * Models one order with its sub-orders. The constructor reads the order-level fields, then turns
 * the required "delevery" array into Delevery objects, and each Delevery turns its required "prd"
 * array into OrderItem entries. Status codes stay raw ints. A missing required key throws and
 * aborts the whole object, while optional keys keep their defaults: null for most strings, and ""
 * or "false" where a field is initialised.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大订单
 */
public class BigOrderDetail implements Serializable {

	private static final long serialVersionUID = 1929711353899801116L;

	 /**说明：
    ○ order_id：大订单ID
○ esc_orderid：大订单唯一订单号
○ create_time：创建时间
○ big_order_amount：大订单金额
○ pay_amount：会员实付款
○ big_order_status：大订单主状态，值：单个0 待付款,10 待审核,11 审核失败,12 等待卖家发货,20 等待买家收货 ,25 订单已完成,26已取消,27已过期
、多个11 多个未付款,12 多个等待卖家发货,20 多个等待买家收货 ,28多个订单已完成
○ big_order_sub_status：大订单子状态，值：0 无退货 ,1部分申请退货,2全部申请退货,3退货验货中,4退货完成
○ isUsedCoupon：是否使用优惠券（是 true  否false）
○supportedCod:是否支持货到付款
○ delevery ：子订单*/
	
	 public int order_id;
	 public String esc_orderid;
	 public String create_time;
	 public String big_order_amount;
	 public String pay_amount;
	 public int big_order_status;
	 public int big_order_sub_status;
	 public String isUsedCoupon;
	 public String supportedCod;
	 public String supportBuyType;
	 public String activityDesc = "";
	 public String activityUrl = "";
	 public String isOrderComment = "false";
	 public String feedback = ""; //显示评价入口
	 public String order_type;//1  专享开抢订单   4普通秒杀
	 
	 public String serviceQuality  = ""; //服务质量
	 public String logisticsQuality = ""; //物流质量
	 
	 public List<Delevery> delevery;
	
	public BigOrderDetail(JSONObject jsn) throws JSONException{
		// order_id, both status codes and the id, time and amount strings are required. getInt or
		// getString throws when any of them is absent.
		order_id = jsn.getInt("order_id");
		esc_orderid = jsn.getString("esc_orderid");
		create_time = jsn.getString("create_time");
		big_order_amount = jsn.getString("big_order_amount");
		pay_amount = jsn.getString("pay_amount");
		big_order_status = jsn.getInt("big_order_status");
		big_order_sub_status = jsn.getInt("big_order_sub_status");
		if(jsn.has("isUsedCoupon")){
			isUsedCoupon = jsn.getString("isUsedCoupon");
		}
		if(jsn.has("supportedCod")){
			supportedCod = jsn.getString("supportedCod");
		}
		if(jsn.has("supportBuyType")){
			supportBuyType = jsn.getString("supportBuyType");
		}
		// order_type is optional but is read with getString, so the empty catch swallows an absent
		// key and the field stays null.
		try{
			order_type=jsn.getString("order_type");
		}catch(JSONException jsonex){
			
		}
		
		// isOrderComment and feedback keep their "false" and "" defaults unless their keys are
		// present.
		if(jsn.has("isOrderComment")){
			isOrderComment = jsn.optString("isOrderComment");
		}
		if(jsn.has("feedback")){
			feedback = jsn.optString("feedback");
		}
		if(jsn.has("activityDesc")){
			activityDesc = jsn.getString("activityDesc"); 
		}
		if(jsn.has("activityUrl")){
			activityUrl = jsn.getString("activityUrl"); 
		}
		// The "delevery" array is required. Without it the constructor throws after every other
		// field was read, so nothing is returned. An empty array gives an empty list.
		JSONArray data = jsn.getJSONArray("delevery");
		delevery = new ArrayList<Delevery>();
		for (int i = 0; i < data.length(); i++) {
			delevery.add(new Delevery(data.getJSONObject(i)));
		}
	}
	
	/**
	 * Because this is a non-static inner class, each instance holds a reference to its
	 * BigOrderDetail and is built through one, as the outer constructor does.
	 */
	public class Delevery implements Serializable{
		private static final long serialVersionUID = 2929711353899801116L;
		/**
		 * 		○ delevery_order_id：子订单ID
○ storage_name：子订单所属配送方
○ order_status：子订单主状态，值：0:待付款, 10:待审核, 11:审核未通过,待审核支付失败, 12:待发货, 20:待收货, 24:退货物流配送在途, 25:交易成功, 26:交易关闭
○ order_sub_status：子订单子状态，值：0 无退货 ,1 申请退货,待确认,2 退货已确认,物流配送中,3 退货已收货,4 退货完成
○ trans_address：收货地址信息，省|市|区|详细地址
○ trans_name：收货人姓名
○ trans_phone：收货人电话
○ invoice_title：发票抬头
○ ‘invoice_content’:发票内容
○ storage_address：配送方地址
○ order_amount：子订单金额
○ package_id：包裹号
○ trans_amount：运费
○ trans_type：发货方式
		 */
		public int buy_type;
		public int order_type;
		public String sale_type = "";
		public String delevery_order_id;
		public String storage_name;
		public int order_status;
		public int order_sub_status;
		public String trans_address;
		public String trans_name;
		public String trans_phone;
		public String invoice_title;
		public String invoice_content;
		public String storage_address;
		public String order_amount;
		public String package_id;
		public String trans_amount;
		public String trans_type;
		
		public List<OrderItem> prd;
		
		
		public Delevery(JSONObject jsn) throws JSONException{
			
			// Only delevery_order_id has a fallback: any failure reading it sets "-1" instead of
			// failing.
			try{
				delevery_order_id = jsn.getString("delevery_order_id");
			}catch(Exception ex){
				delevery_order_id = "-1";
			}
			// The remaining string and status keys are required and throw when absent.
			storage_name = jsn.getString("storage_name");
			order_status = jsn.getInt("order_status");
			order_sub_status = jsn.getInt("order_sub_status");
			trans_address = jsn.getString("trans_address");
			trans_name = jsn.getString("trans_name");
			trans_phone = jsn.getString("trans_phone");
			invoice_title = jsn.getString("invoice_title");
			invoice_content = jsn.getString("invoice_content");
			storage_address = jsn.getString("storage_address");
			order_amount = jsn.getString("order_amount");
			package_id = jsn.getString("package_id");
			trans_amount = jsn.getString("trans_amount");
			trans_type = jsn.getString("trans_type");
			// buy_type and order_type use optInt, so a missing or non-numeric value gives 0
			// instead of throwing. The outer order_type, by contrast, is a String.
			buy_type = jsn.optInt("buy_type");
			order_type=jsn.optInt("order_type");
			if(jsn.has("sale_type")){
				sale_type = jsn.optString("sale_type");
			}
			// The "prd" array is required. A failing OrderItem aborts this sub-order and with it
			// the whole order.
			JSONArray data = jsn.getJSONArray("prd");
			prd = new ArrayList<OrderItem>();
			for (int i = 0; i < data.length(); i++) {
				prd.add(new OrderItem(data.getJSONObject(i)));
			}
		}
	}
	

}
