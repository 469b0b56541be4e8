/*
 * Wraps one search term string; the constructor stores the given value as is, including null.
 */
package com.norvavel.ule.common.ule.domain;

import java.io.Serializable;

/**
 * 热门搜索词
 */
public class Keyword implements Serializable {
	private static final long serialVersionUID = 1L;

	public String keyWord;

	public Keyword(String keyWord) {
		this.keyWord = keyWord;
	}
}
