/*
 * Builds and sends analytics records through one shared client instance. The constructor composes
 * a fixed query string of device and app fields, then creates a KInfoControl and a
 * KInfocDataReporter, and all later send, cache and timer calls are passed on to that reporter.
 * report and submitDataBatch use mReportPolicy to choose between encoding a record with getData
 * and posting it at once, or encoding it and saving it to the reporter's cache. Nothing is posted
 * or cached until initialize() has set the shared mInited flag, and nothing is posted or cached
 * while mToggle is false. unInit clears that flag and the singleton, so the next getInstance
 * builds a fresh client.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.IMicroService.Mobile.SPhoneHelper;
import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.common.kinfoc.did.DidHelper;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * KInfoc上报客户端,客户端唯一
 * 1. cleanCache/ cleanExpireCache 清理缓存数据，后者会只清理过时数据</br>
 * 2. initAutoPoster 初始化自动上报(上报间隔请见 setAutoPostDelayTime/setTimerWaitTime) 
 */
class KInfocClient extends KInfocClientNative {
	/**
	 * app的类型
	 */
	public final static int USER_APP = 0;
	public final static int SYSTEM_APP = 1;
	public final static int UPDATE_APP = 2;

	/**
	 * root 的状态
	 */
	public final static int ROOT_FALSE = 0;
	public final static int ROOT_TRUE = 1;

	/*
	 * 初始化消息
	 */
	private final static int INIT_MSG = 0x00000100;
	/*
	 * 批量上报 限制大小3K
	 */
	private final static int BATCH_REPORT_MAX_SIZE = 0x400 * 3;

	private final static String PRODUCT_ID = "sjzs";

	/**
	 * Absolute path of the app's files directory, passed to every getData, getOneData and
	 * getAllData call; like the next two fields it stays at its default when the client was built
	 * with a null context.
	 */
	String mFilePath = null;
	/**
	 * Query string from getPublicData, built once in the constructor, so its values stay fixed for
	 * this client's lifetime.
	 */
	String mDataPublic = null;
	int mProductId = 0;

	private final static String TAG = "KInfocClient";

	/**
	 * Singleton slot: getInstance fills it and unInit empties it.
	 */
	private static KInfocClient mClient = null;
	private Context mContext = null;
	private int mRootState = ROOT_FALSE;
	/**
	 * Local gate checked before every post or cache; setInfocToggle also forwards the value to the
	 * reporter.
	 */
	private boolean mToggle = true;

	private KInfocDataReporter mDataRepoter = null;
	private KInfoControl mControl = null;

	/**
	 * 上报策略
	 */
	public static final int REAL_TIME_POLICY = 0x00000000;
	public static final int DELAY_POLICY = 0x00000001;

	/**
	 * Read by report and submitDataBatch; any value other than the two policy constants is handled
	 * like DELAY_POLICY.
	 */
	private int mReportPolicy = REAL_TIME_POLICY;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	KInfocClient(Context context) {
		mContext = context;
		if (mContext != null) {
			mFilePath = mContext.getFilesDir().getAbsolutePath();
			mDataPublic = getPublicData(mContext);
			mControl = new KInfoControl(context);
			mDataRepoter = new KInfocDataReporter(context, mControl);
			mProductId = mControl.getProductID();
		}
	}

	/**
	 * Only the context from the first call is used, and later contexts are ignored until unInit
	 * clears the slot. If that first context is null, the client has no reporter, so every report
	 * path returns false or does nothing.
	 */
	public synchronized static KInfocClient getInstance(Context context) {
		if (mClient == null) {
			mClient = new KInfocClient(context);
		}
		return mClient;
	}

	/**
	 * 卸载
	 */
	public void unInit() {
		// After this the old instance's reporter is shut down, while getInstance will build a new
		// client with a new reporter.
		if(mDataRepoter!=null)
		    mDataRepoter.shutdown();
		
		if(mClient!=null)
		    mClient = null;
		// The flag is shared, so the report paths of any instance stop posting and caching until
		// initialize() runs again.
		setInited(false);
	}

	/**
	 * 检查是否已经初始化
	 * 
	 * @return true ,初始化
	 */
	public static boolean isInited() {
		return mInited;
	}

