/*
 * Gets a device ID by checking, in order, a static cache, the system setting King_Msg_User_Id, a
 * kingdid file at the external storage root, and finally a signed HTTP GET. The network step runs
 * on a background thread, so the readDid call that starts it returns before any fetched value
 * exists. A fetched ID that fails the 28–40 character alphanumeric check is replaced by the
 * constructor's uuid. clearUserId removes the file, the cache and the setting.
 */
package com.drarivik.common.kinfoc.did;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DidHelper {
    private Context mContext;

    private static final String DID_URL = "https://userid-service.example/query/";

    /**
     * These single-letter names are the query keys that requestParams pairs with their values.
     */
    private static final String VERSION = "v";
    private static final String VERSION_V = "1";

    private static final String PRODUCT = "p";
    private String mProduct;

    private static final String UUID = "u";
    private String mUuid;

    private static final String MAC = "m";

    private static final String IP = "ip";

    private static final String IMEI = "e";

    private static final String SIGNATURE = "s";
    
    private static final String KING_MSG_USER_ID = "King_Msg_User_Id";
    
    private static final String KING_DID = "kingdid";
    
    /**
     * Static, so a value cached or cleared by one DidHelper is seen by every instance.
     */
    private static String mDid;
    
    /**
     * Appended only to the string being signed and never sent as a parameter.
     */
    private static final String md5Key = "YOUR_SIGNATURE_KEY";

    // 传入context、uuid、产品代号
    public DidHelper(Context context, String uuid, String product) {
        mContext = context;
        mUuid = uuid;
        mProduct = product;
    }
    
    private boolean writeDidToSettings(final String did){
        //写入系统设置
        boolean isOk = Settings.System.putString(mContext.getContentResolver(), KING_MSG_USER_ID, did);
        return isOk;
    }
    
    /**
     * Returns true only if both the settings write and any file deletion succeed. The cached
     * mDid is cleared.
     */
    public boolean clearUserId() {
        boolean isOK = false;
        // Starts true so that having no file to delete counts as success.
        boolean delOK = true;
        //删除sd
        if(isDidFileExist()){
            delOK = delDidFileOnSd();
        }
        mDid = null;
        //清除系统设置
        try{
            isOK = writeDidToSettings(null);
        }catch(Exception e){}
        return isOK && delOK;
    }
    
    /**
     * Example: a 32-character hex string passes, while a 36-character dashed UUID fails on the '-'
     * and any 27-character value fails on length.
     */
    private static boolean verifyUserId(final String userId){
        boolean res = false;
        //判断null or ""
        if(TextUtils.isEmpty(userId)){
            return false;
        }
        //判断长度,28～40
        if(userId.length() < 28 || userId.length() > 40){
            return false;
        }
        //判断只含字母和数字
        String baseStr = "^[A-Za-z0-9]+$";
        Pattern pattern = Pattern.compile(baseStr);
        Matcher matcher = pattern.matcher(userId);
        if(matcher.matches()){
            res = true;
        }
        return res;
    }

    public String readDid() {
        if (null != mContext) {
            // The lookup runs only when the cache is null or empty; a cached value is returned
            // without reading the setting or the file.
            if(TextUtils.isEmpty(mDid)){
                mDid = Settings.System.getString(mContext.getContentResolver(), KING_MSG_USER_ID);
                if (TextUtils.isEmpty(mDid)) {
                    mDid = getDidFromSd();
                    if(TextUtils.isEmpty(mDid)){
                        new Thread() {
                            public void run() {
                                String did = requestUserId();
                                // The response must end in a newline, and only the text before the
                                // first newline is kept, so "abc\n" becomes "abc"; a response with
                                // no trailing newline is dropped.
                                if (!TextUtils.isEmpty(did) && did.endsWith("\n")) {
                                    did = did.substring(0, did.indexOf("\n"));
                                    
                                    //检测did是否合法
                                    boolean isOk = verifyUserId(did);
                                    if(!isOk){
                                        // The fallback uuid is written without passing it through
                                        // verifyUserId.
                                        did = mUuid;
                                    }
                                    
                                    //写入系统设置
                                    isOk = false;
                                    try{
                                        isOk = writeDidToSettings(did);
                                    }catch(Exception e){}
                                    // After a successful settings write mDid stays empty, and the
                                    // value is picked up from the setting on the next readDid.
                                    // Only a failed write caches it and saves it to the file.
                                    if(!isOk){
                                        //写入失败，就给mDid赋值，并写sd卡
                                        mDid = did;
                                        wirteDidToSd(did);
                                    }
                                }
                            }
                        }.start();
                    }
                }
                
            }
            return mDid;
        } else {
            return mDid;
        }
    }

    private String requestUserId() {
        String result = null;

        // Sends the requestParams query to DID_URL through DidUtil.httpGet with 10000 as the limit
        // argument; a null or empty result leaves every store unchanged.
        result = DidUtil.httpGet(DID_URL, requestParams(), 10000);

        return result;
    }

    private String requestParams() {
        // Builds two strings side by side: sb holds name=value pairs, and str holds only the
        // values in the same order followed by md5Key. The MD5 of str becomes the s parameter.
        // Example: with product 7, uuid abc and no MAC or IMEI, sb is v=1&p=7&u=abc and str is
        // 17abc plus the key.
        StringBuffer sb = new StringBuffer();

        sb.append(VERSION).append("=").append(VERSION_V);

        String str = VERSION_V;

        if (!TextUtils.isEmpty(mProduct)) {
            sb.append("&").append(PRODUCT).append("=").append(mProduct);

            str += mProduct;
        }

        if (!TextUtils.isEmpty(mUuid)) {
            sb.append("&").append(UUID).append("=").append(mUuid);

            str += mUuid;
        }

        String macValue = DidUtil.getWifiMac(mContext);
        if (!TextUtils.isEmpty(macValue)) {
            // Colons are stripped from both the query and the signed string, so AA:BB:CC:DD:EE:FF
            // becomes AABBCCDDEEFF.
            macValue = macValue.replace(":", "");

            sb.append("&").append(MAC).append("=").append(macValue);

            str += macValue;
        }

        // 不传ip
        final String ip = "";
        if (!TextUtils.isEmpty(ip)) {
            String ipKey = ip;
            
            try {
                ipKey = IPConvert.buildKey(ip);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(ipKey)) {
                ipKey = DidUtil.HexToInterger(ipKey);

                if (!TextUtils.isEmpty(ipKey)) {
                    sb.append("&").append(IP).append("=").append(ipKey);

                    str +=  URLEncoder.encode(ipKey);
                }
            }
        }

        String imeiValue = KInfocCommon.getIMEI(mContext);
        if (!TextUtils.isEmpty(imeiValue)) {
            sb.append("&").append(IMEI).append("=").append(imeiValue);

            str += imeiValue;
        }
        
        str += md5Key;

        String md5Value = getSignature(str);

        sb.append("&").append(SIGNATURE).append("=").append(md5Value);

        return sb.toString();
    }

    private static String getSignature(String str) {
        return StringUtil.md5(str);
    }
    
    private String getDidFromSd(){
        // Reads at most 255 bytes in a single read call and decodes them with the platform default
        // charset. Returns null when the file is missing, empty or unreadable.
        String did = null;
        FileInputStream fis = null;
        try{
            String sdDIDFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + KING_DID;
            File file = new File(sdDIDFilePath);
            if(file.exists()){
                fis = new FileInputStream(file);
                byte[] b = new byte[255];
                int len = fis.read(b);
                if(len > 0){
                    did = new String(b, 0, len);
                }
            }
        }catch(Exception e){
        }finally{
            if(fis != null){
                try {
                    fis.close();
                } catch (Exception e) {}
            }
        }
        return did;
    }
    
    private void wirteDidToSd(final String did){
        // Replaces any existing file content with did, and ignores every exception.
        try{
            String sdDIDFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + KING_DID;
            File file = new File(sdDIDFilePath);
            FileWriter fw = new FileWriter(file);
            fw.write(did);
            fw.close();
        }catch(Exception e){}
    }
    
    /**
     * Returns false both when the file is absent and when delete fails, so clearUserId calls
     * isDidFileExist first to keep the absent case from counting as failure.
     */
    private boolean delDidFileOnSd(){
        String sdDIDFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + KING_DID;
        File file = new File(sdDIDFilePath);
        if(file != null && file.exists()){
            return file.delete();
        }else{
            return false;
        }
    }
    
    private boolean isDidFileExist(){
        String sdDIDFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + KING_DID;
        File file = new File(sdDIDFilePath);
        if(file != null && file.exists()){
            return true;
        }else{
            return false;
        }
    }
}
