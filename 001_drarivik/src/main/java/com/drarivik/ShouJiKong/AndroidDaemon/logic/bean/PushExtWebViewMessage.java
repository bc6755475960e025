/*
 * Holds the page URL that PushExtMessage reads from the "pageUrl" key for actions 10101 to 10200.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * 站点推送WebView页面的JSON消息体
 */
public class PushExtWebViewMessage {
	/** WebView页面的URL */
	String pageUrl;

	public String getPageUrl() {
		return pageUrl;
	}
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
}
