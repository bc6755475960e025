/*
 * Fetches the server's current date value with a single GET and returns it as a long. getUrl
 * yields a URL only for GET_PUSHSERVICE_TIME. handleData parses the reply only for that id, and
 * only after a successful, non-null response. The reply must be a JSON object with a numeric
 * "date" field.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHttpService extends HttpManager {
    /**
     * Sequence id for the time query, and the only case either switch handles.
     */
    public static final int GET_PUSHSERVICE_TIME=0;
    
    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getUrl() {
        String url=null;
        switch (mSequenceId) {
            case GET_PUSHSERVICE_TIME:
                url = "http://notice.market.example/date";
                break;
            default:
                break;
        }
        return url;
    }

    @Override
    public int getConnectTimeoutTime() {
        return 10000;
    }

    @Override
    public int getReadDataTimeoutTime() {
        return 10000;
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
    public boolean getIsUseCache() {
        return false;
    }

    @Override
    public Object handleData(Response response, boolean isSuccess) {
        // The result is null on failure, on null data or for another sequence id. For the time
        // query it is the long from getServerTime, boxed, so it is never null in that case.
        Object object = null;
        if(isSuccess){
            String data=response.getData();
            if(data==null){
               Log.error("HttpManager", "data is error!:", response.getData());
                return object; 
            }
            switch (mSequenceId) {

            case GET_PUSHSERVICE_TIME:
                object = getServerTime(data);
                break;
            default:
                break;
            }
        }
        return object;
    }
    
    /**
     * Returns 0 when "date" is absent or null, or when the reply is not valid JSON. The JSON case
     * is logged together with the raw reply, so a result of 0 also stands for any parse failure.
     */
    public long getServerTime(String response) {
        long serverTime=0;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(!jsonObject.isNull("date")){
                serverTime=jsonObject.getLong("date");
            }
        } catch (JSONException e) {
            Log.error("HttpManager", "JSON exception:"+ response);
        }  
        return serverTime;  
    }
    
    @Override
    public boolean getIsReportData() {
        return true;
    }
}
