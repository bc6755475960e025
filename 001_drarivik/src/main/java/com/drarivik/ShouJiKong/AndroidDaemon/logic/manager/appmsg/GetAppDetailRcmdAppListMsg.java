/*
 * Requests the recommended apps for an app detail page and parses the reply into a list of
 * AppDetailRecmdAppBean. The constructor pins mActionId to GET_M_APP_DETAIL_RCMD_APP_LIST,
 * whatever id was passed in. The URL is HttpConfig.mAppUrl followed by
 * "recommend/<id>/<rows>.json". The reply must be a JSON object with a "data" array of app
 * objects.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppDetailRecmdAppBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppDetailRcmdAppListMsg extends AppMsg {
    public GetAppDetailRcmdAppListMsg(int viewId, int actionId,HashMap<String, Object> sendData)
    {
        super(viewId,  actionId,sendData);
        // Set after super so that it overrides the id passed by the caller.
        mActionId=AppMsgActionId.GET_M_APP_DETAIL_RCMD_APP_LIST;
    }
    
    @Override
    public String getUrl() {
        
        return getAppDetailRecmdAppUrl(mSendData);
    }
    
    /**
     * 详情页推荐
     * 
     * @param tempMap
     * @return
     */
    private String getAppDetailRecmdAppUrl(Map<String, Object> tempMap) {
        if (tempMap == null) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder(HttpConfig.mAppUrl);
        sb.append("recommend/");
        
        
        int id = -1;
        int rows = -1;
        
        if (tempMap.containsKey("id")) {
            id = (Integer)tempMap.get("id");
        }
        
        if (tempMap.containsKey("rows")) {
            rows = (Integer)tempMap.get("rows");
        }
        
        if (id == -1 || rows == -1) {
            return null;
        }
        
        sb.append(id);
        sb.append("/");
        sb.append(rows);
        sb.append(".json");
        
        return sb.toString();
    }

    @Override
    public Object handleData(String response) {
        return getAppDetailRecmdAppList(response);
    }
    
    /**
     * A null response gives null. A reply that is not JSON, or has no "data" array, also ends in
     * the catch.
     */
    private ArrayList<AppDetailRecmdAppBean> getAppDetailRecmdAppList(String response) {
        if (response == null) {
            return null;
        }
        
        int dataLength = 0;
        ArrayList<AppDetailRecmdAppBean> listData = null;
        AppDetailRecmdAppBean data = null;
        JSONObject jsonObject = null;
        JSONArray jsonArrayData = null;
        
        try{
            jsonObject = new JSONObject(response);
            jsonArrayData = jsonObject.getJSONArray("data");
            
            dataLength = jsonArrayData.length();
            // Sized to the array length, since at most one bean is added per element.
            listData = new ArrayList<AppDetailRecmdAppBean>(dataLength);
                
            for (int i = 0; i < dataLength; i++) {
                // A fresh bean per element, so list entries never share state.
                data = new AppDetailRecmdAppBean();
                JSONObject itemData = jsonArrayData.getJSONObject(i);

                    // Each field is set only when present and non-null, and otherwise keeps the
                    // bean's default.
                    if (!itemData.isNull("id")) {
                        data.setId(itemData.getInt("id"));
                    }
                    
                    if (!itemData.isNull("catalog")) {
                        data.setCatalog(itemData.getInt("catalog"));
                    }
                    
                    if (!itemData.isNull("name")) {
                        data.setName(itemData.getString("name"));
                    }
                    
                    if (!itemData.isNull("pkname")) {
                        data.setPkname(itemData.getString("pkname"));
                    }
                    
                    if (!itemData.isNull("versionCode")) {
                        // versionCode is read as a long, unlike the integer id and catalog.
                        data.setVersionCode(itemData.getLong("versionCode"));
                    }
                    
                    if (!itemData.isNull("signatureSha1")) {
                        data.setSignatureSha1(itemData.getString("signatureSha1"));
                    }
                    
                    if(!itemData.isNull("logoUrl")) {
                        data.setLogoUrl(itemData.getString("logoUrl"));
                    }
                    
                    if(!itemData.isNull("logoThUrls")) {
                        data.setLogoThUrls(itemData.getString("logoThUrls"));
                    }
                    
                    listData.add(data);
            }
        }catch(JSONException e){
            // 列表创建前出错时为null,否则保留已解析的条目
        }
        
        return  listData;
    }
}
