/*
 * Builds the self-update query URL and turns its JSON reply into a CheckVersion bean. The explicit
 * version check and the two self-check ids all take the same path: getUrl builds the URL from
 * mSendData, and handleData parses the reply. Any other id gets a null URL and a null result.
 * Parsing reads the "data" object and copies the version and download fields. "sType" then decides
 * which groups of tip text are copied. Responses for the three ids are marked cacheable.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CheckVersion;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVersionMsg extends AppMsg {
    public CheckVersionMsg(int viewId, int actionId,HashMap<String, Object> sendData)
    {
        super(viewId,  actionId,sendData);
    }

    @Override
    public String getUrl() {
        String url=null;
        switch (mActionId) {
            case AppMsgActionId.GET_M_SHOUJIKONG_CHECK_VERSION:
            case AppMsgActionId.GET_M_SELF_CHECK_ALARM:
            case AppMsgActionId.GET_M_SELF_CHACK_HANDLER:
                url = getSelfUpdUrl(mSendData);
                break;
            default:
                break;
        }
        return url;
    }
    
    /**
     * 拼接自升级请求地址
     * @param tempMap
     * @return
     */
    private String getSelfUpdUrl(Map<String, Object> tempMap){
        if(tempMap==null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("http://update.market.example/app/api/autoUpdate.json?");
        try{
            String id = null; 
            // A non-String "id" throws ClassCastException. The catch below swallows it and the
            // base URL alone is returned. Any failure in this block likewise returns the prefix
            // built so far.
            if(null != (id = (String)tempMap.get("id"))){
                String encodeId = URLEncoder.encode(id, "utf-8");
                sb.append("id=");
                sb.append(encodeId);
                
            }
            if(tempMap.containsKey("vCode")){
                // A key that is present with a null value throws NullPointerException on unboxing,
                // and the URL stops before this parameter.
                int vCode =(Integer)tempMap.get("vCode");
                sb.append('&');
                sb.append("vCode=");
                sb.append(vCode);
            }
            if(tempMap.containsKey("cCode")){
                String cCode = (String)tempMap.get("cCode");
                // The one-argument encode uses the platform default charset, not the explicit
                // UTF-8 used for id.
                String encodeCCode = URLEncoder.encode(cCode);
                sb.append('&');
                sb.append("cCode=");
                sb.append(encodeCCode);
            }
            if(tempMap.containsKey("vType")){
                int vType  = (Integer)tempMap.get("vType");
                sb.append('&');
                sb.append("vType=");
                sb.append(vType);
            }
            if(tempMap.containsKey("reqType")){
                int reqType = (Integer)tempMap.get("reqType");
                sb.append('&');
                sb.append("reqType=");
                sb.append(reqType);
            }
        }catch(Exception e){
            
        }
        
        // A non-null map always yields at least the base URL; only a null map yields null.
        return sb.toString();
    }
    

    @Override
    public Object handleData(String response) {
        Object object =null;
        switch (mActionId) {
            case AppMsgActionId.GET_M_SHOUJIKONG_CHECK_VERSION:
            case AppMsgActionId.GET_M_SELF_CHECK_ALARM:
            case AppMsgActionId.GET_M_SELF_CHACK_HANDLER:
                object = getNewCheckVersion(response);
                break;
            default:
                break;
        }
        return object;
    }
    
    /**
     * get CheckVersion of a string
     * @param   response is the  string
     * @return
     */
    private CheckVersion getNewCheckVersion(String response) {
        CheckVersion checkVersion = new CheckVersion();
        try {                           
            JSONObject jsonObject = new JSONObject(response);   
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            // Stays 0 when "sType" is absent, which skips every tip block below.
            int tipType = 0;
            
            if(!jsonObjectData.isNull("versionName")) {
                checkVersion.setVersion(jsonObjectData.getString("versionName"));
            }
            
            if(!jsonObjectData.isNull("versionCode")) {
                checkVersion.setVersionCode(jsonObjectData.getInt("versionCode"));
            }
            
            if(!jsonObjectData.isNull("apkUrl")) {
                checkVersion.setDowloadurl(jsonObjectData.getString("apkUrl"));
            }
            if(!jsonObjectData.isNull("crc")) {
                checkVersion.setCrc(jsonObjectData.getString("crc"));
            }
            
            if(!jsonObjectData.isNull("upForce")) {
                checkVersion.setIsforce(jsonObjectData.getInt("upForce"));
            }
            if(!jsonObjectData.isNull("sType")) {
                tipType = jsonObjectData.getInt("sType");
                checkVersion.setTipType(tipType);
            }

            // sType 1 or 3 copies the status title, content and pop text, so 3 fills both these
            // and the desk fields below.
            if (tipType == 1 || tipType == 3) {
                if(!jsonObjectData.isNull("bTitle")) {
                    checkVersion.setStatusTitle(jsonObjectData.getString("bTitle"));
                }
                if(!jsonObjectData.isNull("bSmallTips")) {
                    checkVersion.setStatusContent(jsonObjectData.getString("bSmallTips"));
                }
                if(!jsonObjectData.isNull("bPopText")) {
                    checkVersion.setStatusPopText(jsonObjectData.getString("bPopText"));
                }
            }
            
            // sType 2 or 3 copies the pt and pr keys. The pr button texts are read after the pt
            // ones, so when both exist the pr values end up in DeskLBtn and DeskRBtn.
            if (tipType == 2 || tipType == 3) {
                if(!jsonObjectData.isNull("ptTitle")) {
                    checkVersion.setDeskTitle(jsonObjectData.getString("ptTitle"));
                }
                if(!jsonObjectData.isNull("ptPopText")) {
                    checkVersion.setDeskContent(jsonObjectData.getString("ptPopText"));
                }
                if(!jsonObjectData.isNull("ptlBtnText")) {
                    checkVersion.setDeskLBtn(jsonObjectData.getString("ptlBtnText"));
                }
                if(!jsonObjectData.isNull("ptrBtnText")) {
                    checkVersion.setDeskRBtn(jsonObjectData.getString("ptrBtnText"));
                }
                if(!jsonObjectData.isNull("prTitle")) {
                    checkVersion.setDeskRichTitle(jsonObjectData.getString("prTitle"));
                }
                if(!jsonObjectData.isNull("prPopText")) {
                    checkVersion.setDeskRichContent(jsonObjectData.getString("prPopText"));
                }
                if(!jsonObjectData.isNull("prlBtnText")) {
                    checkVersion.setDeskLBtn(jsonObjectData.getString("prlBtnText"));
                }
                if(!jsonObjectData.isNull("prrBtnText")) {
                    checkVersion.setDeskRBtn(jsonObjectData.getString("prrBtnText"));
                }
            }

            // sType 11 or 13 reads the mt and mr keys, with the same overwrite order for the
            // buttons. The next block is an else-if, so 13 never reads the mut or mur keys.
            if (tipType == 11 || tipType == 13) {
                if(!jsonObjectData.isNull("mtTitle")) {
                    checkVersion.setDeskTitle(jsonObjectData.getString("mtTitle"));
                }
                if(!jsonObjectData.isNull("mtPopText")) {
                    checkVersion.setDeskContent(jsonObjectData.getString("mtPopText"));
                }
                if(!jsonObjectData.isNull("mtlBtnText")) {
                    checkVersion.setDeskLBtn(jsonObjectData.getString("mtlBtnText"));
                }
                if(!jsonObjectData.isNull("mtrBtnText")) {
                    checkVersion.setDeskRBtn(jsonObjectData.getString("mtrBtnText"));
                }
                if(!jsonObjectData.isNull("mrTitle")) {
                    checkVersion.setDeskRichTitle(jsonObjectData.getString("mrTitle"));
                }
                if(!jsonObjectData.isNull("mrPopText")) {
                    checkVersion.setDeskRichContent(jsonObjectData.getString("mrPopText"));
                }
                if(!jsonObjectData.isNull("mrlBtnText")) {
                    checkVersion.setDeskLBtn(jsonObjectData.getString("mrlBtnText"));
                }
                if(!jsonObjectData.isNull("mrrBtnText")) {
                    checkVersion.setDeskRBtn(jsonObjectData.getString("mrrBtnText"));
                }
            }
            
            else if (tipType == 12 || tipType == 13) {
                // Reached only when sType is neither 11 nor 13, so among the matching values only
                // 12 gets here.
                if(!jsonObjectData.isNull("mutTitle")) {
                    checkVersion.setDeskTitle(jsonObjectData.getString("mutTitle"));
                }
                if(!jsonObjectData.isNull("mutPopText")) {
                    checkVersion.setDeskContent(jsonObjectData.getString("mutPopText"));
                }
                if(!jsonObjectData.isNull("mutlBtnText")) {
                    checkVersion.setDeskLBtn(jsonObjectData.getString("mutlBtnText"));
                }
                if(!jsonObjectData.isNull("mutrBtnText")) {
                    checkVersion.setDeskRBtn(jsonObjectData.getString("mutrBtnText"));
                }
                if(!jsonObjectData.isNull("murTitle")) {
                    checkVersion.setDeskRichTitle(jsonObjectData.getString("murTitle"));
                }
                if(!jsonObjectData.isNull("murPopText")) {
                    checkVersion.setDeskRichContent(jsonObjectData.getString("murPopText"));
                }
                if(!jsonObjectData.isNull("murlBtnText")) {
                    checkVersion.setDeskLBtn(jsonObjectData.getString("murlBtnText"));
                }
                if(!jsonObjectData.isNull("murrBtnText")) {
                    checkVersion.setDeskRBtn(jsonObjectData.getString("murrBtnText"));
                }
            }
            
        } catch (Exception e) {
        }
        
        return checkVersion;
    }
    
    /**
     * Only the three version-check ids ask for a cached response, and any other id disables
     * caching.
     */
    @Override
    public boolean getIsUseCache() {
        switch (mActionId) {
            case AppMsgActionId.GET_M_SHOUJIKONG_CHECK_VERSION:
            case AppMsgActionId.GET_M_SELF_CHECK_ALARM:
            case AppMsgActionId.GET_M_SELF_CHACK_HANDLER:
                return true;
            default:
                return false;
        }
    }
    
    @Override
    public boolean getIsReportData() {
        return true;
    }
}
