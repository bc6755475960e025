/*
 * Builds the catalog-list request URL and turns the JSON reply into a list of GameOrAppCatalogBean
 * objects, but only for action ids 13 and 25. getUrl puts the catalog number from the send data
 * into the URL, then adds channel, sjk_language, ph_language and mcc parameters read from
 * KInfocCommon. handleData parses the reply's "data" array into beans. getIsUseCache returns true
 * for the same two actions. Any other action id gives a null URL, a null result and no caching.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.bean.GameOrAppCatalogBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 获取游戏或应用分类列表的网络操作
 */
public class GetGameOrAppCatalogListMsg extends AppMsg{

	public GetGameOrAppCatalogListMsg(int mMainId, int mActionId,
			HashMap<String, Object> mSendData) {
		super(mMainId, mActionId, mSendData);
	}

	@Override
	public String getUrl() {
		String url = null;
		// Actions 13 and 25 build the same URL; any other value leaves url null.
		switch(mActionId){
		case 13:
		case 25:
			if(mSendData == null){
				break;
			}
			Object catalog = mSendData.get("catalog");
			// Each non-null value is appended with a leading '&', because "?catalog=" comes before
			// them. For example, channel "c1" and mcc "460" with both languages null give
			// "&channel=c1&mcc=460".
			String nameStr = "", tempStr;
			String channel = KInfocCommon
					.getChannel(DaemonApplication.getInstance());
			String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
			String ph_language = KInfocCommon.getPhoneLaugange();
			String mcc = KInfocCommon.getMCC(DaemonApplication.mContext);
			if (channel != null)
			{
				tempStr = "&channel=";
				nameStr = nameStr + tempStr + channel;
			}
			
			if (sjk_language != null)
			{
				tempStr = "&sjk_language=";
				nameStr = nameStr + tempStr + sjk_language;
			}
			
			if (ph_language != null)
			{
				tempStr = "&ph_language=";
				nameStr = nameStr + tempStr + ph_language;
			}
			
			if (mcc != null)
			{
				tempStr = "&mcc=";
				nameStr = nameStr + tempStr + mcc;
			}		
			// The catalog must be an Integer. If it is missing or of another type, the URL is null
			// even though the locale parameters were already collected.
			if(catalog == null || !(catalog instanceof Integer)){
				break;
			}
			url = HttpConfig.mAppUrl + "catalog/catalog-list.json?catalog="+catalog+nameStr;
			break;
		default:
			break;
		}
		
		return url;
	}

	@Override
	public Object handleData(String data) {
		List<GameOrAppCatalogBean> gameOrAppCatalogBeanList = null;
		switch(mActionId){
		case 13:
		case 25:
			gameOrAppCatalogBeanList = getGameOrAppCatalogBeanList(data);
			break;
		}
		
		return gameOrAppCatalogBeanList;
	}
	
	/**
	 * Null input returns null. Otherwise each object in the "data" array becomes one bean. A field
	 * keeps its default when its key is absent or JSON null.
	 */
	private List<GameOrAppCatalogBean> getGameOrAppCatalogBeanList(String data) {
		if (data == null) {
			return null;
		}
		List<GameOrAppCatalogBean> gameOrAppCatalogBeans = new ArrayList<GameOrAppCatalogBean>();
		JSONArray jsonArray = null;
		GameOrAppCatalogBean bean = null;
		try {
			JSONObject jObject = new JSONObject(data);
			jsonArray = jObject.getJSONArray("data");
			int arrayFirstCount = jsonArray.length();
			for (int i2 = 0; i2 < arrayFirstCount; i2++) {
				bean = new GameOrAppCatalogBean();
				JSONObject tmpObject = jsonArray.getJSONObject(i2);
				
				if (tmpObject.isNull("id") == false) {
					bean.setId(tmpObject.getInt("id"));
				}
				
				if (tmpObject.isNull("name") == false) {
					bean.setName(tmpObject.getString("name"));
				}
				
				if (tmpObject.isNull("logoUrl") == false) {
					bean.setLogoUrl(tmpObject.getString("logoUrl"));
				}
				
				if (tmpObject.isNull("logoThUrls") == false) {
					bean.setLogoThUrls(tmpObject.getString("logoThUrls"));
				}
				
				gameOrAppCatalogBeans.add(bean);
				
			} 

		} catch (JSONException e) {
			// 解析出错时返回已解析的部分
		}
		return gameOrAppCatalogBeans;
	}
	
	@Override
	public boolean getIsUseCache() {
		// Caching is turned on only for the two actions that getUrl serves.
		boolean retValue = false;
        switch (mActionId) {
            case 13:
            case 25:
            	retValue = true;
                break;

            default:
                break;
        }
        
		return retValue;  
	}

}
