/*
 * Posts a request for patch information and turns the JSON reply into one AppScanResult per
 * requested app that the reply mentions. The caller sets the app list with setApps and then calls
 * send, whose params string becomes the task tag. handleResult runs parsePatchList, which looks up
 * each app's package name under the reply's "data" object and copies the fields it finds. getUrl
 * adds channel, language and MCC values as query parameters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.ContentType;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.RequestMethod;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppScanResult;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests the patch list for the given apps.
 */
public final class PatchListRequest extends HttpTask {

    /**
     * Apps whose package names are looked up in the reply. parsePatchList walks this list, so it
     * must be set before a result arrives.
     */
    private ArrayList<ListAppBean> apps = null;

    /**
     * Free-form params from send, exposed only as the tag.
     */
    private String extraParams = null;

    /**
     * Returns one single-element list per app found in "data", in the order of apps. Example: apps
     * [a, b, c] with data holding only b and c yields [[b], [c]]. A reply without "data" yields an
     * empty list.
     */
    private static ArrayList<ArrayList<AppScanResult>> parsePatchList(String json, ArrayList<ListAppBean> apps) {
        ArrayList<ArrayList<AppScanResult>> appDatas = new ArrayList<ArrayList<AppScanResult>>();

        try {
            // 获取json里面的中的json
            JSONObject obj = new JSONObject(json);
            JSONObject appsObj = null;
            // A missing or null "data" entry is logged and gives an empty result.
            if (!obj.isNull("data")) {
                appsObj = obj.getJSONObject("data");
            }

            if (appsObj == null) {
                Logger.e("HttpManager", "not data:" + json);
                return appDatas;
            }

            // The lookup is keyed by package name, so results follow the request order rather than
            // the reply's order.
            for (int i = 0; i < apps.size(); i++) {

                ListAppBean appBean = apps.get(i);
                String pkgName = appBean.getPkname();

                // An app missing from the reply, or mapped to null, produces no entry.
                if (appsObj.isNull(pkgName)) {
                    continue;
                }

                JSONObject appData = appsObj.getJSONObject(pkgName);
                AppScanResult app_scanResult = new AppScanResult();
                ArrayList<AppScanResult> scanResults = new ArrayList<AppScanResult>();

                // Each field is copied only when it is present and non-null. An absent field keeps
                // whatever AppScanResult starts with.
                if (!appData.isNull("id")) {
                    int id = appData.getInt("id");
                    app_scanResult.setId(id);
                }

                if (!appData.isNull("name")) {
                    String name = appData.getString("name");
                    app_scanResult.setName(name);
                }
                if (!appData.isNull("lastUpdateTime")) {
                    String lastUpdateTime = appData.getString("lastUpdateTime");
                    app_scanResult.setLastUpdateTime(lastUpdateTime);
                }
                if (!appData.isNull("version")) {
                    String version = appData.getString("version");
                    app_scanResult.setVersion(version);
                }
                if (!appData.isNull("catalog")) {
                    int catalog = appData.getInt("catalog");
                    // catalog, and later minsdkversion, are narrowed to short, so values outside
                    // the short range wrap.
                    app_scanResult.setCatalog((short) catalog);
                }
                if (!appData.isNull("size")) {
                    int size = appData.getInt("size");
                    app_scanResult.setSize(size);
                }
                if (!appData.isNull("downloadUrl")) {
                    String downloadUrl = appData.getString("downloadUrl");
                    app_scanResult.setDownloadUrl(downloadUrl);
                }
                if (!appData.isNull("logoUrl")) {
                    String logoUrl = appData.getString("logoUrl");
                    app_scanResult.setLogoUrl(logoUrl);
                }
                if (!appData.isNull("updateInfo")) {
                    String updateInfo = appData.getString("updateInfo");
                    app_scanResult.setUpdateInfo(updateInfo);
                }
                if (!appData.isNull("minsdkversion")) {
                    int version = appData.getInt("minsdkversion");
                    app_scanResult.setMinsdkversion((short) version);
                }
                if (!appData.isNull("versionCode")) {
                    long value = appData.getLong("versionCode");
                    app_scanResult.setVersionCode(value);
                }
                if (!appData.isNull("pkname")) {
                    String value = appData.getString("pkname");
                    app_scanResult.setPkname(value);
                }
                if (!appData.isNull("signatureSha1")) {
                    String value = appData.getString("signatureSha1");
                    app_scanResult.setSignatureSha1(value);
                }
                if (!appData.isNull("officialSigSha1")) {
                    String value = appData.getString("officialSigSha1");
                    app_scanResult.setOfficialSigSha1(value);
                }
                if (!appData.isNull("downloadRank")) {
                    int value = appData.getInt("downloadRank");
                    app_scanResult.setDownloadRank(value);
                }
                if (!appData.isNull("marketName")) {
                    String value = appData.getString("marketName");
                    app_scanResult.setMarketName(value);
                }
                if (!appData.isNull("patchLoadUrl")) {
                    // The reply's patchLoadUrl is appended to a fixed base address, and the
                    // combined string is stored.
                    String value = "https://static.cdn.example/patch/" + appData.getString("patchLoadUrl");
                    app_scanResult.setPatchLoadUrl(value);
                }
                if (!appData.isNull("patchSize")) {
                    int value = appData.getInt("patchSize");
                    app_scanResult.setPatchSize(value);
                }

                if (!appData.isNull("fromMd5")) {
                    String value = appData.getString("fromMd5");
                    app_scanResult.setFromMD5(value);
                }
                if (!appData.isNull("fromSize")) {
                    int value = appData.getInt("fromSize");
                    // fromSize is stored as the old size.
                    app_scanResult.setOldSize(value);
                }

                if (!appData.isNull("maxPatchSize")) {
                    int value = appData.getInt("maxPatchSize");
                    app_scanResult.setMaxPatchSize(value);
                }

                if (!appData.isNull("descreption")) {
                    String value = appData.getString("descreption");
                    // The key is read exactly as descreption and fills the short description.
                    app_scanResult.setShortDescription(value);
                }

                // Runs once per found app with that app's maxPatchSize, or the default when the
                // key is absent. The stored preference therefore ends at the last found app's
                // value.
                AppPrefs.setMaxPatchSize(app_scanResult.getMaxPatchSize());

                if (!appData.isNull("marketAppId")) {
                    int value = appData.getInt("marketAppId");
                    app_scanResult.setmMarketAppId(value);
                }

                // Each inner list holds exactly one result.
                scanResults.add(app_scanResult);

                appDatas.add(scanResults);
            }
        } catch (JSONException e) {
            // A malformed reply, or a field of the wrong type, stops parsing, but the apps already
            // parsed are still returned.
            Logger.e("HttpManager", "JSON exception:" + json);
            return appDatas;
        }

        return appDatas;
    }

