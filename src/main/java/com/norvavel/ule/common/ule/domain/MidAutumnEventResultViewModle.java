/*
 * Builds an event record from a JSON object. Scalar fields are copied with org.json's opt getters,
 * and the three date objects become TimeInfo values. Each entry of the seckillSettingDtos array
 * becomes a GoodInfo that is stamped with the event's start and end times, code, title, tag and
 * priority before it is added to goodInfos.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidAutumnEventResultViewModle implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String activityTag, soldOutSort, channel, code, id, name, seckillFold, type;
	public TimeInfo startDate, sellTime, endDate;
	public int priority;
	
	public List<GoodInfo> goodInfos = new ArrayList<GoodInfo>();
	
	public class TimeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int date, day, hours, minutes, month, nanos, seconds, timezoneOffset, year; 
		public long time;
		
		/**
		 * Each key is read with optInt or optLong, so an absent key gives 0 instead of throwing.
		 */
		public TimeInfo(JSONObject jsn) throws JSONException {
			date 			= jsn.optInt("date");
			day 			= jsn.optInt("day");
			hours 			= jsn.optInt("hours");
			minutes 		= jsn.optInt("minutes");
			month			= jsn.optInt("month");
			nanos 			= jsn.optInt("nanos");
			seconds 		= jsn.optInt("seconds");
			// Epoch milliseconds; this is the only TimeInfo member that the event constructor
			// reads back.
			time 			= jsn.optLong("time");
			timezoneOffset 	= jsn.optInt("timezoneOffset");
			year 			= jsn.optInt("year");
		}
	}
	
	public String title = "";
	
	public MidAutumnEventResultViewModle(JSONObject jsn) throws JSONException {
		activityTag = jsn.optString("activityTag");
		soldOutSort = jsn.optString("soldOutSort");
		channel 	= jsn.optString("channel");
		code 		= jsn.optString("code");
		id = jsn.optString("id");
		name = jsn.optString("name");
		seckillFold = jsn.optString("seckillFold");
		title = jsn.optString("title");
		type = jsn.optString("type");
		priority = jsn.optInt("priority");
		
		// These three blocks must run before the goods loop, because the loop reads startDate.time
		// and endDate.time for every entry.
		if(jsn.has("startDate")) {
			JSONObject data = jsn.getJSONObject("startDate");
			startDate = new TimeInfo(data);
		}
		
		if(jsn.has("sellTime")) {
			JSONObject data = jsn.getJSONObject("sellTime");
			sellTime = new TimeInfo(data);
		}
		
		if(jsn.has("endDate")) {
			JSONObject data = jsn.getJSONObject("endDate");
			endDate = new TimeInfo(data);
		}
		
		if(jsn.has("seckillSettingDtos")) {
			JSONArray data = jsn.getJSONArray("seckillSettingDtos");
			for(int i=0; i<data.length(); i++) {
				GoodInfo gInfo = new GoodInfo(data.getJSONObject(i));
				// The pattern turns startDate.time into "yyyy-MM-dd HH:mm:ss" text in the default
				// time zone, while setBeginTime receives the raw milliseconds.
				SimpleDateFormat MiddataDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String startTime = MiddataDateFormat.format(new Date(startDate.time));
				gInfo.setStartTime(startTime);
				gInfo.setBeginTime(startDate.time);
				gInfo.setEndTime(endDate.time);
				gInfo.setActivityCode(code);
				gInfo.title = title;
				gInfo.activityTag = activityTag;
				gInfo.priority = priority;
				goodInfos.add(gInfo);
			}
		}
	}
}
