/*
 * Holds a card's number, face value, balance and type. They are either parsed from JSON or left at
 * their defaults by the no-argument constructor.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮乐卡：面值cardAmount，余额cardBalance
 */
public class Card implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cardNum = "";
	public String cardAmount = "0";
	public String cardBalance = "0";
	public int cardtype;

	public Card() {
	}

	public Card(JSONObject jsn) throws JSONException {
		cardNum = jsn.getString("cardNum");
		cardAmount = jsn.optString("cardAmount", "0");
		cardBalance = jsn.optString("cardBalance", "0");
		// optInt gives 0 when cardtype is absent or not a number.
		cardtype = jsn.optInt("cardtype");
	}
}
