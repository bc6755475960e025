/*
 * Builds the GET request URL for one remote lookup and pulls a path string out of its JSON reply.
 * Both getUrl and handleData choose their work by mSequenceId, so only sequence 0 gives a URL or a
 * result and any other id gives null. The query is built from a map of send data plus an optional
 * channel parameter. The reply is parsed as a JSON object whose "data" object may hold "path".
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JarUrlGetService extends HttpManager{

    /**
     * The only sequence id this service handles; getUrl and handleData fall to their default
     * branch and return null for every other value.
     */
    public static final int GET_M_COMPLEMENTS_INTERFACE=0;

    @Override
    public String getBody() {
        // A GET request, so no body is sent.
        return null;
    }

    @Override
    public String getUrl() {
        String url = null;
        Map<String, Object> tempMap;
        switch (mSequenceId) {

        case GET_M_COMPLEMENTS_INTERFACE:
            // For this sequence id the send data must be a Map with String keys, since it is cast
            // without a check.
            tempMap = (Map<String, Object>)getSendData();
            url = getComplementsInterface(tempMap);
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
        Object object = null;
        if (isSuccess){
            String data = response.getData();
            // A successful response with null data is logged and yields null rather than reaching
            // the parser.
            if(data == null){
                Log.error("HttpManager", "data is error!:", response.getData());
                return object;
            }
            switch (mSequenceId) {

            case GET_M_COMPLEMENTS_INTERFACE:
                object = getComplementsUrl(data);
                break;
            default:
                break;
            }
        }
        return object;
    }

    private static String getComplementsInterface(Map<String, Object> tempMap) {
        String url = null;
        // A null or empty map gives a null URL, and so does a missing, non-String or empty "fName"
        // at the check below.
        if (tempMap != null && tempMap.size() > 0) {
            url = "https://update.market.example/app/api/jarUpdate.json?";
            String fName = "";
            Object obj = tempMap.get("fName");
            if (obj != null && obj instanceof String) {
                fName = (String)obj;
            }
            if (fName.length() <= 0) {
                return null;
            }
            // "cCode" and "iCode" default to 0 when absent or not Integer; for example {fName="a",
            // cCode=3} yields "fName=a&cCode=3&iCode=0" followed by the channel part.
            int cCode = 0;
            obj = tempMap.get("cCode");
            if (obj != null && obj instanceof Integer) {
                cCode = (Integer)obj;
            }
            int iCode = 0;
            obj = tempMap.get("iCode");
            if (obj != null && obj instanceof Integer) {
                iCode = (Integer)obj;
            }
            url = url+"fName="+fName+"&cCode="+cCode+"&iCode="+iCode;
            url += getChannelParam();
        }
        return url;
    }

    private static String getChannelParam() {
        String channelNo = KInfocCommon.getChannel(DaemonApplication.mContext);
        // A cId parameter is added only when the channel equals one of four fixed values; a null,
        // empty or other channel adds nothing.
        if (channelNo != null && channelNo.length() > 0) {
            if (channelNo.compareTo("2509") == 0 || channelNo.compareTo("2002") == 0 || channelNo.compareTo("2335") == 0 || channelNo.compareTo("2011") == 0) {
                return "&cId=" + channelNo;
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    private static String getComplementsUrl(String response) {
        if (response == null || response.length() == 0) {
            return null;
        }
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject(response);   
            // getJSONObject throws JSONException when "data" is missing, which the catch below
            // turns into a logged stack trace and a null result.
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            if (jsonObjectData == null) {
                return null;
            }
            // A missing "path", or one set to JSON null, leaves the result null.
            if (!jsonObjectData.isNull("path")) {
                url = jsonObjectData.getString("path");
            }
        } catch (JSONException e) {
            url = null; 
            Log.printStackTrace("HttpManager", e);  
        }
        return url;
    }

    @Override
    public boolean getIsReportData() {
        return true;
    }
}
