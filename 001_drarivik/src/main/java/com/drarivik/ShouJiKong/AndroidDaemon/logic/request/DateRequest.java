/*
 * An HttpTask that fetches a JSON reply with a "date" field and turns it into a long. handleResult
 * receives the reply and parseDate does the parsing. The request uses 10-second timeouts and is
 * not retried.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class DateRequest extends HttpTask
{
	private static long parseDate(String response) 
	{
		// Stays 0 when the field is absent, is JSON null or the body is not valid JSON, so a
		// caller cannot tell a failure from a date of 0.
		long time = 0;
		try 
		{
			JSONObject json = new JSONObject(response);
			if (!json.isNull("date")) {
				time = json.getLong("date");
			}
		} 
		catch (JSONException e) 
		{
			Logger.logError("HttpManager",
					"JSON exception:" + response);
		}

		return time;
	}

	@Override
	public Object handleResult(Response data, boolean success) 
	{
		if (!success)
			return null;

		Object output = null;
		String response = data.getContent();

		if (response == null)
		{

			Logger.logMessage("HttpManager", "data is error!:",
					data.getContent());
		} 
		else 
		{
			// The long is boxed into the returned Object; a failed request returns null instead.
			output = parseDate(response);
		}

		return output;
	}

	@Override
	public String getTag() 
	{
		return null;
	}
	
	@Override
    public String getUrl() 
    {
    	// A URL is given only for requestId 0; any other id leaves the task with no URL.
    	if( requestId != 0 )
    	{
    		return null;
    	}
    	
    	return "http://notice.appservice.example/date";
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
		return 10000;
	}

	@Override
	public int getReadTimeout() 
	{
		return 10000;
	}

	@Override
	public boolean isRetryable() 
	{
		return false;
	}

	@Override
	public boolean isLogEnabled() 
	{
		return true;
	}

}
