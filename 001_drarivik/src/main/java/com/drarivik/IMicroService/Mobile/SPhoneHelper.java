package com.drarivik.IMicroService.Mobile;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.drarivik.IMicroService.common.SCommonFun;
import com.drarivik.IMicroService.root.SSuExec;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * 功能：获取手机信息的静态函数辅助类
 */
public final class SPhoneHelper
{
	/**
	 * Character buffer for every BufferedReader here: 8 * 1024 = 8192 chars.
	 */
	private static final int READ_BUFFER_SIZE = 8 * 1024;

	private static final String FILE_PATH_KERNEL = "/proc/version";
	private static final String FILE_PATH_CPU = "/proc/cpuinfo";
	private static final String FILE_PATH_CPU_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private static final String FILE_PATH_RAM = "/proc/meminfo";
	private static final String FILE_PATH_FB0 = "/dev/graphics/fb0";
	private static final String FILE_PATH_VOLD = "/etc/vold.fstab";
	private static final String DIR_PATH_CPU_NUM = "/sys/devices/system/cpu";
	private static final String FILE_PATH_PID = "/sys/class/android_usb/android0/idProduct";
	private static final String FIlE_PATH_VID = "/sys/class/android_usb/android0/idVendor";
	private static final String FILE_PATH_SERIAL = "/sys/class/android_usb/android0/iSerial";

	private static final String USB_UEVENT = "/sys/class/power_supply/usb/uevent";
	private static final String AC_UEVENT = "/sys/class/power_supply/ac/uevent";
	private static final String BATTERY_UEVENT = "/sys/class/power_supply/battery/uevent";

	/**
	 * 获取品牌
	 */
	public static String getPhoneBrand()
	{
		return android.os.Build.BRAND;
	}

	/**
	 * 获取机型
	 */
	public static String getPhoneModel()
	{
		return android.os.Build.MODEL;
	}

	/**
	 * 获取屏幕大小(宽x高, 例如：480x800)
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static String getScreenSize(Context context)
	{
		String strResult = "";
		if (null == context)
		{
			return strResult;
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		if (null == metrics)
		{
			return strResult;
		}

		strResult = String.format("%dx%d", metrics.widthPixels, metrics.heightPixels);

		return strResult;
	}

	/**
	 * 获取系统版本(SDK版本，返回int值)
	 */
	public static int getPhoneSDKByInt()
	{
		int nResult = 0;

		try
		{
			nResult = android.os.Build.VERSION.SDK_INT;
		}
		catch (Exception exception)
		{
		}

		return nResult;
	}

	/**
	 * 获取系统版本(SDK版本，返回String值)
	 */
	public static String getPhoneSdkByString()
	{
		String strResult = "";

		try
		{
			int nSdk = android.os.Build.VERSION.SDK_INT;

			switch (nSdk)
			{
			case 7:
				strResult = "2.1";
				break;
			case 8:
				strResult = "2.2";
				break;
			case 9:
				strResult = "2.3";
				break;
			// Level 10 is reported as "2.3.3", not "2.3".
			case 10:
				strResult = "2.3.3";
				break;
			case 11:
				strResult = "3.0";
				break;
			case 12:
				strResult = "3.1";
				break;
			case 13:
				strResult = "3.2";
				break;
			case 14:
				strResult = "4.0";
				break;
			case 15:
				strResult = "4.0.3";
				break;
			case 16:
				strResult = "4.1.2";
				break;
			case 17:
				strResult = "4.2.2";
				break;
			case 18:
				strResult = "4.3";
				break;
			case 19:
				strResult = "4.4";
				break;
			default:
				strResult = "moreHighLevel";
				break;
			}
		}
		catch (Exception exception)
		{
		}

		return strResult;
	}

	/**
	 * 获取固件版本
	 */
	public static String getFirmware()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 获取IMEI(设备物理地址)
	 * <p>
	 * 依赖“android.permission.READ_PHONE_STATE”权限
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static String getImei(Context context)
	{
		if (null == context)
		{
			return "";
		}

		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null == telephonyManager)
		{
			return "";
		}

		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取存储空间的可用大小
	 * 
	 * @param strPath
	 *            存储路径
	 * @return 存储总量&可用量
	 */
	public static long[] getMemorySize(String strPath)
	{
		long[] lsSize =
		{ 0, 0 };

		if (null == strPath)
		{
			return lsSize;
		}

		File file = new File(strPath);
		if (null == file || false == file.exists())
		{
			return lsSize;
		}

		StatFs stat = new StatFs(strPath);
		if (null == stat)
		{
			return lsSize;
		}

		long blockSize = stat.getBlockSize();
		long total = stat.getBlockCount();
		long available = stat.getAvailableBlocks();
		// Block counts are scaled by block size in long arithmetic. For example, 1,000,000 blocks
		// of 4096 bytes give 4,096,000,000 bytes.
		lsSize[0] = total * blockSize;
		lsSize[1] = available * blockSize;

		return lsSize;
	}

