/*
 * Builds request URLs for several app-list queries and turns their JSON replies into lists of
 * ListAppBean, with the action id given to the constructor choosing the behaviour. getUrl maps ids
 * 3 and 4 to the month-top ranking, 5 to search, 11 to the recommendation timeline, 15 to the
 * all-download list and 20 to a subcatalog list. Each of these reads its parameters from mSendData
 * and appends the same channel, language and mcc suffix. handleData parses every one of those
 * replies with the shared getAppList routine. getIsUseCache and getIsReportData tell the caller
 * whether to cache a reply (every listed id except search) and whether to report it (only id 11).
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state of its own; it works only from mActionId and mSendData, which the AppMsg
 * constructor sets.
 */
public class GetAppListMsg extends AppMsg {
    /**
     * The action id is kept as passed, so the caller's id decides both the URL builder and the
     * parser, unlike the catalog messages, which pin their own id.
     */
    public GetAppListMsg(int viewId, int actionID,HashMap<String, Object> sendData) {
        super( viewId, actionID,sendData );

    }

    /**
     * Ids 3 and 4 share the ranking URL. Any id not listed leaves url null, and that null is
     * returned to the caller as is.
     */
    @Override
    public String getUrl() {
        String url = null;
        switch (mActionId) {
            case 3:
            case 4:
                url = getTopTenURL(mSendData);
                break;
            case 5:
                url = getSearchURL(mSendData);
                break;
            case 20:
                url = getSubcatalogURL(mSendData);
                break;
            case 11:
                url = getRecommendationListURL(mSendData);
                break;
            case 15:
                url = getRecommendationAllDownload(mSendData);
                break;
        }
        return url;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object handleData(String data) {
        Object result = null;
        // Every id that getUrl handles is parsed the same way. Any other id gives null, so a reply
        // for an unlisted action yields no result.
        switch (mActionId) {
            case 11:
            case 3:
            case 4:
            case 5:
            case 15:
            case 20:
                result = getAppList( data );
                break;
        }
        return result;
    }



    private List<ListAppBean> getAppList(String data) {
        List<ListAppBean> mAppList = new ArrayList<ListAppBean>();
        JSONObject allJson;
        try {
            allJson = new JSONObject( data );
            int total = 0;
            // A missing or JSON-null total leaves 0, and that 0 is then copied onto every bean.
            if (!allJson.isNull( "total" )) {
                total = allJson.getInt( "total" );
            }
            // -1 marks a reply without searchResult. Because has() is checked rather than
            // isNull(), a JSON null value reaches getInt, which throws, and the whole result
            // becomes null.
            int searchResult = -1;
            if (allJson.has( "searchResult" )) {
                searchResult = allJson.getInt( "searchResult" );
            }
            if (!allJson.isNull( "data" )) {
                JSONArray array = allJson.getJSONArray( "data" );
                // An empty data array returns before the database query, so no download lookup
                // runs for an empty page.
                if(array.length()==0) return mAppList;
                
                // The downloading-app query runs once per reply, and its result is shared by every
                // bean in the loop. A null result leaves appList null, and that null is passed to
                // checkAppStatus unchanged.
                Object appsOnQueen = DbManager.getInstance().handleSQL( "DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST" );
                ArrayList<DownloadInfo> appList = null;
                if (appsOnQueen != null) {
                    appList = (ArrayList<DownloadInfo>) appsOnQueen;
                }
                for (int i = 0; i < array.length(); i++) {
                    if (array.opt( i ) != null) {
                        JSONObject object = (JSONObject) array.opt( i );
                        if (object != null) {
                            ListAppBean listAppBean = getListAppBean( object );
                            // Every bean gets the same total from the reply header, not the length
                            // of this page.
                            listAppBean.setTotalNum( total );
                            // Runs before the logo filter, so status is checked even for beans
                            // that are dropped next.
                            checkAppStatus( appList, listAppBean );
                            String logoUrl = listAppBean.getLogoUrl();
                            // An entry is kept only when its logo URL is absent or contains
                            // "http". A relative path such as "img/b.png" drops the whole entry.
                            if (logoUrl == null || logoUrl.contains( "http" )) {
                                                            
                              // Set only when the reply carried searchResult, so the -1 marker
                              // never reaches a bean.
                              if(searchResult>-1)
                                  listAppBean.setSearchResult( searchResult );
                                
                                mAppList.add( listAppBean );
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON error discards the beans already parsed and returns null.
            mAppList = null;
        }
        return mAppList;
    }

    // 获取应用推荐列表地址
    private String getRecommendationListURL(Map tempMap) {
        // A null or empty map gives null. Otherwise page and rows must be present as Integer,
        // because a missing key fails on unboxing. Example: page 2, rows 10, type 1 gives
        // app-timeline-list.json?&page=2&rows=10&type=1 followed by the device suffix.
        String nameStr = null;
        if (tempMap != null && tempMap.size() > 0) {
            nameStr = HttpConfig.mAppUrl + "mobile/app-timeline-list.json?";
            int page = (Integer) tempMap.get( "page" );
            int rows = (Integer) tempMap.get( "rows" );
            nameStr += "&page=" + page + "&rows=" + rows;

            if (tempMap.containsKey( "type" )) {
                int type = (Integer) tempMap.get( "type" );
                nameStr += "&type=" + type;
            }
            if (tempMap.containsKey( "strDate" )) {
                // strDate is read as a String and appended as passed.
                String time = (String) tempMap.get( "strDate" );
                nameStr += "&strDate=" + time;
            }

            String channel = KInfocCommon.getChannel( DaemonApplication.getInstance() );
            String sjk_language = KInfocCommon.getSjkLaugange( DaemonApplication.getInstance() );
            String ph_language = KInfocCommon.getPhoneLaugange();
            String mcc = KInfocCommon.getMCC( DaemonApplication.mContext );
            // Each of the four device values is added only when non-null, so a missing value drops
            // its parameter instead of sending the text null.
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
        }
        return nameStr;
    }

    /**
     * 应用列表获取接口
     *
     * @param tempMap
     *            请求参数: catalog, page, rows, 可选 subCatalog, sortType
     * @return
     */
    private String getTopTenURL(Map tempMap) {// 需要参数
        // catalog, page and rows are required Integers, and subCatalog must be an Integer when
        // present. sortType is appended through its string form, so any type works. Example:
        // catalog 1, page 1, rows 20, sortType 2 gives
        // rankMonthTop.json?catalog=1&page=1&rows=20&sortType=2 before the suffix.
        String nameStr = null;
        if (tempMap != null && tempMap.size() > 0) {
            nameStr = HttpConfig.mAppUrl + "rankMonthTop.json?";

            int catalog = (Integer) tempMap.get( "catalog" );
            int page = (Integer) tempMap.get( "page" );
            int rows = (Integer) tempMap.get( "rows" );
            nameStr += "catalog=" + catalog + "&page=" + page + "&rows=" + rows;
            if (tempMap.containsKey( "subCatalog" )) {
                int subCatalog = (Integer) tempMap.get( "subCatalog" );
                nameStr += "&subCatalog=" + subCatalog;
            }
            if (tempMap.containsKey( "sortType" )) {
                nameStr += "&sortType=" + tempMap.get( "sortType" );
            }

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

        }
        return nameStr;
    }

    /**
     * 搜索 地址
     *
     * @param tempMap
     * @return
     */
    private String getSearchURL(Map tempMap) {
        // Only a null map gives null here; an empty map still yields a URL. q must be present,
        // because URLEncoder.encode rejects null. q is the only value encoded, as UTF-8, so "a b"
        // becomes q=a+b. page, rows, noAds, official and noResultSupport are optional Integers.
        String nameStr = null;
        if (tempMap == null)
            return nameStr;
        StringBuffer sb = new StringBuffer( HttpConfig.mAppUrl );
        sb.append( "s/" );
        sb.append( "search.json?q=" );
        String q = (String) tempMap.get( "q" );
        // UTF-8 is a charset every Java platform supports, so the catch should not run. If it did,
        // the URL would end at q= with no further parameters.
        try {
            q = URLEncoder.encode( q, "utf-8" );
            sb.append( q );

            if (tempMap.containsKey( "page" )) {
                int page = (Integer) tempMap.get( "page" );
                sb.append( "&page=" );
                sb.append( page );
            }
            if (tempMap.containsKey( "rows" )) {
                int rows = (Integer) tempMap.get( "rows" );
                sb.append( "&rows=" );
                sb.append( rows );
            }
            if (tempMap.containsKey( "noAds" )) {
                int noAds = (Integer) tempMap.get( "noAds" );
                sb.append( "&noAds=" );
                sb.append( noAds );
            }
            if (tempMap.containsKey( "official" )) {
                int official = (Integer) tempMap.get( "official" );
                sb.append( "&official=" );
                sb.append( official );
            }
            if (tempMap.containsKey( "noResultSupport" )) {
                int noResultSupport = (Integer) tempMap.get( "noResultSupport" );
                sb.append( "&noResultSupport=" );
                sb.append( noResultSupport );
            }
            String channel = KInfocCommon.getChannel( DaemonApplication.getInstance() );
            String sjk_language = KInfocCommon.getSjkLaugange( DaemonApplication.getInstance() );
            String ph_language = KInfocCommon.getPhoneLaugange();
            String mcc = KInfocCommon.getMCC( DaemonApplication.mContext );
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
        } catch (UnsupportedEncodingException e) {
        }

        return sb.toString();
    }

    // 全部下载
    private String getRecommendationAllDownload(Map<String, Object> tempMap) {
        // page and rows are required Integers, and a null or empty map gives null. Example: page
        // 1, rows 30 gives countdownload.json?&page=1&rows=30 plus the device suffix.
        String nameStr = null;
        if (tempMap != null && tempMap.size() > 0) {
            nameStr = HttpConfig.mAppUrl + "countdownload.json?";
            int page = (Integer) tempMap.get( "page" );
            int rows = (Integer) tempMap.get( "rows" );
            nameStr += "&page=" + page + "&rows=" + rows;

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
        }

        return nameStr;
    }

    /**
     * All five values are required Integers, unlike the ranking URL, where subCatalog and sortType
     * are optional. Any missing one fails on unboxing. Example: 2, 5, 1, 20, 0 gives
     * r/hot.json?catalog=2&subCatalog=5&page=1&rows=20&sortType=0.
     */
    private String getSubcatalogURL(Map tempMap) {// 需要参数 catalog, subCatalog, page, rows, sortType
        String nameStr = null;
        if (tempMap != null && tempMap.size() > 0) {
            nameStr = HttpConfig.mAppUrl + "r/hot.json?";
            int catalog = (Integer) tempMap.get( "catalog" );
            int subCatalog = (Integer) tempMap.get( "subCatalog" );
            int page = (Integer) tempMap.get( "page" );
            int rows = (Integer) tempMap.get( "rows" );
            int sortType = (Integer) tempMap.get( "sortType" );
            nameStr += "catalog=" + catalog + "&subCatalog=" + subCatalog + "&page=" + page + "&rows=" + rows + "&sortType=" + sortType;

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
        }
        return nameStr;
    }

    /**
     * Search (id 5) and any unlisted id return false; every other list id returns true.
     */
    @Override
    public boolean getIsUseCache() {

        boolean bResult = false;
        switch (mActionId) {
            case 3:
            case 4:
            case 11:
            case 20:
            case 15:
                bResult = true;
                break;
            case 5:
                break;
        }
        return bResult;
    }


    /**
     * Only the recommendation timeline (id 11) is reported.
     */
    @Override
    public boolean getIsReportData() {
        boolean bResult = false;
        if (mActionId == 11) {    
            bResult = true;
        }
        return bResult;
    }
}
