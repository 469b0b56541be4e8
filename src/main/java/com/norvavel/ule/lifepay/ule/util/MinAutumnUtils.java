/*
 * Holds constants for the autumn promotion: channel codes for its three offer types, the order
 * type code, the text shown when a countdown ends, and the share image, text, title, link and
 * action type. All are static final strings, read without creating an instance.
 */
package com.norvavel.ule.lifepay.ule.util;

public class MinAutumnUtils {
	// 半价砍channel
	public static final String HalfPriceKillChannel = "MAF_FD";
	// 免邮channel
	public static final String ExemptionPostageChannel = "MAF_ED";
	// 一元砍channel
	public static final String OneYuanKillChannel = "MAF_OD";
	
	// 订单类型
	public static final String Order_type = "2201";
	
	// 倒计时结束时显示的文本
	public static final String COUNT_DOWN_EDN  = " 0   0  :  0   0  :  0   0 "; 
	
	

	/**
	 * 金秋送福分享图片链接
	 */
	public final static String shareImageUrl = "http://pic.shop.example/item/user_0102/desc20140904/9223f4b00a85b093_-1x-1.png";
	
	
	/**
	 * 分享内容
	 */
	public final static String shareContent = "【百货真壕】金秋送福，1元终极秒杀，天天半价包邮，省到没话说，快去扫荡！";
	/**
	 * 活动标题
	 */
	public final static String shareTitle = "百货网金秋送福";
	
	/**
	 * 活动链接
	 */
	public final static String shareLinkUrl = "http://www.shop.example/event/2014/0829/ishare_jinqiu.html";
	
	public final static String MinAutumn_Share_action_type = "7" ;
	
}
