/*
 * Passes the same JSON object both to the base result constructor and to the Account constructor.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountViewModle extends ResultViewModle {
	
	private static final long serialVersionUID = 3065560563572336916L;

	public Account account;

	public AccountViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		account = new Account(jsn);
	}
	
}
