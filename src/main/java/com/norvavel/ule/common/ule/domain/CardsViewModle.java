/*
 * Collects Card entries from an optional "cardsInfo" array.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡列表
 * 
 */
public class CardsViewModle extends ResultViewModle {

	private static final long serialVersionUID = 4197866231469370387L;
	
	public List<Card> cardsInfo = new ArrayList<Card>();
	public CardsViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		try {
			// A missing array leaves the list empty. The handler sits outside the loop, so cards
			// read before a failing entry stay and the rest are lost.
			if(jsn.has("cardsInfo")){
				JSONArray data = jsn.getJSONArray("cardsInfo");			
				for (int i = 0; i < data.length(); i++) {
					cardsInfo.add(new Card(data.getJSONObject(i)));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
