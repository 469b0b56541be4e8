/*
 * Parses the bound-card reply: after the base fields, each object in cardsInfo becomes a PostCard
 * in array order.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定的邮储银行卡
 */
public class PostCardsModle extends ResultViewModle {

	private static final long serialVersionUID = 1L;

	public List<PostCard> cardsInfo = new ArrayList<PostCard>();

	public PostCardsModle(JSONObject jsn) throws JSONException {
		super(jsn);
		JSONArray data = jsn.optJSONArray("cardsInfo");
		// A missing cardsInfo leaves the list empty; any non-object element throws JSONException
		// and aborts the parse.
		for (int i = 0; data != null && i < data.length(); i++) {
			cardsInfo.add(new PostCard(data.getJSONObject(i)));
		}
	}
}
