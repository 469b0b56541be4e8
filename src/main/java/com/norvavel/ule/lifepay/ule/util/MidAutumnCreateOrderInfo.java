/*
 * Wraps one goods object so it can be passed as a Serializable record of joining the mid-autumn
 * group activity.
 */
package com.norvavel.ule.lifepay.ule.util;

import com.norvavel.ule.common.ule.domain.GoodInfo;

import java.io.Serializable;

/**
 * 参加中秋团活动信息
 */

public class MidAutumnCreateOrderInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public GoodInfo mGoodInfo;		//商品对象
	
	public MidAutumnCreateOrderInfo( GoodInfo info)
	{
		this.mGoodInfo = info;
	}
	
	
}
