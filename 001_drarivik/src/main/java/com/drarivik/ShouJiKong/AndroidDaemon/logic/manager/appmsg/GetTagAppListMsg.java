/*
 * Fetches the apps linked to one tag from the app server and turns the JSON reply into a TagBean.
 * getUrl builds the request from the "id", "page" and "rows" send parameters. handleData then
 * parses the reply into one SubTagBean per "topic-apps" entry. Each app in it is checked against
 * the apps downloading in the local database.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.SubTagBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TagBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过标签来获取连带应用的信息
 */
public class GetTagAppListMsg extends AppMsg {
	public GetTagAppListMsg(int msgWebSendType, int msgType,
			HashMap<String, Object> sendParams) {
		super(msgWebSendType, msgType, sendParams);
		mActionId = 10;
	}

	@Override
	public String getUrl() {
		String url = null;
		// With no send data the URL is null; otherwise id 5, page 1, rows 20 gives a URL ending in
		// "apps-motag/5.json?page=1&rows=20", and a missing key appends "null".
		if (mSendData != null && mSendData.size() > 0) {
			// 设置url
			url = new StringBuilder()
					.append(String.valueOf(HttpConfig.mAppUrl))
					.append("tagapp/tag/mobile/apps-motag/")
					.append(mSendData.get("id")).append(".json")
					.append("?page=").append(mSendData.get("page"))
					.append("&rows=").append(mSendData.get("rows"))
					.toString();
		}
		return url;
	}

	@Override
	public Object handleData(String dataStr) {
		return getTagBean(dataStr);
	}

	/**
	 * 解析JSONObject数据，然后转换为TagBean
	 */
	private TagBean getTagBean(String dataStr) {
		TagBean tagBean = null;
		try {
			/** 查出正在下载的应用信息 */
			Object object = DbManager.getInstance().handleSQL(
					"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
					SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

			// The downloading list is queried once, before parsing, and the same list is passed to
			// every checkAppStatus call below.
			ArrayList<DownloadInfo> downloadAppInfos = (ArrayList<DownloadInfo>) object;

			// A missing "data" or "topic-apps" key throws JSONException, which makes the whole
			// method return null.
			JSONObject jsonDataObject = new JSONObject(dataStr).getJSONObject("data");

			/** 解析JSON数据，存入TagBean中 */
			JSONArray tagsJsonArray = jsonDataObject
					.getJSONArray("topic-apps");
			tagBean = new TagBean();
			for (int j = 0, tagCount = tagsJsonArray.length(); j < tagCount; j++) {
				// Fields that are absent or JSON null keep these defaults of 0 and null.
				int id = 0;
				String name = null;
				String tagDesc = null;
				JSONObject tagsJsonObject = tagsJsonArray.getJSONObject(j);
				if (!tagsJsonObject.isNull("id")) {
					id = tagsJsonObject.getInt("id");
				}
				if (!tagsJsonObject.isNull("name")) {
					name = tagsJsonObject.getString("name");
				}
				if (!tagsJsonObject.isNull("tagDesc")) {
					tagDesc = tagsJsonObject.getString("tagDesc");
				}

				SubTagBean subTagBean = new SubTagBean(id, name, tagDesc);
				// A tag without "tagApps" is still added to the TagBean, just with no apps.
				if (!tagsJsonObject.isNull("tagApps")) {
					JSONArray appsJsonArray = tagsJsonObject
							.getJSONArray("tagApps");
					for (int i = 0, appCount = appsJsonArray.length(); i < appCount; i++) {
						ListAppBean listAppBean = getListAppBean(appsJsonArray
								.getJSONObject(i));
						checkAppStatus(downloadAppInfos, listAppBean);
						subTagBean.addListAppBean(listAppBean);
					}
				}
				tagBean.addAppBean(subTagBean);
			}
		} catch (JSONException e) {
			// Any parse error discards the partly filled bean, so callers get either a complete
			// result or null.
			tagBean = null;
		}
		return tagBean;
	}

	@Override
	public boolean getIsUseCache() {
		return true;
	}

}
