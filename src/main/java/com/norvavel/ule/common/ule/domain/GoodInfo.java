/*
 * Represents one row of a flash-sale list: either a header row built from a type and begin time,
 * or a product row parsed from JSON. The JSON constructor fills only product fields, so type stays
 * 0 and activityCode, startTime, beginTime and endTime get values only through the setters
 * afterwards.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秒杀商品：时间是毫秒数；type为1的是活动的标题行
 */
public class GoodInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public String activityCode = "";
	public String activityTag = "";
	public int priority;
	public String title = "";
	public String startTime = "";
	public long beginTime;
	public long endTime;
	public String goodsCode = "";
	public String goodsName = "";
	public String goodsImgUrl = "";
	public String goodsPrice = "";
	public String seckillPrice = "";
	public String listingId = "";
	public String storeId = "";
	public long orderNum;
	public int storageNum;
	public int sellStorageNum;
	/** 1: the item is bought only after it is shared. */
	public int beforeShare;

	/**
	 * Builds a row with no product data; every product field keeps its empty or zero default.
	 */
	public GoodInfo(int type, long beginTime) {
		this.type = type;
		this.beginTime = beginTime;
	}

	public GoodInfo(JSONObject jsn) throws JSONException {
		goodsCode = jsn.optString("goodsCode");
		goodsName = jsn.optString("goodsName");
		goodsImgUrl = jsn.optString("goodsImgUrl");
		goodsPrice = jsn.optString("goodsPrice");
		seckillPrice = jsn.optString("seckillPrice");
		// listingId is the one required key: getString throws JSONException when it is missing,
		// while the other keys default to empty strings or 0.
		listingId = jsn.getString("listingId");
		storeId = jsn.optString("storeId");
		orderNum = jsn.optLong("orderNum");
		storageNum = jsn.optInt("storageNum");
		sellStorageNum = jsn.optInt("sellStorageNum");
		beforeShare = jsn.optInt("beforeShare");
	}

	/**
	 * These setters are the only way the activity and timing fields get values on a JSON-built
	 * row.
	 */
	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
