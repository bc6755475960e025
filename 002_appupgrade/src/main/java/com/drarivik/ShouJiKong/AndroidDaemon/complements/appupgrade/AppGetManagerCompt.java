/*
 * Builds upgrade-check records for installed packages: getListAppBeanInfo reads each package and
 * its signatures from PackageManager, fills an AppUgradeBean, reuses cached size, signature and
 * MD5 values the caller supplies, and stores the bean by package name in the caller's map. Missing
 * MD5 values, and system apps while the sent flag is false, are reported through an
 * IApkCheckMd5Callback, which gets isOverDone once the loop ends. Static sets built from
 * comma-separated package lists decide which system packages are skipped. Signature helpers turn a
 * certificate's hex string into SHA-1 or MD5 hex digests.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.AppStatCompt;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.AppUgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.comm.Base64UtilCompt;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.comm.StringUtilCompt;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AppGetManagerCompt {
	
	/**
	 * Some names here are split across the concatenated pieces and a few appear twice; the set
	 * built from this string keeps one entry per name.
	 */
	private static String sysAppStr = "android,com.android.backupconfirm,"
			+ "com.android.bluetooth,com.android.certinstaller,com.android.mms,com.android.deskclock,"
			+ "com.android.contacts,com.android.calendar," +
			"com.android.defcontainer,com.android.packageinstaller,"
			+ "com.android.phone,com.android.providers.applications,com.android.providers.calendar,"
			+ "com.android.providers.contacts,com.android.providers.downloads,com.android.providers.downloads.ui,com."
			+ "android.providers.drm,com.android.phasebeam,com.android.phone,com.android.providers.applications,c"
			+ "om.android.providers.calendar,com.android.providers.contacts,com.android.providers.downloads,com."
			+ "android.providers.downloads.ui,com.android.providers.drm,com.android.providers.media,com.an"
			+ "droid.providers.settings,com.android.providers.telephony,com.android.providers.userdictionar"
			+ "y,com.android.provision,com.android.quicksearchbox,com.android.smspush,com.android.stk,com.android."
			+ "settings,com.android.sharedstoragebackup,com.android.systemui,com.android.thememanager,com.android."
			+ "updater,com.android.vpndialogs,com.android.wallpaper,com.android.wallpaper.holospiral,com.android.w"
			+ "allpaper.livepicker,com.duokan.airkan.phone,com.google.android.gsf,com.google.android.location,"
			+ "com.google.android.partnersetup,com.google.android.syncadapters.bookmarks,com.google.android.sync"
			+ "adapters.calendar,com.google.android.syncadapters.contacts";
	
	/**
	 * Static fields initialize in textual order, so sysAppStr must stay declared above this line
	 * or the set would be built from null and come back null.
	 */
	private static HashSet<String> noNeedCheckApp = AppGetManagerCompt.getHashSetFromString(sysAppStr);
	
	
	private static String superStarAppStr = "com.whatsapp,com.skype.raider,com.facebook.katana,com.viber.voip,com.facebook.orca,com.king.candycrushsaga,com.bbm,com.kiloo.subwaysurf,com.instagram.android,com.cleanmaster.mguard,com.tencent.mm,com.outfit7.mytalkingtomfree,com.twitter.android,com.imangi.templerun2,jp.naver.line.android,com.UCMobile.intl,com.yahoo.mobile.client.android.mail,com.yahoo.mobile.client.android.im,com.rovio.angrybirds,com.sgiggle.production,com.google.android.apps.translate,com.adobe.reader,com.google.android.youtube,com.halfbrick.fruitninjafree";
	public static HashMap<String,AppStatCompt> superStarApps = AppUpgradePopRule.getHashMapFromString(superStarAppStr);

	
	private static String garbageAppStr = "com.qihoo.padbrowser,com.qihoo.browser,com.qihoo360.contacts,com.qihoo.hao360,"
			+ "com.qihoo360.launcher,com.qihoo360.wallpaper,com.qihoo.lottery,com.qihoo360.ilauncher,"
			+ "net.qihoo.launcher.widget.calendar,com.qihoo360.mobilesafe.opti.powerctl,net.qihoo.launcher.widget.clockweather"
			+ ",com.qihoo360.mobilesafe,com.qihoo360.mobilesafe,com.qihoo.appstore,com.qihoo360.launcher.screenlock,com."
			+ "qihu.tuan,com.qihoo.explorer,com.qihoo360.mobilesafe.strongbox,com.qihoo360.mobilesafe.opti,com.qihoo.yunpan,"
			+ "com.dragon.android.pandaspace,cn.goapk.market,com.baidu.appsearch,com.mappn.gfan,com.tencent.qqpimsecure,com."
			+ "wandoujia.phoenix2,com.aspire.mm,com.tencent.android.qqdownloader,com.qihoo360.mobilesafe_mtk,com.yingyonghui."
			+ "market,com.hiapk.marketpho";
	
	public static HashSet<String> garbageApps = AppGetManagerCompt.getHashSetFromString(garbageAppStr);
	
	/**
	 * change string to HashSet<String>
	 * @param str , separate by ','
	 */
	private static HashSet<String> getHashSetFromString(String str){
		HashSet<String> hashMap = null;
		if(TextUtils.isEmpty(str)){
			hashMap = null;
		}
		else{
			hashMap = new HashSet<String>();
			// Each piece is trimmed, so "a, b,a" gives {"a","b"}. Empty input returns null rather
			// than an empty set, which is why getListAppBeanInfo checks for null.
			String[] tmp = str.split(",");
			for(int i = 0;i <tmp.length;i++){
				String tmp1 = tmp[i].trim();
				hashMap.add(tmp1);
			}
		}
		return hashMap;

	}
	
	/**
	 * get app's name ,sign ,version code, version and apk path.
	 * @param upgradeappHashMap 
	 * @param getType 0: all, 1: skip system apps, 2: skip user apps
	 */
	public static void getListAppBeanInfo(ConcurrentHashMap<String,AppUgradeBean> upgradeappHashMap,final int getType,Context context,HashMap<String,AppUgradeBean> appMd5HashMap,final IApkCheckMd5Callback iter){
		if(context == null)
			return;
		try {
			PackageManager pm = context.getPackageManager();
			if(pm == null){
				return;	
			}

			List<PackageInfo> listAppPack = null;
			try {
				// GET_SIGNATURES is required because signatures[0] is read below. Running out of
				// memory here leaves the list null, and the scan ends without calling isOverDone.
				listAppPack = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
			} catch (OutOfMemoryError er) {

			}
			if (listAppPack == null) {
				return;
			}
			// One SHA-1 digest is shared across all packages, and _GetAppSignature resets it
			// before each use.
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			String tmp = null;
			// The system-app list and signature MD5s are produced only while this preference
			// reports false.
			boolean isSent = AppUpgradePrefs.getSendSysApp();
			for (final PackageInfo packInfo : listAppPack) {
				if(packInfo == null)
					continue;
				
				// FLAG_SYSTEM is bit value 1, so comparing the masked flags with 1 tests that bit.
				final boolean isSysApp = (1 == (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)) ? true:false;
				
				// With getType 1 a package with FLAG_SYSTEM is skipped, and with 2 a package
				// without it is skipped. With 0, or any other value, both kinds are kept.
				if ((isSysApp && (1 == getType)) || (!isSysApp && (2 == getType))	) {
					continue;
				}
				
				if(isSysApp){
					if((noNeedCheckApp != null) && noNeedCheckApp.contains(packInfo.packageName)){
						continue;
					}
				}
				final AppUgradeBean appInfo = new AppUgradeBean();
				appInfo.setVersioncode(packInfo.versionCode);
				appInfo.setPkname(packInfo.packageName);
				appInfo.setVersion(packInfo.versionName);
				
				// Non-breaking spaces are removed from the display label.
				appInfo.setName(packInfo.applicationInfo.loadLabel(pm).toString().replace("\u00a0",""));
				tmp =packInfo.applicationInfo.sourceDir;
				appInfo.setSoureApkUrl(tmp);
				appInfo.setIsSysApp(isSysApp);
				// With a cached entry, a positive cached size is reused, otherwise the APK file
				// length is read. A cached signature hash is reused and a missing MD5 requests a
				// check with true. Without a cached signature, the hash is recomputed and a
				// missing MD5 requests a check with false.
				if((appMd5HashMap != null) && appMd5HashMap.containsKey(appInfo.getPkname())){
					AppUgradeBean tmpBean = appMd5HashMap.get(appInfo.getPkname());
					if(tmpBean.getOldSize() > 0L)
						appInfo.setOldSize(tmpBean.getOldSize());
					else{
						File tmpFile = new File(tmp);
						long len = tmpFile.length();
						appInfo.setOldSize(len);
					}
					if(!TextUtils.isEmpty(tmpBean.getSignatureSha1())){
						appInfo.setSignatureSha1(tmpBean.getSignatureSha1());
						if(!TextUtils.isEmpty(tmpBean.getMD5())){
							appInfo.setMD5(tmpBean.getMD5());
						}
						else{
							iter.requestApkMd5Check(appInfo, true);
						}
					}
					else{
						appInfo.setSignatureSha1(_GetAppSignature(packInfo.signatures[0], digest));
						if(!TextUtils.isEmpty(tmpBean.getMD5())){
							appInfo.setMD5(tmpBean.getMD5());
						}
						else{
							iter.requestApkMd5Check(appInfo, false);
						}
					}//end of else, no cached signatureSha1
				}//end of if contain md5 app
				else{
					// Without a cache entry, the size and signature hash are computed fresh and an
					// MD5 check is always requested with false.
					File tmpFile = new File(tmp);
					long len = tmpFile.length();
					appInfo.setOldSize(len);
					appInfo.setSignatureSha1(_GetAppSignature(packInfo.signatures[0], digest));
					iter.requestApkMd5Check(appInfo, false);
				}//end of else 
				// A system app also gets the MD5 of its raw certificate and is handed to
				// addToSysList.
				if(!isSent && isSysApp)
				{
					appInfo.setSignatureMd5(getSignatureMd5(packInfo.signatures[0].toCharsString()));
					iter.addToSysList(appInfo);
				}

				// A later package with the same name replaces the earlier bean in the map.
				upgradeappHashMap.put(appInfo.getPkname(),appInfo);

			}// end of for
			// Precondition: iter must be non-null. Any exception inside the loop ends the scan
			// silently, skipping the remaining packages and this call.
			iter.isOverDone();
		} catch (Exception e) {

		}
	}

	/**
	 * Decodes the certificate's hex string to bytes, Base64-encodes them with line breaks
	 * stripped, takes SHA-1 over that text and returns it as hex. A null signature or any failure
	 * returns null.
	 */
	private static String _GetAppSignature(Signature sign, MessageDigest digest) {
		String s = null;
		if (sign != null) {
			byte[] _data;
			try {
				digest.reset();
				String strCertification = sign.toCharsString();
				byte[] byteCert = _ToBytes(strCertification);
				String strText = Base64UtilCompt.encode(byteCert).replaceAll("\r\n", "").replaceAll("\n", "");
				_data = digest.digest(strText.getBytes());
			} catch (Exception e) {
				return s;
			}
			s = StringUtilCompt.toHexString(_data);
		}

		return s;
	}
	
	/**
	 * Produces the same digest for a package looked up by name, using its own SHA-1 instance, but
	 * returns the raw digest bytes instead of hex. Any failure returns null.
	 */
	@TargetApi(8)
	private static byte[] _GetAppSignature(String strPackageName, Context context){
		if(strPackageName == null){
			return null;
		}
		byte[] _data = null;
		
		try{
			PackageInfo _packageInfo = context.getPackageManager().getPackageInfo(strPackageName, PackageManager.GET_SIGNATURES);
			Signature sign = _packageInfo.signatures[0]; 
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			digest.reset();
			String strCertification = sign.toCharsString();
			byte[] byteCert = _ToBytes(strCertification);
			String strText = Base64UtilCompt.encode(byteCert).replaceAll("\r\n", "").replaceAll("\n", "");
			_data  = digest.digest(strText.getBytes());
			
		}catch(Exception ex){
			
		}
		
		return _data;
	} 
	
	
	/**
	 * Expects an even number of hex digits, e.g. "0aff" gives {0x0a, (byte)0xff}. Null or empty
	 * input gives null, and an odd length makes the last substring call throw.
	 */
	private static byte[] _ToBytes(String hexString) {
        if ( hexString == null || hexString.equals("") ) {
            return null;
        }

        int l = hexString.length();
        ByteBuffer bb = ByteBuffer.allocate(l / 2);
        for (int i = 0; i < hexString.length(); i += 2) {
            String hex = hexString.substring(i, i + 2);
            bb.put((byte) Integer.valueOf(hex, 16).intValue());
        }

        return bb.array();
    }
	/**
	 * Returns the MD5 of the raw certificate bytes as hex, or an empty string if hashing fails.
	 */
	private static String getSignatureMd5(String sgin){
		String s = "";
		try{
			MessageDigest messagedigest = MessageDigest.getInstance("MD5");
        	messagedigest.reset();
        	byte[] byteCert = _ToBytes(sgin);
        	s = StringUtilCompt.toHexString(messagedigest.digest(byteCert));
		}catch(Exception ex){
			
		}
		return s;
		
	}
	
}