	/**
	 * 获取外部存储的路径
	 */
	@SuppressWarnings("deprecation")
	public static String getEnvironmentPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 获取内置SD卡的路径
	 */
	public static String getSdCardPath()
	{
		String line = null;
		String strResult = "";
		String[] temp1;

		File file = new File(FILE_PATH_VOLD);
		if (null == file || true != file.exists())
		{
			return strResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FILE_PATH_VOLD);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			while (null != (line = bufferedReader.readLine()))
			{
				if (null == line || true == line.equals(""))
				{
					continue;
				}

				if (true != line.startsWith("dev_mount"))
				{
					continue;
				}

				if (true == line.contains("sdcard") && true == line.contains("auto"))
				{
					// "dev_mount sdcard /mnt/sdcard auto ..." splits into fields 0..3, and field 2
					// ("/mnt/sdcard") is the result.
					temp1 = line.split("\\s+");
					if (null == temp1)
					{
						continue;
					}

					if (2 > temp1.length)
					{
						continue;
					}

					if (true == temp1[1].contains("sdcard"))
					{
						strResult = temp1[2];
						break;
					}
				}
			}

			if (null != bufferedReader)
			{
				bufferedReader.close();
				bufferedReader = null;
			}

			if (null != fileReader)
			{
				fileReader.close();
				fileReader = null;
			}
		}
		catch (IOException exception)
		{
		}

