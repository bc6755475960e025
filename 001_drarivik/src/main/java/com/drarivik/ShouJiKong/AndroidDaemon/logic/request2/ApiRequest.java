/*
 * Base class for API requests. A subclass fixes its type in its constructor, builds the URL from
 * params in getUrl, and turns the reply text into a result in parseResponse. The four boolean
 * hooks default to false, and a subclass switches one on by overriding it. Two static helpers
 * serve the subclasses: appendDeviceParams adds device query parameters to a URL being built, and
 * parseAppBean reads one app object of a list reply into a ListAppBean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API request as RequestManager queues it: the type selects the URL and the parser, the
 * category is the page that asked. RequestManager keys requests by category and type, and reports
 * the type to the listener.
 */
public abstract class ApiRequest {

	/**
	 * Protected and non-final so that subclass constructors can replace the value passed in; getId
	 * returns whatever is left.
	 */
	protected int type;

	/**
	 * Held as given, so a subclass reading it in getUrl may find it null or empty.
	 */
	protected HashMap<String, Object> params;

	private final int category;

	public ApiRequest(int type, int category, HashMap<String, Object> params) {
		this.type = type;
		this.category = category;
		this.params = params;
	}

	/**
	 * Returns the type, not a separate id; for example, a NeedListRequest always answers 19.
	 */
	public final int getId() {
		return type;
	}

	public final int getCategory() {
		return category;
	}

	public final HashMap<String, Object> getParams() {
		return params;
	}

	/**
	 * Null when the parameters do not make a URL.
	 */
	public abstract String getUrl();

	/**
	 * The result the listener reads from Response.getData(); null when the text cannot be parsed.
	 */
	public abstract Object parseResponse(String response);

	/**
	 * Whether responses are kept in the cache and a fresh cache file may answer instead.
	 */
	public boolean isCacheable() {
		return false;
	}

	public boolean isRetryable() {
		return false;
	}

	public boolean isLogEnabled() {
		return false;
	}

	public boolean isListType() {
		return false;
	}

	/**
	 * The device's query parameters that most list URLs carry: channel, sjk_language, ph_language
	 * and mcc, each only when known.
	 */
	protected static void appendDeviceParams(StringBuilder url) {
		// The values are fetched on every call. Each one is appended as it is, preceded by '&', so
		// the builder must already hold the '?' of the query.
		String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
		String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
		String ph_language = KInfocCommon.getPhoneLaugange();
		String mcc = KInfocCommon.getMCC(DaemonApplication.instance);
		if (channel != null) {
			url.append("&channel=").append(channel);
		}
		if (sjk_language != null) {
			url.append("&sjk_language=").append(sjk_language);
		}
		if (ph_language != null) {
			url.append("&ph_language=").append(ph_language);
		}
		if (mcc != null) {
			url.append("&mcc=").append(mcc);
		}
	}

	/**
	 * Reads one app entry of a list response. A field of the wrong type throws.
	 */
	protected static ListAppBean parseAppBean(JSONObject obj) throws JSONException {
		// isNull is true both for an absent key and for a JSON null, so either case leaves the
		// bean's field untouched; only present, non-null fields are copied.
		ListAppBean bean = new ListAppBean();
		if (!obj.isNull("id")) {
			bean.setId(obj.getInt("id"));
		}
		if (!obj.isNull("name")) {
			bean.setName(obj.getString("name"));
		}
		if (!obj.isNull("pkname")) {
			bean.setPkname(obj.getString("pkname"));
		}
		if (!obj.isNull("version")) {
			bean.setVersion(obj.getString("version"));
		}
		if (!obj.isNull("versionCode")) {
			// Version codes and sizes are read as long, so a value past 2147483647, such as a
			// 3000000000-byte size, still fits.
			bean.setVersioncode(obj.getLong("versionCode"));
		}
		if (!obj.isNull("size")) {
			bean.setSize(obj.getLong("size"));
		}
		if (!obj.isNull("downloadUrl")) {
			bean.setDownloadUrl(obj.getString("downloadUrl"));
		}
		if (!obj.isNull("logoUrl")) {
			bean.setLogoUrl(obj.getString("logoUrl"));
		}
		if (!obj.isNull("logoThUrls")) {
			bean.setLogoThUrls(obj.getString("logoThUrls"));
		}
		if (!obj.isNull("catalog")) {
			bean.setCatalog(obj.getInt("catalog"));
		}
		if (!obj.isNull("subCatalogName")) {
			bean.setSubCatalogName(obj.getString("subCatalogName"));
		}
		if (!obj.isNull("lastUpdateTime")) {
			bean.setLastUpdateTime(obj.getString("lastUpdateTime"));
		}
		// The home list asks for its next page with the sort time of its last app (strDate).
		if (!obj.isNull("sortTime")) {
			bean.setSortTime(obj.getLong("sortTime"));
		}
		if (!obj.isNull("updateInfo")) {
			bean.setUpdateInfo(obj.getString("updateInfo"));
		}
		if (!obj.isNull("marketName")) {
			bean.setMarketname(obj.getString("marketName"));
		}
		if (!obj.isNull("marketAppId")) {
			bean.setmMarketAppId(obj.getInt("marketAppId"));
		}
		if (!obj.isNull("signatureSha1")) {
			bean.setSignatureSha1(obj.getString("signatureSha1"));
		}
		if (!obj.isNull("officialSigSha1")) {
			bean.setOfficialSigSha1(obj.getString("officialSigSha1"));
		}
		if (!obj.isNull("downloadRank")) {
			bean.setDownloadRankInt(obj.getInt("downloadRank"));
		}
		if (!obj.isNull("virusKind")) {
			bean.setVirusKind(obj.getInt("virusKind"));
		}
		if (!obj.isNull("adActionTypes")) {
			bean.setAdActionTypes(obj.getString("adActionTypes"));
		}
		if (!obj.isNull("adPopupTypes")) {
			bean.setAdPopupTypes(obj.getString("adPopupTypes"));
		}
		if (!obj.isNull("minsdkversion")) {
			// The int is narrowed to short, which keeps values up to 32767 unchanged.
			bean.setmMinsdkVersion((short) obj.getInt("minsdkversion"));
		}
		return bean;
	}
}
