/*
 * Parses a listing response: share texts, a seckillInfo object, and a seckillSettingDtos array of
 * GoodInfo entries. seckillInfo is parsed by MidAutumnEventResultViewModle and its fields are
 * copied here. Each GoodInfo is then stamped with the start time, end time, code and title copied
 * from seckillInfo, so the seckillInfo block must run before the goods loop.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindItemByListingIdModel extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	/**
	 * These fields start empty, so only present keys replace them.
	 */
	public String listingId = "";
	public String title = "";
	public String sharetitle = "";
	public String sharecontent = "";
	public String sharelinkurl = "";
	public String shareimgurl = "";

	public String channel;
	public String code;
	public String id;
	public String name;
	public String seckillFold;
	public String type;
	public MidAutumnEventResultViewModle.TimeInfo startDate;
	public MidAutumnEventResultViewModle.TimeInfo sellTime;
	public MidAutumnEventResultViewModle.TimeInfo endDate;
	public String soldOutSort;

	public List<GoodInfo> goodInfos = new ArrayList<GoodInfo>();

	public FindItemByListingIdModel(JSONObject jsn) throws JSONException {
		super(jsn);
		if (jsn.has("listingId")) {
			listingId = jsn.optString("listingId");
		}
		if (jsn.has("sharetitle")) {
			sharetitle = jsn.optString("sharetitle");
		}
		if (jsn.has("sharecontent")) {
			sharecontent = jsn.optString("sharecontent");
		}
		if (jsn.has("sharelinkurl")) {
			sharelinkurl = jsn.optString("sharelinkurl");
		}
		if (jsn.has("shareimgurl")) {
			shareimgurl = jsn.optString("shareimgurl");
		}
		// Every GoodInfo below reads startDate, endDate, code and title from this block, so it
		// must come first.
		if (jsn.has("seckillInfo")) {
			MidAutumnEventResultViewModle seckillInfo = new MidAutumnEventResultViewModle(
					jsn.optJSONObject("seckillInfo"));
			if (seckillInfo != null) {
				channel = seckillInfo.channel;
				code = seckillInfo.code;
				id = seckillInfo.id;
				name = seckillInfo.name;
				seckillFold = seckillInfo.seckillFold;
				title = seckillInfo.title;
				type = seckillInfo.type;
				startDate = seckillInfo.startDate;
				sellTime = seckillInfo.sellTime;
				endDate = seckillInfo.endDate;
				soldOutSort = seckillInfo.soldOutSort;
			}
		}
		// This loop needs seckillInfo with startDate and endDate. Without them the first element
		// fails on startDate.time.
		if (jsn.has("seckillSettingDtos")) {
			JSONArray data = jsn.getJSONArray("seckillSettingDtos");
			for (int i = 0; i < data.length(); i++) {
				GoodInfo goodInfo = new GoodInfo(data.getJSONObject(i));
                // A new formatter is made for each element, and its output follows the default
                // time zone.
                SimpleDateFormat MiddataDateFormat =   new  SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );      
                // Date takes the time value as milliseconds since the epoch, so the string shows
                // local wall-clock time.
                String startTime = MiddataDateFormat.format( new Date(startDate.time));
                goodInfo.setStartTime(startTime);
                // The numeric begin and end values are passed too, so each GoodInfo holds both the
                // formatted start and the raw times.
                goodInfo.setBeginTime(startDate.time);
                goodInfo.setEndTime(endDate.time);
                goodInfo.setActivityCode(code);
                // Every good shares the title copied from seckillInfo.
                goodInfo.title = this.title;
				goodInfos.add(goodInfo);
			}
		}
	}
}
