/*
 * Builds the CDN address of one app's detail JSON from an "id" parameter and turns the response's
 * "data" object into an AppBean. The constructor fixes type to 1, and both getUrl and
 * parseResponse switch on that type, so any other type value gives a null URL and a null result.
 * isCacheable returns true for every instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppDetailRequest extends ApiRequest {
	public AppDetailRequest(int actionId, int requestId,
			HashMap<String, Object> params) {
		super(actionId, requestId, params);
		// Type 1 is the only case that getUrl and parseResponse handle, so changing this value
		// makes both of them return null.
		type = 1;
	}

	@Override
	public Object parseResponse(String Json) {
		Object result = null;
		switch (type) {
		case 1:
			result = parseAppBean(Json);
			break;
		}
		return result;
	}

	@Override
	public String getUrl() {
		String url = null;
		switch (type) {
		case 1:
			// With null or empty params no URL is built and the method returns null.
			if (params != null && params.size() > 0) {
			    Object id_obj = params.get("id");
			    // A missing or non-Integer "id" falls back to 0, giving cdnPath + "app/0.json"
			    // rather than null; for example, id 42 gives cdnPath + "app/42.json".
			    int id = 0;
			    if (id_obj != null && id_obj instanceof Integer) {
			        id = (Integer) params.get("id");
			    }
			    url = ServerUrls.cdnPath + "app/" + id  
			            + ".json";	
			}
			break;
		}
		return url;
	}
	
	@Override
	public boolean isCacheable() {
		return true;
	}
	
	/**
	 * Returns null for null or empty input. It also returns null when the text is not a JSON
	 * object, has no "data" object, or has a read field whose type getInt or getString cannot
	 * convert, so one bad field discards the whole bean.
	 */
	private static AppBean parseAppBean(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}
		AppBean app = new AppBean();
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject appObj = obj.getJSONObject("data");
			// Each field is copied only when its key is present and not JSON null, so absent keys
			// leave the AppBean's defaults in place.
			if (!appObj.isNull("version")) {
				app.setVersionName(appObj.getString("version"));
			}
			if (!appObj.isNull("marketName")) {
				app.setDownloadUrl(appObj.getString("marketName"));
			}
			if (!appObj.isNull("subCatalog")) {
				app.setFlags(appObj.getInt("subCatalog"));
			}
			if (!appObj.isNull("name")) {
				app.setPackageName(appObj.getString("name"));
			}
			if (!appObj.isNull("size")) {
				app.setFileSize(appObj.getInt("size"));
			}	
			if (!appObj.isNull("downloadUrl")) {
				app.setCrc(appObj.getString("downloadUrl"));
			}
			if (!appObj.isNull("logoUrl")) {
				app.setApkUrl(appObj.getString("logoUrl"));
			}
			if (!appObj.isNull("logoThUrls")) {
				app.setTitle(appObj.getString("logoThUrls"));
			}
			if (!appObj.isNull("description")) {
				app.setDisplayName(appObj.getString("description"));
			}
			if (!appObj.isNull("updateInfo")) {
				app.setChangeLog(appObj.getString("updateInfo"));
			}
			if (!appObj.isNull("publisherShortName")) {
				app.setReleaseNotes(appObj.getString("publisherShortName"));
			}	
			if (!appObj.isNull("minsdkversion")) {
				app.setVersionCode(appObj.getInt("minsdkversion"));
			}	
			if (!appObj.isNull("osversion")) {
				app.setLanguage(appObj.getString("osversion"));
			}	
			if (!appObj.isNull("lastUpdateTime")) {
				app.setReleaseTime(appObj.getString("lastUpdateTime"));
			}	
			if (!appObj.isNull("detailUrl")) {
				app.setSourceUrl(appObj.getString("detailUrl"));
			}
			if (!appObj.isNull("downloadRank")) {
				app.setRating(appObj.getInt("downloadRank"));
			}
			if (!appObj.isNull("pageUrl")) {
				app.setSubtitle(appObj.getString("pageUrl"));
			}
			if (!appObj.isNull("shortDesc")) {
				app.setSummary(appObj.getString("shortDesc"));
			}		
			if (!appObj.isNull("strImageUrls")) {
				// The string is split on commas, so "a,b" becomes a two-element array;
				// String.split drops trailing empty strings, so "a,b," also gives two.
				app.setTags(appObj.getString("strImageUrls")
						.split(","));
			}
			if (!appObj.isNull("officeHomepage")) {
				app.setAuthor(appObj.getString("officeHomepage"));
			}		
			if (!appObj.isNull("signatureSha1")) {
				app.setInstalledVersion(appObj.getString("signatureSha1"));
			}		
			if (!appObj.isNull("officialSigSha1")) {
				app.setLatestVersion(appObj.getString("officialSigSha1"));
			}	
			if (!appObj.isNull("adActionTypes")) {
				app.setPermissions(appObj.getString("adActionTypes"));
			}
			if (!appObj.isNull("adPopupTypes")) {
				app.setKeywords(appObj.getString("adPopupTypes"));
			}
			if (!appObj.isNull("adRisk")) {
				app.setScore(appObj.getInt("adRisk"));
			}
			if (!appObj.isNull("virusKind")) {
				app.setState(appObj.getInt("virusKind"));
			}	
			if (!appObj.isNull("versionCode")) {
				app.setInstalls(appObj.getInt("versionCode"));
			}
			if (!appObj.isNull("virusBehaviors")) {
				app.setPosition(appObj.getInt("virusBehaviors"));
			}
			if (!appObj.isNull("appId")) {
				app.setDownloadCount(appObj.getInt("appId"));
			}
			if (!appObj.isNull("logo1url")) {
				app.setSignature(appObj.getString("logo1url"));
			}
			if (!appObj.isNull("pkname")) {
				app.setAppId(appObj.getString("pkname"));
			}
			if (!appObj.isNull("tagAttribute")) {
				app.setDescription(appObj.getString("tagAttribute"));
			}		
			if (!appObj.isNull("smallImgUrls")) {
				// The three image-list fields below are split on semicolons, unlike the comma
				// split above.
				app.setBanners(appObj.getString("smallImgUrls")
						.split(";"));
			}
			
			if (!appObj.isNull("middelImgUrls")) {
				app.setScreenshots(appObj.getString("middelImgUrls")
						.split(";"));
			}
			
			if (!appObj.isNull("bigImgUrls")) {
				app.setIcons(appObj.getString("bigImgUrls")
						.split(";"));
			}
			if (!appObj.isNull("marketAppId")) {
				app.setMinSdk(appObj
						.getInt("marketAppId"));
			}	
			if (!appObj.isNull("subCatalogName")) {
				app.setCategoryName(appObj
						.getString("subCatalogName"));
			}	
		} catch (JSONException e) {
			// A parse failure returns null, never a partly filled bean, so callers see a malformed
			// response the same way as an empty one.
			app = null;
		}
		return app;

	}
}
