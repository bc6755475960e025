/*
 * Static helpers that gather device and app facts for analytics records. They cover the version
 * code and name from the package manager, the IMEI and IMSI left-padded with zeros to fixed
 * lengths, the channel id, the locale and MCC, and a DeviceInfo snapshot of Build fields.
 * getChannel caches the channel in a static field. On first use it either reads the channel from
 * Chanel.dat in the app's files directory or creates that file from the manifest meta-data value.
 * Several helpers return null, 0 or "0" for a null context instead of throwing.
 */
package com.drarivik.common.kinfoc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class KInfocCommon {
	private static final String TAG = "KInfocCommon";
	/**
	 * Target lengths for left-padding with '0': UUID_LENGTH for getUUID, UUID_LENGTH_CLOUD3 for
	 * getUUIDForCloud3 and IMSI_LENGTH for getIMSI; longer values are appended uncut.
	 */
	public static final int UUID_LENGTH = 32;
	public static final int UUID_LENGTH_CLOUD3 = 16;
	public static final int IMSI_LENGTH = 20;
	/**
	 * 获取版本号
	 * 
	 * @param context
	 * @return 版本号
	 */
	public static String getVersionCode(Context context) {
		// Stays null when the context is null or the package is not found, and callers that append
		// it get the text null.
		String versionCode = null;
		try {
			if (context != null) {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionCode = Integer.toString(packageInfo.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return 版本名称
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			if (context != null) {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
	
	/**
	 * Cached channel; the value 0 means not loaded yet, so getChannel keeps rereading until some
	 * other value is stored.
	 */
	private static String mChanelNum = "0";
	
    public static String getUUIDForCloud3(Context context) {
        if (context == null) {
            return null;
        }
        String imei = getIMEI(context);
        int imeiLength = 0;
        if (imei != null) {
            imeiLength = imei.length();
        }
        StringBuilder strBuffer = new StringBuilder();
        // A 15-digit IMEI gets one leading 0 to reach 16 characters, while an IMEI of 16 or more
        // characters is appended unchanged.
        if (UUID_LENGTH_CLOUD3 > imeiLength) {
            for (int iCount = 0; iCount < UUID_LENGTH_CLOUD3 - imeiLength; iCount++) {
                strBuffer.append('0');
            }
        }
        if (imei != null) {
            strBuffer.append(imei);
        }
        return strBuffer.toString();
    }
	
	public static String getIMEI(Context context) {
		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null device id is turned into an empty string, so callers of this method never get
		// null from it.
		String imei = telephoneManager.getDeviceId();
		if (null == imei) {
			imei = "";
		}
		return imei;
	}

	/**
	 * 获取UUID，IMEI左侧补0至32位
	 * 
	 * @param context
	 * @return uuid
	 */
	public static String getUUID(Context context) {
	        if (context != null) {
	            String strIMEI = getIMEI(context);
	            int intIMEILength = 0;
	            if (strIMEI != null) {
	                intIMEILength = strIMEI.length();
	            }
	            StringBuilder strBuffer = new StringBuilder();
	            // With a 15-character IMEI the loop adds 17 zeros, giving 32 characters; when the
	            // IMEI is 32 characters or longer, no zero is added.
	            for (int iCount = 0; iCount < UUID_LENGTH - intIMEILength; iCount++) {
	                strBuffer.append('0');
	            }
	            if (strIMEI != null) {
	                strBuffer.append(strIMEI);
	            }
	            return strBuffer.toString();
	        }
		return null;
	}

	/**
	 * 获取手机IMSI
	 * 
	 * @param context
	 * @return imsi
	 */
	public static String getIMSI(Context context) {
		if (context != null) {
			TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null subscriber id yields a string of 20 zeros.
			String strIMSI = telephoneManager.getSubscriberId();
			int intIMSILength = 0;
			if (strIMSI != null) {
				intIMSILength = strIMSI.length();
			}
			StringBuilder strBuffer = new StringBuilder();
			for (int iCount = 0; iCount < IMSI_LENGTH - intIMSILength; iCount++) {
				strBuffer.append('0');
			}
			if (strIMSI != null) {
				strBuffer.append(strIMSI);
			}
			return strBuffer.toString();
		}
		return null;

	}

	/**
	 * 获取渠道名称,直接读文件
	 * 
	 * @param context
	 * @return 渠道名称
	 */
	static synchronized public String getChannel(Context context) {
		// Also rereads when the stored value is null, which happens when Chanel.dat exists but is
		// empty, because readLine then returns null.
		if (mChanelNum == null || "0".equals(mChanelNum)) {
			mChanelNum = getChannelInFile(context);
		}
		return mChanelNum;
	}

	/**
	 * 从文件获取渠道
	 * 
	 * @param context
	 * @return String
	 */
	private static String getChannelInFile(Context context) {
		String strResult = "0";
		if (context == null) {
			return strResult;
		}
		String strChannelPath = context.getFilesDir().getAbsolutePath()
				+ File.separatorChar + "Chanel.dat";

		BufferedReader reader = null;
		FileOutputStream fout = null;
		File fChannel = new File(strChannelPath);
		// On first run the file is created and filled with the manifest channel, and that value is
		// returned even if writing fails.
		if (!fChannel.exists()) {
			// 在files目录下建立 Chanel.dat
			try {
				fout = new FileOutputStream(fChannel);
			} catch (FileNotFoundException e) {
				Log.printStackTrace(TAG, e);
			}

			byte[] buf = getApplicationCode(context);
			strResult = new String(buf);
			try {
				if (fout != null) {
					fout.write(buf, 0, buf.length);
					fout.flush();
				}
			} catch (IOException e) {
				Log.printStackTrace(TAG, e);
			} finally {
				try {
					if (fout != null) {
						fout.close();
					}
				} catch (IOException e) {
					/* ignore... */
				}
			}
		} else {
			try {
				reader = new BufferedReader(new FileReader(fChannel));
				// Only the first line of the existing file is used.
				strResult = reader.readLine();
			} catch (Exception e) {
				Log.printStackTrace(TAG, e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.printStackTrace(TAG, e);
					}
				}
			}

		}
		return strResult;
	}

	/**
	 * 通过清单文件获取渠道
	 * 
	 * @param context
	 * @return String
	 */
	public static String getAppInfoChanel(Context context) {
		String strResult = "0";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// getInt returns 0 when the key is missing, and any exception also leaves the result
			// at "0".
			int cId = appInfo.metaData.getInt("channel");

			strResult = String.valueOf(cId);
		} catch (Exception e) {
		}
		return strResult;
	}

	public static byte[] getApplicationCode(Context context) {
		int mChannel = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			mChannel = appInfo.metaData.getInt("channel");
			// Returns the channel as decimal text in the platform default charset, so 1234 becomes
			// the bytes of "1234"; when the package is not found, 0 is returned the same way.
			return String.valueOf(mChannel).getBytes();
		} catch (PackageManager.NameNotFoundException e) {
			Log.printStackTrace(TAG, e);
		}
		return String.valueOf(mChannel).getBytes();
	}

	static DeviceInfo getDeviceInfo(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.strVersionCode = getVersionCode(context);
		deviceInfo.strVersionName = getVersionName(context);
		deviceInfo.strChannel = getChannel(context);
		// App flags and debug are fixed at 0 and false, not read from the app.
		deviceInfo.strAppFlags = String.valueOf(0);
		deviceInfo.strDebug = String.valueOf(false);
		deviceInfo.strImei = getIMEI(context);
		deviceInfo.strBoard = Build.BOARD;
		deviceInfo.strBrand = Build.BRAND;
		deviceInfo.strCpuAbi = Build.CPU_ABI;
		deviceInfo.strDevice = Build.DEVICE;
		deviceInfo.strDisplay = Build.DISPLAY;
		deviceInfo.strFingerprint = Build.FINGERPRINT;
		deviceInfo.strHost = Build.HOST;
		deviceInfo.strNid = Build.ID;
		deviceInfo.strManufacturer = Build.MANUFACTURER;
		deviceInfo.strModel = Build.MODEL;
		deviceInfo.strProduct = Build.PRODUCT;
		deviceInfo.strTags = Build.TAGS;
		deviceInfo.strType = Build.TYPE;
		deviceInfo.strUser = Build.USER;
		deviceInfo.strCodeName = Build.VERSION.CODENAME;
		deviceInfo.strIncremental = Build.VERSION.INCREMENTAL;
		deviceInfo.strRelease = Build.VERSION.RELEASE;
		deviceInfo.strSdk = Build.VERSION.SDK;
		deviceInfo.sdk = Build.VERSION.SDK_INT;
		getInfoByApi(deviceInfo);
		return deviceInfo;
    }

	@TargetApi(8)
	static void getInfoByApi(DeviceInfo deviceInfo) {
		// Each of these fields needs API level 8; on older devices it keeps DeviceInfo's default
		// value.
		if (8 <= Build.VERSION.SDK_INT) {
			deviceInfo.strBootLoader = Build.BOOTLOADER;
		}

		if (8 <= Build.VERSION.SDK_INT) {
			deviceInfo.strCpuAbi2 = Build.CPU_ABI2;
		}

		if (8 <= Build.VERSION.SDK_INT) {
			deviceInfo.strHardware = Build.HARDWARE;
		}

		if (8 <= Build.VERSION.SDK_INT) {
			deviceInfo.strRadio = Build.RADIO;
		}
	}

	public static String getMCC(Context context) {
		if (context == null) {
			return "0";
		}
		// Configuration.mcc is 0 when the mobile country code is undefined, so the result is "0"
		// both then and for a null context.
		Configuration mConfiguration = context.getResources().getConfiguration(); // 获取当前配置的信息
		int mcc = mConfiguration.mcc;
		return "" + mcc;
	}
	//获取手机语言
	public static String getPhoneLaugange() {
				
		//获取手机语言
		Locale locale=DaemonApplication.getInstance().getLocale();
		// The language comes from the locale held by DaemonApplication.getInstance(), so no
		// Context argument is needed.
		String lanunage=locale.getLanguage();
		
		return lanunage;
			
	}
	
	//获取应用语言，固定返回英语
	public static String getSjkLaugange(Context context) {
		if(context==null)
		{
			return null;
		}
		else
		{
	        Locale myLocale = context.getResources().getConfiguration().locale;
	        // For any non-null context the result is the language of Locale.ENGLISH, "en",
	        // whatever the configured locale is.
	        String strSjk_lang=Locale.ENGLISH.getLanguage();
	        return strSjk_lang;
		}
	}
	
}
