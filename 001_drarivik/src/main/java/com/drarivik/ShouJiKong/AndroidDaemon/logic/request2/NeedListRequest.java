/*
 * Fetches the must-have app list from a fixed CDN file and turns its first topic into a list of
 * ListAppBean, each marked with its current download state. The URL ignores params and is never
 * null. An empty list means the reply held no apps; null means the reply could not be parsed.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The must-have apps list, type 19.
 */
public final class NeedListRequest extends ApiRequest {

	public NeedListRequest(int type, int category, HashMap<String, Object> params) {
		super(type, category, params);
		// Forces type 19 whatever the factory passed.
		this.type = 19;
	}

	@Override
	public String getUrl() {
		StringBuilder url = new StringBuilder(ServerUrls.cdnPath)
				.append("tagapp/tag/mobile/apps-motag/welcome-tag.json?");
		appendDeviceParams(url);
		return url.toString();
	}

	/**
	 * {"data":{"topic-apps":[{"tagApps":[app,...]}]}}, with or without the data wrapper; only the
	 * first topic is read. Apps whose logo URL is set but lacks "http" are dropped. Any JSON error
	 * gives null.
	 */
	@Override
	public Object parseResponse(String response) {
		ArrayList<ListAppBean> list = new ArrayList<ListAppBean>();
		try {
			JSONObject obj = new JSONObject(response);
			if (!obj.isNull("data")) {
				obj = obj.getJSONObject("data");
			}
			if (obj.isNull("topic-apps")) {
				return list;
			}
			JSONArray topics = obj.getJSONArray("topic-apps");
			if (topics.length() == 0 || topics.getJSONObject(0).isNull("tagApps")) {
				return list;
			}
			JSONArray apps = topics.getJSONObject(0).getJSONArray("tagApps");
			// The downloading-app table is queried once before the loop, not once per app, and the
			// same list is applied to every bean.
			ArrayList downloadingAppList = (ArrayList) DbManager.getInstance().execute(
					"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			for (int i = 0; i < apps.length(); i++) {
				ListAppBean app = parseAppBean(apps.getJSONObject(i));
				PushRecordManager.applyDownloadState(downloadingAppList, app);
				if (app.getLogoUrl() == null || app.getLogoUrl().contains("http")) {
					list.add(app);
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return list;
	}
}
