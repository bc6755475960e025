/*
 * Asks the update server which installed packages have newer or patched builds, and turns the
 * reply into ScanApp records. A caller first passes the installed-app list to setAppInfoLst, then
 * calls updRequest with a JSON body; the HttpManager base class then reads getUrl, getBody, the
 * content type, the method and the timeouts to build a POST. When the reply arrives, handleData
 * parses it against the list saved earlier, so the list and the body must both be set before the
 * request goes out. The query URL carries channel, language and MCC values taken from
 * KInfocCommon.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.HttpConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpDataListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ScanApp;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpgradeHttpService extends HttpManager{
	/**
	 * The JSON request body; it holds whatever the last updRequest call stored and is only read
	 * back through getBody.
	 */
	private String body = null;
	/**
	 * The installed apps the reply is matched against; handleData passes it to the parser, so it
	 * must be set before the response arrives.
	 */
	private ArrayList<ListAppBean> mBeanLst = null;

/**
 * update request
 * @param callback
 */
public void updRequest(HttpDataListener callback,int sequenceId,String body){
		// The body is stored before send because the base class reads it through getBody while
		// building the request; the null fourth argument is passed to send as it stands.
		this.body = body;
		send(callback,false,sequenceId,null);
		
	}
	
    @Override
	public String getUrl() {
		return getLocalAppUpdateInfoUrl();
	}

	/**
	 * Builds a per-package URL from the map entries "pkname" and "versionCode", and returns null
	 * for a null map; for example pkname "p" with versionCode 7 gives mAppUrl + "apks/p/7.json".
	 * The versionCode entry must be a Long, or the cast throws ClassCastException.
	 */
	private String getLocalAppUpdateInfoUrl(Map tempMap) {
		String localAppUpdateInfoUrl = null;
		if (tempMap == null) {
			return localAppUpdateInfoUrl;
		} else {
			long versionCode = (Long) tempMap.get("versionCode");
			localAppUpdateInfoUrl = HttpConfig.mAppUrl
					+ "apks/" + (String) tempMap.get("pkname") + "/"
					+ versionCode + ".json";
	
			return localAppUpdateInfoUrl;
		}

	}

	private String getLocalAppUpdateInfoUrl() {
		String localAppUpdateInfoUrl = HttpConfig.mAppUrl;
		localAppUpdateInfoUrl += "apkListNewPatch.json";
		String channel = KInfocCommon.getChannel(DaemonApplication.getInstance());
		String sjk_language = KInfocCommon.getSjkLaugange(DaemonApplication.getInstance());
		String ph_language = KInfocCommon.getPhoneLaugange();
		String mcc = KInfocCommon.getMCC(DaemonApplication.mContext);
		
		// Each parameter is appended only when it is non-null; channel is written with "?" and the
		// others with "&", so with all four present the result ends
		// "apkListNewPatch.json?channel=C&sjk_language=S&ph_language=P&mcc=M".
		if(channel != null)
			localAppUpdateInfoUrl += "?channel=" + channel;
		if(sjk_language != null)
			localAppUpdateInfoUrl += "&sjk_language=" + sjk_language;
		if(ph_language != null)
		    localAppUpdateInfoUrl += "&ph_language=" + ph_language;
		if(mcc != null)
		    localAppUpdateInfoUrl += "&mcc=" + mcc;
		return localAppUpdateInfoUrl;
	}

	@Override
	public String getBody() {
		return body;
	}
	
    @Override
	public Request.ContentType getContentType() {
		return Request.ContentType.JSON;
	}

    @Override
	public Request.RequestMethod getRequestMethod() {
		return Request.RequestMethod.POST;
	}
	
    @Override
	public int getConnectTimeoutTime() {
		// Both the connect and the read limits are 30000 ms, which is 30 seconds.
		return 30000;
	}
	
    @Override
	public int getReadDataTimeoutTime() {
		return 30000;
	}

    /**
     * is use cache file
     */
    @Override
	public boolean getIsUseCache(){
		return false;
	}
	
    @Override
	public Object handleData(Response response,boolean isSuccess){
		// Returns null on a failed request or a null payload, and otherwise returns the parsed
		// list, one inner list per matched package.
		ArrayList<ArrayList<ScanApp>> list = null;
        if (isSuccess){
        	String data = response.getData();
        	if(data == null){
        		Log.error("HttpManager","data is error!:",response.getData());
        	}else{
        		list = getLocalAppUpdateInfo(data,mBeanLst);
        	}
        }
        return list;
	}

    /**
     * save the mBeanLst value
     * @param mBeanLst
     */
    public void setAppInfoLst(ArrayList<ListAppBean> mBeanLst){
    	// AppUpgradeManager calls this just before updRequest, so the reply is parsed against the
    	// same apps that were put in the request body.
    	this.mBeanLst = mBeanLst;
    }
    
	/**
	 * Walks beanLst in order and looks up each package name as a key of the "data" object; a key
	 * that is missing or null is skipped. For example, with beanLst holding packages a and b and
	 * data holding only a, the result is [[ScanApp for a]].
	 */
	public ArrayList<ArrayList<ScanApp>> getLocalAppUpdateInfo(String jsonData,ArrayList<ListAppBean> beanLst) {
		 ArrayList<ArrayList<ScanApp>> scanAppList = new ArrayList<ArrayList<ScanApp>>();
		try {

			// root json object
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONObject jsonData_A = null;

			// When "data" is missing or JSON null, an empty list is returned after logging.
			if (!jsonObject.isNull("data")) {
				jsonData_A = jsonObject.getJSONObject("data");
			}

			if (jsonData_A == null) {
				Log.error("HttpManager","not data:" + jsonData);
			} else {
				for (int j = 0; j < beanLst.size(); j++) {
					String name = beanLst.get(j).getPkname();
					if (!jsonData_A.isNull(name)) {
						// sub json object

						JSONObject jsonObject1 = jsonData_A.getJSONObject(name);
						ScanApp bean = new ScanApp();
						ArrayList<ScanApp> beanList = new ArrayList<ScanApp>();

						if (!jsonObject1.isNull("id")) {
							bean.setId(jsonObject1.getInt("id"));
						}
						if (!jsonObject1.isNull("name")) {
							bean.setName(jsonObject1.getString("name"));
						}
						if (!jsonObject1.isNull("lastUpdateTime")) {
							bean.setLastUpdateTime(jsonObject1.getString("lastUpdateTime"));
						}
						if (!jsonObject1.isNull("version")) {
							bean.setVersion(jsonObject1.getString("version"));
						}
						if (!jsonObject1.isNull("catalog")) {
							// The int is narrowed to short, so a value above 32767 wraps;
							// "minsdkversion" is narrowed the same way.
							bean.setCatalog((short) jsonObject1.getInt("catalog"));
						}
						if (!jsonObject1.isNull("size")) {
							bean.setSize(jsonObject1.getInt("size"));
						}
						if (!jsonObject1.isNull("downloadUrl")) {
							bean.setDownloadUrl(jsonObject1.getString("downloadUrl"));
						}
						if (!jsonObject1.isNull("logoUrl")) {
							bean.setLogoUrl(jsonObject1.getString("logoUrl"));
						}
						if (!jsonObject1.isNull("updateInfo")) {
							bean.setUpdateInfo(jsonObject1.getString("updateInfo"));
						}
						if (!jsonObject1.isNull("minsdkversion")) {
							bean.setMinsdkversion((short) jsonObject1
									.getInt("minsdkversion"));
						}
						if (!jsonObject1.isNull("versionCode")) {
							bean.setVersionCode(jsonObject1.getLong("versionCode"));
						}
						if (!jsonObject1.isNull("pkname")) {
							bean.setPkname(jsonObject1.getString("pkname"));
						}
						if (!jsonObject1.isNull("signatureSha1")) {
							bean.setSignatureSha1(jsonObject1.getString("signatureSha1"));
						}
						if (!jsonObject1.isNull("officialSigSha1")) {
							bean.setOfficialSigSha1(jsonObject1.getString("officialSigSha1"));
						}
						if (!jsonObject1.isNull("downloadRank")) {
							bean.setDownloadRank(jsonObject1.getInt("downloadRank"));
						}
						if (!jsonObject1.isNull("marketName")) {
							bean.setMarketName(jsonObject1.getString("marketName"));
						}
						if (!jsonObject1.isNull("patchLoadUrl")) {
							// The server sends only a relative patch path, and the fixed base is
							// put in front of it here.
							bean.setPatchLoadUrl("http://static.patchcdn.example/patch/"+jsonObject1.getString("patchLoadUrl"));
						}
						if (!jsonObject1.isNull("patchSize")) {
							bean.setPatchSize(jsonObject1.getInt("patchSize"));
						}
						if (!jsonObject1.isNull("fromMd5")) {
							bean.setFromMD5(jsonObject1.getString("fromMd5"));
						}
						if (!jsonObject1.isNull("fromSize")) {
							bean.setOldSize(jsonObject1.getInt("fromSize"));
						}
						if (!jsonObject1.isNull("maxPatchSize")) {
							bean.setMaxPatchSize(jsonObject1.getInt("maxPatchSize"));
						}
						if (!jsonObject1.isNull("descreption")) {
							bean.setShortDescription(jsonObject1.getString("descreption"));
						}
						// This runs once for each matched package, so the stored value is the last
						// matched package's maxPatchSize, or whatever the getter returns when the
						// key was absent.
						AppMarketSharePreferences.saveMaxPatchSize(bean.getMaxPatchSize());
						if (!jsonObject1.isNull("marketAppId")) {
							bean.setmMarketAppId(jsonObject1.getInt("marketAppId"));
						}
						beanList.add(bean);
						// Each bean is wrapped in its own single-element list before it is added
						// to the outer list.
						scanAppList.add(beanList);
					}
				}
			}

		} catch (JSONException e) {
			// Entries added before the exception are kept, so a malformed later entry still leaves
			// a partial result.
			Log.error("HttpManager","JSON exception:" + jsonData);
		}
		return scanAppList;
	}

	
	/**
	 * Reads "data" as an array instead of an object keyed by package, and takes every element
	 * without matching it against an app list. It reads "pathStatus" where the keyed parser reads
	 * "downloadRank" and the from/max patch fields.
	 */
	private List<ScanApp> getLocalAppUpdateInfo(String jsonData) {
		List<ScanApp> beanList = new ArrayList<ScanApp>();
		try {

			// root json object
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = null;

			if (!jsonObject.isNull("data")) {
				jsonArray = jsonObject.getJSONArray("data");
			}

			if (jsonArray == null) {
				Log.error("HttpManager","not data:" + jsonData);
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					// sub json object
					ScanApp bean = new ScanApp();
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					if (!jsonObject1.isNull("id")) {
						bean.setId(jsonObject1.getInt("id"));
					}
					if (!jsonObject1.isNull("name")) {
						bean.setName(jsonObject1.getString("name"));
					}
					if (!jsonObject1.isNull("lastUpdateTime")) {
						bean.setLastUpdateTime(jsonObject1.getString("lastUpdateTime"));
					}
					if (!jsonObject1.isNull("version")) {
						bean.setVersion(jsonObject1.getString("version"));
					}
					if (!jsonObject1.isNull("catalog")) {
						bean.setCatalog((short) jsonObject1.getInt("catalog"));
					}
					if (!jsonObject1.isNull("size")) {
						bean.setSize(jsonObject1.getInt("size"));
					}
					if (!jsonObject1.isNull("downloadUrl")) {
						bean.setDownloadUrl(jsonObject1.getString("downloadUrl"));
					}
					if (!jsonObject1.isNull("logoUrl")) {
						bean.setLogoUrl(jsonObject1.getString("logoUrl"));
					}
					if (!jsonObject1.isNull("updateInfo")) {
						bean.setUpdateInfo(jsonObject1.getString("updateInfo"));
					}
					if (!jsonObject1.isNull("minsdkversion")) {
						bean.setMinsdkversion((short) jsonObject1
								.getInt("minsdkversion"));
					}
					if (!jsonObject1.isNull("versionCode")) {
						bean.setVersionCode(jsonObject1.getLong("versionCode"));
					}
					if (!jsonObject1.isNull("pkname")) {
						bean.setPkname(jsonObject1.getString("pkname"));
					}
					if (!jsonObject1.isNull("signatureSha1")) {
						bean.setSignatureSha1(jsonObject1.getString("signatureSha1"));
					}
					if (!jsonObject1.isNull("officialSigSha1")) {
						bean.setOfficialSigSha1(jsonObject1.getString("officialSigSha1"));
					}
					if (!jsonObject1.isNull("pathStatus")) {
						bean.setPathStatus(jsonObject1.getInt("pathStatus"));
					}
					if (!jsonObject1.isNull("marketName")) {
						bean.setMarketName(jsonObject1.getString("marketName"));
					}
					if (!jsonObject1.isNull("patchLoadUrl")) {
						bean.setPatchLoadUrl("http://static.patchcdn.example/patch/"+jsonObject1.getString("patchLoadUrl"));
					}
					if (!jsonObject1.isNull("patchSize")) {
						bean.setPatchSize(jsonObject1.getInt("patchSize"));
					}
					if (!jsonObject1.isNull("marketAppId")) {
						bean.setmMarketAppId(jsonObject1.getInt("marketAppId"));
					}
					beanList.add(bean);
				}
			}

		} catch (JSONException e) {
			Log.error("HttpManager","JSON exception:" + jsonData);
		}
		return beanList;
	}
	
    @Override
	public boolean getIsReportData() {
		return true;
	}
}