	private static void setInited(boolean inited) {
		mInited = inited;
	}

	/**
	 * Takes reports from now on, until unInit.
	 */
	public void initialize() {
		setInited(true);
	}

	/**
	 * Sends the active record, then posts every record still in the cache.
	 */
	public void sync() {
		reportActive();
		if (null != mDataRepoter) {
			mDataRepoter.postCache();
		}
	}

	/**
	 * 设置是否上报
	 * 
	 * @param isInfoc
	 *            true 上报，false，不上报
	 */
	public void setInfocToggle(boolean isInfoc) {
		mToggle = isInfoc;
		if (null != mDataRepoter) {
			mDataRepoter.setInfocToggle(isInfoc);
		}
	}

	/**
	 * 组装上报的公用数据
	 */
	private String getPublicData(Context context) {
		// Produces text such as uuid=<id>&pid=<channel>&ver=<version code>&tryno=1&..., and a null
		// from a helper, for example getVersionCode on an unknown package, is appended by
		// StringBuilder as the text null.
		StringBuilder builder = new StringBuilder();
		builder.append("uuid=");
		String uuid = "0";
		// If getUUID throws, the placeholder 0 is kept here and the same value is passed to
		// getSvrid below.
		try {
			uuid = KInfocCommon.getUUID(context);
		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
		}

		builder.append(uuid);
		//渠道号
		builder.append("&pid=");
		builder.append(KInfocCommon.getChannel(context));

		builder.append("&ver=");
		builder.append(KInfocCommon.getVersionCode(context));

		builder.append("&tryno=").append("1");

		builder.append("&db_tid1=").append("1");
		builder.append("&db_tid2=").append("1");
		builder.append("&db_tod1=").append("1");
		builder.append("&db_tod2=").append("1");
		// db_tryno carries the manifest channel from getApplicationCode, turned back into text
		// with the platform default charset.
		builder.append("&db_tryno=").append(
				new String(KInfocCommon.getApplicationCode(context)));
		builder.append("&db_iid=").append("1");
		builder.append("&db_lastver=").append("1");

		builder.append("&imsi=").append(
				KInfocReporter.getImsi(context));
		builder.append("&svrid=").append(getSvrid(context, uuid));

		// 手机语言
		builder.append("&ph_lang=").append(
				KInfocCommon.getPhoneLaugange());
		
		builder.append("&sjk_lang=");
        String sjk_lang=KInfocCommon.getSjkLaugange(context);
        // An empty or null app language is sent as the literal text null, so the field is never
        // blank.
        if(TextUtils.isEmpty(sjk_lang))
        {
        	builder.append("null");
        }
        else
        {
        	builder.append(sjk_lang);
        }
		
		builder.append("&mcc=").append(KInfocCommon.getMCC(context));

		Log.debug("KInfoc", "dataPublic:" + builder.toString());
		return builder.toString();
	}
	
	/**
	 * 获取svrid的值
	 * @param context
	 */
	public String getSvrid(Context context,String uuid)
	{
		// The id is read through DidHelper with the uuid from getPublicData and the fixed
		// PRODUCT_ID, and it is returned unchanged.
		DidHelper helper = new DidHelper(context, uuid, PRODUCT_ID);
		final String svrid = helper.readDid();
		return svrid;
	}

	public boolean reportActive() {
		// The network type is sent as its integer value in the net field.
		int type = ConnectionChangedReceiver.getNetworkType(mContext);
		
		StringBuilder builder = new StringBuilder();
		
		long installed_Day = AppPrefs.getLong("fisrt_install_day");
		long Current_Day = System.currentTimeMillis(); 
		// Whole days since the stored first-install time, truncated by integer division: 3 days
		// and 5 hours (277,200,000 ms) gives 3.
		long day = ((Current_Day - installed_Day) / 1000 / 60 / 60 / 24);
		
		builder.append("survival=");
		builder.append(String.valueOf(day));
		builder.append("&net=");
		builder.append(String.valueOf(type));
		builder.append("&activetime=");
		// BigDecimal.valueOf(long) prints the current milliseconds as plain digits.
		builder.append(BigDecimal.valueOf(Current_Day));
		builder.append("&osversion=");
		builder.append(SPhoneHelper.getPhoneSdkByString());
		builder.append("&model=");
		builder.append(SPhoneHelper.getPhoneModel());
		builder.append("&brand=");
		builder.append(SPhoneHelper.getPhoneBrand());
		builder.append("&root=");

		// The root field comes from a fresh check on each call, not from mRootState.
		if(SSuExecUtil.IsMobileRoot()) {
			builder.append(1);
		}else {
			builder.append(0);
		}
		
		// 固定上报0
		builder.append("&is_binded=");
		builder.append("0");

		builder.append("&cmpt_version=");
		builder.append(KInfocUtil.getComptVersion());

		Log.debug("Kinfoc", builder.toString());
	
		// Bypasses mReportPolicy, so the active record is posted at once even under DELAY_POLICY,
		// with isIsolateToNetType true; sync relies on this to send it before flushing the cache.
		return reportData("mobint_m_active", builder.toString(), true);
	}

