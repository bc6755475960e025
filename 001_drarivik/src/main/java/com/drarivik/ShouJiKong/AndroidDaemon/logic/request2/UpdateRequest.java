/*
 * Builds the auto-update query for request types 8, 23 and 24 and parses the reply into an
 * UpgradeInfo. All three types share one URL builder and one parser and are cacheable; other types
 * produce neither a URL nor a result. The parser reads the version, download and force fields
 * first. It then uses the sType value to choose which groups of notification and popup text to
 * read.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;

import org.json.JSONObject;

/**
 * 升级请求。
 */
public final class UpdateRequest extends ApiRequest {

    public UpdateRequest(int type, int reqVersion, HashMap<String, Object> params) {
        super(type, reqVersion, params);
    }

    /**
     * 构造升级请求的URL。
     *
     * @param params 请求的参数
     */
    private static String buildUrl(Map<String, Object> params) {
        // Unlike the search builder, the host is fixed here rather than taken from ServerUrls, and
        // each parameter is added only when its key is present.
        if (params == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("https://update.app-market.example/app/api/autoUpdate.json?");
        try {
            // id is written without a leading '&', while every later key adds one; for id "com.a
            // b" and vCode 5 the query is "id=com.a+b&vCode=5".
            if (params.containsKey("id")) {
                String idStr = (String) params.get("id");
                if (idStr != null) {
                    idStr = URLEncoder.encode(idStr, "utf-8");
                    builder.append("id=");
                    builder.append(idStr);
                }
            }
            if (params.containsKey("vCode")) {
                int vCode = (Integer) params.get("vCode");
                builder.append('&');
                builder.append("vCode=");
                builder.append(vCode);
            }
            if (params.containsKey("cCode")) {
                String cCode = (String) params.get("cCode");
                // cCode uses the one-argument encode, which relies on the platform default
                // encoding rather than UTF-8.
                cCode = URLEncoder.encode(cCode);
                builder.append('&');
                builder.append("cCode=");
                builder.append(cCode);
            }
            if (params.containsKey("vType")) {
                int vType = (Integer) params.get("vType");
                builder.append('&');
                builder.append("vType=");
                builder.append(vType);
            }
            if (params.containsKey("reqType")) {
                // The reqType value is read into a variable named vType but appended under
                // reqType.
                int vType = (Integer) params.get("reqType");
                builder.append('&');
                builder.append("reqType=");
                builder.append(vType);
            }
        } catch (Exception e) {
            // Keep whatever was built so far.
        }

        // Any exception, such as a non-Integer vCode or a null cCode, stops building and returns
        // the URL as far as it got.
        return builder.toString();
    }

    /**
     * 解析升级信息。
     *
     * @param json 返回的数据
     * @return 升级信息，格式为{@link UpgradeInfo}；如果解析失败，返回已解析的部分。
     */
    private static UpgradeInfo parseUpdateInfo(String json) {
        // Always returns a non-null result; a reply without a data object returns an UpgradeInfo
        // with nothing set.
        UpgradeInfo result = new UpgradeInfo();

        try {
            JSONObject foo = new JSONObject(json);
            JSONObject data = foo.getJSONObject("data");
            if (!data.isNull("versionName")) {
                result.setVersionName(data.getString("versionName"));
            }
            if (!data.isNull("versionCode")) {
                result.setVersionCode(data.getInt("versionCode"));
            }
            if (!data.isNull("apkUrl")) {
                result.setApkUrl(data.getString("apkUrl"));
            }
            if (!data.isNull("crc")) {
                result.setCrc(data.getString("crc"));
            }
            if (!data.isNull("upForce")) {
                result.setUpForce(data.getInt("upForce"));
            }

            // sType defaults to 0 when absent, which reads none of the text groups below; when
            // present, it is also stored on the result through setRetryCount.
            int upAction = 0;
            if (!data.isNull("sType")) {
                upAction = data.getInt("sType");
                result.setRetryCount(upAction);
            }

            // sType 1 reads the b-prefixed notification texts, and 3 reads them as well as the pt
            // and pr texts below.
            if (upAction == 1 || upAction == 3) {
                if (!data.isNull("bTitle")) {
                    result.setNotifyTitle(data.getString("bTitle"));
                }
                if (!data.isNull("bSmallTips")) {
                    result.setNotifyContent(data.getString("bSmallTips"));
                }
                if (!data.isNull("bPopText")) {
                    result.setPopText(data.getString("bPopText"));
                }
            }

            // sType 2 or 3 fills the popup fields from the pt and pr keys; a later key writes the
            // same setter as an earlier one, so prlBtnText replaces ptlBtnText when both are
            // present.
            if (upAction == 2 || upAction == 3) {
                if (!data.isNull("ptTitle")) {
                    result.setPopButton(data.getString("ptTitle"));
                }
                if (!data.isNull("ptPopText")) {
                    result.setPopTextAlt(data.getString("ptPopText"));
                }
                if (!data.isNull("ptlBtnText")) {
                    result.setPopHint(data.getString("ptlBtnText"));
                }
                if (!data.isNull("ptrBtnText")) {
                    result.setPopFooter(data.getString("ptrBtnText"));
                }
                if (!data.isNull("prTitle")) {
                    result.setPopLabel(data.getString("prTitle"));
                }
                if (!data.isNull("prPopText")) {
                    result.setPopDetail(data.getString("prPopText"));
                }
                if (!data.isNull("prlBtnText")) {
                    result.setPopHint(data.getString("prlBtnText"));
                }
                if (!data.isNull("prrBtnText")) {
                    result.setPopFooter(data.getString("prrBtnText"));
                }
            }

            // sType 11 and 13 read the mt and mr keys into the same popup fields; because of the
            // else, only 12 reaches the mut and mur keys.
            if (upAction == 11 || upAction == 13) {
                if (!data.isNull("mtTitle")) {
                    result.setPopButton(data.getString("mtTitle"));
                }
                if (!data.isNull("mtPopText")) {
                    result.setPopTextAlt(data.getString("mtPopText"));
                }
                if (!data.isNull("mtlBtnText")) {
                    result.setPopHint(data.getString("mtlBtnText"));
                }
                if (!data.isNull("mtrBtnText")) {
                    result.setPopFooter(data.getString("mtrBtnText"));
                }
                if (!data.isNull("mrTitle")) {
                    result.setPopLabel(data.getString("mrTitle"));
                }
                if (!data.isNull("mrPopText")) {
                    result.setPopDetail(data.getString("mrPopText"));
                }
                if (!data.isNull("mrlBtnText")) {
                    result.setPopHint(data.getString("mrlBtnText"));
                }
                if (!data.isNull("mrrBtnText")) {
                    result.setPopFooter(data.getString("mrrBtnText"));
                }
            } else if (upAction == 12 || upAction == 13) {
                if (!data.isNull("mutTitle")) {
                    result.setPopButton(data.getString("mutTitle"));
                }
                if (!data.isNull("mutPopText")) {
                    result.setPopTextAlt(data.getString("mutPopText"));
                }
                if (!data.isNull("mutlBtnText")) {
                    result.setPopHint(data.getString("mutlBtnText"));
                }
                if (!data.isNull("mutrBtnText")) {
                    result.setPopFooter(data.getString("mutrBtnText"));
                }
                if (!data.isNull("murTitle")) {
                    result.setPopLabel(data.getString("murTitle"));
                }
                if (!data.isNull("murPopText")) {
                    result.setPopDetail(data.getString("murPopText"));
                }
                if (!data.isNull("murlBtnText")) {
                    result.setPopHint(data.getString("murlBtnText"));
                }
                if (!data.isNull("murrBtnText")) {
                    result.setPopFooter(data.getString("murrBtnText"));
                }
            }
        } catch (Exception e) {
            return result;
        }

        return result;
    }

    @Override
    public final String getUrl() {
        // All three types build the same URL from params.
        switch (this.type) {
            case 8:
            case 23:
            case 24: {
                return buildUrl(params);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public final boolean isCacheable() {
        switch (this.type) {
            case 8:
            case 23:
            case 24: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public final Object parseResponse(String response) {
        switch (this.type) {
            case 8:
            case 23:
            case 24: {
                return parseUpdateInfo(response);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public final boolean isRetryable() {
        // Retry is allowed for every type, including those whose URL is null.
        return true;
    }

}
