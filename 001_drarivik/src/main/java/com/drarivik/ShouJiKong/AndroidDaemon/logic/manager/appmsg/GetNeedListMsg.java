/*
 * Requests the welcome-tag app list and returns it as ListAppBean objects, each checked against
 * the local downloading-app table. The constructor fixes mActionId to 19. getUrl adds the optional
 * channel, language and mcc parameters. getNeedListApp unwraps "data", takes the "tagApps" array
 * of the first "topic-apps" entry, and queries DbManager once for all downloading apps. It then
 * builds a bean for each entry and passes it, together with that list, to checkAppStatus.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 获取必备应用列表的网络操作
 *
 */
public class GetNeedListMsg extends AppMsg {

	public GetNeedListMsg(int mMainId, int mActionId,
			HashMap<String, Object> mSendData) {
		super(mMainId, mActionId, mSendData);
		// This replaces the action id passed in by the caller.
		this.mActionId = 19;
	}

	@Override
	public String getUrl() {
		String nameStr = "", tempStr;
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
		// This URL takes no values from mSendData; only the locale parameters vary.
		return HttpConfig.mAppUrl + "tagapp/tag/mobile/apps-motag/welcome-tag.json"+ nameStr;
	}

	@Override
	public Object handleData(String data) {
		return getNeedListApp(data);
	}

	@SuppressWarnings("null")
	private List<ListAppBean> getNeedListApp(String data) {
		List<ListAppBean> listAppBeans = new ArrayList<ListAppBean>();
		JSONObject alljsonObject = null;
		JSONArray jsonArray;
		ListAppBean listAppBean;
		JSONObject jsonObject;
		Object objList;
		try {
			alljsonObject = new JSONObject(data);
			// If "data" is absent, "topic-apps" is looked for on the top-level object itself.
			if (alljsonObject != null && (alljsonObject.isNull("data") == false)) {
				alljsonObject = alljsonObject.getJSONObject("data");
			}
			// When "topic-apps" is missing the method returns an empty list. When it is an empty
			// array the method returns null.
			if(alljsonObject.isNull("topic-apps") == false){
				jsonArray = alljsonObject.getJSONArray("topic-apps");
				
				if (jsonArray == null || jsonArray.length() == 0) {
					return null;
				} else {
					// Only the first topic is read. If it has no "tagApps", jsonArray still points
					// at "topic-apps", and those entries are parsed as apps.
					JSONObject topicObject = (JSONObject) jsonArray.get(0);
					if (topicObject != null && (topicObject.isNull("tagApps") == false)) {
						jsonArray = topicObject.getJSONArray("tagApps");
					}
					
					if(jsonArray == null){
						return null;
					}
					
					// The downloading list is queried once, before the loop, and every
					// checkAppStatus call shares it.
					objList = DbManager.getInstance().handleSQL(
							"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
							SQLType.QUERY,
							"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
					@SuppressWarnings("unchecked")
					ArrayList<DownloadInfo> tmpList = (ArrayList<DownloadInfo>) objList;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = (JSONObject) jsonArray.opt(i);
						listAppBean = getListAppBean(jsonObject);
						checkAppStatus(tmpList, listAppBean);
						// An entry is kept when its logoUrl is null or contains "http". A relative
						// path such as "icons/a.png" is dropped, while a full http or https
						// address is kept.
						if (listAppBean.getLogoUrl() == null
								|| listAppBean.getLogoUrl().contains("http")) {
							listAppBeans.add(listAppBean);
						}
					}
				}
			}
			
			

		} catch (JSONException e) {
			// A parse error anywhere throws away the whole list, including beans already built.
			return null;
		}
		return listAppBeans;
	}
	
	@Override
	public boolean getIsReportData() {
		return true;
	}

}