    @Override
    public Object handleResult(Response response, boolean sucess) {
        ArrayList<ArrayList<AppScanResult>> list = null;

        // On failure, or when the body is null, the result is null rather than an empty list, so
        // callers can tell the two cases apart.
        if (sucess) {
            String json = response.getContent();
            if (json == null) {
                Logger.logValue("HttpManager", "data is error!:", response.getContent());
            } else {
                list = parsePatchList(json, apps);
            }
        }
        return list;
    }

    /**
     * Stores params before sending so getTag can return them. No parameter map is passed.
     */
    public void send(ResponseListener listener, int sequence, String params) {
        extraParams = params;
        send2(listener, sequence, (HashMap) null);
    }

    public void setApps(ArrayList<ListAppBean> list) {
        apps = list;
    }

    @Override
    public String getTag() {
        return this.extraParams;
    }

    @Override
    public String getUrl() {
        // Each non-null value from KInfocCommon is added as a query parameter, with channel first.
        String url = ServerUrls.cdnPath + "apkListNewPatch.json";
        String channelId = KInfocCommon.getChannel(DaemonApplication.getInstance());
        String sjkLanguage = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
        String phLanguage = KInfocCommon.getPhoneLaugange();
        String mcc = KInfocCommon.getMCC(DaemonApplication.instance);

        if (null != channelId) {
            url += ("?channel=" + channelId);
        }
        if (null != sjkLanguage) {
            url += ("&sjk_language=" + sjkLanguage);
        }
        if (null != phLanguage) {
            url += ("&ph_language=" + phLanguage);
        }
        if (null != mcc) {
            url += ("&mcc=" + mcc);
        }

        return url;
    }

    @Override
    public RequestMethod getMethod() {
        // Sent as a POST with the JSON content type, 30 s for both connect and read, and no retry.
        return RequestMethod.POST;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.JSON;
    }

    @Override
    public boolean isLogEnabled() {
        return true;
    }

    @Override
    public int getConnectTimeout() {
        return 30 * 1000;
    }

    @Override
    public int getReadTimeout() {
        return 30 * 1000;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

}
