/*
 * Builds the search-suggestion URL from the typed query and parses the reply into a list of
 * suggestion strings. The constructor fixes mActionId to 7. getQuicktipsURL URL-encodes "q" from
 * the send data as UTF-8 and adds the optional channel, language and mcc parameters. getQuickTips
 * reads the "data" array as strings.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 搜索提示功能相关的网络操作
 */
public class GetQuickTipsMsg extends AppMsg {

	public GetQuickTipsMsg(int mMainId, int mActionId,
			HashMap<String, Object> mSendData) {
		super(mMainId, mActionId, mSendData);
		// This replaces the action id passed in by the caller.
		this.mActionId = 7;
	}

	@Override
	public String getUrl() {
		return getQuicktipsURL(mSendData);
	}
	
	@SuppressWarnings("rawtypes")
	private String getQuicktipsURL(Map tempMap) {
		String nameStr = null, tempStr;
		// Null or empty send data gives a null URL.
		if (tempMap != null && tempMap.size() > 0) {
			nameStr = HttpConfig.mAppUrl + "s/quickTips.json?";
			try {
				// Encoding keeps spaces and non-ASCII input from breaking the query; for example,
				// "a b" becomes "a+b". If encoding throws, the catch returns the URL ending at "?"
				// with no parameters.
				String q = URLEncoder.encode((String)tempMap.get("q"), "utf-8");
				nameStr = nameStr + "q=" + q;
				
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
			} catch (UnsupportedEncodingException e) {

			}
		}
		return nameStr;
	}

	@Override
	public Object handleData(String data) {
		return getQuickTips(data);
	}

	private List<String> getQuickTips(String data) {
		List<String>  quickTips = new ArrayList<String>();
		
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		
		try {
			jsonObject = new JSONObject(data);
			
			jsonArray = jsonObject.getJSONArray("data");
			
			//获取数组的长度
			int len = jsonArray.length();
			for(int i = 0; i < len; i++){
				//因为这个是字符数组，就按照字符数组获取
				
				quickTips.add(jsonArray.getString(i));
			}

		} catch (JSONException e) {
			// A malformed reply gives null, not the strings read before the error.
			quickTips = null;
		}
		return quickTips;
	}
}
