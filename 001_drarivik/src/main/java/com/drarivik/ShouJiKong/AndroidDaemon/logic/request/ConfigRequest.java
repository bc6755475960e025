/*
 * An HttpTask that sends a GET for whatever ApiRequest it is given. start stores the spec and
 * sends its parameters. The URL, the retry and logging choices and the parsing of the reply are
 * all taken from that spec.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.request2.ApiRequest;

public final class ConfigRequest extends HttpTask
{
	private ApiRequest spec = null;
	
	@Override
	public Object handleResult(Response data, boolean success) 
	{
		if( !success )
		{
			return null;
		}
		
		Object	 output   = null;
		String   response = data.getContent();
		
		// A failed request, empty content or a missing spec all yield null; otherwise the spec
		// decides the type of the result.
		if (response != null && spec != null )
		{
			output = spec.parseResponse( response );
		}

		return output;
	}
	
	public void start(ResponseListener listener, ApiRequest spec, int requestId)
	{
		// The spec must be stored before sending, since getUrl and handleResult read it later.
		this.spec = spec;
		send2(listener, requestId, this.spec.getParams());
	}
	
	
	@Override
	public String getTag() 
	{
		return null;
	}
	
	@Override
	public String getUrl() 
	{
        return ( spec != null ? spec.getUrl() : null );
	}

	@Override
	public Request.RequestMethod getMethod() 
	{
		return Request.RequestMethod.GET;
	}
	
	@Override
	public Request.ContentType getContentType() 
	{
		return Request.ContentType.JSON;
	}
	
	@Override
	public int getConnectTimeout() 
	{
		return 30000;
	}
	
	@Override
	public int getReadTimeout() 
	{
		return 30000;
	}
	
	@Override
	public boolean isRetryable() 
	{
		// Retrying follows the spec's cacheable flag rather than a separate setting.
		return ( spec != null ? spec.isCacheable() : false );
	}
	
	@Override
	public boolean isLogEnabled() 
	{
		return ( spec != null ? spec.isLogEnabled() : false );
	}
}
