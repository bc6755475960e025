/*
 * Builds the quick-tips URL from the typed text in params "q" and parses the reply into an ordered
 * list of hint strings. It keeps the default isCacheable of false, so its replies are not kept in
 * the cache.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search hints for the text typed so far, type 7.
 */
public final class QuickTipsRequest extends ApiRequest {

	public QuickTipsRequest(int type, int category, HashMap<String, Object> params) {
		super(type, category, params);
		this.type = 7;
	}

	@Override
	public String getUrl() {
		// "q" is required; null or empty params give no URL.
		if (params == null || params.size() <= 0) {
			return null;
		}
		StringBuilder url = new StringBuilder(ServerUrls.cdnPath).append("s/quickTips.json?");
		try {
			// URLEncoder turns spaces into '+' and non-ASCII text into UTF-8 percent escapes; for
			// example, qq music becomes qq+music.
			url.append("q=").append(URLEncoder.encode((String) params.get("q"), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			return url.toString();
		}
		appendDeviceParams(url);
		return url.toString();
	}

	/**
	 * {"data":["hint",...]} gives the hints in order; any JSON error gives null.
	 */
	@Override
	public Object parseResponse(String response) {
		List<String> tips = new ArrayList<String>();
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			// An empty data array yields an empty list, which is distinct from the null returned
			// on a parse failure.
			for (int i = 0; i < data.length(); i++) {
				tips.add(data.getString(i));
			}
		} catch (JSONException e) {
			return null;
		}
		return tips;
	}
}
