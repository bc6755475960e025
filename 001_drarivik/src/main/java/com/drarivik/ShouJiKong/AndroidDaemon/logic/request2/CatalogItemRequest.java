/*
 * Requests the entries of one catalog by its id and parses the response's "data" array into
 * CatalogEntry objects. getUrl, parseResponse and isListType act only when the inherited type is
 * 13 or 25, and the constructor does not assign type. The URL carries the catalog id plus channel,
 * app language, phone language and MCC read from KInfocCommon.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogEntry;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CatalogItemRequest extends ApiRequest {
    public CatalogItemRequest(int actionId, int requestId,
            HashMap<String, Object> params) {
        super(actionId, requestId, params);
    }

    @Override
    public Object parseResponse(String Json) {
        Object res = null;
        switch (type) {
        case 13:
        case 25:
            res = parseCatalogItems(Json);
            break;
        }
        return res;
    }

    @Override
    public String getUrl() {
        String url = null;
        switch (type) {
        case 13:
        case 25:
            // Each client parameter is appended only when non-null, so a null value drops that
            // parameter entirely; for example, channel "x" and mcc "460" with both languages null
            // give "&channel=x&mcc=460".
            if (params != null) {
                int cid = 0;
                Object catalog = params
                        .get("catalog");
                String query = "";
                String channelProvider = KInfocCommon.getChannel(DaemonApplication.getInstance());
                String language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
                String ph_language = KInfocCommon.getPhoneLaugange();
                String mcc = KInfocCommon.getMCC(DaemonApplication.instance);
                
                if (channelProvider != null) {
                    query = "&channel=" + channelProvider;
                }
                if (language != null) {
                    query = query + "&sjk_language=" + language;
                }
                
                if (ph_language != null) {
                    query = query + "&ph_language=" + ph_language;
                }
                
                if (mcc != null) {
                    query = query + "&mcc=" + mcc;
                }
                
                // A missing or non-Integer "catalog" breaks out with url still null, and the query
                // string built above is discarded.
                if (catalog == null || !(catalog instanceof Integer)) {
                    break;
                }
                cid = (Integer) catalog;
                // The query pieces each begin with "&", so they follow "catalog=<id>" directly and
                // the URL stays well formed.
                url = ServerUrls.cdnPath
                        + "catalog/catalog-list.json?catalog=" + cid + query;
            }
           
            break;
        }
        return url;
    }

    @Override
    public boolean isListType() {
        boolean res = false;
        switch (type) {
        case 13:
        case 25:
            res = true;
            break;
        }
        return res;
    }

    /**
     * Returns null only for null input. An empty string, malformed JSON or a missing "data" array
     * yields an empty list, because the JSONException below is swallowed.
     */
    private static List<CatalogEntry> parseCatalogItems(String json) {
        List<CatalogEntry> list = null;
        if (json == null) {
            return list;
        } else  {
            list = new ArrayList<CatalogEntry>();
        }
        
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray subCatalogList = obj.getJSONArray("data");
            CatalogEntry tmpCatalogBean = null;
            final int size = subCatalogList.length();
            JSONObject subCatalogItem = null;
            for (int i = 0; i < size; ++i) {
                tmpCatalogBean = new CatalogEntry();
                subCatalogItem = subCatalogList.getJSONObject(i);
                if (!subCatalogItem.isNull("id")) {
                    tmpCatalogBean.setSortOrder(subCatalogItem.getInt("id"));
                }
                if (!subCatalogItem.isNull("name")) {
                    tmpCatalogBean.setName(subCatalogItem.getString("name"));
                }
                if (!subCatalogItem.isNull("logoUrl")) {
                    tmpCatalogBean.setIconUrl(subCatalogItem.getString("logoUrl"));
                }
                if (!subCatalogItem.isNull("logoThUrls")) {
                    tmpCatalogBean.setDescription(subCatalogItem.getString("logoThUrls"));
                }
                // If a later item throws, the entries already added stay in the list, so the
                // caller gets a shorter list with no sign of the failure.
                list.add(tmpCatalogBean);
            }
        } catch (JSONException ex) {
        }
        return list;
    }

}
