/*
 * Builds request URLs for several app-list endpoints on the CDN and parses their JSON replies into
 * ListAppBean lists, choosing the endpoint by the request type held by ApiRequest. getUrl
 * dispatches on type: ranking types 3 and 4, download ranking 15, hot list 20 and the new-app
 * timeline 11 build their queries inline, while search type 5 goes through buildUrl. Each of these
 * builders appends the channel, language and MCC values from KInfocCommon whenever they are
 * non-null. All six supported types share one parser, which passes each app, together with the
 * local downloading-app table, to PushRecordManager.applyDownloadState before returning it.
 * isCacheable and isRetryable set the caching and retry policy by the same type.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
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
 * Handles types 3, 4, 5, 11, 15 and 20; any other type yields a null URL and a null parse result,
 * so a request built with an unsupported type has nothing to fetch.
 */
public final class AppListRequest extends ApiRequest {

    public AppListRequest(int type, int reqVersion, HashMap<String, Object> params) {
        super(type, reqVersion, params);
    }

    /**
     * Builds the search URL from params: q is required and URL-encoded as UTF-8, while page, rows,
     * noAds, official and noResultSupport are appended only when present and must be Integer
     * values. For example, q "map app" with page 2 gives cdnPath +
     * "s/search.json?q=map+app&page=2", followed by the client-info parameters. A null map yields
     * null.
     */
    private static String buildUrl(Map<String, Object> params) {
        if (params == null) {
            return null;
        }

        StringBuffer buffer = new StringBuffer(ServerUrls.cdnPath); 
        buffer.append("s/");
        buffer.append("search.json?q=");

        try { 
            // The query text is the only value passed through URLEncoder; the numeric values and
            // client-info strings are appended as they are.
            buffer.append(URLEncoder.encode((String) (params.get("q")), "utf-8"));
            if (params.containsKey("page")) {
                int page = (Integer) params.get("page");
                buffer.append("&page=");
                buffer.append(page);
            }

            if (params.containsKey("rows")) {
                int rows = (Integer) params.get("rows");
                buffer.append("&rows=");
                buffer.append(rows);
            }

            if (params.containsKey("noAds")) {
                int noAds = (Integer) params.get("noAds");
                buffer.append("&noAds=");
                buffer.append(noAds);
            }

            if (params.containsKey("official")) {
                int official = (Integer) params.get("official");
                buffer.append("&official=");
                buffer.append(official);
            }

            if (params.containsKey("noResultSupport")) {
                int noResultSupport = (Integer) params.get("noResultSupport");
                buffer.append("&noResultSupport=");
                buffer.append(noResultSupport);
            }

            // Client info is read on every call rather than stored, and each value is added only
            // when it is non-null.
            String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
            String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
            String ph_language = KInfocCommon.getPhoneLaugange();
            String mcc = KInfocCommon.getMCC(DaemonApplication.instance);

            if (channel != null) {
                buffer.append("&channel=").append(channel);
            }
            if (sjk_language != null) {
                buffer.append("&sjk_language=").append(sjk_language);
            }
            if (ph_language != null) {
                buffer.append("&ph_language=").append(ph_language);
            }
            if (mcc != null) {
                buffer.append("&mcc=").append(mcc);
            }

        } catch (UnsupportedEncodingException e) {
            // Keep whatever was built so far.
        }

        return buffer.toString();
    }

