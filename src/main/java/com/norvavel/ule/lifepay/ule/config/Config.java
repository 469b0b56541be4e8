/*
 * Holds the app's runtime settings as public, mutable instance fields: server base addresses,
 * channel and client type, assorted keys, share keys, and the XMPP host, port and domain. Nothing
 * here fills them in, so callers set and read the fields directly. ClientName is the only fixed
 * value.
 */
package com.norvavel.ule.lifepay.ule.config;

public class Config
{
	public String SERVER_ULE;
	public String SERVER_APP;
	public String SERVER_TRIP;
	public String CHANNEL;
	public final String ClientName = "ysh";
	public String CLIENT_TYPE;
	public String UPDATE_KEY;
	public String LOGISTICS_KEY;
	public String TUIJIAN;
	public String TRANS_BANNER;
	public String MIN_AUTUMN_SERVER_ULE;
	public String INVITE_FRIEND_PRODLIST;
	public String MIN_AUTUMN_CREATE_ORDER_SERVER_ULE;
	public String INDEX_PROD_LIST;
	public String PUSHKEY;
	public String INDEX_KEY;
	public String INDEX_KEY2;
	public String START_PAGE;
	/**
	 *  扫码跳转地址
	 */
	public String FAST_BAR;
	public String QR_ACTION_KEY;
	public String PPJ_KEY;
	/**
	 * 分享地址
	 */
	public String SHARESDK_QQZONE_KEY;
	public String SHARESDK_WX_KEY;
	/**
	 * XMPP相关地址
	 */
	public String XMPP_SERVER;
	public int XMPP_SERVER_PORT;
	public String XMPP_SERVER_DOMAIN;
	/**
	 * 缓存地址
	 */
	public static String ULE_CACHE_PATH="/PostLife/Cache";
	public static String ULE_DOWNLOAD_PATH="/PostLife/download";

	public String marketId;

}
