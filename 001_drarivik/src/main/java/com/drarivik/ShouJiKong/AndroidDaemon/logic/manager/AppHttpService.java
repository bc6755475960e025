/*
 * Sends one AppMsg request over the HttpManager base class, and lets that message supply the URL,
 * body, cache and reporting flags and parse the reply. send() stores the message before handing
 * off, so the overridden getters describe the latest send. Every request is a GET with a JSON
 * content type and 30000 timeouts.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpDataListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg.AppMsg;

public class AppHttpService extends HttpManager {

	private AppMsg mAppReqMsg = null;

	/**
	 * The stored message is replaced on each call. The base send is given false, the caller's
	 * sequence id, and the message's send data.
	 */
	public void send(HttpDataListener dataListener,
			AppMsg appReqMsg, int sequenceId) {
		mAppReqMsg = appReqMsg;
		send(dataListener, false, sequenceId,mAppReqMsg.getSendData());
	}

	@Override
	public String getBody() {
		return (mAppReqMsg != null) ? mAppReqMsg.getBody() : null;
	}

	@Override
	public Request.ContentType getContentType() {
		return Request.ContentType.JSON;
	}

	@Override
	public Request.RequestMethod getRequestMethod() {
		return Request.RequestMethod.GET;
	}

	@Override
	public String getUrl() {
		return (mAppReqMsg != null) ? mAppReqMsg.getUrl() : null;
	}

	@Override
	public Object handleData(Response response, boolean isSuccess) {
		Object obj = null;
		if (isSuccess) {
			String newsData = null;
			if ((newsData = response.getData()) != null && mAppReqMsg != null) {
				obj = mAppReqMsg.handleData(newsData);
			}
		}
		return obj;
	}

	@Override
	public int getConnectTimeoutTime() {
		// 30 * 1000 gives 30000, the same value used for the read timeout below.
		return 30 * 1000;
	}

	@Override
    public int getReadDataTimeoutTime() {
        return 30 * 1000;
    }

	/**
	 * Defaults to false, without cache or reporting, when send has not been called yet.
	 */
	@Override
	public boolean getIsUseCache() {
		boolean isUseCache = false;
		if (mAppReqMsg != null) {
			isUseCache = mAppReqMsg.getIsUseCache();
		}
		return isUseCache;
	}

	@Override
	public boolean getIsReportData() {
		boolean isReportData = false;
		if (mAppReqMsg != null) {
			isReportData = mAppReqMsg.getIsReportData();
		}
		return isReportData;
	}
}
