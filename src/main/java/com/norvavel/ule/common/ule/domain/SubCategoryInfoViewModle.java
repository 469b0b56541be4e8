/*
 * Parses a category response: the base class reads the result part, and category becomes a
 * Category only when it is a JSON object, else stays null.
 */
package com.norvavel.ule.common.ule.domain;

import com.norvavel.ule.common.base.domain.ResultViewModle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个分类及其下级分类
 */
public class SubCategoryInfoViewModle extends ResultViewModle {
	private static final long serialVersionUID = 1L;

	public Category category;

	public SubCategoryInfoViewModle(JSONObject jsn) throws JSONException {
		super(jsn);
		if (jsn.optJSONObject("category") != null) {
			category = new Category(jsn.getJSONObject("category"));
		}
	}
}
