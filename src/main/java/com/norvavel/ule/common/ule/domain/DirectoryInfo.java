/*
 * A serializable directory entry that holds no data.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录；调用方不读字段
 */
public class DirectoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * jsn is never read, so null is accepted too.
	 */
	public DirectoryInfo(JSONObject jsn) throws JSONException {
	}
}
