/*
 * Downloads apps one item at a time. Callers add ListAppBean entries: each is written to the
 * downloading-apps table and handed to the BaseQueueManager queue. The queue's doAction then calls
 * getContent, which downloads with HTTP Range resume, while doAction handles retries and, on
 * success, installation. Progress leaves through DOWNLOAD_APP_ACTION broadcasts and a
 * notification, and the database row keeps the resume offset and state between attempts. Network
 * changes arrive through NetworkChangeNotify: losing the network pauses everything into
 * appIdCache, network type 3 resumes it, and mobile types resume only within thirty minutes of the
 * user's consent. The volatile flags isdownloadpause and isDelOper let stop and delete calls end
 * the loops inside doAction and getContent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.IMicroService.boardcast.ConnectionChangedReceiver;
import com.drarivik.IMicroService.root.SSuExecUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CAppTask;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetWorkConnectUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueue;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.file.BaseQueueManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpConnector;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.DownloadAnimation;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.apkpatch.ApkPatchTaskManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.AutoInstaller;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;
import com.drarivik.common.kinfoc.UrlResponse;
import com.drarivik.common.kinfoc.UrlResponses;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DownLoadAppManager extends BaseQueueManager implements ConnectionChangedReceiver.NetworkListener{
	private final static String TAG = DownLoadAppManager.class.getSimpleName();
	/**
	 * Action and extra keys of the status broadcast sent by both updateDownLoadStatus overloads;
	 * receivers read progress, the app id or package name, and the status code from these.
	 */
	public static final String DOWNLOAD_APP_ACTION = "download.app.DOWNLOAD_APP"; 
	public static final String DOWNLOAD_APP_PKNAME = "pkname"; 
	public static final String DOWNLOAD_APP_PROGRESS = "progress"; 
	public static final String DOWNLOAD_APP_ID = "id";
	public static final String DOWNLOAD_STATUS = "download_status";
	/**
	 * getContent refreshes the rate text, progress listener and notification only when both
	 * thresholds are passed, more than 4096 bytes and more than 500 ms since the last refresh, or
	 * at 100 percent; the database row is still written after every read.
	 */
	public static final int MIN_PROGRESS_STEP = 4096;
	public static final long MIN_PROGRESS_TIME = 500;
	/**
	 * Rate sample shared with updateAppDownloadRateStr: the start time (-1 means no sample yet)
	 * and the downloaded megabytes at that moment. getContent's finally block resets the time to
	 * -1, so each attempt starts a fresh sample.
	 */
	private static long mDownloadStartTime = -1;
	private static double mAppSizeInStartDownload = 0.0;
	/**
	 * Formats M/s rates with two decimals, e.g. a rate of 1536 K/s is divided by 1000 and shown as
	 * 1.54M/s.
	 */
	public static DecimalFormat DF = new DecimalFormat("#.00");
	/**
	 * Last computed rate text, copied into the download notification by getContent.
	 */
	public static String mDownloadRate = "0K/s";
	
	public final static String CMD_RESULT = "cmd_result";
	
	/**
	 * Id of the app doAction is working on: 0 before the first download and -1 after it ends or is
	 * deleted. The add methods compare against it so the active app is not queued again unless it
	 * is paused.
	 */
	public int Download_AppId = 0;
	/**
	 * True from the start of doAction until doFinish; getdownloadingNum and the add methods use it
	 * to count the running item and to choose broadcast status 0 or -1.
	 */
	private volatile boolean isdownloading = false;
	private ArrayList<DownloadingListener> downloadingListeners = new ArrayList<DownLoadAppManager.DownloadingListener>();
	/**
	 * Set by stop, delete, network loss and the storage-error codes of handleException. The retry
	 * loop in doAction and the read loop in getContent both check it, and doAction clears it when
	 * the next item starts.
	 */
	private volatile boolean isdownloadpause = false;
	/**
	 * Set when the running item is deleted, so doAction broadcasts -2 and skips the failure write,
	 * the success write and installation.
	 */
	private volatile boolean isDelOper = false;
	
	/**
	 * Last download or resume prompt shown; kept so that switching to network type 3 can dismiss
	 * it.
	 */
	private Dialog dialog;
	/**
	 * Consent to download on mobile networks and the time it was given; isDownloadOnMobile()
	 * withdraws it once VALID_TIME_ON_MOBILE, 30 × 60 × 1000 = 1,800,000 ms, has passed.
	 */
	private boolean isDownloadOnMobile = false;
	private long timeOfOnMobile = System.currentTimeMillis();
	private static final int VALID_TIME_ON_MOBILE = 30 * 60 * 1000;//用户选择3g下载后，保持状态的时间，半小时
	
	/**
	 * Reached only through getInstance. Registers for network changes, records the current type so
	 * NetworkChangeNotify can ignore repeats, and calls openFile(null) only to create the download
	 * directory.
	 */
	private DownLoadAppManager() {
		ConnectionChangedReceiver.registerNetworkLisener(this);
		curNetType = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
		openFile(null);
	}
	
	/**
	 * Items that were running or queued when the network was lost, keyed by app id;
	 * cacheDownloadAppId fills it and resumeAllDownloadTask drains it.
	 */
	private HashMap<Integer, DownloadInfo> appIdCache= new HashMap<Integer, DownloadInfo>();
	/**
	 * Items added while offline and stored as stopped; resumeAllDownloadTask(true) merges them
	 * into appIdCache, and the delete methods remove entries from it.
	 */
	private HashMap<Integer, DownloadInfo> onlyWifiDownloadCache= new HashMap<Integer, DownloadInfo>();
	/**
	 * Last network type seen, so NetworkChangeNotify acts only on a change.
	 */
	private int curNetType = 0;
	
	/**
	 * Database copy of the item being downloaded, set in doAction and cleared when it ends;
	 * getBeanFromQueueById returns it when its id equals Download_AppId.
	 */
	public DownloadInfo curDownLoad = null;

	private static DownLoadAppManager appManager;
	
	/**
	 * Creates the manager lazily; synchronized so two threads cannot both construct it and
	 * register two network listeners.
	 */
	public static synchronized DownLoadAppManager getInstance(){
		if(null == appManager){
			appManager = new DownLoadAppManager();
		}
		return appManager;
	}

	/*********************************** 监听下载器 ********************************/
	public interface DownloadingListener {
		public void notifyDownloading(int downloadingNum);
	}

	/**
	 * Calls every registered listener with the count; null entries are skipped.
	 */
	private void notifyDownloading(int downloadingNum){
		Iterator<DownloadingListener> iterator = downloadingListeners.iterator();
		while(iterator.hasNext()) {
			DownloadingListener listener = iterator.next();
			if(listener != null){
				listener.notifyDownloading(downloadingNum);
			}
		}
	}
	
	/**
	 * A listener that is already registered is ignored, so each listener is called at most once
	 * per event.
	 */
	public void registerDownloadingListener(DownloadingListener listener){
		if(!downloadingListeners.contains(listener)) {
			downloadingListeners.add(listener);
		}
	}
	
	public void unregisterDownloadingListener(DownloadingListener listener){
		if(downloadingListeners.contains(listener)) {
			downloadingListeners.remove(listener);
		}
	}
	/*****************************************************************/
	
	
	
	/**
	 * 根据id删除APP的安装包文件
	 * 
	 */
	private static void delFile(ListAppBean bean) {
		File delFile = new File(CConstant.getFileDir() + "/"
				+ bean.getId() + ".apk");
		if (null != delFile && delFile.exists()) {
			delFile.delete();
		}		
		String pa = CConstant.getFilePathByName(bean);
		if(null != pa){
			delFile = new File(pa);
			if (null != delFile && delFile.exists()) {
				delFile.delete();
			}
		}		
	}
	
	/**
	 * 根据id删除APP的安装包文件
	 * 
	 */
	private static void delFile(DownloadInfo bean) {
		File delFile = new File(CConstant.getFileDir() + "/"
				+ bean.getAppid() + ".apk");
		if (null != delFile && delFile.exists()) {
			delFile.delete();
		}		
		String pa = CConstant.getFilePathByName(bean);
		if(null != pa){
			delFile = new File(pa);
			if (null != delFile && delFile.exists()) {
				delFile.delete();
			}
		}		
	}
	
	/**
	 * 入库后刷新状态到监听里动画
	 * 
	 * @param  int id
	 * @param  int status
	 * @param  int progressdata
	 */
	public static void updateDownLoadStatus(int id,int status,int progressdata){
		if(DaemonApplication.mContext != null){
			Log.debug(TAG, "download data progress:" + progressdata);
			Intent intent = new Intent();
			intent.setAction(DOWNLOAD_APP_ACTION);
			intent.putExtra(DOWNLOAD_APP_PROGRESS, progressdata);
			intent.putExtra(DOWNLOAD_APP_ID, id);
			intent.putExtra(DOWNLOAD_STATUS, status);
			DaemonApplication.mContext.sendBroadcast(intent);
		}			
	}
	
	/**
	 * 入库后刷新状态到监听里动画
	 * 
	 * @param  String pkname
	 * @param  int status
	 * @param  int progressdata
	 */
	public static void updateDownLoadStatus(String pkname, int status,int progressdata){
		if(DaemonApplication.mContext != null){
			Log.debug(TAG, "download data progress:" + progressdata);
			Intent intent = new Intent();
			intent.setAction(DOWNLOAD_APP_ACTION);
			intent.putExtra(DOWNLOAD_APP_PROGRESS, progressdata);
			intent.putExtra(DOWNLOAD_APP_PKNAME, pkname);
			intent.putExtra(DOWNLOAD_STATUS, status);
			DaemonApplication.mContext.sendBroadcast(intent);
		}			
	}

	/**
	 * Unregisters the network listener if the manager is ever collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		ConnectionChangedReceiver.unregisterNetworkLisener(this);
	}
	
	/**
	 * 判断是否在下载队列
	 * 
	 * @param id
	 * @return
	 */
	public boolean isContainsInQueueById(int id) {
		synchronized (queryObjects) {
			boolean b = false;

			for (int i = 0; i < queryObjects.size(); i++) {
				DownloadInfo tmp = (DownloadInfo) queryObjects.get(i);
				if (tmp.getAppid() == id) {
					b = true;
					break;
				}
			}
			return b;
		}

	}
	/**
	 * 根据id在下载队列里获取一个下载对象
	 * 
	 * @param infoid
	 * @return
	 */
	public DownloadInfo getBeanFromQueueById( int infoid) {
		synchronized (queryObjects) {
			for (int i = 0; i < queryObjects.size(); i++) {
				DownloadInfo bean = (DownloadInfo) queryObjects.get(i);
				if(null != bean && bean.getAppid() == infoid){
					return bean;
				}
			}
			
			if(null != curDownLoad && Download_AppId == infoid){
				return curDownLoad;
			}

			return null;
		}

	}
	/**
	 * 根据appid在下载队列里删除
	 * 
	 * @param appid
	 */
	private void removeFromDownloadQueueForAppId(int appid) {
		synchronized (queryObjects) {
			for (int i = 0; i < queryObjects.size(); i++) {
				DownloadInfo bean = (DownloadInfo) queryObjects.get(i);
				if (bean.getAppid() == appid) {
					queryObjects.remove(i);
					break;
				}

				Log.debug(TAG, "downloaded removeFrom bean is"
						+ bean.getAppname() + "  list size-->"
						+ queryObjects.size());
			}
		}

	}
	/**
	 * 删除下载队列
	 * 
	 */
	private void removeAllFromDownloadQueue() {
		synchronized (queryObjects) {
			queryObjects.clear();
		}

	}
	
	/**
	 * 打开文件，如果路径不存在，则创建
	 * 
	 * @return File
	 */
	private static File openFile(DownloadInfo appBean) {
		File file = null;
		
		String f = CConstant.getFileDir();
		File s = new File(f);
		if (!s.exists()) {
			File parent = s.getParentFile();
			if (!parent.exists()) {
				if(!parent.mkdir()){
					parent.mkdir();
				}
			}
			if(!s.mkdir()){
				s.mkdir();
			}
		}
		if(s.exists() && !s.isDirectory()){
			if(s.delete()){
				if(!s.mkdir()){
					s.mkdir();
				}
			}
		}
		if (s.exists() && appBean != null) {
			String pa = CConstant.getFilePathByName(appBean);
			if(null != pa){
				file = new File(pa);		
			}
		}
		
		return file;
	}
	
	/**
	 * Hands a whole batch to the base-class queue with the application context.
	 */
	private void startAllDownload(Collection<DownloadInfo> infolist) {
		Log.info(TAG, "startDownload all......");
		super.handelQueue(infolist,DaemonApplication.mContext);
	}
	
	@Override
	public boolean doAction(Object object, Context context) {
		DownloadInfo bean = (DownloadInfo) object;
		if (bean == null || bean.getAppid() <= 0) {
			return false;
		}
		
		int downloadState;
		
		// Counts the running item plus everything still pending.
		notifyDownloading(queryObjects.size() + 1);
		isdownloading = true;
		isDelOper = false;
		// 判断是否要停止的状态
		isdownloadpause = false;
		// Set before the database lookup so stop and delete calls from other threads can already
		// target this item.
		Download_AppId = bean.getAppid();
		// Only a persisted row with a download URL is downloaded; otherwise the method falls
		// through and returns false.
		DownloadInfo downloadsitem = (DownloadInfo) DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID", Download_AppId, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		if (downloadsitem != null && bean.getAppid() == downloadsitem.getAppid() 
				&& !TextUtils.isEmpty(downloadsitem.getDownlaodurl())) {
			downloadState = 0;
			// 更新tostate
			updateDownLoadStatus(downloadsitem.getAppid(), downloadState, downloadsitem.getProgress());
			// The progress listener exists only on the queued bean, so it is moved to the database
			// copy that getContent reports through.
			downloadsitem.setDownloadProgressListener(bean.getDownloadProgressListener());
			
			curDownLoad = downloadsitem;

			// 下载一个APP
			if (downloadsitem != null && downloadsitem.getAppid() > 0) {
				
				// i counts attempts, three at most; the loop also ends as soon as a pause, a
				// delete or 100 percent is seen.
				int i = 0;
				int netException = 0;
				while (i < 3 && !isdownloadpause
						&& downloadsitem.getProgress() != 100 && !isDelOper) {

					// Without a connection the attempt is skipped but still counted, so three
					// checks without network end the loop.
					if (NetWorkConnectUtil
							.isNetworkAvailable(DaemonApplication.mContext)) {
						
						long start = System.currentTimeMillis();
						try {
							getContent(downloadsitem);
						} catch (Exception e) {
							
							
							// Each failure goes into the shared UrlResponses log with its elapsed
							// time and attempt number; the log is sent after the third attempt, or
							// by getContent on the next successful connect.
							String errstr = e.toString();
							long end = System.currentTimeMillis();
							long spendtime = end - start;
							UrlResponses.getIntance().addUrlResponse(new UrlResponse(spendtime, errstr));
							UrlResponses.getIntance().setRetryTimes(i);
							
							// handleException may set isdownloadpause for storage errors, which
							// breaks the loop just below, or may reset the offset and delete the
							// file so the next attempt starts at byte 0.
							netException = handleException(downloadsitem, netException, e);

						}
						
						
					}
					
					if (isdownloadpause || isDelOper
							|| downloadsitem.getProgress() == 100) {
						// 如果已经停止或者下载完成，跳出循环
						break;
					}
					
					
					if (i != -1) {
						// Back-off from getSleepTime: 1 s after the first attempt and 2 s after
						// the second and third.
						int sleeptime = getSleepTime(i);

						try {
							Thread.sleep(sleeptime);
						} catch (InterruptedException e) {
						}
					}
					
					i++;
					// After the third attempt the accumulated connection log is sent as a failed
					// report and then cleared.
					if (i == 3) {
						
						KInfocHelper.sendUrlConnection(UrlResponses.getIntance().getUrlResponses(), i, downloadsitem.getDownlaodurl(), 
								downloadsitem.getAppid(), downloadsitem.versionCode, 
								downloadsitem.getAppname(), downloadsitem.marketName, false);
						
						UrlResponses.getIntance().clear();
					}
				}

				// A delete takes precedence: status -2 is broadcast and nothing is written back
				// here, because the delete methods remove the row themselves.
				if (isDelOper) {
					updateDownLoadStatus(Integer.valueOf(downloadsitem.getAppid()), -2, 0);
				} else if (downloadsitem.getProgress() != 100) {//下载失败
					// Not paused means the attempts ran out, so the state becomes -3 and a failure
					// report is sent. Paused means a stop or a storage error, so the state becomes
					// 1 and a later start resumes from the saved offset.
					if (!isdownloadpause) {
						downloadState = -3;
						downloadsitem.setDownloadstate(downloadState);

						KInfocHelper.reportData(downloadsitem.getAppid(), 4);
						
						updateDownLoadStatus(
								Integer.valueOf(downloadsitem.getAppid()),
								downloadState, downloadsitem.getProgress());
					} else {
						downloadState = 1;
						downloadsitem.setDownloadstate(downloadState);
						updateDownLoadStatus(
								Integer.valueOf(downloadsitem.getAppid()),
								downloadState, downloadsitem.getProgress());
						
					}
					
					DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadsitem, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				}
				// The progress notification is removed after the loop whatever the outcome.
				NotificationUtil.cancelDownloadNotification(downloadsitem.getAppid());
			}

			/** 下载成功的操作 */
			if (downloadsitem.getProgress() == 100  && !isDelOper) {
				downloadState = 2;
				
				downloadsitem.setDownloadstate(downloadState);
				downloadsitem.setDownloadSuccessTime(System.currentTimeMillis());
				DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadsitem, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				// Status 8 is broadcast in place of 2 when CConstant.isGetRoot is set.
				if(CConstant.isGetRoot){
					updateDownLoadStatus(downloadsitem.getAppid(), 8, 100);
				}else{
					updateDownLoadStatus(downloadsitem.getAppid(), downloadState, 100);
				}
				
				//下载完成上报信息
				KInfocHelper.reportData(downloadsitem.getAppid(), 1);
				
				// 马上安装动作,入库后调用1安装方法,{发送广播}
				if(!isDelOper){
					// signatureType 4 means the download is a patch: it is merged with the
					// installed APK's source path from AppLoader into the target path. On failure
					// the patch file is deleted, a toast is shown, and changeToNormalDownload
					// requeues the app as a full download before returning false.
					if(downloadsitem.signatureType == 4){
						String originPath = null;
						String targetPath = CConstant.getFilePathByName(downloadsitem);
						ListAppBean latestApp = AppLoader.getInstance().getApp(downloadsitem.getPkname());
						if(null != latestApp){
							originPath = latestApp.getSoureApkUrl();
						}
						
						// originPath stays null when AppLoader has no entry for the package; the
						// result then depends on ApkPatchTaskManager.
						if(!ApkPatchTaskManager.synInvokeApkPatch(originPath, targetPath)){
							Download_AppId = -1;
							curDownLoad = null;
							delFile(downloadsitem);//patch合成失败后，删除差量包
							
							UiInstance.getInstance().postRunnableToHandler(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, context.getString(R.string.changeto_normal_download), Toast.LENGTH_SHORT).show();
								}
							});
							
							changeToNormalDownload(downloadsitem);
							return false;
						}else{
							// Traffic saved is the full size minus the patch size, e.g. an allSize
							// of 20 and a fileSize of 5 show and record 15.
							final String message = downloadsitem.getAppname() + " "
									+ context.getString(R.string.patch_download_success_tips, StringUtil.getSize(downloadsitem.getAllSize() - downloadsitem.getFileSize()) + "M");
							
							UiInstance.getInstance().postRunnableToHandler(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
							});
							
							AppMarketSharePreferences.saveFlow(downloadsitem.getAllSize() - downloadsitem.getFileSize());
						}
					}
					
					// Upgrades with signatureType 1 or 2 pass the package name to InstallInfo, and
					// every other case passes null; CAppTask then performs the install.
					if ((downloadsitem.signatureType == 1
							|| downloadsitem.signatureType == 2)
							&& downloadsitem.getIsupgrade() == 1){
						//如果是升级安装包，判断使用系统安装还是root安装
						CAppTask.installApk(DaemonApplication.mContext,
								new InstallInfo(downloadsitem.getAppid(), 
										CConstant.getFilePathByName(downloadsitem), downloadsitem.getPkname()));
					}else{
						CAppTask.installApk(DaemonApplication.mContext,
								new InstallInfo(downloadsitem.getAppid(), 
										CConstant.getFilePathByName(downloadsitem), null));
					}
					

				}
			}
			// Cleared so that add and lookup calls no longer treat this id as active.
			Download_AppId = -1;
			curDownLoad = null;
			return true;
		}
		return false;
	}

	/**
	 * Maps a DownloadException code to retry behaviour and returns the updated failure counter;
	 * other exceptions change nothing. Code 1 counts one content error. Code 2 with HTTP status
	 * 300–600, 701 or -1 sets the counter to 3. Codes 3 and 5 pause and show a toast. Code 4
	 * deletes the partial file at offset 0.
	 */
	private int handleException(DownloadInfo downloadsitem, int netException,
			Exception e) {
		if (e instanceof DownloadException) {
			DownloadException de = (DownloadException) e;
			int code = de.code;
			switch (code) {
			case 1: // 下载内容错误
				netException++;
				break;
			case 2: // 服务器响应错误
				if ((de.httpReponseCode >= 300 && de.httpReponseCode <= 600)
						|| de.httpReponseCode == 701 || de.httpReponseCode == -1) {
					netException = 3;
				}
				break;

			case 3: // SD卡空间不足
				isdownloadpause = true;
				UiInstance.getInstance().postRunnableToHandler(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DaemonApplication.mContext, R.string.sdcard_not_enungh, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case 4: // 文件错误
				downloadsitem.setStartPos(0L);
				downloadsitem.setProgress(0);					
				delFile(downloadsitem); //文件创建失败这里删除
				break;
			case 5: // 没有SD卡
				isdownloadpause = true;
				UiInstance.getInstance().postRunnableToHandler(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(DaemonApplication.mContext, R.string.NoSDcard, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			}
		}
		return netException;
	}
	
	/**
	 * 获取备份链接
	 */
	private String getBackupUrl(DownloadInfo bean, String url){
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(url);
		strBuilder.append("/");
		strBuilder.append(bean.marketName);
		strBuilder.append("/");
		strBuilder.append(bean.getmMarketAppId() % 500);//取余方法：当前分市场中的app索引 % 500
		strBuilder.append("/");
		strBuilder.append(bean.getPkname());
		strBuilder.append(".");
		strBuilder.append(bean.versionCode);
		strBuilder.append(".");
		strBuilder.append(bean.fileSize);//apk Size
		strBuilder.append(".apk");
		
		return strBuilder.toString();
	}
	
	/**
	 * 获取暂停时间
	 * 
	 * @param count
	 * @return
	 */
	private int getSleepTime(int count) {
		int sleeptime = 1000;
		switch (count) {
		case 0:
			sleeptime = 1000;
			break;
		case 1:
			sleeptime = 1000 * 2;
			break;
		case 2:
			sleeptime = 1000 * 2;
			break;
		case 3:
			sleeptime = 1000 * 2;
			break;

		default:

			break;
		}
		return sleeptime;
	}

	@Override
	public void doFinish() {
		isdownloading = false;

		notifyDownloading(0);

	}

	/**
	 * 从网络上下载APP文件
	 * 
	 * @param downloadsitem
	 */
	public void getContent(DownloadInfo downloadsitem) throws Exception {
		long startPos = 0;
		long alllength = -1;
		long progressdata = 0;
		FileOutputStream outStream = null;
		InputStream inStream = null;
		HttpURLConnection conn = null;
		File apkfile = null;
		int len = 0;

		try {
			
			//更新下载状态为开始下载
			downloadsitem.setDownloadstate(0);
			DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadsitem, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			updateDownLoadStatus(downloadsitem.getAppid(), 0, downloadsitem.getProgress());
			
			// 查询机器是否有SD卡
			boolean isExistSdcard = FileUtils.isExistSdcard();

			// A missing SD card is code 5, which pauses the item instead of retrying.
			if (!isExistSdcard) {
				
				throw new DownloadException(
						5,
						"sdcard unmounted");
			}

			// 打开文件
			apkfile = openFile(downloadsitem);

			if (apkfile == null) {
				
				throw new DownloadException(
						4,
						"download error : file dir not exist");
			}

			// 文件长度=新写文件
			if (apkfile.exists()) {
				if(downloadsitem.reqHeadLen <= 0)//因为有断点续传的机制，到这里的情况都是断掉后重连的，所以这里不会每次都进来
					downloadsitem.reqHeadLen = downloadsitem.getFileSize();
				
				if (apkfile.length() > 0 && apkfile.length() < downloadsitem.reqHeadLen) {
					
					startPos = apkfile.length();
					downloadsitem.setStartPos(startPos);
				} else {
					startPos = 0L;
					downloadsitem.setStartPos(startPos);
					apkfile.delete();
				}
			}else{
				startPos = 0L;
				downloadsitem.setStartPos(startPos);
			}
				
			// 下载循环
			while (progressdata != alllength && !isdownloadpause) {				
				
				URL url = new URL(downloadsitem.getDownlaodurl());
				conn = HttpConnector.getHttpURLConnection(url);

				if (conn == null) {
					break;
				}

				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);

				// Re-read each pass because the inner loop advances the stored offset with every
				// write.
				startPos = downloadsitem.getStartPos();
				
				long sTime = System.currentTimeMillis();
				
				// bytes=N- asks for the rest of the file from N. Both 200 and 206 are accepted,
				// and any other status becomes code 2 carrying that status.
				conn.setRequestProperty("Range", String.format("bytes=%s-",startPos));
				
				int httpCode = conn.getResponseCode();
				if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_PARTIAL) {
					
				} else {					

					throw new DownloadException(2, httpCode,
							"download error : reponseCode error!");
				}
				
				long eTime = System.currentTimeMillis();
				long conTime = eTime - sTime;
				
				// A successful connect sends the whole connection log, including failures from
				// earlier attempts, as one report and clears it.
				UrlResponses.getIntance().addUrlResponse(new UrlResponse(conTime, "Success"));
				KInfocHelper.sendUrlConnection(UrlResponses.getIntance().getUrlResponses(), UrlResponses.getIntance().getRetryTimes(), 
						downloadsitem.getDownlaodurl(), downloadsitem.getAppid(), downloadsitem.versionCode, 
						downloadsitem.getAppname(), downloadsitem.marketName, false);
				
				UrlResponses.getIntance().clear();

				// -1 when the response has no usable Content-Range header.
				alllength = getTotalSize(conn);

				// ------------------------设置服务器头数据ok----------------
				//第1次连接，且返回200
				if (startPos <= 0) {
					//1.返回206但是是第1次连接
					if(alllength <= 0){
						alllength = downloadsitem.getFileSize();
					}
					else{
						
						//2.返回200
						if((alllength != downloadsitem.getFileSize())){							
							throw new DownloadException(2, 701,
									"download error : reponseCode error!");
						}
					}												
					downloadsitem.reqHeadLen = alllength;
				}

				// -----------------是否允许断点续传,判断请求头和返回头内容长度是否一致-(测试只要下载过一次后才判断)----1.某些CDN第2次请求会一次性返回长度 2.DNS解析上述情况有可能第1次会失败------
				if (alllength <= 0 || alllength != downloadsitem.reqHeadLen) {
					
					throw new DownloadException(4,
							"download error : cannot resume download alllength:" + alllength+" info.reqHeadLen:"+downloadsitem.reqHeadLen+" startPos:"+startPos);

				}

				try {
					// Append mode keeps the bytes already on disk, which the Range offset skips.
					outStream = new FileOutputStream(apkfile, true);
				} catch (FileNotFoundException e) {
					throw new DownloadException(4,"download error :  apkfile open fail " + e.toString());
				}

				inStream = conn.getInputStream();

				/***** 从网络上读取文件 **********/
				int perSize = ConnectionChangedReceiver.getDownloadBufferSize(DaemonApplication.mContext);
				byte[] buffer = null;
				
				try {
					buffer = new byte[perSize];
					
				} catch (OutOfMemoryError ex1) {
					buffer = new byte[1024];
				}
								
				// Counting starts at the offset, so the percent covers the whole file, not just
				// this pass.
				progressdata = startPos;
				int percent = 0;
				boolean isFirst = true;
				Notification notification = null;
				long curTime = System.currentTimeMillis();
				long curSize = progressdata;
				while (true) {

					len = inStream.read(buffer);
					if (len == -1 || isdownloadpause) {
						
						break;
					}
					//对文件类型进行判断，查看是否是apk文件
					if(isFirst){
						byte[] temBuffer = new byte[1024];
						System.arraycopy(buffer, 0, temBuffer, 0, temBuffer.length);
						String temString = new String(temBuffer, "UTF-8").trim();
						if(temString.toLowerCase().startsWith("<html>") || 
								temString.toLowerCase().startsWith("<head>") || 
								temString.toLowerCase().startsWith("<?xml")){
							
							throw new DownloadException(1, 
									"download error : download content is not apk");
						}
						isFirst = false;
					}										
					progressdata += len;
					
					// The percent is truncated, e.g. 5,000 of 20,000 bytes gives 25. Going past
					// 100 means more bytes arrived than the stated total and raises code 4.
					final double doubledata = ((double) progressdata
							/ alllength * 100);
					percent = (int) doubledata;
					if (doubledata > 100) {
						throw new DownloadException(4, "download error : progress > 100");
					}
					// If the file disappears mid-download, for example through delFile, the
					// attempt stops as if paused.
					if (apkfile.exists()) {

						outStream.write(buffer, 0, len);
						downloadsitem.setStartPos(progressdata);
						downloadsitem.setProgress(percent);

						downloadsitem.setDownloadstate(0);
						// Writing the row after every read lets a pause or restart resume at the
						// last written byte.
						DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP", downloadsitem, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
						// Because && binds tighter than ||, the update at 100 percent is always
						// sent even when the byte and time thresholds are not met.
						if (progressdata - curSize > MIN_PROGRESS_STEP 
								&& System.currentTimeMillis() - curTime > MIN_PROGRESS_TIME
								|| percent == 100) {

							curTime = System.currentTimeMillis();
							curSize = progressdata;
							if (!isdownloadpause) {
								
								updateAppDownloadRateStr(downloadsitem.getProgress(), downloadsitem.getFileSize());

								if (downloadsitem.dpl != null) {
									downloadsitem.dpl.onProgress(downloadsitem.getAppid(), 0, percent);
								}			
								
								// Built once per pass; later updates change only the progress bar,
								// percent, rate text and intent, then resend under the app id.
								if (notification == null) {
									notification = NotificationUtil.getDownloadNotification(downloadsitem);
								} else {
									notification.contentView.setProgressBar(R.id.downprogressBar, 100, downloadsitem.getProgress(), false);
									notification.contentView.setTextViewText(R.id.tv_progress, downloadsitem.getProgress() + "%");
									notification.contentView.setTextViewText(R.id.tv_time_top, mDownloadRate);
									notification.contentIntent = NotificationUtil.getDownloadPendingIntent(downloadsitem);
								}
								NotificationUtil.sendDownloadNotification(notification, downloadsitem.getAppid());
							}
						}
					} else {
						isdownloadpause = true;
						break;
					}

					// Yields 10 ms after every read, which limits the speed to one buffer per 10
					// ms, e.g. about 400 KB/s with a 4096-byte buffer.
					Thread.sleep(10);
				}
				
				Log.debug(TAG, "progressdata:" + progressdata + " percent:"
						+ percent);

				// Closed after each pass so the next pass can reopen; the finally block closes
				// again and closeHttpConn logs any resulting exception.
				closeHttpConn(inStream, conn, outStream);// 没人使用这个的数据了，关闭
				// Reachable only when the download started at 0 and the body was empty.
				if (progressdata == 0) {
					
					throw new DownloadException(1, "download error : downlad content is null");
				}
			}
		} catch (Exception e) {
			// An IOException is checked against free space. It becomes code 3 when external
			// storage has fewer free bytes than len, the size of the last read, and code 1
			// otherwise.
			Log.debug(TAG, e.toString());
			if (e instanceof DownloadException) {
				throw e;
			} else if (e instanceof IOException) {
				if (!isSDcardEnough(len)) {
					throw new DownloadException(
							3,
							"download error : sdcard size not enough");

				} else {
					
					throw new DownloadException(1, e.toString());
				}
			} else {
				throw new DownloadException(1, e.toString());
			}

		} finally {
			
			// Resets the rate sample so the next attempt's first rate call starts a new
			// measurement.
			mDownloadStartTime = -1;
			mDownloadRate = "0K/s";
			
			closeHttpConn(inStream, conn, outStream);
		}

	}

	/**
	 * Closes input, output and connection in that order; the first exception is logged and the
	 * remaining closes are skipped.
	 */
	private void closeHttpConn(InputStream inStream, HttpURLConnection conn,FileOutputStream outStream) {
		try {
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
			if (conn != null)
				conn.disconnect();
		} catch (Exception e) {
			Log.debug(TAG, "" + e.toString());
		}
	}

	/**
	 * 从连接里返回的值获取APP长度
	 * 
	 * @param conn
	 * @return
	 */
	private long getTotalSize(HttpURLConnection conn) {
		String HeaderField = null;
		long alllength = -1;
		String range = conn.getHeaderField("Content-Range");
		Log.debug(TAG, "range:" + range);
		try {
			if (range != null) {
				HeaderField = range.substring(range.indexOf("/") + 1);
			}
			if (HeaderField != null) {
				alllength = Integer.parseInt(HeaderField);
			}
		} catch (Exception e) {
			Log.error(TAG, "" + e.toString());
		}

		return alllength;
	}
	
	/**
	 * 取得正在下载的任务
	 * 
	 * @return
	 */
	public int getdownloadingNum() {
		if (isdownloading) {
			return queryObjects.size() + 1;
		}
		return 0;
	}
	
	/**
	 * Entry point for one app; with no SD card it only shows a toast. Network type 4 stores the
	 * app as stopped for later. Types other than 1 and 2 queue it at once unless the root prompt
	 * is due. Types 1 and 2 queue it only with valid mobile consent and otherwise show a
	 * confirmation dialog.
	 */
	public void startDownloadTask(ListAppBean k, NormalAppAdapter.PopupWindowImpl impl, DownloadAnimation.AnimationPosParam position) {
		if (k != null && k.getId() > 0) {
			// Download time is stored in seconds.
			k.setDownloadTime(System.currentTimeMillis() / 1000);
			if(k.getDownLoadType() == -2){
				KInfocHelper.addDownloadToDBReport(k);
			}
			if(!FileUtils.isExistSdcard()){
				BasicActivity.showToast(DaemonApplication.mContext.getString(R.string.NoSDcard), 0);
			}else{
				int type = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
				if(type == 4){
					// 无网络
					addDownloadInfoOfStopToDB(k);
					BasicActivity.showToast(DaemonApplication.mContext.getString(R.string.download_manager_noNetwork), 0);
				}else if(type != 1 && type != 2){
					// When the device has root, CConstant.isGetRoot is unset and the preference
					// allows it, AutoInstaller is shown instead of queuing; it receives this
					// manager, the adapter callback and the position.
					if(SSuExecUtil.IsMobileRoot() && !CConstant.isGetRoot && AppMarketSharePreferences.getPopAutoInstallTips()){
						//免root弹框提示
						AutoInstaller ai = new AutoInstaller(k, impl, position, this);
						ai.show();
					}else{
						addDownloadInfoToDBAndQueue(k);
						if(impl != null){
							impl.startPopupwindow(position);							
						}
					}					
				}else if(isDownloadOnMobile()){
					// 移动网络，且用户已同意在移动网络下载
					addDownloadInfoToDBAndQueue(k);
					if(impl != null){
						impl.startPopupwindow(position);
					}
				}else{
					dialog = DialogUtil.getDownloadDialog(k, impl, position, null, false);
					if(dialog != null){
						dialog.show();
					}
				}
			}
		}
	}
	
	/**
	 * Batch form of startDownloadTask with the same network rules. The one-key preference controls
	 * the root prompt, and once the batch is queued the listener's onStartDownload is called with
	 * nulls.
	 */
	public void startDownloadTaskAll(ArrayList<ListAppBean> k, AutoInstaller.OnStartInstallListener startInstallListener){
		if(k != null && k.size() >= 1){
			if(!FileUtils.isExistSdcard()){
				BasicActivity.showToast(DaemonApplication.mContext.getString(R.string.NoSDcard), 0);
			}else{
				int type = ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext);
				if(type == 4){
					// 无网络
					addAllDownloadInfoOfStopToDB(k);
					BasicActivity.showToast(DaemonApplication.mContext.getString(R.string.download_manager_noNetwork), 0);
				}else if(type != 1 && type != 2){
					
					if(SSuExecUtil.IsMobileRoot() && !CConstant.isGetRoot && AppMarketSharePreferences.getPopAutoInstallTipsOnekey()){
						//免root弹框提示
						AutoInstaller ai = new AutoInstaller(k, startInstallListener);
						ai.show();
					}else{
						addAllDownloadInfoToDBAndQueue(k);
						if(null != startInstallListener){
							startInstallListener.onStartDownload(null, null, null);
						}
					}
				}else if(isDownloadOnMobile()){
					// 移动网络，且用户已同意在移动网络下载
					addAllDownloadInfoToDBAndQueue(k);
					if(null != startInstallListener){
						startInstallListener.onStartDownload(null, null, null);
					}
				}else{
					dialog = DialogUtil.getDownloadDialog(k, null, null, startInstallListener, true);
					if(dialog != null){
						dialog.show();
					}
				}
			}
		}
	}
	
	/**
	 * Stores an app as stopped (state 1) without queuing it and parks it in onlyWifiDownloadCache.
	 * It does nothing if the app is pending or is the active, unpaused download. A row with state
	 * below 2 keeps its progress, a row at 2 or above is rewritten from the bean at progress 0,
	 * and no row means an insert.
	 */
	public void addDownloadInfoOfStopToDB(ListAppBean k){
		if (k != null && k.getId() > 0) {
			// Holding the queue lock keeps the duplicate check and the writes together; the nested
			// lock in isContainsInQueueById is the same monitor, so it re-enters.
			synchronized (queryObjects) {
				if (isContainsInQueueById(k.getId()) || k.getId() <= 0
						|| (k.getId() == Download_AppId && !isdownloadpause)) {
					return;
				}
				
				DownloadInfo downloadsitem = (DownloadInfo) DbManager
						.getInstance()
						.handleSQL(
								"DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
								k.getId(), SQLType.QUERY,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				
				if (downloadsitem != null && downloadsitem.getAppid() > 0) {						

					if (downloadsitem.getDownloadstate() < 2) {	
						k.setTempprogressdata(downloadsitem.getProgress());						
						downloadsitem.setDownloadstate(1);
						DbManager.getInstance().handleSQL(
								"DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP",
								downloadsitem, SQLType.UPDATA,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
																												
					} else {						
						downloadsitem = new DownloadInfo(k);
						downloadsitem.setDownloadstate(1);
						DbManager.getInstance().handleSQL(
								"DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS",
								downloadsitem, SQLType.UPDATA,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
						
						k.setTempprogressdata(0);
					}
				} else {						
					downloadsitem = new DownloadInfo(k);
					downloadsitem.setDownloadstate(1);
					DbManager.getInstance().handleSQL(
							"DownloadingAppDbAdapter.INIT_DOWNLOAD_APP",
							downloadsitem, SQLType.INSERT,
							"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");							
					k.setTempprogressdata(0);						
				}
				// Cached so the next resumeAllDownloadTask(true) starts it.
				onlyWifiDownloadCache.put(downloadsitem.getAppid(), downloadsitem);
				
				updateDownLoadStatus(k.getId(), 1,
						k.getTempprogressdata());
				
				// Download type -2 sends an add report here, as startDownloadTask does for DB
				// reports.
				if(k.getDownLoadType() == -2){
					KInfocHelper.reportData(k.getId(), 0);
				}
			}
		}
	}
	
	/**
	 * Applies the same duplicate guard as addDownloadInfoOfStopToDB, then persists through
	 * addDownloadInfoToDB and hands the row to the base queue. The broadcast is 0 when nothing is
	 * running and -1 when the item must wait.
	 */
	public void addDownloadInfoToDBAndQueue(ListAppBean k){
		if (k != null && k.getId() > 0) {
			synchronized (queryObjects) {
				if (!isContainsInQueueById(k.getId()) && k.getId() > 0
						&& (k.getId() != Download_AppId || isdownloadpause)) {
				
					DownloadInfo downloadsitem = (DownloadInfo) DbManager
							.getInstance()
							.handleSQL(
									"DownloadingAppDbAdapter.QUERY_DOWNLOADING_APP_BY_APPID",
									k.getId(), SQLType.QUERY,
									"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
					
					downloadsitem = addDownloadInfoToDB(k, downloadsitem);
					if(isdownloading){
						updateDownLoadStatus(k.getId(), -1, k.getTempprogressdata());	
					}else{
						updateDownLoadStatus(k.getId(), 0, k.getTempprogressdata());		
					}									
					// Queued while the lock is still held, so no other add can slip in between the
					// check and the enqueue.
					handelQueue(downloadsitem,DaemonApplication.mContext);

					if(k.getDownLoadType() == -2){
						KInfocHelper.reportData(k.getId(), 0);
					}
				}
			}
			Log.debug(TAG, "Downloaded add-->" + k.getName() + "List  size-->"
					+ queryObjects.size() + "---id   " + k.getId());
		}
	}
	
	/**
	 * Batch offline add that reads all rows once and writes in batches. Rows with state below 2
	 * are set to stopped by id. Finished rows are rewritten in full from the bean, and unknown ids
	 * are inserted together. All of them go into onlyWifiDownloadCache, and beans that are
	 * pending, invalid or the active unpaused download are skipped.
	 */
	public void addAllDownloadInfoOfStopToDB(ArrayList<ListAppBean> k){
		if (k == null || k.size() == 0) {
			return;
		}
		
    	ArrayList<DownloadInfo> allDBList = (ArrayList<DownloadInfo>) DbManager
				.getInstance()
				.handleSQL(
						"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
						null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");	
    	ArrayList<ListAppBean> updateListBeans = new ArrayList<ListAppBean>();
    	ArrayList<DownloadInfo> insertList = new ArrayList<DownloadInfo>();
    	ArrayList<DownloadInfo> insertCache = new ArrayList<DownloadInfo>();
    	ArrayList<DownloadInfo> downloadStop = new ArrayList<DownloadInfo>();
    	ArrayList<ListAppBean> addInfoToDBs = new ArrayList<ListAppBean>();
    	
    	for(int j = 0; j < k.size(); j++){
    		ListAppBean lab = k.get(j);
    		if (!isContainsInQueueById(lab.getId()) && lab.getId() > 0
    				&& (lab.getId() != Download_AppId || isdownloadpause)) {
	    		boolean isNew = true;
	    		if(allDBList != null){	    			
		    		// Linear search of all rows for each bean; the first row with the same id
		    		// decides.
		    		for(int i = 0; i < allDBList.size(); i++){
		    			DownloadInfo di = allDBList.get(i);
		    			if(lab.getId() == di.getAppid()){
		    				if(di.getDownloadstate() < 2){
		    					updateListBeans.add(lab);
		    					di.setDownloadstate(1);
		    					updateDownLoadStatus(di.getAppid(), 1, di.getProgress());
		    				}else{
		    					// The cache and the rewrite list receive this new bean-based
		    					// object, not the finished row.
		    					di = new DownloadInfo(lab);
		    					di.setDownloadstate(1);
		    					insertList.add(di);
		    					updateDownLoadStatus(di.getAppid(), 1, 0);
		    				}
		    				downloadStop.add(di);
		    				isNew = false;
		    				break;
		    			}
		    		}
	    		}
	    		if(isNew){	    					    			
	    			DownloadInfo lab2 = new DownloadInfo(lab);
	    			lab2.setDownloadstate(1);
	    			lab.setTempprogressdata(0);	
	    			lab.setDownloadTime(System.currentTimeMillis() / 1000);
	    			addInfoToDBs.add(lab);
	    			insertCache.add(lab2);
	    			downloadStop.add(lab2);
	    			updateDownLoadStatus(lab2.getAppid(), 1, lab2.getProgress());						
				}
	    	}
    	}
    	if (addInfoToDBs.size() > 0) {
			KInfocHelper.reportData(addInfoToDBs, 0);
		}
    	if (downloadStop.size() > 0) {
			for (DownloadInfo info : downloadStop) {
				if (null != info  && info.getAppid() != 0) {
					onlyWifiDownloadCache.put(info.getAppid(), info);
				}

			}

		}
		// Database writes follow the broadcasts: inserts first, then state-only updates, then full
		// rewrites.
		if (insertCache.size() > 0) {

			DbManager.getInstance().handleSQL(
					"DownloadingAppDbAdapter.INSERT_ALL_BY_ONETIME",
					insertCache, SQLType.INSERT,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		}    	
		if(updateListBeans.size() > 0){
			DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS", updateListBeans, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		}																			
		if(insertList.size() > 0){
			DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS", insertList, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		}
	}
	
	/**
	 * Batch form of addDownloadInfoToDBAndQueue, split three ways like
	 * addAllDownloadInfoOfStopToDB, with unfinished rows set to -1. num counts the queued beans so
	 * that only the first gets status 0 when nothing is running, e.g. three new apps while idle
	 * broadcast 0, -1, -1.
	 */
	public void addAllDownloadInfoToDBAndQueue(ArrayList<ListAppBean> k){
		if (k == null || k.size() == 0) {
			return;
		}
		int num = 0;
    	ArrayList<DownloadInfo> allDBList = (ArrayList<DownloadInfo>) DbManager
				.getInstance()
				.handleSQL(
						"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
						null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");	
    	ArrayList<DownloadInfo> updateListBeans = new ArrayList<DownloadInfo>();
    	ArrayList<DownloadInfo> insertList = new ArrayList<DownloadInfo>();
    	ArrayList<DownloadInfo> insertCache = new ArrayList<DownloadInfo>();
    	ArrayList<DownloadInfo> downloadStop = new ArrayList<DownloadInfo>();
    	ArrayList<ListAppBean> addInfoToDBs = new ArrayList<ListAppBean>();
    	
    	for(int j = 0; j < k.size(); j++){
    		ListAppBean lab = k.get(j);
    		if (!isContainsInQueueById(lab.getId()) && lab.getId() > 0
    				&& (lab.getId() != Download_AppId || isdownloadpause)) {
	    		boolean isNew = true;
	    		if(allDBList != null){	    			
		    		for(int i = 0; i < allDBList.size(); i++){
		    			DownloadInfo di = allDBList.get(i);
		    			if(lab.getId() == di.getAppid()){
		    				if(di.getDownloadstate() < 2){
		    					updateListBeans.add(di);
		    					di.setDownloadstate(-1);
		    					if(!isdownloading && num == 0){
				    				updateDownLoadStatus(di.getAppid(), 0, di.getProgress());
				    			}else{
				    				updateDownLoadStatus(di.getAppid(), -1, di.getProgress());
				    			}
		    					num++;
		    				}else{
		    					di = new DownloadInfo(lab);
		    					insertList.add(di);
		    					if(!isdownloading && num == 0){
				    				updateDownLoadStatus(di.getAppid(), 0, 0);
				    			}else{
				    				updateDownLoadStatus(di.getAppid(), -1, 0);
				    			}
		    					num++;
		    				}
		    				downloadStop.add(di);
		    				isNew = false;
		    				break;
		    			}
		    		}
	    		}
	    		if(isNew){	    					    			
	    			DownloadInfo lab2 = new DownloadInfo(lab);
	    			lab.setTempprogressdata(0);	
	    			lab.setDownloadTime(System.currentTimeMillis() / 1000);
	    			addInfoToDBs.add(lab);
	    			insertCache.add(lab2);
	    			downloadStop.add(lab2);
	    			if(!isdownloading && num == 0){
	    				updateDownLoadStatus(lab2.getAppid(), 0, 0);
	    			}else{
	    				updateDownLoadStatus(lab2.getAppid(), -1, 0);
	    			}
	    			num++;
				}
	    	}
    	}
    	if (addInfoToDBs.size() > 0) {
			KInfocHelper.reportData(addInfoToDBs, 0);
		}
    	// The batch goes to the queue before the rows below are inserted or updated.
    	if (downloadStop.size() > 0) {
			startAllDownload(downloadStop);
		}
		if (insertCache.size() > 0) {

			DbManager.getInstance().handleSQL(
					"DownloadingAppDbAdapter.INSERT_ALL_BY_ONETIME",
					insertCache, SQLType.INSERT,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		}    	
		if(updateListBeans.size() > 0){
			DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS", updateListBeans, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		}																			
		if(insertList.size() > 0){
			DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_LIST_ALL_COLUMNS", insertList, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		}
	}
	
	/**
	 * Persists one bean given its existing row. An unfinished row (state below 2) keeps its
	 * progress and is set to -1, a finished row is overwritten from the bean, and a missing row is
	 * inserted. It sets the bean's temp progress for the broadcast and returns the object to
	 * queue.
	 */
	private DownloadInfo  addDownloadInfoToDB(ListAppBean k, DownloadInfo downloadsitem) {
		if (downloadsitem != null && downloadsitem.getAppid() > 0) {						

			if (downloadsitem.getDownloadstate() < 2) {	
				k.setTempprogressdata(downloadsitem.getProgress());														
				downloadsitem.setDownloadstate(-1);
				DbManager.getInstance().handleSQL(
						"DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP",
						downloadsitem, SQLType.UPDATA,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
																										
			} else {						
				downloadsitem = new DownloadInfo(k);
				DbManager.getInstance().handleSQL(
						"DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS",
						downloadsitem, SQLType.UPDATA,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				
				k.setTempprogressdata(0);
			}
		} else {						
			downloadsitem = new DownloadInfo(k);
			DbManager.getInstance().handleSQL(
					"DownloadingAppDbAdapter.INIT_DOWNLOAD_APP",
					downloadsitem, SQLType.INSERT,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");							
			k.setTempprogressdata(0);						
		}
		
		return downloadsitem;
		
	}
	
	/**
	 * 只停止单个下载
	 * 
	 * @param k
	 */
	public void stopDownloadTask(ListAppBean k) {
		if (k == null) {
			return;
		}
		removeFromDownloadQueueForAppId(k.getId());
		if (Download_AppId == k.getId()) {
			isdownloadpause = true;
		} else {
			
			DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPID", k.getId(), SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			
		}
		updateDownLoadStatus(k.getId(), 1, k.getTempprogressdata());

	}

	/**
	 * 删除下载队列中的单个APP（停止下载，并清空数据库中的信息）
	 * 
	 * @param k
	 */
	public void delDownloadTask(ListAppBean k) {
		if (k == null) {
			return;
		}

		if(3 != k.getDownLoadType() && 2 != k.getDownLoadType())
			KInfocHelper.reportData(k.getId(), 2);
		onlyWifiDownloadCache.remove(Integer.valueOf(k.getId()));
		if (Download_AppId == k.getId()) {

			isdownloadpause = true;
			isDelOper = true;
			// Cleared so that getBeanFromQueueById no longer returns the current item for this id.
			Download_AppId = -1;

		}
		updateDownLoadStatus(k.getId(), -2, 0);

		removeFromDownloadQueueForAppId(k.getId());
		DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID", k.getId(), SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		DbManager.getInstance().handleSQL("AppReportAdapter.DEL_REPORT_APP_BY_APPID", k.getId(), SQLType.DELETE, "TABLE_NAME_MARKETREPORTSAPPLIST");

		delFile(k);

		NotificationUtil.cancelDownloadNotification(k.getId());

	}
	
	/**
	 * Batch delete; k must not be null. Null entries are skipped in the loop, but the whole list
	 * goes to the report and to a single database delete. Report rows are not deleted here, unlike
	 * in delDownloadTask.
	 */
	public void delDownloadTaskByOnetime(ArrayList<ListAppBean> k) {
		for(int i = 0; i < k.size(); i++){
			ListAppBean ki = k.get(i);
			if (ki == null) {
				continue;
			}
			onlyWifiDownloadCache.remove(Integer.valueOf(ki.getId()));
			if (Download_AppId == ki.getId()) {
	
				isdownloadpause = true;
				isDelOper = true;
				Download_AppId = -1;
	
			}
			updateDownLoadStatus(ki.getId(), -2, 0);
	
			removeFromDownloadQueueForAppId(ki.getId());
			
			delFile(ki);
	
			NotificationUtil.cancelDownloadNotification(ki.getId());
		}

		KInfocHelper.reportData(k, 2);
		DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPIDS", k, SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
	}
	
	/**
	 * Batch stop. The running item only gets the pause flag, and doAction broadcasts its final
	 * state; the others are broadcast as 1 now. One database update marks every listed id stopped.
	 */
	public void stopDownloadTaskByOnetime(ArrayList<ListAppBean> k) {
		for(int i = 0; i < k.size(); i++){
			ListAppBean ki = k.get(i);
			if (ki == null) {
				continue;
			}
			removeFromDownloadQueueForAppId(ki.getId());
			if (Download_AppId == ki.getId()) {
				isdownloadpause = true;
			} else {			
				updateDownLoadStatus(ki.getId(), 1, ki.getTempprogressdata());
			}
		}
		DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_STOP_BY_APPIDS", k, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
	}

	/**
	 * 全部暂停
	 * 
	 */
	public void stopAllDownloadTask() {
		isdownloadpause = true;
		removeAllFromDownloadQueue();
		
		DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", null, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		
		downloadingListeners.clear();
	}

	/**
	 * 全部续传
	 * 
	 */
	public void resumeAllDownloadTask(boolean isWifi) {
		if(isWifi){
			onlyWifiDownloadCache.putAll(appIdCache);
			appIdCache.putAll(onlyWifiDownloadCache);
			onlyWifiDownloadCache.clear();
		}
		if(null == appIdCache || appIdCache.size() == 0){
			return;
		}		
		ArrayList<DownloadInfo> updateInfos = new ArrayList<DownloadInfo>();
		for(DownloadInfo info : appIdCache.values()) {
			if(null != info){
				updateInfos.add(info);
				updateDownLoadStatus(info.getAppid(), -1, info.getProgress());			
			}
		}
		if(updateInfos.size() > 0){
			DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_STATUS_TO_START_BY_APPIDS", updateInfos, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		}
		startAllDownload(appIdCache.values());
		appIdCache.clear();		
	}
	
	/**
	 * Snapshot of the current and pending items, each broadcast as stopped. pauseDownloadingTask
	 * calls it before emptying the queue, since afterwards there would be nothing to cache.
	 */
	private void cacheDownloadAppId() {
		appIdCache.clear();
		if (Download_AppId > 0 && curDownLoad != null) {
			appIdCache.put(curDownLoad.getAppid(), curDownLoad);
		}
		for (BaseQueue item : queryObjects) {
			DownloadInfo downloadInfo = (DownloadInfo) item;
			if(null != downloadInfo){
				appIdCache.put(downloadInfo.getAppid(), downloadInfo);
				updateDownLoadStatus(downloadInfo.getAppid(), 1, downloadInfo.getProgress());
			}
		}
		Log.debug(TAG, "appIdCache size:" + appIdCache.size()
				+ " Download_AppId: " + Download_AppId + " queryObjects size"
				+ queryObjects.size());
	}

	/**
	 * Handles network loss: a toast if a download was running, then the pause flag, the snapshot
	 * into appIdCache, an empty queue and every row marked stopped.
	 */
	private void pauseDownloadingTask() {
        if (DaemonApplication.mContext != null && isdownloading) {
            Toast.makeText(DaemonApplication.mContext, R.string.download_manager_noNetwork, Toast.LENGTH_SHORT).show();
        }

		isdownloadpause = true;
		cacheDownloadAppId();
		removeAllFromDownloadQueue();
		DbManager.getInstance().handleSQL("DownloadingAppDbAdapter.UPDATE_ALL_DOWNLOAD_STATUS_TO_STOP", null, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
	}
	
	/**
	 * Every call restarts the 30-minute window, including a call that withdraws consent.
	 */
	public void setDownloadOnMobile(boolean isDownloadOnMobile){
		this.isDownloadOnMobile = isDownloadOnMobile;
		timeOfOnMobile = System.currentTimeMillis();
	}
	
	/**
	 * The consent expires lazily when it is read, not on a timer.
	 */
	boolean isDownloadOnMobile(){
		//作出过下载在非wifi网络的选择，但是时长超过了30分钟，那么要重新重置状态
		if(isDownloadOnMobile && (System.currentTimeMillis() - timeOfOnMobile) > VALID_TIME_ON_MOBILE){
			setDownloadOnMobile(false);
		}
		return isDownloadOnMobile;
	}
	
	/**
	 * Fallback after a failed patch, which does nothing if the app row is missing. It reloads the
	 * app by package name, sets signatureType 0 and broadcasts -2 to clear the old entry. It
	 * replaces the downloading row, updates the app table and puts the new item at the front of
	 * the queue. If AppLoader's upgrade map exists, the app is stored there and a refresh is
	 * posted to the UI handler.
	 */
	private void changeToNormalDownload(DownloadInfo downloadsitem) {
		ListAppBean lab = (ListAppBean) DbManager.getInstance().handleSQL("AppDbAdapter.QUERY_APP_BY_PACKAGENAME", downloadsitem.getPkname(), 
				SQLType.QUERY, "TABLE_NAME_MARKETAPPLIST");
		if(null != lab){
			lab.setSignatureType(0);
			updateDownLoadStatus(downloadsitem.getAppid(), -2, 0);
			
			DbManager.getInstance().handleSQL(
					"DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID",
					lab.getId(), SQLType.DELETE,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			
			DownloadInfo di = new DownloadInfo(lab);
			DbManager.getInstance().handleSQL(
					"DownloadingAppDbAdapter.INIT_DOWNLOAD_APP",
					di, SQLType.INSERT,
					"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			
			DbManager.getInstance().handleSQL("AppDbAdapter.UPGRADE_OR_INSERT_APP", lab, SQLType.OTHER, "TABLE_NAME_MARKETAPPLIST");
			
			super.handelQueueToFirst(di,DaemonApplication.mContext);
			
			if(AppLoader.curUpgradeappHashMap != null){
				AppLoader.curUpgradeappHashMap.put(lab.getPkname(), lab);
				UiInstance.getInstance().postRunnableToHandler(new Runnable() {					
					@Override
					public void run() {
						AppLoader.getInstance().notifyCollectResult(true);
						
					}
				});
			}			
		}		
	}
	
	/**
	 * 校验剩余空间是否足够
	 * @param appLen
	 * @return
	 */
	private boolean isSDcardEnough(long appLen) {
		StatFs stat = new StatFs(Environment
				.getExternalStorageDirectory().getPath());
		long statUsedBlock = 4;
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks() - statUsedBlock;
		long statFreeMemory = blockSize * availableBlocks;
		if (statFreeMemory > 0) {
			if (statFreeMemory < appLen) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void NetworkChangeNotify(int netType) {
		if(curNetType == netType) return;
		curNetType = netType;
		if(netType == 4){
			// 无网络
			pauseDownloadingTask();
		}else if(netType != 1 && netType != 2){
			if(netType == 3) {
				if(dialog != null && dialog.isShowing()){
		            dialog.dismiss();
				}
				resumeAllDownloadTask(true);
				AppLoader.getInstance().notifyCollectResult(true);
			}
		}else{
			// 移动网络
			Log.debug(TAG, "isDownloadOnMobile:" + isDownloadOnMobile());
			if(isDownloadOnMobile()){
				resumeAllDownloadTask(false);
			}else{
				if(appIdCache.size() == 0){
					pauseDownloadingTask();
				}
				if(appIdCache.size() > 0){
					
					double sivalbeSize = getNeedDownloadSize();
					dialog = DialogUtil.getResumeDownloadDialog(appIdCache.size(), sivalbeSize);
					if(dialog != null){
						dialog.show();
					}
				}
				
			}					
		}
	}

	/**
	 * 获取缓存中所有下载任务的剩余大小
	 * @return
	 */
	private double getNeedDownloadSize() {
		
		double sum = 0;
		if(null == appIdCache || appIdCache.size() <= 0)
			return sum;
		
		for(DownloadInfo info : appIdCache.values()){
			sum += info.getNeedDownloadSize();
		}
		
		//保留1位小数
		sum = Math.round(sum * 10) / 10.0;
		return sum;
	}
	
	/**
	 * 根据进度获取下载速度描述，单位M/s,K/s
	 */
	public static String updateAppDownloadRateStr(double progressdata, double totalSize){		
		
		double currentSize = 0;
		if(totalSize > 0 && progressdata > 0){
			currentSize = totalSize * progressdata / (1024*1024*100);	
			currentSize = Math.round(currentSize * 10) / 10.0;
		}
		
		// At 100 percent the whole size in megabytes is used instead, with a floor of 0.1.
		if(totalSize > 0 && progressdata == 100){
			currentSize = 0;
			if(totalSize > 0){
				currentSize = totalSize / (1024 * 1024);
				currentSize = Math.round(currentSize * 10) / 10.0;
			}
			if(currentSize <= 0){
				currentSize = 0.1;
			}
		}
		
		// The first call after a reset only records the start time and size and returns 0K/s.
		if(mDownloadStartTime == -1){
			mDownloadStartTime = System.currentTimeMillis();
			mAppSizeInStartDownload = currentSize;
			mDownloadRate = "0K/s";
		}else{
			StringBuffer sb = new StringBuffer();
			// K/s = (MB now − MB at start) × 1024 × 1000 / elapsed ms, e.g. 2 MB over 1000 ms
			// gives 2048, which is shown as 2.05M/s because rates above 1000 are divided by 1000.
			double rate = (currentSize - mAppSizeInStartDownload)*1024*1000/(System.currentTimeMillis() - mDownloadStartTime);
			if(rate < 1){
				sb.append("<1K/s");
			}else if(rate > 1000){
				rate = rate / 1000;
				sb.append(DF.format(rate));
				sb.append("M/s");
			}else{
				sb.append((int)rate)
				  .append("K/s");
			}
			mDownloadRate = sb.toString();
		}
		return mDownloadRate;
	}
}
