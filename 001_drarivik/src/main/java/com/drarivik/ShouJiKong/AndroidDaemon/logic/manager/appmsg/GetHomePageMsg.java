/*
 * Fetches the card-style home page and parses it into a map from section key to a list of
 * HomeThemeBean. The constructor fixes mActionId to 6, whatever id is passed in.
 * getCardHomePageUrl starts from the card server URL with version=1. Only when send data is
 * present does it add flowwx, taken from "weixin_version", and the usual channel, language and mcc
 * parameters. getHomeBean reads sections "A" to "D" through each one's "metrolist" array, and
 * getHomeThemebeanByArray turns each array entry into a bean. getIsReportData returns true.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HomeThemeBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 获取新版首页操作
 */
public class GetHomePageMsg extends AppMsg {

	public GetHomePageMsg(int mMainId, int mActionId,
			HashMap<String, Object> mSendData) {
		super(mMainId, mActionId, mSendData);
		// This replaces whatever action id the caller gave, so this message always carries action
		// 6.
		this.mActionId = 6;
	}

	@Override
	public String getUrl() {
		return getCardHomePageUrl(mSendData);
	}

	@Override
	public Object handleData(String data) {
		return getHomeBean(data);
	}

	/**
	 * 功能: 获取卡片首页的url
	 * @param tempMap
	 */
	@SuppressWarnings("rawtypes")
	private String getCardHomePageUrl(Map tempMap) {
		// With null or empty send data, the URL stays as the base plus "version=1", with no
		// flowwx, channel or language parameters.
		String nameStr = HttpConfig.mAppcardUrl + "/mobile-metroinfolist.json?version=1";
		if(tempMap != null && tempMap.size() > 0){
			// The value is unboxed to int, so a non-empty send map must hold an Integer under
			// "weixin_version".
			int weixin_version = (Integer)tempMap.get("weixin_version");
			nameStr += "&flowwx="+weixin_version;
			
			String channel = KInfocCommon
					.getChannel(DaemonApplication.getInstance());
			String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
			String ph_language = KInfocCommon.getPhoneLaugange();
			String mcc = KInfocCommon.getMCC(DaemonApplication.mContext);
			if (channel != null)
			{
				nameStr = nameStr + "&channel=" + channel;
			}
			
			if (sjk_language != null)
			{
				nameStr = nameStr + "&sjk_language=" + sjk_language;
			}
			
			if (ph_language != null)
			{
				nameStr = nameStr + "&ph_language=" + ph_language;
			}
			
			if (mcc != null)
			{
				nameStr = nameStr + "&mcc=" + mcc;
			}	
		}
		return nameStr;
	}
	
	/**
	 * 功能: json数据解析，获取Map类型的首页数据
	 * @param data
	 * @return
	 */
	private HashMap<String, List<HomeThemeBean>> getHomeBean(String data) {
		JSONObject alljsonObject = null;
		JSONObject jsonObject = null;
		JSONArray appArray;
		List<HomeThemeBean> beanLis;
		// A section gets a key only when its metrolist is present and non-empty. The map can
		// therefore hold any subset of "A" to "D", or none of them.
		HashMap<String, List<HomeThemeBean>> cardMap = new HashMap<String, List<HomeThemeBean>>();
		
		try {
			alljsonObject = new JSONObject(data);
			// The four blocks below follow the same steps. A section is skipped if it is absent or
			// JSON null, and skipped again if its metrolist is absent or empty.
			if(!alljsonObject.isNull("A")){
				jsonObject = alljsonObject.getJSONObject("A");
				if(!jsonObject.isNull("metrolist")){
					appArray = jsonObject.getJSONArray("metrolist");
					if (appArray != null && appArray.length() > 0) {
						beanLis = getHomeThemebeanByArray(appArray);
						if (beanLis != null) {
							cardMap.put("A", beanLis);
						}
					}
				}
			}
			
			
			if(!alljsonObject.isNull("B")){
				jsonObject = alljsonObject.getJSONObject("B");
				if(!jsonObject.isNull("metrolist")){
					appArray = jsonObject.getJSONArray("metrolist");
					if (appArray != null && appArray.length() > 0) {
						beanLis = getHomeThemebeanByArray(appArray);
						if (beanLis != null) {
							cardMap.put("B", beanLis);
						}
					}
				}
			}
			
			if(!alljsonObject.isNull("C")){
				jsonObject = alljsonObject.getJSONObject("C");
				if(!jsonObject.isNull("metrolist")){
					appArray = jsonObject.getJSONArray("metrolist");
					if (appArray != null && appArray.length() > 0) {
						beanLis = getHomeThemebeanByArray(appArray);
						if (beanLis != null) {
							cardMap.put("C", beanLis);
						}
					}
				}
			}
			
			if(!alljsonObject.isNull("D")){
				jsonObject = alljsonObject.getJSONObject("D");
				if(!jsonObject.isNull("metrolist")){
					appArray = jsonObject.getJSONArray("metrolist");
					if (appArray != null && appArray.length() > 0) {
						beanLis = getHomeThemebeanByArray(appArray);
						if (beanLis != null) {
							cardMap.put("D", beanLis);
						}
					}
				}
			}

		} catch (JSONException e) {
			// A malformed section throws away every section already parsed, so the caller gets
			// null rather than a partial map.
			return null;
		}
		return cardMap;
	}

	/**
	 * 功能: 获取首页数据
	 * @param appArray
	 * @return
	 * @throws JSONException
	 */
	private List<HomeThemeBean> getHomeThemebeanByArray(JSONArray appArray)
			throws JSONException {
	
		// Missing or null keys leave the bean's field at its default. A non-object element throws
		// JSONException, which getHomeBean turns into a null result.
		List<HomeThemeBean> beanLis = new ArrayList<HomeThemeBean>();
		for (int i = 0; i < appArray.length(); i++) {
			HomeThemeBean item = new HomeThemeBean();
			JSONObject jObj = appArray.getJSONObject(i);
			if (jObj.isNull("appOrTagId") == false) {
				item.setAppOrTagId(jObj.getInt("appOrTagId"));;
			}
			
			if (jObj.isNull("type") == false) {
				item.setType(jObj.getInt("type"));
			}
			
			if (jObj.isNull("mediumPics") == false) {
				item.setMediumPics(jObj.getString("mediumPics"));
			}
			
			if (jObj.isNull("bigPics") == false) {
				item.setBigPics(jObj.getString("bigPics"));
			}
			
			if (jObj.isNull("picType") == false) {
				item.setPicType(jObj.getInt("picType"));
			}

			if (jObj.isNull("smallPics") == false) {
				item.setSmallPics(jObj.getString("smallPics"));
			}

			if (jObj.isNull("catalog") == false) {
				item.setCatalog(jObj.getInt("catalog"));
			}

			// JSON "name" fills the themeorapp_name field and "versionCode" fills version_code;
			// the other keys keep their own names.
			if (jObj.isNull("name") == false) {
				item.setThemeorapp_name(jObj.getString("name"));;
			}
			
			if (jObj.isNull("versionCode") == false) {
				item.setVersion_code(jObj.getInt("versionCode"));;
			}
			
			if (jObj.isNull("noPicName") == false) {
				item.setNoPicName(jObj.getString("noPicName"));
			}
			
			beanLis.add(item);
		}
		return beanLis;
	}

	@Override
	public boolean getIsReportData() {
		return true;
	}

}
