/*
 * Fetches a URL supplied by the caller and parses the reply into ListAppBean items, each passed
 * together with the local downloading-app table to PushRecordManager.applyDownloadState. The
 * constructor fixes the type at 30 whatever the argument, getUrl returns the url entry of params
 * unchanged, and parseResponse reads the list from the data array nested under result.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadingListRequest extends ApiRequest {

    public DownloadingListRequest(int type, int reqVersion, HashMap<String, Object> params) {
        super(type, reqVersion, params);
        // Replaces whatever type the caller passed, after the superclass has stored it.
        this.type = 30;
    }

    /**
     * Unlike the search parser, an empty data array returns null, while a missing result object or
     * data key returns an empty list; malformed JSON also returns null. Items are kept only when
     * their logo URL is null or contains "http".
     */
    private static Object parseDownloadingList(String json) {
        ArrayList<ListAppBean> list = new ArrayList<ListAppBean>();
        try {
            JSONObject result = null;
            JSONObject obj = new JSONObject(json);
            if (!obj.isNull("result")) {
                result = obj.getJSONObject("result");
                if (result.has("data")) {
                    JSONArray app = result.getJSONArray("data");
                    if (app.length() == 0) {
                        return null;
                    }
                    // Read once, before the loop, and shared by every bean.
                    ArrayList downloadingAppList = (ArrayList) DbManager.getInstance()
                            .execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    for (int i = 0; i < app.length(); i++) {
                        JSONObject appInfo = (JSONObject) app.opt(i);
                        ListAppBean data = parseAppBean(appInfo);
                        PushRecordManager.applyDownloadState(downloadingAppList, data);
                        String url = data.getLogoUrl();
                        if (url == null || url.contains("http")) {
                            list.add(data);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    @Override
    public final Object parseResponse(String response) {
        return parseDownloadingList(response);
    }

    @Override
    public final String getUrl() {
        if (params == null) {
            return null;
        }

        // No query parameters are added; the url value must be a String, and a missing one yields
        // null.
        String urlString = (String) params.get("url");
        return (urlString == null) ? null : urlString.toString();
    }

}
