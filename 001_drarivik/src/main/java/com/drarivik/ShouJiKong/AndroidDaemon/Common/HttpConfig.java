/*
 * Holds the server addresses and connection limits used for HTTP requests. The two app paths start
 * relative and become absolute only after load() prefixes them with the base address, so load()
 * must run before they are read.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * 获取http时候的一些配置信息
 *
 */
public class HttpConfig
{
	private static final String url = "http://api.appmarket.example/";
	// cdn的地址与appcard的地址分别定义，默认是用cdn的地址
	public static String mAppUrl = "app/api/cdn/";
	public static String mAppcardUrl = "app/api/mobile/";

	/**
	 * ImageUtil.getRealAppIconUrl uses this as the prefix for the relative thumbnail paths it
	 * picks.
	 */
	public static final String thumblogoUrl = "http://static.appmarket.example/";
	public static final String thumbImageUrl = "http://static.appmarket.example/";
	public static final String mPatchUrl = "http://static.appmarket.example/patch/";

	// 最大 HTTP 连接数
	public static final int MAX_HTTP_CONNECT_NUM = 4;
	// 客户端最大通信并发数
	public static final int MAX_HTTP_CONNECT_CAP_NUM = 2;
	
	public static final String mAppUpdUrl = "http://update.appmarket.example/app/api/autoUpdate.json?";
	public static final String mJarUpdUrl = "http://update.appmarket.example/app/api/jarUpdate.json?";
	
	private static final String testUrl = "http://203.0.113.134:9080/sjk-market-appsvr-mobile/";
	
	public static void load()
	{
		// Each call prepends the base address again, so this must run exactly once.
		mAppUrl = url + mAppUrl;
		mAppcardUrl = url + mAppcardUrl;
	}
}