	public void setRootState(int state) {
		mRootState = state;
	}

	/**
	 * 提交数据，实时策略直接上报，否则保存到本地缓存
	 * 
	 * @param tableName
	 *            表名
	 * @param dataString
	 *            数据
	 * @param isIsolateToNetType
	 */
	public void report(String tableName, String dataString,
			boolean isIsolateToNetType) {
		// A null table name or null data is dropped silently.
		if (tableName == null || dataString == null) {
			return;
		}

		switch (mReportPolicy) {
		case REAL_TIME_POLICY: {
			reportData(tableName, dataString, isIsolateToNetType);
		}
			break;
		case DELAY_POLICY: {
			saveToCache(tableName, dataString, isIsolateToNetType);
		}
			break;
		// Unknown policies fall back to caching, like DELAY_POLICY.
		default: {
			saveToCache(tableName, dataString, isIsolateToNetType);
		}
			break;
		}
	}

	/**
	 * 批量上报数据
	 * 
	 * @param tableName
	 *            表名
	 * @param dataStringLst
	 *            批量数据
	 * @param isIsolateToNetType
	 * @return true,上报成功
	 */
	public boolean submitDataBatch(String tableName,
			ArrayList<String> dataStringLst, boolean isIsolateToNetType) {
		if (tableName == null || dataStringLst == null
				|| dataStringLst.size() == 0) {
			return false;
		}
		// Only the real-time branch sets ret; the caching branches return false even after every
		// record was saved.
		boolean ret = false;
		switch (mReportPolicy) {
		case REAL_TIME_POLICY: {
			ret = reportDataBatch(tableName, dataStringLst, isIsolateToNetType);
		}
			break;
		case DELAY_POLICY: {
			for (String string : dataStringLst) {
				saveToCache(tableName, string, isIsolateToNetType);
			}
		}
			break;
		default: {
			for (String string : dataStringLst) {
				saveToCache(tableName, string, isIsolateToNetType);
			}
		}
			break;
		}
		return ret;
	}

	/**
	 * 上报实时数据
	 * 
	 * @param tableName
	 *            表名
	 * @param dataString
	 *            数据
	 * @param isIsolateToNetType
	 * @return true,成功
	 */
	private boolean reportData(String tableName, final String dataString,
			boolean isIsolateToNetType) {

		// Returns true once the data is handed to postData; postData's own result is not checked
		// here, so true does not mean the network send succeeded.
		try {
			if (mDataRepoter == null) {
				return false;
			}
			// Without initialize() or with the toggle off, nothing is encoded and the method
			// returns false.
			if (mInited == true && mToggle == true) {
				Log.debug("KInfoc", "tableName: " + tableName + " dataString: "
						+ dataString + "mDataPublic = " + mDataPublic);
				byte[] data = getData(tableName, dataString, mDataPublic,
						mProductId, mFilePath);
				if (data == null) {
					Log.debug("KInfoc", "getData return null");
					return false;
				}
				mDataRepoter.postData(data, tableName, isIsolateToNetType, true);
				return true;
			}
		} catch (Exception e) {
			Log.error(TAG, e.getMessage());
		} catch (StackOverflowError e) {
			Log.error(TAG, e.getMessage());
		}
		return false;

	}

