/*
 * Carries one result from RequestManager to ResultHandler: the listener to call, the spec id it
 * should see, and the response holding both the content and the parsed data.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;

// 本类仅供把请求返回结果发给HANDLER
final class ResultMessage
{
	final private RequestManager  owner;
	
    public ResponseListener       listener = null;
    public int                    id       = 0;
    public Response               response = null;
    
    ResultMessage( RequestManager manager )
    {
        owner = manager;
    }
}