		return strResult;
	}

	/**
	 * 获取CPU的个数
	 */
	public static int getCpuCount()
	{
		File file = new File(DIR_PATH_CPU_NUM);
		// The count is the number of "cpuN" entries that CpuFilter accepts, not a reading of
		// online cores.
		File[] files = file.listFiles(new CpuFilter());

		return files.length;
	}

	/**
	 * 获取cpu类型(Processor)
	 */
	public static String getCpuType()
	{
		String line = null;
		String strResult = "";

		File file = new File(FILE_PATH_CPU);
		if (null == file || true != file.exists())
		{
			return strResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FILE_PATH_CPU);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			while (null != (line = bufferedReader.readLine()))
			{
				if (null == line || true == line.equals(""))
				{
					continue;
				}

				if (true != line.startsWith("Processor"))
				{
					continue;
				}

				int nPos = line.indexOf(": ");
				if (nPos + 2 < line.length())
				{
					strResult = line.substring(nPos + 2);
					break;
				}
			}

			if (null != bufferedReader)
			{
				bufferedReader.close();
				bufferedReader = null;
			}

			if (null != fileReader)
			{
				fileReader.close();
				fileReader = null;
			}
		}
		catch (IOException exception)
		{
		}

		return strResult;
	}

	/**
	 * 获取CPU最大频率
	 */
	public static long getCpuMaxFreq()
	{
		String line = null;
		long lResult = 0;

		File file = new File(FILE_PATH_CPU_FREQ);
		if (null == file || true != file.exists())
		{
			return lResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FILE_PATH_CPU_FREQ);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			while (null != (line = bufferedReader.readLine()))
			{
				if (null == line || true == line.equals(""))
				{
					continue;
				}

				lResult = Long.parseLong(line);
				break;
			}

			if (null != bufferedReader)
			{
				bufferedReader.close();
				bufferedReader = null;
			}

			if (null != fileReader)
			{
				fileReader.close();
				fileReader = null;
			}
		}
		catch (IOException exception)
		{
		}

		return lResult;
	}

	/**
	 * 获取内核版本
	 */
	public static String getKernelType()
	{
		String line = null;
		String strResult = "";
		String[] temp;

		File file = new File(FILE_PATH_KERNEL);
		if (null == file || true != file.exists())
		{
			return strResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FILE_PATH_KERNEL);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			while (null != (line = bufferedReader.readLine()))
			{
				if (null == line || true == line.equals(""))
				{
					continue;
				}

				if (true != line.startsWith("Linux"))
				{
					continue;
				}

				if (true == line.contains("version"))
				{
					temp = line.split("\\s+");
					if (null == temp)
					{
						break;
					}

					if (2 > temp.length)
					{
						break;
					}

					strResult = temp[2];
					break;
				}
			}

			if (null != bufferedReader)
			{
				bufferedReader.close();
				bufferedReader = null;
			}

			if (null != fileReader)
			{
				fileReader.close();
				fileReader = null;
			}
		}
		catch (IOException exception)
		{
		}

		return strResult;
	}

	/**
	 * 获取内存大小(单位KB)
	 */
	public static long getRamSize()
	{
		String line = null;
		long lResult = 0;
		String[] temp;

		File file = new File(FILE_PATH_RAM);
		if (null == file || true != file.exists())
		{
			return lResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FILE_PATH_RAM);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			while (null != (line = bufferedReader.readLine()))
			{
				if (null == line || true == line.equals(""))
				{
					continue;
				}

				if (true != line.startsWith("MemTotal"))
				{
					continue;
				}

				temp = line.split("\\s+");
				if (null == temp)
				{
					break;
				}

				if (1 <= temp.length)
				{
					lResult = Long.parseLong(temp[1]);
					break;
				}
			}

			bufferedReader.close();
			fileReader.close();
		}
		catch (IOException exception)
		{
		}

		return lResult;
	}

	/**
	 * 是否获取ROOT权限
	 */
	public static boolean isRoot()
	{
		return SSuExec.getInstance().IsMobileRoot();
	}

	/**
	 * 获取SD卡状态
	 */
	public static int getSdState()
	{
		int nSdState = 9;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_REMOVED))
		{
			nSdState = 0;
		}
		else if (state.equals(Environment.MEDIA_MOUNTED))
		{
			nSdState = 1;
		}
		else if (state.equals(Environment.MEDIA_SHARED))
		{
			nSdState = 2;
		}
		else if (state.equals(Environment.MEDIA_BAD_REMOVAL))
		{
			nSdState = 3;
		}
		else if (state.equals(Environment.MEDIA_CHECKING))
		{
			nSdState = 4;
		}
		else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
		{
			nSdState = 5;
		}
		else if (state.equals(Environment.MEDIA_NOFS))
		{
			nSdState = 6;
		}
		else if (state.equals(Environment.MEDIA_UNMOUNTABLE))
		{
			nSdState = 7;
		}
		else if (state.equals(Environment.MEDIA_UNMOUNTED))
		{
			nSdState = 8;
		}

		return nSdState;
	}

	/**
	 * 存储路径是否可读写
	 */
	public static boolean isStorageEnable(String strPath)
	{
		boolean bIsEnable = false;

		if (null == strPath)
		{
			return bIsEnable;
		}

		File file = new File(strPath);
		if (null != file && true == file.canRead() && true == file.canWrite())
		{
			bIsEnable = true;
		}

		return bIsEnable;
	}

	/**
	 * 获取图片存储大小(内置存储)
	 * 
	 * @param context
	 *            上下文
	 * @return Bytes
	 */
	public static long getInternalAllImageSize(Context context)
	{
		if (null == context)
		{
			return 0;
		}

		long longResult = queryMediaSize(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI, "_size");

		return longResult;
	}

	/**
	 * 获取图片存储大小(外部存储)
	 * 
	 * @param context
	 *            上下文
	 * @return Bytes
	 */
	public static long getExternalAllImageSize(Context context)
	{
		if (null == context)
		{
			return 0;
		}

		long longResult = queryMediaSize(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_size");

		return longResult;
	}

	/**
	 * 获取视频存储大小(外部存储)
	 * 
	 * @param context
	 *            上下文
	 * @return Bytes
	 */
	public static long getExternalAllVideoSize(Context context)
	{
		if (null == context)
		{
			return 0;
		}

		long longResult = queryMediaSize(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_size");

		return longResult;
	}

	/**
	 * 获取视频存储大小(内部存储)
	 * 
	 * @param context
	 *            上下文
	 * @return Bytes
	 */
	public static long getInternalAllVideoSize(Context context)
	{
		if (null == context)
		{
			return 0;
		}

		long longResult = queryMediaSize(context, MediaStore.Video.Media.INTERNAL_CONTENT_URI, "_size");

		return longResult;
	}

	/**
	 * 获取音乐存储大小(内部存储)
	 * 
	 * @param context
	 *            上下文
	 * @return Bytes
	 */
	public static long getInternalAllMusicSize(Context context)
	{
		if (null == context)
		{
			return 0;
		}

		long longResult = queryMediaSize(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "_size");

		return longResult;
	}

	/**
	 * 获取音乐占用存储大小(外部存储)
	 * 
	 * @param context
	 *            上下文
	 * @return Bytes
	 */
	public static long getExternalAllMusicSize(Context context)
	{
		if (null == context)
		{
			return 0;
		}

		long longResult = queryMediaSize(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_size");

		return longResult;
	}

	/**
	 * 查询指定内容类型的存储大小
	 * 
	 * @param context
	 *            上下文
	 * @param uri
	 *            内容类型
	 * @param columnName
	 *            列名
	 * @return 返回指定内容类型的存储大小。Bytes
	 */
	public static long queryMediaSize(Context context, Uri uri, String columnName)
	{
		Cursor cursor = null;
		long longResult = 0;
		int nIndex = 0;
		String strSize = "";

		if (null == context || null == uri || null == columnName)
		{
			return longResult;
		}
		
		try
		{
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(uri, null, null, null, null);
			if (null == cursor)
			{
				return longResult;
			}

			cursor.getCount();
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				nIndex = cursor.getColumnIndexOrThrow(columnName);
				strSize = cursor.getString(nIndex);

				// Any exception ends the loop, such as a size that does not parse or a missing
				// column. The sum up to that row is then returned.
				longResult += Long.parseLong(strSize);

				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
			Log.debug("", e.toString());
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}

		return longResult;
	}

	/**
	 * 获取手机pid
	 */
	public static String getPhonePid()
	{
		String strResult = "";

		File file = new File(FILE_PATH_PID);
		if (null == file || true != file.exists())
		{
			return strResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FILE_PATH_PID);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			String line = bufferedReader.readLine();
			if (null != line && 0 < line.length())
			{
				strResult = line;
			}

			bufferedReader.close();
			fileReader.close();
		}
		catch (FileNotFoundException exception)
		{
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}

		return strResult;
	}

	/**
	 * 获取手机vid
	 */
	public static String getPhoneVid()
	{
		String strResult = "";

		File file = new File(FIlE_PATH_VID);
		if (null == file || true != file.exists())
		{
			return strResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FIlE_PATH_VID);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			String line = bufferedReader.readLine();
			if (null != line && 0 < line.length())
			{
				strResult = line;
			}

			bufferedReader.close();
			fileReader.close();
		}
		catch (FileNotFoundException exception)
		{
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}

		return strResult;
	}

	/**
	 * 获取手机serial
	 */
	public static String getPhoneSerial()
	{
		String strResult = "";

		File file = new File(FILE_PATH_SERIAL);
		if (null == file || true != file.exists())
		{
			return strResult;
		}

		try
		{
			FileReader fileReader = new FileReader(FILE_PATH_SERIAL);
			BufferedReader bufferedReader = new BufferedReader(fileReader, READ_BUFFER_SIZE);

			String line = bufferedReader.readLine();
			if (null != line && 0 < line.length())
			{
				strResult = line;
			}

			bufferedReader.close();
			fileReader.close();
		}
		catch (FileNotFoundException exception)
		{
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
		}

		return strResult;
	}

	/**
	 * 获取一个遍历文件的过滤器
	 */
	static class CpuFilter implements FileFilter
	{
		@Override
		public boolean accept(File pathname)
		{
			boolean bResult = false;

			if (null == pathname)
			{
				return bResult;
			}

			// Pattern.matches needs the whole name to match. So "cpu0".."cpu9" count, but
			// "cpufreq", "cpuidle" and "cpu10" do not.
			if (Pattern.matches("cpu[0-9]", pathname.getName()))
			{
				bResult = true;
			}

			return bResult;
		}
	}

	/**
	 * 获取手机sn号
	 */
	public static String getPhoneSn()
	{
		String strResult = "";

		try
		{
			if (android.os.Build.VERSION.SDK_INT >= 9)
			{
				strResult = SystemProperties.get("ro.serialno", "unknown");
			}
		}
		catch (Exception e)
		{
		}

		return strResult;
	}

	/**
	 * 获取Apk版本号
	 */
	public static int getApkVersion(Context context)
	{
		int nApkVersion = 0;
		String strPackageName = "com.drarivik.appmall.AndroidDaemon";
		PackageInfo packageInfo = SCommonFun.getPackageInfo(context, strPackageName);
		if (null != packageInfo)
		{
			nApkVersion = packageInfo.versionCode;
		}

		return nApkVersion;
	}

	/**
	 * 获取手机IP地址
	 */
	public static String getPhoneIPAddress()
	{
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress.getHostAddress();
					}
				}
			}
		}
		catch (SocketException ex)
		{

		}
		catch (Exception ex)
		{

		}

		return null;
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @param context
	 *            上下文
	 * @return 网络类型，0表示无网络连接，1表示2G移动网络，2表示2G以上移动网络，3表示WIFI连接
	 */
	public static int getNetType(Context context)
	{
		int nNetType = 0;

		if (null == context)
		{
			return nNetType;
		}

		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectManager)
		{
			return nNetType;
		}

		NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
		if (null != networkInfo && networkInfo.isConnected())
		{
			int nNetTypeTmp = networkInfo.getType();
			if (ConnectivityManager.TYPE_WIFI == nNetTypeTmp)
			{
				if (true == isWiFiActive(context))
				{
					nNetType = 3;
				}
			}
			else
			{
				// Any non-WiFi active network, including an unknown subtype, is 2 unless
				// isMobile2G matches.
				int nSubType = networkInfo.getSubtype();
				if (true == isMobile2G(nSubType))
				{
					nNetType = 1;
				}
				else
				{
					nNetType = 2;
				}
			}
		}

		return nNetType;
	}

	/**
	 * 获取WiFi是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return 是否可用
	 */
	public static boolean isWiFiActive(Context context)
	{
		boolean bIsActive = false;
		
		if (null == context)
		{
			return bIsActive;
		}
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int nIpAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		bIsActive = (nIpAddress != 0) && wifiManager.isWifiEnabled();
		
		return bIsActive;
	}
	
	/**
	 * 检查是否移动2G网络
	 * 
	 * @param nSubType
	 *            移动网络子类型
	 * @return 是否移动2G网络。true表示移动2G网络，false表示不是移动2G网络
	 */
	private static boolean isMobile2G(int nSubType)
	{
		return TelephonyManager.NETWORK_TYPE_EDGE == nSubType
				|| TelephonyManager.NETWORK_TYPE_GPRS == nSubType
				|| TelephonyManager.NETWORK_TYPE_CDMA == nSubType
				|| TelephonyManager.NETWORK_TYPE_1xRTT == nSubType;
	}

	/**
	 * Fixed width of the string getIMSI returns, padding included.
	 */
	private static final int IMSI_LENGTH = 20;

	/**
	 * 获取IMSI序列号(20位)
	 * 
	 * @param context
	 *            上下文
	 * @return IMSI序列号(20位,不足前面补零)
	 */
	public static String getIMSI(Context context)
	{
		StringBuilder stringBuilder = null;

		if (null != context)
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String phoneIMSI = tm.getSubscriberId();

			int imsiLength = 0;
			if (null != phoneIMSI)
			{
				imsiLength = phoneIMSI.length();
			}

			stringBuilder = new StringBuilder();

			for (int index = 0; index < (IMSI_LENGTH - imsiLength); index++)
			{
				stringBuilder.append('0');
			}

			if (null != phoneIMSI)
			{
				stringBuilder.append(phoneIMSI);
			}

			return stringBuilder.toString();
		}

		return "";
	}

	/**
	 * 测试手机是否支持外部SDCard
	 * 
	 * @return true表示没有外部存储卡
	 */
	public static boolean isExtStorageEmulated()
	{
		// Returns false below SDK 14 and whenever the reflective lookup or call throws. The
		// exception is only printed.
		boolean test = false;

		if (14 <= android.os.Build.VERSION.SDK_INT)
		{
			try
			{
				Class<?> localClass = Class.forName("android.os.Environment");
				Method localMethod = localClass.getMethod("isExternalStorageEmulated");
				// The receiver argument is ignored because the method is static.
				test = ((Boolean) localMethod.invoke(localClass.getClass())).booleanValue();
			}
			catch (Exception localException)
			{
				localException.printStackTrace();
			}
		}

		return test;
	}

}
