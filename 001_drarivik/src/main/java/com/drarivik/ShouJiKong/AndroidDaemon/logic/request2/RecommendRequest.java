/*
 * Requests a recommendation list by id and row count and parses the reply into ItemInfoBean
 * objects. The constructor fixes the type at 28, and getUrl builds a path-style URL from the two
 * Integer params. parseResponse copies each known key of every data element into an ItemInfoBean,
 * leaving absent or null keys at the bean's defaults.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import java.util.ArrayList;
import java.util.HashMap;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecommendRequest extends ApiRequest {

    public RecommendRequest(int type, int reqVersion, HashMap<String, Object> params) {
        super(type, reqVersion, params);
        // Replaces the type the caller passed, after the superclass has stored it.
        this.type = 28;
    }

    //推荐列表
    private static ArrayList<ItemInfoBean> parseRecommendList(String json) {
        // A null reply, a malformed top-level object or a missing data array all yield null.
        if (json == null) {
            return null;
        }
        ArrayList<ItemInfoBean> recommendApps = null;
        try {
            JSONObject foo = new JSONObject(json);
            JSONArray array = foo.getJSONArray("data");

            int size = array.length();
            recommendApps = new ArrayList<ItemInfoBean>(size);
            for (int i = 0; i < size; ++i) {
                // Each element is parsed in its own try, so a bad element ends the loop but keeps
                // the items before it; for example, a failure at index 3 returns items 0 to 2.
                try {
                    ItemInfoBean item = new ItemInfoBean();
                    JSONObject obj = array.getJSONObject(i);
                    if (!obj.isNull("id")) {
                        item.setCode(obj.getInt("id"));
                    }

                    if (!obj.isNull("catalog")) {
                        item.setRank(obj.getInt("catalog"));
                    }

                    if (!obj.isNull("name")) {
                        item.setTitle(obj.getString("name"));
                    }

                    if (!obj.isNull("pkname")) {
                        item.setUrl(obj.getString("pkname"));
                    }

                    if (!obj.isNull("versionCode")) {
                        item.setSize(obj.getLong("versionCode"));
                    }

                    if (!obj.isNull("signatureSha1")) {
                        item.setMd5(obj.getString("signatureSha1"));
                    }

                    if (!obj.isNull("logoUrl")) {
                        item.setPackageName(obj.getString("logoUrl"));
                    }

                    if (!obj.isNull("logoThUrls")) {
                        item.setIconUrl(obj.getString("logoThUrls"));
                    }

                    recommendApps.add(item);
                } catch (JSONException e) {
                    // Stop at the first broken item and keep what was parsed.
                    return recommendApps;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return recommendApps;
    }

    @Override
    public final Object parseResponse(String response) {
        return parseRecommendList(response);
    }

    @Override
    public final String getUrl() {
        if (params == null) {
            return null;
        }

        // -1 marks a missing value, so a caller that passes -1 explicitly also gets null.
        int id = -1;
        int rows = -1;
        StringBuilder builder = new StringBuilder(ServerUrls.cdnPath).append("recommend/");
        if (params.containsKey("id")) {
            id = (Integer) params.get("id");
        }

        if (params.containsKey("rows")) {
            rows = (Integer) params.get("rows");
        }

        if (id != -1 && rows != -1) {
            // For id 7 and rows 20 this gives cdnPath + "recommend/7/20.json".
            builder.append(id).append("/").append(rows).append(".json");
            return builder.toString();
        } else {
            return null;
        }
    }

}
