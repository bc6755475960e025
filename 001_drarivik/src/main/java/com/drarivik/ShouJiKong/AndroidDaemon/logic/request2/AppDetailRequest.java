package com.drarivik.ShouJiKong.AndroidDaemon.logic.request2;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ServerUrls;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for one app's detail record. Type 1 selects both the URL built and the parser used.
 */
public final class AppDetailRequest extends ApiRequest {
	public AppDetailRequest(int actionId, int requestId,
			HashMap<String, Object> params) {
		super(actionId, requestId, params);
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
			// A null or empty params map builds no URL, so null is returned.
			if (params != null && params.size() > 0) {
			    Object id_obj = params.get("id");
			    // A missing or non-Integer id falls back to 0. For example, id 42 gives cdnPath +
			    // "app/42.json", and no id gives "app/0.json".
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
	 * Returns null for null or empty input. It also returns null on any JSONException, such as a
	 * missing "data" object or a field that cannot be read as the requested type. One bad field
	 * discards the whole bean rather than leaving it half filled.
	 */
	private static AppBean parseAppBean(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}
		AppBean app = new AppBean();
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject appObj = obj.getJSONObject("data");
			// Keys that are absent or JSON null are skipped, so the bean keeps its default for
			// that field.
			if (!appObj.isNull("version")) {
				app.setVersion(appObj.getString("version"));
			}
			if (!appObj.isNull("marketName")) {
				app.setMarketName(appObj.getString("marketName"));
			}
			if (!appObj.isNull("subCatalog")) {
				app.setSubCatalog(appObj.getInt("subCatalog"));
			}
			if (!appObj.isNull("name")) {
				app.setName(appObj.getString("name"));
			}
			if (!appObj.isNull("size")) {
				app.setSize(appObj.getInt("size"));
			}	
			if (!appObj.isNull("downloadUrl")) {
				app.setDownloadUrl(appObj.getString("downloadUrl"));
			}
			if (!appObj.isNull("logoUrl")) {
				app.setLogoUrl(appObj.getString("logoUrl"));
			}
			if (!appObj.isNull("logoThUrls")) {
				app.setLogoThUrls(appObj.getString("logoThUrls"));
			}
			if (!appObj.isNull("description")) {
				app.setDescription(appObj.getString("description"));
			}
			if (!appObj.isNull("updateInfo")) {
				app.setUpdateInfo(appObj.getString("updateInfo"));
			}
			if (!appObj.isNull("publisherShortName")) {
				app.setPublisherShortName(appObj.getString("publisherShortName"));
			}	
			if (!appObj.isNull("minsdkversion")) {
				app.setMinSdkVersion(appObj.getInt("minsdkversion"));
			}	
			if (!appObj.isNull("osversion")) {
				app.setOsVersion(appObj.getString("osversion"));
			}	
			if (!appObj.isNull("lastUpdateTime")) {
				app.setLastUpdateTime(appObj.getString("lastUpdateTime"));
			}	
			if (!appObj.isNull("detailUrl")) {
				app.setDetailUrl(appObj.getString("detailUrl"));
			}
			if (!appObj.isNull("downloadRank")) {
				app.setDownloadRank(appObj.getInt("downloadRank"));
			}
			if (!appObj.isNull("pageUrl")) {
				app.setPageUrl(appObj.getString("pageUrl"));
			}
			if (!appObj.isNull("shortDesc")) {
				app.setShortDesc(appObj.getString("shortDesc"));
			}		
			if (!appObj.isNull("strImageUrls")) {
				// This list is comma-separated, so "a.png,b.png" gives two entries. String.split
				// drops trailing empty strings, so "a.png," gives one.
				app.setImageUrls(appObj.getString("strImageUrls")
						.split(","));
			}
			if (!appObj.isNull("officeHomepage")) {
				app.setOfficeHomepage(appObj.getString("officeHomepage"));
			}		
			if (!appObj.isNull("signatureSha1")) {
				app.setSignatureSha1(appObj.getString("signatureSha1"));
			}		
			if (!appObj.isNull("officialSigSha1")) {
				app.setOfficialSigSha1(appObj.getString("officialSigSha1"));
			}	
			if (!appObj.isNull("adActionTypes")) {
				app.setAdActionTypes(appObj.getString("adActionTypes"));
			}
			if (!appObj.isNull("adPopupTypes")) {
				app.setAdPopupTypes(appObj.getString("adPopupTypes"));
			}
			if (!appObj.isNull("adRisk")) {
				app.setAdRisk(appObj.getInt("adRisk"));
			}
			if (!appObj.isNull("virusKind")) {
				app.setVirusKind(appObj.getInt("virusKind"));
			}	
			if (!appObj.isNull("versionCode")) {
				app.setVersionCode(appObj.getInt("versionCode"));
			}
			if (!appObj.isNull("virusBehaviors")) {
				app.setVirusBehaviors(appObj.getInt("virusBehaviors"));
			}
			if (!appObj.isNull("appId")) {
				app.setAppId(appObj.getInt("appId"));
			}
			if (!appObj.isNull("logo1url")) {
				app.setLogo1Url(appObj.getString("logo1url"));
			}
			if (!appObj.isNull("pkname")) {
				app.setPackageName(appObj.getString("pkname"));
			}
			if (!appObj.isNull("tagAttribute")) {
				app.setTagAttribute(appObj.getString("tagAttribute"));
			}		
			if (!appObj.isNull("smallImgUrls")) {
				// The three image lists that follow are split on semicolons, not commas like
				// strImageUrls.
				app.setSmallImgUrls(appObj.getString("smallImgUrls")
						.split(";"));
			}
			
			if (!appObj.isNull("middelImgUrls")) {
				app.setMiddleImgUrls(appObj.getString("middelImgUrls")
						.split(";"));
			}
			
			if (!appObj.isNull("bigImgUrls")) {
				app.setBigImgUrls(appObj.getString("bigImgUrls")
						.split(";"));
			}
			if (!appObj.isNull("marketAppId")) {
				app.setMarketAppId(appObj
						.getInt("marketAppId"));
			}	
			if (!appObj.isNull("subCatalogName")) {
				app.setSubCatalogName(appObj
						.getString("subCatalogName"));
			}	
		} catch (JSONException e) {
			app = null;
		}
		return app;

	}
}