	/**
	 * 算法策略，按照3K以下分批上报，上报失败的数据保存到缓存
	 * 
	 * @param tableName
	 *            表名
	 * @param dataStringLst
	 *            数据
	 * @param isIsolateToNetType
	 * @return true 上报成功
	 */
	private boolean reportDataBatch(String tableName,
			ArrayList<String> dataStringLst, boolean isIsolateToNetType) {

		try {
			if (mDataRepoter == null) {
				return false;
			}
			if (mInited == true && mToggle == true) {
				// Holds the per-record bytes from getOneData for the current batch;
				// currentDataStringLst holds the same records as strings, so they can be
				// re-encoded one by one if the batch post fails.
				ByteArrayOutputStream bytesStreamUrl = new ByteArrayOutputStream();
				ArrayList<String> currentDataStringLst = new ArrayList<String>();
				// iReportDataCount counts records already sent in closed batches, and
				// iSuiteMaxDataCount keeps the index where the last batch was closed.
				int iReportDataCount = 0;
				int iSuiteMaxDataCount = 0;

				for (int iPointer = 0; iPointer < dataStringLst.size(); ++iPointer) {

					currentDataStringLst.add(dataStringLst.get(iPointer));
					Log.debug("KInfoc", "tableName: " + tableName
							+ " dataString: " + dataStringLst.get(iPointer));
					byte[] data = getOneData(tableName,
							dataStringLst.get(iPointer), mFilePath);

					bytesStreamUrl.write(data, 0, data.length);

					// BATCH_REPORT_MAX_SIZE is 0x400 * 3 = 3072 bytes and the check is strict, so
					// a closed batch includes the record that crossed the limit. With five
					// 1000-byte records, the size after the fourth is 4000 > 3072, so records 0-3
					// go out together and the loop restarts with an empty stream.
					if (bytesStreamUrl.size() > BATCH_REPORT_MAX_SIZE) {
						iSuiteMaxDataCount = iPointer;
						byte[] dataBatch = getAllData(
								bytesStreamUrl.toByteArray(),
								currentDataStringLst.size(), mDataPublic,
								mProductId, mFilePath);

						// If the post fails, each record in the batch is encoded alone with
						// getData and saved to the cache.
						if (!mDataRepoter.postData(dataBatch, tableName,
								isIsolateToNetType, false)) {
							for (String string : currentDataStringLst) {
								mDataRepoter
										.saveCache(
												getData(tableName, string,
														mDataPublic, mProductId,
														mFilePath),
												tableName, isIsolateToNetType);
							}
						}

						iReportDataCount = iReportDataCount
								+ currentDataStringLst.size();
						currentDataStringLst.clear();
						bytesStreamUrl.close();
						bytesStreamUrl = new ByteArrayOutputStream();
						Log.debug("KInfoc", "clear batch report ");
					}
					Log.debug("KInfoc",
							"data size is " + bytesStreamUrl.size());
				}
				// Nothing is left when the last batch was closed on the final record and the
				// stream is empty; otherwise the rest goes out as one more batch. In the
				// five-record example, record 4 remains and is sent with the count 5 - 4 = 1.
				if ((bytesStreamUrl.size() == 0)
						&& (iSuiteMaxDataCount == (dataStringLst.size() - 1))) {
					Log.debug("KInfoc", "getData return null");
					return true;
				} else {
					byte[] dataBatch = getAllData(
							bytesStreamUrl.toByteArray(), dataStringLst.size()
									- iReportDataCount, mDataPublic, mProductId,
							mFilePath);

					if (!mDataRepoter.postData(dataBatch, tableName,
							isIsolateToNetType, false)) {
						// The cache fallback for the remainder starts at index iReportDataCount,
						// the first record that was not sent in a closed batch.
						for (int iPointerCacheUrl = 0; iPointerCacheUrl < dataStringLst
								.size()
								- iReportDataCount; ++iPointerCacheUrl) {

							mDataRepoter.saveCache(
									getData(tableName, dataStringLst
											.get(iReportDataCount
													+ iPointerCacheUrl),
											mDataPublic, mProductId, mFilePath),
									tableName, isIsolateToNetType);
						}
					}
					// true here means the remaining records were posted or cached, not that every
					// post succeeded.
					return true;
				}
			}
		} catch (Exception e) {
			Log.error(TAG, e.getMessage());
		} catch (StackOverflowError e) {
			Log.error(TAG, e.getMessage());
		}
		return false;

	}

