/*
 * Requests one page of a topic's apps by topic id. It parses the reply into an AppCategoryList
 * with one AppCategory per tag, each holding its apps with their download state applied. It opts
 * into caching. Unlike NeedListRequest, the reply must carry the data wrapper; without it
 * getJSONObject throws and the result is null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppCategory;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppCategoryList;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The apps of a topic, grouped by tag, type 10.
 */
public final class TopicAppsRequest extends ApiRequest {

	public TopicAppsRequest(int type, int category, HashMap<String, Object> params) {
		super(type, category, params);
		this.type = 10;
	}

	@Override
	public String getUrl() {
		// For id 5, page 1 and rows 20: cdnPath + "tagapp/tag/mobile/apps-motag/5.json?page=1&rows=20".
		if (params == null || params.size() <= 0) {
			return null;
		}
		// Missing keys are concatenated as the text null; for example, no id gives null.json.
		return ServerUrls.cdnPath + "tagapp/tag/mobile/apps-motag/" + params.get("id") + ".json?page="
				+ params.get("page") + "&rows=" + params.get("rows");
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	/**
	 * {"data":{"topic-apps":[{"id","name","tagDesc","tagApps":[app,...]},...]}} gives one category
	 * per tag, in order; a tag without tagApps has no apps. Any JSON error gives null.
	 */
	@Override
	public Object parseResponse(String response) {
		AppCategoryList result = new AppCategoryList();
		try {
			JSONArray tags = new JSONObject(response).getJSONObject("data").getJSONArray("topic-apps");
			// Queried once per parse, so every app of every tag is matched against this same list.
			ArrayList downloadingAppList = (ArrayList) DbManager.getInstance().execute(
					"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			for (int j = 0; j < tags.length(); j++) {
				JSONObject tag = tags.getJSONObject(j);
				// Absent fields fall back to id 0 and a null name or description, so a tag object
				// of {} still yields an empty category.
				AppCategory category = new AppCategory(tag.isNull("id") ? 0 : tag.getInt("id"),
						tag.isNull("name") ? null : tag.getString("name"),
						tag.isNull("tagDesc") ? null : tag.getString("tagDesc"));
				if (!tag.isNull("tagApps")) {
					JSONArray apps = tag.getJSONArray("tagApps");
					for (int i = 0; i < apps.length(); i++) {
						ListAppBean app = parseAppBean(apps.getJSONObject(i));
						PushRecordManager.applyDownloadState(downloadingAppList, app);
						category.addApp(app);
					}
				}
				// Added even when it has no apps, so the number of categories always equals the
				// number of tags.
				result.addCategory(category);
			}
		} catch (JSONException e) {
			return null;
		}
		return result;
	}
}
