/*
 * Coordinates the app's own upgrade: a version check sent through AppManager, a retry loop, and
 * the download or install of the returned package through AppUpgradeManager. The single instance
 * holds the latest CheckVersion, the action id of the request in flight, and a state code.
 * notifyStateChange sets the state, reports it to the one static listener, then drops terminal
 * states back to STATE_IDLE. Callers register a listener and call sendVersionCheck, receive
 * STATE_CHECKVER_END or STATE_CHECKVER_FAIL through onResult, and may then call startToDownLoad,
 * whose progress arrives through onDownloadStateChange.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetWorkConnectUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpDataListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.CheckVersion;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocCommon;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class SelfUpgradeManager implements
		HttpDataListener,
		ConnectionChangedReceiver.NetworkListener,
		AppUpgradeManager.DownloadStateListener {

	private static SelfUpgradeManager mInstance = null;
	/**
	 * A single static slot: registering replaces the previous listener, and every state goes only
	 * to whoever registered last.
	 */
	private static SelfUpgradeEventListener sCurUpgradeEventListener = null;
	private int mCurState = SelfUpgradeEventListener.STATE_IDLE;
	/**
	 * -1 until the first sendVersionCheck; onResult ignores responses carrying any other action
	 * id.
	 */
	private int mCurActionId = -1;
	private CheckVersion mCurVersionData = null;
	/**
	 * Counts resends of the current check and is reset to 0 by each sendVersionCheck.
	 */
	private int mRetryCount = 0;
	private Context mContext = null;
	/**
	 * Built once by initSendData and reused for every send and resend; only reqType changes
	 * between calls.
	 */
	private HashMap<String, Object> mSendData = null;

	public static SelfUpgradeManager getInstance() {
		if (mInstance == null) {
			synchronized (SelfUpgradeManager.class) {
				if (mInstance == null) {
					mInstance = new SelfUpgradeManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 注册自更新监听，同一时间只保留一个监听。
	 * @param selfUpdaEventListener
	 */
	public static void registerUpgradeListener(
			SelfUpgradeEventListener selfUpdaEventListener) {
		sCurUpgradeEventListener = selfUpdaEventListener;
	}

	/**
	 * 注销自更新监听
	 * @param selfUpdaEventListener
	 */
	public static void unregisterUpgradeListener(
			SelfUpgradeEventListener selfUpdaEventListener) {
		// The identity check stops a listener that was already replaced from clearing the newer
		// one.
		if (sCurUpgradeEventListener == selfUpdaEventListener) {
			sCurUpgradeEventListener = null;
		}
	}

	/**
	 * Synchronized on the class, so listener callbacks do not run concurrently; sendType is
	 * accepted but not used.
	 */
	public synchronized static void notifyUpgradeEvent(int nState,
			int sendType, CheckVersion checkData) {
		if (sCurUpgradeEventListener != null) {
			sCurUpgradeEventListener.onSelfUpgradeEvent(nState, checkData);
		}
	}

	private SelfUpgradeManager() {
		mContext = DaemonApplication.mContext;
	}

	/**
	 * 判断当前是否可以发送自更新检查：空闲状态或从设置界面发起时可以发送。
	 * 
	 * @param sendType
	 *            检查方式，可以是homeview, settingview ,alarm
	 */
	public boolean checkSendStatue(int sendType) {
		boolean isCheckSend = false;
		if (mCurState == SelfUpgradeEventListener.STATE_IDLE) {
			isCheckSend = true;
		} else if(sendType == SelfUpgradeEventListener.TYPE_SETTINGVIEW){
			isCheckSend = true;
		}
		return isCheckSend;
	}

	public void sendVersionCheck(int sendType) {
		if (!NetWorkConnectUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
			// Sent straight to the listener rather than through notifyStateChange, so mCurState is
			// left unchanged.
			notifyUpgradeEvent(SelfUpgradeEventListener.STATE_NONET,
					sendType, mCurVersionData);
		} else {
			// 发送网络请求
			AppManager.getInstance().clear(
					0, mCurActionId);// 去除可以请求的check_upGrade数据

			// The clear above still uses the previous action id, since the new one is chosen
			// below. Clearing mCurVersionData means getCurCheckVersionData and startToDownLoad see
			// null until this check succeeds.
			mRetryCount = 0;
			mCurVersionData = null;

			// 进行判断获取mCurActionId
			if (sendType == SelfUpgradeEventListener.TYPE_ALARM) {
				mCurActionId = 23;// Alarm
			} else if (sendType == SelfUpgradeEventListener.TYPE_SETTINGVIEW) {
				mCurActionId = 24;// 设置自更新界面
			} else if (sendType == SelfUpgradeEventListener.TYPE_HOMEVIEW) {
				mCurActionId = 8;// HOME界面
			}

			notifyUpgradeEvent(SelfUpgradeEventListener.STATE_CHECKVER_BEGIN,
					0, mCurVersionData);
			// This must run before send, because send passes the mSendData field, not the returned
			// map.
			initSendData(sendType);
			AppManager.getInstance().send(0, this,
					mCurActionId, mSendData);
		}
	}

	/**
	 * 开始下载自更新包
	 * @param showDownLoadBar 是否在状态栏显示下载
	 * @return true表示正在下载或已开始下载
	 */
	public boolean startToDownLoad(boolean showDownLoadBar) {
		boolean isLoad = false;
		if (mCurVersionData != null) {
			String sdStatus = Environment.getExternalStorageState();
			if (sdStatus == null || !sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				BasicActivity.showToast(
						mContext.getString(R.string.NoSDcard), Toast.LENGTH_SHORT);
				notifyStateChange(SelfUpgradeEventListener.STATE_NO_SDCARD, 0, mCurVersionData);
			} else {
				AppUpgradeManager appUpgradeManager = AppUpgradeManager
						.getInstance(mCurVersionData);
				
				// 检查已下载的apk文件是否OK
				if (isNewApkHasIn()) {
					// A local APK whose version code and CRC both match is reused without a
					// download: the install notification is posted, and with showDownLoadBar the
					// installer starts. The method still returns false here.
					notifyStateChange(SelfUpgradeEventListener.STATE_APKFILE_HASIN,
							0, mCurVersionData);
					NotificationUtil.sendSelfUpdInstallNotification(mCurVersionData, null);
					if (showDownLoadBar) {
						appUpgradeManager.startInstall();
					}
				}else if(!NetWorkConnectUtil.isNetworkAvailable(mContext)){
					Toast.makeText(mContext,
							mContext.getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
					notifyStateChange(SelfUpgradeEventListener.STATE_NONET,
							0, mCurVersionData);
				} else {
					// While a download is already running, a foreground request only switches that
					// download to a visible, non-background one instead of starting a second.
					if (mCurState == SelfUpgradeEventListener.STATE_DOWNLOAD_BEGIN) {
						if (showDownLoadBar) {
							appUpgradeManager.setIsShowStatusBar(showDownLoadBar);
							appUpgradeManager.setIsBgDownload(false);
						}
						BasicActivity.showToast(R.string.sjk_upgrade_notify, Toast.LENGTH_SHORT);
						notifyStateChange(SelfUpgradeEventListener.STATE_DOWNLOAD_BEGIN, 0, mCurVersionData);
						isLoad = true;
					} else {
						// As download state listener this instance moves mCurState to
						// STATE_DOWNLOAD_BEGIN once AppUpgradeManager reports LOADING.
						appUpgradeManager.setDownStateListener(this);
						appUpgradeManager
								.setIsShowStatusBar(showDownLoadBar);
						ConnectionChangedReceiver
								.registerNetworkLisener(appUpgradeManager);
						String strUrl = mCurVersionData.getDowloadurl();
						// isLoad briefly carries the background flag for startDownload (true when
						// no status bar is shown), then is set to true so callers show download UI
						// at once.
						isLoad = !showDownLoadBar;// 不显示状态栏时在后台下载
						appUpgradeManager.startDownload(strUrl, isLoad);
						isLoad = true;// 立刻给出UI显示下载.
					}
				}
			}
		}
		return isLoad;
	}

	public int getCurState() {
		return mCurState;
	}

	public CheckVersion getCurCheckVersionData() {
		return mCurVersionData;
	}

	/**
	 * 注册进度条监听。
	 * @param progressListener
	 */
	public void setProgressListener(AppUpgradeManager.DownloadProgressListener progressListener) {
		if (mCurVersionData != null)
		{
			AppUpgradeManager appUpgradeManager = AppUpgradeManager
			.getInstance(mCurVersionData);
			appUpgradeManager.setDownloadProgressListener(progressListener);
		}
	}

	public int getDownloadProgress() {
		int iProgress = -1;
		if (mCurVersionData != null
				&& mCurState == SelfUpgradeEventListener.STATE_DOWNLOAD_BEGIN) {
			AppUpgradeManager appUpgradeManager = AppUpgradeManager
					.getInstance(mCurVersionData);
			iProgress = appUpgradeManager.getCurProgress();
		}
		return iProgress;
	}
	
	public boolean isForceDownloading() {
		boolean isDownloading = false;
		if (mCurVersionData != null
				&& mCurState == SelfUpgradeEventListener.STATE_DOWNLOAD_BEGIN) {
			if(mCurVersionData.getIsforce() == 1){
				isDownloading = true;
			}
		}
		return isDownloading;
	}

	
	@Override
	public void NetworkChangeNotify(int nType) {// ConnectionChangedReceiver
		if (nType == 4) { // 网络断开
			AppManager.getInstance().clear(0);
		}
	}

	@Override
	public void onResult(int nActionId, Response response) {
		if (nActionId == mCurActionId) {
			if (response != null && Response.ResponseCode.Succeed == response.getResponseCode()
					&& response.getObj() != null) {
				// 检查更新成功
				mCurVersionData = (CheckVersion) response.getObj();
				notifyStateChange(SelfUpgradeEventListener.STATE_CHECKVER_END,
						0, mCurVersionData);
			} else {
				// Failures raise mRetryCount to 1, 2 and 3, each followed by a resend 3 seconds
				// later with the same mSendData. The fourth failure, at count 3, reports
				// STATE_CHECKVER_FAIL with null data, so a check is tried four times in all.
				if (mRetryCount == 3) {
					notifyStateChange(
							SelfUpgradeEventListener.STATE_CHECKVER_FAIL, 0,
							null);
				} else {
					mRetryCount++;
					AppManager.getInstance().clear(0,
							mCurActionId);
					UiInstance.getInstance().postRunnableDelayedToHandler(new Runnable() {
								@Override
								public void run() {
									AppManager.getInstance().send(0, 
											SelfUpgradeManager.this, 
											mCurActionId, 
											mSendData);
								}
							}, 3000L);
				}
			}
		}
	}

	@Override
	public void onDownloadStateChange(AppUpgradeManager.DownLoadStatue lastState,
			AppUpgradeManager.DownLoadStatue newState) {
		if (newState == AppUpgradeManager.DownLoadStatue.DOWNED) {
			notifyStateChange(SelfUpgradeEventListener.STATE_DOWNLOAD_END, 0,
					mCurVersionData);
		} else if (newState == AppUpgradeManager.DownLoadStatue.NONE) {
			// NONE after LOADING counts as a failed download; NONE reached from any other state is
			// ignored.
			if(lastState == AppUpgradeManager.DownLoadStatue.LOADING)
			{
				notifyStateChange(SelfUpgradeEventListener.STATE_DOWWNLOAD_FAIL, 0, mCurVersionData);
			}
		} else if (newState == AppUpgradeManager.DownLoadStatue.LOADING) {
			// This is the only state set through notifyStateChange that persists.
			// getDownloadProgress, isForceDownloading and the running-download branch of
			// startToDownLoad all test it.
			notifyStateChange(SelfUpgradeEventListener.STATE_DOWNLOAD_BEGIN, 0,
					mCurVersionData);
		}
	}

	@Override
	public void onStateChange(int nStart, int nEnd, long lProgress, long lTotal) {

	}

	private void notifyStateChange(int nNewState, int nSendType,
			CheckVersion checkData) {
		// The listener runs while mCurState still holds the new value, so getCurState called
		// inside the callback returns, for example, STATE_CHECKVER_END. For the states listed
		// below it reads STATE_IDLE once the callback returns.
		mCurState = nNewState;
		notifyUpgradeEvent(mCurState, nSendType, checkData);
		
		if(mCurState == SelfUpgradeEventListener.STATE_CHECKVER_END
				|| mCurState == SelfUpgradeEventListener.STATE_CHECKVER_FAIL
				|| mCurState == SelfUpgradeEventListener.STATE_APKFILE_HASIN
				|| mCurState == SelfUpgradeEventListener.STATE_DOWNLOAD_END
				|| mCurState == SelfUpgradeEventListener.STATE_DOWWNLOAD_FAIL
				|| mCurState == SelfUpgradeEventListener.STATE_NONET
				|| mCurState == SelfUpgradeEventListener.STATE_NO_SDCARD)
		{
			// 状态恢复成闲置,以便下次更新进行检查
			mCurState = SelfUpgradeEventListener.STATE_IDLE;// 将当前状态恢复为闲置.
		}
	}

	/**
	 * 判断新的文件是否已经在本地
	 * 
	 * @return
	 */
	private boolean isNewApkHasIn() {
		boolean isIn = false;
		if (mCurVersionData != null) {
			String filePath = AppUpgradeManager.getApkFilePath();
			if (filePath != null) {
				File file = new File(filePath);
				if (file.exists()) {
					PackageInfo pInfo = mContext.getPackageManager()
							.getPackageArchiveInfo(filePath, 0);
					// 本地apk的版本号需与目标版本一致
					if (pInfo != null
							&& mCurVersionData.getVersionCode() == pInfo.versionCode) {
						boolean isFileOk = false;
						//检查文件Crc
						CRC32 crc32 = new CRC32();
						FileInputStream fStream = null;
						try {
							fStream = new FileInputStream(file);
							byte[] sBuffer = new byte[1024 * 10];
							int len = 0;
							while ((len = fStream.read(sBuffer)) > 0) {
								crc32.update(sBuffer, 0, len);
							}

							long ulCrc32 = crc32.getValue();
							crc32.reset();

							// Long.toHexString gives lowercase hex without leading zeros, so the
							// CRC string from the server must be in exactly that form; 0x0000ABCD
							// compares as "abcd". Any read error leaves isFileOk false, and the
							// file is treated as absent.
							String strCrc32 = Long.toHexString(ulCrc32);
							isFileOk = strCrc32.equals(mCurVersionData.getCrc());
						} catch (Exception e) {
						} finally{
							if (fStream != null) {
								try {
									fStream.close();
								} catch (Exception e2) {
								}
							}
						}

						if(isFileOk)
						{
							isIn = true;
						}
					}
				}
			}
		}

		return isIn;
	}

	private Map<String, Object> initSendData(int nUserAction) {
		if (mSendData == null) {
			mSendData = new HashMap<String, Object>();

			// 附加，当前版本的版本号、及后缀名(0为公测，非0为内测)
			PackageInfo info = UIutil.GetPackageInfo(mContext);
			if (info != null) {
				int nCode = info.versionCode;
				mSendData.put("vCode", nCode);

				String strVersion = info.versionName;
				if (strVersion != null) {
					int nLength = strVersion.length();
					// Only the last four characters of versionName are tested. "5.1.0beta" yields
					// vType 1; "5.1.0" and names shorter than four characters yield 0. A null
					// versionName adds no vType.
					if (nLength >= 4) {
						strVersion = strVersion.substring(nLength - 4);
						if (strVersion.equalsIgnoreCase("beta")) {
							mSendData.put("vType", 1);
						} else {
							mSendData.put("vType", 0);// 公测版本
						}
					} else {
						mSendData.put("vType", 0);// 公测版本
					}
				}
			}

			String id = KInfocCommon.getIMEI(mContext);
			// The device id goes out only as an MD5 hex string; if that result is null, no "id"
			// key is added.
			id = StringUtil.getMD5HexString(id);
			if (id != null) {
				mSendData.put("id", id);
			}

			String strChannelId = KInfocCommon.getAppInfoChanel(mContext);
			if (strChannelId != null) {
				mSendData.put("cCode", strChannelId);
			}
		}

		// reqType is rewritten on every call while the rest of the cached map stays fixed; an
		// unknown type keeps the previous reqType.
		if (nUserAction == SelfUpgradeEventListener.TYPE_ALARM) {
			mSendData.put("reqType",
					0);//后台通知
		}else if (nUserAction == SelfUpgradeEventListener.TYPE_HOMEVIEW) {
			mSendData.put("reqType",
					1);//首页升级提示
		} else if (nUserAction == SelfUpgradeEventListener.TYPE_SETTINGVIEW) {
			mSendData.put("reqType",
					2);//手动检查升级
		}

		return mSendData;
	}

	/**
	 * 自更新主动开始检查、结束检查、开始下载提示、下载end以及下载失败提示的回调事件
	 * 提供了刷新UI的回调
	 */
	public static interface SelfUpgradeEventListener {
		public static final int STATE_IDLE = 0;
		public static final int STATE_CHECKVER_BEGIN = 1;// 轮询检查新版本
		public static final int STATE_CHECKVER_END = 2;// 轮询发送检查结束，有数据回来了。
		public static final int STATE_CHECKVER_FAIL = 3;// 轮询发送检查结束
														// .检查失败（重试3次，失败后），轮询等待下次alarm到来进行检查。
		public static final int STATE_DOWNLOAD_BEGIN = 4;// 有更新，用户主动触发下载更新(包括StatusBar及模拟)
		public static final int STATE_APKFILE_HASIN = 5;// 无须再重新下载刚下载好的apk的文件标记。
		public static final int STATE_DOWNLOAD_END = 6;// 下载完毕，可以提示安装(包括统一安装提示,StatusBar上的提示交给外部弹出即可)
		public static final int STATE_DOWWNLOAD_FAIL = 7;//下载失败，提醒用户有种失败后好再次下载的响应。
		public static final int STATE_NO_SDCARD = 9;//下载失败，提醒用户没有SDCARD了。
		public static final int STATE_NONET = 8;

		/**
		 * The type picks both the action id and the reqType in sendVersionCheck: home gives 8 and
		 * 1, settings 24 and 2, alarm 23 and 0.
		 */
		public static final int TYPE_HOMEVIEW = 1;// 推动更新，包括了自动更新
		public static final int TYPE_SETTINGVIEW = 2;// 设置自更新界面。
		public static final int TYPE_ALARM = 3;// alarm

		/**
		 * 返回检查方式
		 * 
		 * @return
		 */
		public int getType();

		/**
		 * 通过此回调，外部进行UI刷新即可.
		 * 
		 * @param nState
		 * @param updateData
		 */
		public void onSelfUpgradeEvent(int nState, CheckVersion updateData);
	}
}
