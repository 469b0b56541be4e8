/*
 * Reads one coupon's fields from the top level of a response, next to the base result fields
 * parsed by the superclass.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponInfoViewModle extends ResultViewModle {
	private static final long serialVersionUID = 5740610579569729212L;
	public String id;
	public String code;
	public String amount;
	public String typeId;
	public String userId;
	public String status;
	public String orderId;
	public String usedUserId;
	public String usedTime;
	public String activeDate ;
	public String expiredDate;
	public CouponInfoViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		// All keys are required and read in order inside one try. The first missing key prints the
		// error and leaves that field and every later one null. For example, without usedTime,
		// activeDate and expiredDate are also null.
		try{
			this.id = jsn.getString("id");
			this.code = jsn.getString("code");
			this.amount = jsn.getString("amount");
			this.typeId = jsn.getString("typeId");
			this.userId = jsn.getString("userId");
			this.status = jsn.getString("status");
			this.orderId = jsn.getString("orderId");
			this.usedUserId = jsn.getString("usedUserId");
			this.usedTime = jsn.getString("usedTime");
			this.activeDate = jsn.getString("activeDate");
			this.expiredDate = jsn.getString("expiredDate");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
