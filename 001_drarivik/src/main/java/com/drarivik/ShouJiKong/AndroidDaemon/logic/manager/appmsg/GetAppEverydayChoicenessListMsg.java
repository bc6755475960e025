/*
 * Fetches the daily picks list from a URL supplied by the caller and turns the reply into
 * ListAppBean entries. getUrl passes the "url" value from the send data through unchanged.
 * handleData expects a "result" object that holds a "data" array. Each entry is converted and
 * checked against the apps currently downloading, read from the database. An entry is kept only if
 * its logo URL is null or contains "http".
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description 获得每日精选列表
 *
 */
public class GetAppEverydayChoicenessListMsg extends AppMsg {

	
	public GetAppEverydayChoicenessListMsg(int viewId, int actionId,HashMap<String, Object> sendData)
    {
        super(viewId,  actionId,sendData);
        // Set after super so that it overrides the id passed by the caller.
        mActionId=AppMsgActionId.GET_M_APP_EVERYDAY_CHOICENESS_LIST;
    }
	
	@Override
    public String getUrl() {
        return getEverydaychoicenessURL(mSendData);
    }

	/**
	 * Returns null when the map or its "url" entry is null, and a non-String "url" throws
	 * ClassCastException. The StringBuilder round trip returns an equal string.
	 */
	private String getEverydaychoicenessURL(Map<String, Object> tempMap) {
		String url = null;
		if (tempMap != null) {
			
			String mUrl = (String)tempMap.get("url");
			if (mUrl != null) {
				StringBuilder sb = new StringBuilder(mUrl);
				url = sb.toString();
			}
		}
		return url;
			
	}

	@Override
    public Object handleData(String response) {
        return getEverydaychoicenessApp(response);
    }

	/**
	 * The return value depends on the case. A null or absent "result", or a "result" without a
	 * "data" key, gives an empty list. An empty "data" array or invalid JSON gives null. Otherwise
	 * the result is the filtered list.
	 */
	@SuppressWarnings("unchecked")
	private Object getEverydaychoicenessApp(String response) {
		List<ListAppBean> dataList = new ArrayList<ListAppBean>();
		
		try {
			JSONObject allJsonObject = new JSONObject(response);
			if(allJsonObject.isNull("result")){
				return dataList;
			}
			JSONObject resultJsonObject = allJsonObject.getJSONObject("result");
			JSONArray jsonArray = null;
			
			
			if (resultJsonObject.has("data")) {
				jsonArray = resultJsonObject.getJSONArray("data");
			} else {
				return dataList;
			}
			if(jsonArray.length() == 0){
				return null;
			}

			Object tmpObject = null;

			// The downloading apps are queried once before the loop and shared by every entry's
			// checkAppStatus call. The unchecked cast takes handleSQL's result to be an ArrayList
			// of DownloadInfo.
			tmpObject = DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
	    	ArrayList<DownloadInfo> infos = (ArrayList<DownloadInfo>)tmpObject;
			

			for (int i = 0; i < jsonArray.length(); i++) {
				// An element that is not a JSON object fails this cast with ClassCastException,
				// which the JSONException catch does not handle.
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				ListAppBean bean = getListAppBean(jsonObject);
				
				checkAppStatus(infos, bean);
				String logo60Url = bean.getLogoUrl();
				// The filter runs after the status check, so dropped entries are still checked. A
				// bean with a null logo is kept.
				if (logo60Url != null && !logo60Url.contains("http")) {
					continue;
				}
				dataList.add(bean);
			}
		} catch (JSONException e) {
			dataList = null;
		}
		return dataList;
	}

    
}
