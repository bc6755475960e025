/*
 * Requests the parent tags shown on the ranking view and parses them into TopicCatalogBean
 * entries. The constructor fixes the action id at 14. getUrl builds the tag URL from mSendData,
 * with defaults for page and rows. handleData copies each entry of the reply's data array field by
 * field and stores the reply's total only on the first bean; replies are always cached.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.bean.TopicCatalogBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**排行
 * 目录标签
 */
public class GetCatalogTagListMsg extends AppMsg {

    public GetCatalogTagListMsg(int viewId, int actionId,HashMap<String, Object> sendData) {
        super( viewId, actionId,sendData);
        // This replaces the caller's actionId; neither getUrl nor handleData here switches on it.
        mActionId = 14;
    }

    @Override
    public String getUrl() {
        return getCatalogTagListUrl( mSendData );
    }

    @Override
    public Object handleData(String data) {
        return getCatalogTagList( data );
    }



    /**
     * A null or empty map gives null, so the page 1 and rows 20 defaults apply only when the map
     * holds some other key. tagType is always 1. Example: {page:3} gives
     * labelortag-parent-list.json?tagType=1&page=3&rows=20 plus the device suffix.
     */
    private String getCatalogTagListUrl(Map<String, Object> tempMap) {
        String nameStr = null;
        if (tempMap != null && tempMap.size() > 0) {
            StringBuffer sb = new StringBuffer( HttpConfig.mAppUrl );
            int page = 1;
            Object obj = tempMap.get( "page" );
            // A missing or non-Integer value keeps the default instead of failing, unlike the
            // other message builders.
            if (obj instanceof Integer && obj != null) {
                page = (Integer) obj;
            }
            int rows = 20;
            obj = tempMap.get( "rows" );
            if (obj instanceof Integer && obj != null) {
                rows = (Integer) obj;
            }
            // 排行各个标签的父类
            sb.append( "tagapp/tag/mobile/labelortag-parent-list.json?" ).append( "tagType=1&page=" ).append( page ).append( "&rows=" ).append( rows );

            String channel = KInfocCommon.getChannel( DaemonApplication.getInstance() );
            String sjk_language = KInfocCommon.getSjkLaugange( DaemonApplication.getInstance() );
            String ph_language = KInfocCommon.getPhoneLaugange();
            String mcc = KInfocCommon.getMCC( DaemonApplication.mContext );
            // Each device value is appended only when non-null.
            if (channel != null) {
                sb.append( "&channel=" ).append( channel );
            }
            if (sjk_language != null) {
                sb.append( "&sjk_language=" ).append( sjk_language );
            }
            if (ph_language != null) {
                sb.append( "&ph_language=" ).append( ph_language );
            }
            if (mcc != null) {
                sb.append( "&mcc=" ).append( mcc );
            }
            nameStr = sb.toString();
        }
        return nameStr;
    }

    /**
     * 处理目录标签返回结果
     *
     * @param data
     * @return
     */
    private List<TopicCatalogBean> getCatalogTagList(String data) {
        List<TopicCatalogBean> catalogTagList = null;
        // Null or empty data is the only case that returns null.
        if (data == null || data.length() == 0)
            return catalogTagList;
        catalogTagList = new ArrayList<TopicCatalogBean>();
        JSONObject dataJson;
        try {

            dataJson = new JSONObject( data );
            int total = 0;
            if (!dataJson.isNull( "total" )) {
                total = dataJson.getInt( "total" );
            }
            // A missing data array throws, and the method then returns an empty list.
            JSONArray jsonData = dataJson.getJSONArray( "data" );
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                TopicCatalogBean catalogData = new TopicCatalogBean();
                // From here on, dataJson holds the current entry, since total was already read
                // from the outer object. A non-object entry makes getJSONObject throw.
                dataJson = jsonData.getJSONObject( i );
                if (!dataJson.isNull( "id" )) {
                    catalogData.setId( dataJson.getInt( "id" ) );
                }
                if (!dataJson.isNull( "name" )) {
                    catalogData.setName( dataJson.getString( "name" ) );
                }
                if (!dataJson.isNull( "tagDesc" )) {
                    catalogData.setTagDesc( dataJson.getString( "tagDesc" ) );
                }
                if (!dataJson.isNull( "catalog" )) {
                    catalogData.setCatalog( dataJson.getInt( "catalog" ) );
                }
                if (!dataJson.isNull( "bigPics" )) {
                    catalogData.setBigPics( dataJson.getString( "bigPics" ) );
                }
                if (!dataJson.isNull( "mediumPics" )) {
                    catalogData.setMediumPics( dataJson.getString( "mediumPics" ) );
                }
                if (!dataJson.isNull( "smallPics" )) {
                    catalogData.setSmallPics( dataJson.getString( "smallPics" ) );
                }
                if (!dataJson.isNull( "pname" )) {
                    catalogData.setPname( dataJson.getString( "pname" ) );
                }
                if (!dataJson.isNull( "pid" )) {
                    catalogData.setPid( dataJson.getInt( "pid" ) );
                }
                // Fields that are absent or JSON null keep the bean's defaults.
                catalogTagList.add( catalogData );
            }

            // the total count is carried by the first entry
            if (!catalogTagList.isEmpty()) {
                TopicCatalogBean catalog = catalogTagList.get( 0 );
                catalog.setTotal( total );
            }

        } catch (JSONException e) {

        }

        // After a JSON error the list still holds the entries parsed before the failure, and total
        // is not set on it, unlike GetAppListMsg, which returns null.
        return catalogTagList;
    }

    /**
     * Tag replies are cached on every call.
     */
    @Override
    public boolean getIsUseCache() {
        return true;
    }
}