	private boolean saveToCache(String tableName, String dataString,
			boolean isIsolateToNetType) {
		if (mDataRepoter == null) {
			return false;
		}
		if (mInited == true && mToggle == true) {
			Log.debug("KInfoc", "tableName: " + tableName + " dataString: "
					+ dataString);
			byte[] data = null;
			try {
				// A StackOverflowError while encoding is swallowed and leaves data null, which
				// makes the method return false below.
				data = getData(tableName, dataString, mDataPublic, mProductId,
						mFilePath);
			} catch (StackOverflowError e) {

			}
			if (data == null) {
				Log.debug("KInfoc", "getData return null");
				return false;
			}
			mDataRepoter.saveCache(data, tableName, isIsolateToNetType);
			return true;
		}
		return false;
	}

	/**
	 * 设置是否开启缓存
	 * 
	 * @param b
	 *            true 开启
	 */
	public void setCacheEnable(boolean b) {
		if (null != mDataRepoter) {
			mDataRepoter.setCacheEnable(b);
		}
	}

	/**
	 * 缓存是否开启
	 * 
	 * @return true ,开启
	 */
	public boolean isCacheEnable() {
		// Without a reporter the cache counts as disabled and the expiry as 0 days.
		return (null != mDataRepoter) ? mDataRepoter.isCacheEnable() : false;
	}

	/**
	 * 缓存过期的天数
	 * 
	 * @return 天数
	 */
	public long getExpireDay() {
		return (null != mDataRepoter) ? mDataRepoter.getExpireDay() : 0;
	}

	/**
	 * 设置过期天数
	 * 
	 * @param expireDay
	 *            设置天数
	 */
	public void setExpireDay(long expireDay) {
		if (null != mDataRepoter) {
			mDataRepoter.setExpireDay(expireDay);
		}
	}

	/**
	 * 清理缓存数据
	 * 
	 * @param isIsolateToNetType
	 */
	public void cleanCache(boolean isIsolateToNetType) {
		// Like the other cache and timer methods below, this only forwards to the reporter and
		// does nothing when the client was built with a null context.
		if (null != mDataRepoter) {
			mDataRepoter.cleanCache(isIsolateToNetType);
		}
	}

	/**
	 * 清理缓存数据，只清理过期的缓存数据
	 * 
	 * @param isIsolateToNetType
	 */
	public void cleanExpireCache(boolean isIsolateToNetType) {
		if (null != mDataRepoter) {
			mDataRepoter.cleanExpireCache(isIsolateToNetType);
		}
	}

	public void cleanExpireCacheThread() {
		if (null != mDataRepoter) {
			mDataRepoter.cleanExpireCacheThread();
		}
	}

	/**
	 * 取消之前定时上报
	 */
	public void uninitAutoPoster() {
		if (null != mDataRepoter) {
			mDataRepoter.uninitAutoPoster();
		}
	}

	/**
	 * 初始化定时上报
	 */
	public void initAutoPoster() {
		if (null != mDataRepoter) {
			mDataRepoter.initAutoPoster();
		}
	}

	/**
	 * 设置批量上报
	 * 
	 * @param delayTime
	 *            上报的时间间隔
	 */
	public void setAutoPostDelayTime(int delayTime) {
		if (null != mDataRepoter) {
			mDataRepoter.setAutoPostDelayTime(delayTime);
		}
	}

	/**
	 * 设置上报的间隔
	 * 
	 * @param timeWait
	 *            上报间隔
	 */
	public void setTimerWaitTime(int timeWait) {
		if (null != mDataRepoter) {
			mDataRepoter.setTimerWaitTime(timeWait);
		}
	}
	
	/**
	 * 获取上报策略
	 * @return 上报策略
	 */
	public int getReportPolicy() {
		return mReportPolicy;
	}

	/**
	 * 设置上报策略
	 * @param mReportPolicy 策略的type
	 */
	public void setReportPolicy(int mReportPolicy) {
		// Affects only later report and submitDataBatch calls; it does not move records that are
		// already cached.
		this.mReportPolicy = mReportPolicy;
	}

}
