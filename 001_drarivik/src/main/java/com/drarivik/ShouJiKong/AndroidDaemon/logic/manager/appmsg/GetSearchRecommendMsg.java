/*
 * Requests a page of recommended search terms and parses each one into a SearchRecommandBean
 * holding a name and a color. The constructor fixes mActionId to 16. getSearchRecommendURL adds
 * "page" and "rows" from the send data, followed by the optional channel, language and mcc
 * parameters. getSearchRecommend reads each entry of the "data" array. getIsUseCache returns true,
 * so replies can be served from the cache.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchRecommandBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 搜索推荐功能相关的网络操作
 */
public class GetSearchRecommendMsg extends AppMsg {

	public GetSearchRecommendMsg(int mMainId, int mActionId,
			HashMap<String, Object> mSendData) {
		super(mMainId, mActionId, mSendData);
		// This replaces the action id passed in by the caller.
		this.mActionId = 16;
	}

	@Override
	public String getUrl() {
		return getSearchRecommendURL(mSendData);
	}
	
	@SuppressWarnings("rawtypes")
	private String getSearchRecommendURL(Map tempMap) {
		String nameStr = null, tempStr;
		// Null or empty send data gives a null URL.
		if (tempMap != null && tempMap.size() > 0) {
			nameStr = HttpConfig.mAppUrl + "searchrecommend.json?";
			Integer page = (Integer) tempMap.get("page");
			Integer rows = (Integer) tempMap.get("rows");
			// The values are joined as they are. For example, page 1 and rows 10 give
			// "searchrecommend.json?page=1&rows=10" before the locale parameters.
			nameStr = nameStr + "page=" + page;
			nameStr = nameStr + "&rows=" + rows;
			
			String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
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
		}
		return nameStr;
	}

	@Override
	public Object handleData(String data) {
		return getSearchRecommend(data);
	}

	private List<SearchRecommandBean> getSearchRecommend(String data) {
		List<SearchRecommandBean> searchRecommends = new ArrayList<SearchRecommandBean>();
		
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		
		try {
			jsonObject = new JSONObject(data);
			
			jsonArray = jsonObject.getJSONArray("data");
			
			//获取数组的长度
			int len = jsonArray.length();
			for(int i = 0; i < len; i++){
				SearchRecommandBean searchRecommandBean = new SearchRecommandBean();
				
				JSONObject obj = jsonArray.getJSONObject(i);
				//获得数组中的属性 
				String name = obj.getString("name");
				int color = obj.getInt("color");
				searchRecommandBean.setmName(name);
				searchRecommandBean.setmColor(color);
				searchRecommends.add(searchRecommandBean);
			}

		} catch (JSONException e) {
			searchRecommends = null;
		}
		return searchRecommends;
	}
	
	@Override
	public boolean getIsUseCache() {
		// Caching is on for every action id and every page.
		return true;
	}
}
