/*
 * Requests one page of suggested search words and parses them into SearchResultItem objects,
 * keeping the server's color code as each item's type. It opts into caching, so a fresh cache file
 * may answer instead of the server.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggested search words, type 16. Each word comes with a color code, kept as the item's type.
 */
public final class SearchRecommendRequest extends ApiRequest {

	public SearchRecommendRequest(int type, int category, HashMap<String, Object> params) {
		super(type, category, params);
		this.type = 16;
	}

	@Override
	public String getUrl() {
		// page and rows are Integers; null or empty params give no URL.
		if (params == null || params.size() <= 0) {
			return null;
		}
		StringBuilder url = new StringBuilder(ServerUrls.cdnPath).append("searchrecommend.json?");
		// Values are appended through their toString, so page 2 and rows 20 give page=2&rows=20,
		// and a missing key appears as the text null.
		url.append("page=").append(params.get("page")).append("&rows=").append(params.get("rows"));
		appendDeviceParams(url);
		return url.toString();
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	/**
	 * {"data":[{"name":..., "color":int}, ...]}; an entry without name or color makes the whole
	 * result null.
	 */
	@Override
	public Object parseResponse(String response) {
		List<SearchResultItem> items = new ArrayList<SearchResultItem>();
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				SearchResultItem item = new SearchResultItem();
				item.setName(obj.getString("name"));
				// getInt also accepts a numeric string such as "3"; a non-numeric color throws,
				// and the whole result becomes null.
				item.setType(obj.getInt("color"));
				items.add(item);
			}
		} catch (JSONException e) {
			return null;
		}
		return items;
	}
}
