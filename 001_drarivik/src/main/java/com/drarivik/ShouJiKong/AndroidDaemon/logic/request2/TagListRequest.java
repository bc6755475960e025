/*
 * Requests one page of parent tags and parses them into CatalogDetail objects. getUrl builds a
 * paged CDN URL with the client's channel, language and MCC, but only when params is non-empty.
 * parseTagList reads the "data" array and stores the response-level "total" on the first item. The
 * constructor fixes type to 14, but neither getUrl nor parseResponse branches on it, and
 * isListType returns true for every instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model.CatalogDetail;
import com.drarivik.common.kinfoc.DeviceInfo;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TagListRequest extends ApiRequest {
    public TagListRequest(int actionId, int requestId,
            HashMap<String, Object> params) {
        super(actionId, requestId, params);
        type = 14;
    }

    @Override
    public String getUrl() {
        String url = null;
        Map<String, Object> params = this.params;
        // Null or empty params give a null URL, even though page and rows have defaults, so at
        // least one entry is needed to get a URL.
        if (params != null && params.size() > 0) {
            StringBuffer urlBuffer = new StringBuffer(ServerUrls.cdnPath);
            // The defaults of page 1 and 20 rows apply when a key is missing or not an Integer;
            // params {page=3} give "...page=3&rows=20".
            int page = 1;
            int row = 20;
            Object pageValue = params.get("page");
            if (pageValue instanceof Integer && pageValue != null) {
                page = (Integer) pageValue;
            }
            Object rowValue = params.get("rows");
            if (rowValue instanceof Integer && rowValue != null) {
                row = (Integer) rowValue;
            }
            
            // This segment opens the query with "?", so it must be appended before the optional
            // "&" parameters below.
            urlBuffer.append("tagapp/tag/mobile/labelortag-parent-list.json?tagType=1&page=");
            urlBuffer.append(page);
            urlBuffer.append("&rows=");
            urlBuffer.append(row);
            
            String channelProvider = KInfocCommon.getChannel(DaemonApplication.getInstance());
            String language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
            String ph_language = KInfocCommon.getPhoneLaugange();
            String mcc = KInfocCommon.getMCC(DaemonApplication.instance);
            
            if (channelProvider != null) {
                urlBuffer.append("&channel=").append(channelProvider);
            }
            if (language != null) {
                urlBuffer.append("&sjk_language=").append(language);
            }
            
            if (ph_language != null) {
                urlBuffer.append("&ph_language=").append(ph_language);
            }
            
            if (mcc != null) {
                urlBuffer.append("&mcc=").append(mcc);
            }
            url = urlBuffer.toString();
        }
        return url;
    }

    @Override
    public Object parseResponse(String Json) {
        return parseTagList(Json);
    }

    @Override
    public boolean isListType() {
        return true;
    }

    /**
     * Returns null only for null or empty text. Malformed JSON, a missing "data" array or a bad
     * item type stops parsing silently and returns the items built before the failure.
     */
    private static List<CatalogDetail> parseTagList(String text) {
        List<CatalogDetail> list = null;
        if (text == null || text.length() == 0) {
            return list;
        } else {
            list = new ArrayList<CatalogDetail>();
        }
            
        try {
            JSONObject json = new JSONObject(text);
            int total = 0;
            // total stays 0 when the response has no "total" key.
            if (!json.isNull("total")) {
                total = json.getInt("total");
            }
            JSONArray tagList = json.getJSONArray("data");
            int length = tagList.length();
            JSONObject tagItem = null;
            CatalogDetail tmpTagBean = null;
            for (int i = 0; i < length; ++i) {
                tmpTagBean = new CatalogDetail();
                tagItem = tagList.getJSONObject(i);
                if (!tagItem.isNull("id")) {
                    tmpTagBean.setId(tagItem.getInt("id"));
                }
                if (!tagItem.isNull("name")) {
                    tmpTagBean.setSummary(tagItem.getString("name"));
                }
                if (!tagItem.isNull("tagDesc")) {
                    tmpTagBean.setTitle(tagItem.getString("tagDesc"));
                }
                if (!tagItem.isNull("catalog")) {
                    tmpTagBean.setFlag(tagItem.getInt("catalog"));
                }
                if (!tagItem.isNull("bigPics")) {
                    String bigPictures = tagItem.getString("bigPics");
                    tmpTagBean.setLargeImageUrl(bigPictures);
                    
                }
                if (!tagItem.isNull("mediumPics")) {
                    String mediumPictures = tagItem.getString("mediumPics");
                    tmpTagBean.setMediumImageUrl(mediumPictures);
                }
                
                if (!tagItem.isNull("smallPics")) {
                    String smallPictures = tagItem.getString("smallPics");
                    tmpTagBean.setSmallImageUrl(smallPictures);
                }
                if (!tagItem.isNull("pname")) {
                    String pname = tagItem.getString("pname");
                    tmpTagBean.setThumbImageUrl(pname);
                }
                if (!tagItem.isNull("pid")) {
                    int pid = tagItem.getInt("pid");
                    tmpTagBean.setRank(pid);
                }
                
                list.add(tmpTagBean);
            }
            // the total count is carried by the first item
            if (list.size() > 0) {
                // An empty data array drops the total. If parsing fails partway, this line is
                // skipped, so the first item never receives the count.
                list.get(0).setCount(total);
            }
        } catch (JSONException ex) {
        }
        return list;
    }
}