    /**
     * Parses a list reply: total is copied to every bean (0 when absent or null), and so is
     * searchResult when it is present and not negative. A missing, null or empty data array gives
     * an empty list, while malformed JSON gives null, so callers must tell the two apart.
     */
    private static List<ListAppBean> parseSearchResults(String json) {
        List<ListAppBean> list = new ArrayList<ListAppBean>();
        try {
            JSONObject obj = new JSONObject(json);
            int totalnum = !obj.isNull("total") ? obj.getInt("total") : 0;
            int searchResult = -1; 

            if (obj.has("searchResult")) {
                searchResult = obj.getInt("searchResult");
            }

            if (!obj.isNull("data")) {
                JSONArray apps = obj.getJSONArray("data");
                if (apps.length() == 0) {
                    return list;
                }
                // Queried once per reply, only after the array is known to be non-empty, and the
                // same list is then passed with every bean to applyDownloadState.
                ArrayList downloadingAppList = (ArrayList) DbManager.getInstance()
                        .execute("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null, SQLType.QUERY,
                        "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                for (int i = 0; i < apps.length(); i++) {
                    if (apps.opt(i) != null) {
                        JSONObject foo = (JSONObject) apps.opt(i);
                        if (foo != null) {
                            ListAppBean data = parseAppBean(foo);
                            data.setTotalNum(totalnum);
                            PushRecordManager.applyDownloadState(downloadingAppList, data);
                            String url = data.getLogoUrl();

                            // Only beans whose logo URL is null or contains "http" are kept;
                            // dropped beans do not change the total, which comes from the server.
                            if (url == null || url.contains("http")) {
                                if (searchResult >= 0) {
                                    data.setSearchResult(searchResult);
                                }
                                list.add(data);
                            }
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
    public final String getUrl() {
        // Each listing case returns null for a null or empty params map; a non-empty map must
        // carry the required Integer keys, or the unboxing casts throw.
        switch (this.type) {
            //排行
            case 3:
            case 4: {
                if (params == null || params.size() <= 0) {
                    return null;
                }
                // For catalog 1, page 1 and rows 20 this yields cdnPath +
                // "rankMonthTop.json?catalog=1&page=1&rows=20", then the optional subCatalog and
                // sortType, then client info. Types 3 and 4 build the same URL.
                StringBuilder builder = new StringBuilder(ServerUrls.cdnPath).append("rankMonthTop.json?");
                builder.append("catalog=").append( ((Integer) params.get("catalog")).intValue())
                        .append("&page=").append( ((Integer) params.get("page")).intValue()).append(
                                "&rows=").append( ((Integer) params.get("rows")).intValue());

                if (params.containsKey("subCatalog")) {
                    builder.append("&subCatalog=").append( ((Integer) params.get("subCatalog")).intValue());
                }

                if (params.containsKey("sortType")) {
                    // sortType is appended through its toString, so unlike the other keys it need
                    // not be an Integer.
                    builder.append("&sortType=").append(params.get("sortType"));
                }

                String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
                String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
                String ph_language = KInfocCommon.getPhoneLaugange();
                String mcc = KInfocCommon.getMCC(DaemonApplication.instance);

                if (channel != null) {
                    builder.append("&channel=").append(channel);
                }
                if (sjk_language != null) {
                    builder.append("&sjk_language=").append(sjk_language);
                }
                if (ph_language != null) {
                    builder.append("&ph_language=").append(ph_language);
                }
                if (mcc != null) {
                    builder.append("&mcc=").append(mcc);
                }
                return (builder.toString());
            }
            //搜索
            case 5: {
                return buildUrl(params);
            }
            //新应用
            case 11: {
                if (params == null || params.size() <= 0) {
                    return null;
                }
                // page and rows are required; type and strDate are optional, and strDate is
                // appended without encoding.
                StringBuilder builder = new StringBuilder(ServerUrls.cdnPath).append("mobile/app-timeline-list.json?");
                builder.append("&page=").append( ((Integer) params.get("page")).intValue())
                        .append("&rows=").append( ((Integer) params.get("rows")).intValue());
                if (params.containsKey("type")) {
                    builder.append("&type=").append( ((Integer) params.get("type")).intValue());
                }
                if (params.containsKey("strDate")) {
                    builder.append("&strDate=").append((String) params.get("strDate"));
                }
                String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
                String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
                String ph_language = KInfocCommon.getPhoneLaugange();
                String mcc = KInfocCommon.getMCC(DaemonApplication.instance);

                if (channel != null) {
                    builder.append("&channel=").append(channel);
                }
                if (sjk_language != null) {
                    builder.append("&sjk_language=").append(sjk_language);
                }
                if (ph_language != null) {
                    builder.append("&ph_language=").append(ph_language);
                }
                if (mcc != null) {
                    builder.append("&mcc=").append(mcc);
                }

                return (builder.toString());
            }
            //下载量排行
            case 15: {
                if (params == null || params.size() <= 0) {
                    return null;
                }
                // Download ranking takes only page and rows before the client info.
                String url = ServerUrls.cdnPath + "countdownload.json?";
                url += "&page=" + ((Integer) params.get("page")).intValue() + "&rows="
                        + ((Integer) params.get("rows")).intValue();

                String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
                String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
                String ph_language = KInfocCommon.getPhoneLaugange();
                String mcc = KInfocCommon.getMCC(DaemonApplication.instance);

                if (channel != null) {
                    url += "&channel=" + channel;
                }
                if (sjk_language != null) {
                    url += "&sjk_language=" + sjk_language;
                }
                if (ph_language != null) {
                    url += "&ph_language=" + ph_language;
                }
                if (mcc != null) {
                    url += "&mcc=" + mcc;
                }

                return url;
            }
            //热门
            case 20: {
                if (params == null || params.size() <= 0) {
                    return null;
                }
                // All five keys (catalog, subCatalog, page, rows and sortType) are required
                // Integer values here, unlike the ranking case, where subCatalog and sortType are
                // optional.
                String url = ServerUrls.cdnPath + "r/hot.json?";
                url += "catalog=" + ((Integer) params.get("catalog")).intValue() + "&subCatalog="
                        + ((Integer) params.get("subCatalog")).intValue() + "&page="
                        + ((Integer) params.get("page")).intValue() + "&rows="
                        + ((Integer) params.get("rows")).intValue() + "&sortType="
                        + ((Integer) params.get("sortType")).intValue();

                String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
                String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
                String ph_language = KInfocCommon.getPhoneLaugange();
                String mcc = KInfocCommon.getMCC(DaemonApplication.instance);

                if (channel != null) {
                    url += "&channel=" + channel;
                }
                if (sjk_language != null) {
                    url += "&sjk_language=" + sjk_language;
                }
                if (ph_language != null) {
                    url += "&ph_language=" + ph_language;
                }
                if (mcc != null) {
                    url += "&mcc=" + mcc;
                }
                return url;
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public final boolean isCacheable() {
        // Search results are never cached; the five listing types are.
        switch (this.type) {
            case 3:
            case 4:
            case 15:
            case 20:
            case 11:
                return true;
            case 5:
            default:
                return false;
        }
    }

    @Override
    public final Object parseResponse(String response) {
        // All supported types use one parser, so their replies must share the total, searchResult
        // and data layout.
        switch (this.type) {
            case 3:
            case 4:
            case 5:
            case 15:
            case 20:
            case 11:
                return parseSearchResults(response);
            default:
                return null;
        }
    }

    @Override
    public final boolean isRetryable() {
        // Only the new-app timeline request is retried.
        return (this.type == 11);
    }

}
