/*
 * Fetches the home-page tile layout and parses it into a map keyed by the section letters "A" to
 * "D", each holding a list of HomeThemeBean. getUrl builds a mobilePath URL with version=1. Only
 * when params is non-empty does it add the weixin_version value and the client channel, language
 * and MCC parameters. parseResponse passes the raw text straight to parseHomeThemeMap without
 * checking type, and isCacheable returns true.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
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

public final class HomeThemeRequest extends ApiRequest {
	public HomeThemeRequest(int actionId, int requestId,
			HashMap<String, Object> params) {
		super(actionId, requestId, params);
		type = 6;
	}

	@Override
	public Object parseResponse(String json) {

		HashMap<String, List<HomeThemeBean>> hm = parseHomeThemeMap(json);
		return hm;
	}

	@Override
	public String getUrl() {
		String url = null;
		Map<String, Object> params = this.params;
		url = ServerUrls.mobilePath + "/mobile-metroinfolist.json?version=1";
		// With null or empty params the URL is just the base with version=1 and carries none of
		// the client parameters.
		if (params != null && params.size() > 0) {
			// The value is cast to Integer and unboxed, so a non-empty params map must hold an
			// Integer under "weixin_version"; a value of 3 appends "&flowwx=3".
			int weixinVersion = (Integer) params
					.get("weixin_version");
			url += "&flowwx=" + weixinVersion;
			
			String channelProvider = KInfocCommon.getChannel(DaemonApplication.getInstance());
			String language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
			String ph_language = KInfocCommon.getPhoneLaugange();
			String mcc = KInfocCommon.getMCC(DaemonApplication.instance);
			if (channelProvider != null) {
				url += "&channel=" + channelProvider;
			}
			if (language != null) {
				url += "&sjk_language=" + language;
			}

			if (ph_language != null) {
				url += "&ph_language=" + ph_language;
			}

			if (mcc != null) {
				url += "&mcc=" + mcc;
			}
		}
		return url;
	}
	@Override
	public boolean isCacheable() {
		return true;
	}

	/**
	 * The four sections are handled in the same way: a section object with a non-empty "metrolist"
	 * array adds one map entry, and a missing, null or empty section is left out. The map can
	 * therefore be empty. A JSONException in any section discards every section and returns null.
	 */
	private static HashMap<String, List<HomeThemeBean>> parseHomeThemeMap(
			String json) {
		HashMap<String, List<HomeThemeBean>> hm = new HashMap<String, List<HomeThemeBean>>();
		JSONObject obj = null;
		JSONArray dataArray = null;
		try {
			obj = new JSONObject(json);
			if (!obj.isNull("A")) {
				JSONObject jobj = obj
						.getJSONObject("A");
				if (!jobj.isNull("metrolist")) {
					dataArray = jobj
							.getJSONArray("metrolist");
					if (dataArray != null && dataArray.length() > 0) {
						List<HomeThemeBean> parseHomeThemes = parseHomeThemes(dataArray);
						if (parseHomeThemes != null) {
							hm.put("A", parseHomeThemes);
						}
					}
				}
			}

			if (!obj.isNull("B")) {
				JSONObject jobj = obj
						.getJSONObject("B");
				if (!jobj.isNull("metrolist")) {
					dataArray = jobj
							.getJSONArray("metrolist");
					if (dataArray != null && dataArray.length() > 0) {
						List<HomeThemeBean> parseHomeThemes = parseHomeThemes(dataArray);
						if (parseHomeThemes != null) {
							hm.put("B", parseHomeThemes);
						}
					}
				}
			}
			if (!obj.isNull("C")) {
				JSONObject jobj = obj
						.getJSONObject("C");
				if (!jobj.isNull("metrolist")) {
					dataArray = jobj
							.getJSONArray("metrolist");
					if (dataArray != null && dataArray.length() > 0) {
						List<HomeThemeBean> parseHomeThemes = parseHomeThemes(dataArray);
						if (parseHomeThemes != null) {
							hm.put("C", parseHomeThemes);
						}
					}
				}
			}

			if (!obj.isNull("D")) {
				JSONObject jobj = obj
						.getJSONObject("D");
				if (!jobj.isNull("metrolist")) {
					dataArray = jobj
							.getJSONArray("metrolist");
					if (dataArray != null && dataArray.length() > 0) {
						List<HomeThemeBean> parseHomeThemes = parseHomeThemes(dataArray);
						if (parseHomeThemes != null) {
							hm.put("D", parseHomeThemes);
						}
					}
				}
			}

		} catch (JSONException e) {
			hm = null;
			return hm;
		}
		return hm;
	}

	/**
	 * The list is created on the first element, so an empty array returns null; parseHomeThemeMap
	 * never passes one in. A non-object element or an unconvertible field throws JSONException,
	 * which the caller catches.
	 */
	private static List<HomeThemeBean> parseHomeThemes(JSONArray dataArray)
			throws JSONException {
		List<HomeThemeBean> list = null;
		JSONObject itemObj = null;
		for (int i = 0; i < dataArray.length(); i++) {
			if (list == null) {
				list = new ArrayList<HomeThemeBean>();
			}
			HomeThemeBean theme = new HomeThemeBean();
			itemObj = dataArray.getJSONObject(i);
			if (!itemObj
					.isNull("appOrTagId")) {
				theme.setSortIndex(itemObj
						.getInt("appOrTagId"));
			}
			if (!itemObj.isNull("type")) {
				theme.setType(itemObj.getInt("type"));
			}
			if (!itemObj
					.isNull("mediumPics")) {
				theme.setImageMedium(itemObj
						.getString("mediumPics"));
			}
			if (!itemObj
					.isNull("bigPics")) {
				theme.setImageXLarge(itemObj
						.getString("bigPics"));
			}
			if (!itemObj.isNull("picType")) {
				theme.setPriority(itemObj
						.getInt("picType"));
			}
			if (!itemObj
					.isNull("smallPics")) {
				theme.setImageSmall(itemObj
						.getString("smallPics"));
			}
			if (!itemObj
					.isNull("catalog")) {
				theme.setRank(itemObj
						.getInt("catalog"));
			}
			if (!itemObj
					.isNull("name")) {
				theme.setDescription(itemObj
						.getString("name"));
			}
			if (!itemObj.isNull("versionCode")) {
				theme.setPosition(itemObj.getInt("versionCode"));
			}
			if (!itemObj.isNull("noPicName")) {
				theme.setLabel(itemObj
						.getString("noPicName"));
			}
			// Fields missing from an item keep the bean's defaults.
			list.add(theme);
		}
		return list;
	}

}
