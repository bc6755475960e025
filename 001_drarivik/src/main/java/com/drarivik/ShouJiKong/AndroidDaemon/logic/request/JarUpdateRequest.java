/*
 * Asks an update server for the path of a newer jar file and reads that path from the JSON reply.
 * getUrl builds a GET query from the task's "fName", "cCode" and "iCode" parameters, plus the
 * app's channel id for a few listed channels. handleResult passes the reply body to parsePath,
 * which returns the "path" string inside "data" or null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JarUpdateRequest extends HttpTask
{
	/**
	 * Returns null for a null or empty body, for a null or absent "path", or for malformed JSON; a
	 * body with no "data" object throws in org.json, so it also ends in the catch and yields null.
	 */
	private static String parsePath(String response) 
	{
		String              path     = null;
		
		try
		{
			if (response == null || response.length() == 0)
			{
				return path;
			}
			
    		JSONObject          json     = new JSONObject( response );
    		JSONObject          data     = null;
			
			data = json.getJSONObject( "data" );
			if( data == null )
			{
				return path;
			}
			
			// isNull is true for an absent key and for an explicit JSON null, so getString only
			// runs on a real value.
			if( !data.isNull( "path" ) )
			{
				path = data.getString("path");
			}
		}
		catch(JSONException e)
		{ 
		    Logger.logException("HttpManager", e);
		}
		
		return path;
	}
	
	@Override
	public Object handleResult(Response data, boolean success) 
	{	
		// A failed request yields null without reading the content.
		if (!success)
			return null;
		
		Object output = null;
		String response = data.getContent();

		if (response == null)
		{
		    Logger.logMessage("HttpManager", "data is error!:", data.getContent());
		}
		else
		{
			output = parsePath(response);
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
		// Only a requestId of 0 produces a URL; any other value gives null.
		if (requestId != 0) 
		{
			return null;
		}
		
		Map<String, Object> params = getParams();
		if( params == null || params.size() <= 0 )
		{
			return null;
		}
		
        // fName is required: a missing, non-String or empty value makes the URL null.
        String fileName = "";
        
        Object o = params.get("fName");
        if( o != null && o instanceof String )
        {
            fileName = (String)o;
        }
        
        if( fileName.length() <= 0 )
        {
            return null;
        }
        
		String url = "https://update.appservice.example/app/api/jarUpdate.json?fName=" + fileName;
        
		o = params.get("cCode");
		// A missing or non-Integer cCode is sent as 0; cCode 35 with fName "a.jar" gives
		// "...?fName=a.jar&cCode=35".
		int clientVersionCode = 0;
		if( o != null && o instanceof Integer )
		{
	        clientVersionCode = ((Integer) o).intValue();
		}
		
        url += "&cCode=" + clientVersionCode;
        
        o = params.get("iCode");
        // iCode follows the same rule as cCode and defaults to 0.
        int interfaceVersionCode = 0;
        if( o != null && o instanceof Integer )
        {
            interfaceVersionCode = ((Integer) o).intValue();
        }
        
        url += "&iCode=" + interfaceVersionCode;
        
        // 获取渠道号
        String cId = KInfocCommon.getChannel( DaemonApplication.instance );
        
        // 仅以下渠道号附带cId参数
        if( cId != null && cId.length() > 0 && (cId.compareTo("2509") == 0 
        		|| cId.compareTo("2002") == 0 
        		|| cId.compareTo("2335") == 0 
        		|| cId.compareTo("2011") == 0) )
        {
        	// Any other channel id, or an empty one, leaves cId out of the query.
        	url += "&cId=" + cId;
        }
		
		return url;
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
		// The connect limit and the read limit are both 10000.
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
