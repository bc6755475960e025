/*
 * One queue entry of RequestManager: the spec, the internal id used to match replies, the caller's
 * listener, and the ConfigRequest, which stays null until the task is sent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.ApiRequest;

// RequestManager队列中被请求的项目类型
final class RequestTask
{
	final private RequestManager owner;
	
	public  ApiRequest           spec	 = null;
	public  int				     id		 = 0;
	public  ResponseListener	 listener = null;
	public  ConfigRequest	     request  = null;
	
	RequestTask( RequestManager manager )
	{
		owner = manager;
	}
}
