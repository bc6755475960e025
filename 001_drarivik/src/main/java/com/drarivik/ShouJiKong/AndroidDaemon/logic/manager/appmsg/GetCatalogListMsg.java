/*
 * Fetches the app catalog tree and flattens it into a list of CatalogBean, with game catalogs
 * first and normal-app catalogs after them. The constructor pins the action id to 2, so getUrl
 * always builds the catalog-list URL and handleData always runs getCatalogList. getCatalogVoList
 * turns one group's catalog array into beans tagged with an app type. getCatalogList then marks
 * the first bean of each group with a title type, and every reply is cached.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CatalogBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCatalogListMsg extends AppMsg {

    public GetCatalogListMsg(int viewId, int actionId,HashMap<String, Object> sendData) {
        super( viewId, actionId, sendData);
        // This replaces whatever actionId the caller passed, so both switches below always take
        // case 2.
        mActionId = 2;
    }

    @Override
    public String getUrl() {
        String nameStr = null;
        switch (mActionId) {
            case 2:
                // No value from mSendData is used; only the device suffix follows the question
                // mark, each part added only when non-null.
                nameStr = (HttpConfig.mAppUrl + "catalog/catalog-list.json?");
                String channel = KInfocCommon.getChannel( DaemonApplication.getInstance() );
                String sjk_language = KInfocCommon.getSjkLaugange( DaemonApplication.getInstance() );
                String ph_language = KInfocCommon.getPhoneLaugange();
                String mcc = KInfocCommon.getMCC( DaemonApplication.mContext );
                if (channel != null) {
                    nameStr += "&channel=" + channel;
                }
                if (sjk_language != null) {
                    nameStr += "&sjk_language=" + sjk_language;
                }
                if (ph_language != null) {
                    nameStr += "&ph_language=" + ph_language;
                }
                if (mcc != null) {
                    nameStr += "&mcc=" + mcc;
                }
                break;
        }
        return nameStr;
    }

    @Override
    public Object handleData(String data) {
        Object result = null;
        switch (mActionId) {
            case 2:
                result = getCatalogList( data );
                break;
        }
        return result;
    }

    /**
     * Returns null for null or empty data and for any JSON error, including a group that lacks an
     * int pid or a catalog array. Example: data [{pid:1,catalog:[a,b]},{pid:2,catalog:[c]}] gives
     * [c, a, b], with c titled as games and a titled as normal apps.
     */
    private List<CatalogBean> getCatalogList(String data) {
        List<CatalogBean> mCataList = null;
        if (data != null && data.length() > 0) {
            mCataList = new ArrayList<CatalogBean>();
            List<CatalogBean> listTemp = new ArrayList<CatalogBean>();
            List<CatalogBean> listTemp2 = new ArrayList<CatalogBean>();
            try {
                JSONObject allJson = new JSONObject( data );
                JSONArray array = allJson.getJSONArray( "data" );
                for (int i = 0; array != null && i < array.length(); i++) {
                    Object obj = array.get( i );
                    if (obj != null && obj instanceof JSONObject) {
                        JSONObject catalogObj = (JSONObject) obj;
                        // Groups with a pid other than 1 or 2 are skipped. If a pid repeats, the
                        // later group replaces the earlier one.
                        int pid = catalogObj.getInt( "pid" );
                        // 普通应用的目录id为1
                        if (pid == 1) {
                            listTemp = getCatalogVoList( catalogObj.getJSONArray( "catalog" ), pid );
                            if (listTemp != null && listTemp.size() > 0) {
                                listTemp.get( 0 ).setTitleType( CatalogBean.TitleType.TITLE_NORMAL_APP_TYPE );
                            }
                            // 游戏的目录编号为2
                        } else if (pid == 2) {
                            listTemp2 = getCatalogVoList( catalogObj.getJSONArray( "catalog" ), pid );
                            if (listTemp2 != null && listTemp2.size() > 0) {
                                listTemp2.get( 0 ).setTitleType( CatalogBean.TitleType.TITLE_GAME_APP_TYPE );
                            }
                        }
                    }
                }
                // Games are added before normal apps whatever their order in the reply. A group
                // whose catalog array was empty is null here and adds nothing.
                if (listTemp2 != null) {
                    mCataList.addAll( listTemp2 );
                }
                if (listTemp != null) {
                    mCataList.addAll( listTemp );
                }
            } catch (JSONException e) {
                mCataList = null;
            }
        }
        return mCataList;
    }

    /**
     * Returns null, not an empty list, for a missing or empty array, which is why the caller
     * null-checks. Non-object entries are skipped, and absent fields keep the bean's defaults. Any
     * JSON error also gives null.
     */
    private List<CatalogBean> getCatalogVoList(JSONArray catalogObjArray, int pid) {
        List<CatalogBean> catalogVoList = new ArrayList<CatalogBean>();
        try {
            if (catalogObjArray == null || catalogObjArray.length() == 0) {
                return null;
            }
            for (int i = 0; i < catalogObjArray.length(); i++) {
                Object obj = catalogObjArray.get( i );
                if (obj != null && obj instanceof JSONObject) {
                    JSONObject catalogObj = (JSONObject) obj;
                    CatalogBean catalog = new CatalogBean();
                    if (!catalogObj.isNull( "id" )) {// id
                        catalog.setId( catalogObj.getInt( "id" ) );
                    }
                    if (!catalogObj.isNull( "name" )) {// 名称
                        catalog.setName( catalogObj.getString( "name" ) );
                    }
                    if (!catalogObj.isNull( "logoUrl" )) {// 图片
                        catalog.setIconUrl( catalogObj.getString( "logoUrl" ) );
                    }
                    if (pid == 1) {
                        catalog.setAppType( CatalogBean.AppType.NORMAL_APP_TYPE );
                    } else if (pid == 2) {
                        catalog.setAppType( CatalogBean.AppType.GAME_APP_TYPE );
                    }
                    catalogVoList.add( catalog );
                }
            }
            return catalogVoList;
        } catch (JSONException e) {
            return null;
        }
    }


    /**
     * Catalog replies are cached on every call.
     */
    @Override
    public boolean getIsUseCache() {
        return true;
    }
}
