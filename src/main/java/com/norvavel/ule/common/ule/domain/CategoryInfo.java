/*
 * A serializable category entry that stores nothing from its JSON.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CategoryViewModle的分类；调用方不读字段
 */
public class CategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Ignores jsn entirely, so even null builds an instance.
	 */
	public CategoryInfo(JSONObject jsn) throws JSONException {
	}
}
