/*
 * Parses a response whose cityInfo array becomes a list of City entries, after the superclass
 * reads the base result fields.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityListViewModle extends ResultViewModle  {
	private static final long serialVersionUID = 8943097604832080801L;
	
	
	public List<City> cityInfo = new ArrayList<City>();
	
	public CityListViewModle(JSONObject jsn) throws JSONException
	{
		super(jsn);
		// Any failure, such as a missing array or a city lacking a key, is printed and stops the
		// loop. Cities added before it are kept.
		try{
			JSONArray data = jsn.getJSONArray("cityInfo");
			for (int i = 0; i < data.length(); i ++)
			{
				this.cityInfo.add(new City(data.getJSONObject(i)));
			}
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
