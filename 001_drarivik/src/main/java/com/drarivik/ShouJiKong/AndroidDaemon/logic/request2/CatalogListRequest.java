/*
 * Fetches the full catalog tree and flattens it into one list of CatalogBean. The response's
 * "data" array holds groups keyed by "pid": pid 1 groups are tagged as normal apps, pid 2 groups
 * as games, and other pids are skipped. parseCatalogList calls parseCatalogs for each group, marks
 * the first bean of each group with a title type, and puts games ahead of normal apps. The
 * constructor fixes type to 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean.AppType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean.TitleType;
import com.drarivik.common.kinfoc.DeviceInfo;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CatalogListRequest extends ApiRequest {
	public CatalogListRequest(int actionId, int requestId,
			HashMap<String, Object> params) {
		super(actionId, requestId, params);
		type = 2;
	}

	@Override
	public Object parseResponse(String Json) {
		Object result = null;
		switch (type) {
		case 2:
			result = parseCatalogList(Json);
			break;
		}
		return result;
	}

	@Override
	public String getUrl() {
		String url = null;
		switch (type) {
		case 2:
			// Every optional parameter begins with "&", so the first one follows the "?" directly;
			// with all four values null the URL ends in "?".
			url = ServerUrls.cdnPath
					+ "catalog/catalog-list.json?";
			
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
		
			break;
		}
		return url;
	}

	@Override
	public boolean isListType() {
		return true;
	}

	/**
	 * Returns null for a null or empty array and on any JSONException, and skips elements that are
	 * not JSON objects. pid picks the AppType, and any pid other than 1 or 2 leaves the bean's
	 * default type.
	 */
	private static List<CatalogBean> parseCatalogs(JSONArray catalogArray, int pid) {
		List<CatalogBean> catalogLst = new ArrayList<CatalogBean>();
		JSONObject itemObj = null;
		try {
			if (catalogArray == null || catalogArray.length() == 0) {
				catalogLst = null;
				return catalogLst;
			}
			for (int i = 0; i < catalogArray.length(); i++) {
				Object obj = catalogArray.get(i);
				if (obj == null || !(obj instanceof JSONObject)) {
					continue;
				}
				itemObj = (JSONObject) obj;
				CatalogBean catalog = new CatalogBean();
				if (!itemObj
						.isNull("id")) {
					catalog.setId(itemObj
							.getInt("id"));
				}
				if (!itemObj
						.isNull("name")) {
					catalog.setName(itemObj
							.getString("name"));
				}
				if (!itemObj
						.isNull("logoUrl")) {
					catalog.setLogoUrl(itemObj
							.getString("logoUrl"));
				}

				if (pid == 1) {
					catalog.setAppType(AppType.NORMAL_APP_TYPE);
				} else if (pid == 2) {
					catalog.setAppType(AppType.GAME_APP_TYPE);
				}
				catalogLst.add(catalog);
			}
		} catch (JSONException e) {
			catalogLst = null;
		}
		return catalogLst;
	}
	
	/**
	 * Returns null for null or empty input. It also returns null when "data" is missing, an item
	 * lacks an integer "pid", or a pid 1 or 2 item lacks a "catalog" array, because any
	 * JSONException discards the whole result.
	 */
	private static List<CatalogBean> parseCatalogList(String json) {
		List<CatalogBean> catalogLst = null;
		if (json == null || json.length() == 0) {
			return catalogLst;
		}
		catalogLst = new ArrayList<CatalogBean>();
		JSONArray dataArray = null;
		int pid = 0;
		JSONArray catalogArray = null;
		
		List<CatalogBean> normalCatalogList = new ArrayList<CatalogBean>();
		List<CatalogBean> gameCatalogList = new ArrayList<CatalogBean>();
		try {
			JSONObject obj = new JSONObject(json);
			dataArray = obj.getJSONArray("data");
			// A later group with the same pid replaces the earlier list instead of adding to it,
			// so only the last pid 1 group and the last pid 2 group are kept.
			for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
				Object tmpDataObj = dataArray.get(i);
				if (tmpDataObj == null || !(tmpDataObj instanceof JSONObject)) {
					continue;
				}
				JSONObject tmpDataJsonObj = (JSONObject) tmpDataObj;
				pid = tmpDataJsonObj.getInt("pid");
				if (pid == 1) {
					catalogArray = tmpDataJsonObj
							.getJSONArray("catalog");
					normalCatalogList = parseCatalogs(catalogArray, pid);
					// The title type goes on the first bean of the group, which marks where that
					// group's section starts in the merged list.
					if (normalCatalogList != null && normalCatalogList.size() > 0) {
						normalCatalogList.get(0)
								.setTitleType(TitleType.TITLE_NORMAL_APP_TYPE);
					}
				} else if (pid == 2) {
					catalogArray = tmpDataJsonObj
							.getJSONArray("catalog");
					gameCatalogList = parseCatalogs(catalogArray, pid);
					if (gameCatalogList != null && gameCatalogList.size() > 0) {
						gameCatalogList.get(0)
								.setTitleType(TitleType.TITLE_GAME_APP_TYPE);
					}
				}
			}// for
			// games come before normal apps
			if (gameCatalogList != null) {
				// The null checks are needed because parseCatalogs returns null for an empty
				// group. For example, 3 game catalogs and 5 normal ones give a list of 8, with
				// titles at index 0 and index 3.
				catalogLst.addAll(gameCatalogList);
			}
			if (normalCatalogList != null) {
				catalogLst.addAll(normalCatalogList);
			}
		} catch (JSONException e) {
			catalogLst = null;
		}
		return catalogLst;
	}

	

}
