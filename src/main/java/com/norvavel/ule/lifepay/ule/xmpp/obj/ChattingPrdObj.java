/*
 * Serializable pair of a store name, empty by default, and a PrdIteminfo, exposed through plain
 * getters and setters.
 */
package com.norvavel.ule.lifepay.ule.xmpp.obj;

import com.norvavel.ule.common.ule.domain.PrdIteminfo;

import java.io.Serializable;

/**
 * 聊天界面发起交易的商品
 */
public class ChattingPrdObj implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string, but the setter stores whatever it is given, null included.
	 */
	private String StoreName = "";
	private PrdIteminfo prdIteminfo;

	public String getStoreName() {
		return StoreName;
	}

	public void setStoreName(String storeName) {
		StoreName = storeName;
	}

	public PrdIteminfo getPrdIteminfo() {
		return prdIteminfo;
	}

	public void setPrdIteminfo(PrdIteminfo prdIteminfo) {
		this.prdIteminfo = prdIteminfo;
	}

}
