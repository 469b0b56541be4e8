/*
 * A serializable city with an id and a name, read from a JSON object. getString makes both keys
 * required, so a missing one throws JSONException.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class City implements Serializable {
	private static final long serialVersionUID = 1928711353899811116L;
	
	public String cityId;
	public String cityName;
	
	public City(JSONObject jsn) throws JSONException
	{
		cityId = jsn.getString("cityId");
		cityName = jsn.getString("cityName");
	}

}
