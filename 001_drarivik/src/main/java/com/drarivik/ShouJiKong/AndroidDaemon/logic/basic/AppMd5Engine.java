/*
 * Background engine that computes MD5 digests of APK files, batches the results into the database
 * and reports the list of listed apps once a round ends. Callers queue apps with enqueueApp and
 * add report entries with addListedApp. A worker thread started in the constructor runs
 * Md5EngineRunnable: it takes apps from pendingApps under lock, hashes them outside the lock and
 * passes each result to saveMd5Results. pendingApps, running and flushRequested are shared with
 * that thread through lock and notEmpty, while listedApps is guarded by its own monitor.
 * requestFlush closes a round, and the report is sent on a later flush pass.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppPrefs;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class AppMd5Engine {

	private static AppMd5Engine instance = null;
	
	/**
	 * Default size limit in bytes. enqueueApp overwrites it from AppPrefs before every size check.
	 */
	private static long maxApkSize = 20971520;//20M
	
	/**
	 * Built once in getInstance by splitting ignoredPackagesCsv on commas and trimming each name.
	 * Names repeated in the CSV collapse into one set entry.
	 */
	private static HashSet<String> ignoredPackages = null;
	
	private static String ignoredPackagesCsv = 
		"com.android.browser," +
		"com.google.android.inputmethod.pinyin," +
		"com.miui.notes," +
		"com.miui.player," +
		"com.android.calendar," +
		"com.android.calculator," +
		"com.android.email," +
		"com.tencent.mm," +
		"com.sina.weibo," +
		"com.tencent.mobileqq," +
		"com.tencent.qq," +
		"com.miui.mihome," +
		"com.renren.mobile.android," +
		"com.taobao.taobao," +
		"tv.pps.moblie," +
		"com.moji.mjweather," +
		"com.qqzone," +
		"com.sds.android.ttpod," +
		"com.sohu.inputmethod.sogou," +
		"com.tencent.mtt," +
		"com.tencent.qqmusic," +
		"com.ting.mp3.android," +
		"com.UCMobile," +
		"com.wuba," +
		"com.yingyonghui.market," +
		"com.android.chrome," +
		"viva.android.pad," +
		"com.youku.phone," +
		"com.youlu," +
		"com.hiapk.marketpho," +
		"com.storm.smart,"+
		"com.jphonetva," +
		"com.youdao.dict," +
		"com.infinit.wostore.ui," +
		"com.baidu.BaiduMap," +
		"com.sh.cm.busihall," +
		"com.mt.mtxx.mtxx," +
		"com.sinovatech.unicom.ui," +
		"com.tencent.qqpimsecure," +
		"com.iflytek.inputmethod," +
		"com.google.android.voicesearch," +
		"uavana.gmaps," +
		"com.estrongs.android.pop," +
		"com.gau.go.launcherex," +
		"com.pplive.androidphone," +
		"com.tencent.qqmusic," +
		"com.renren.mobile.android," +
		"com.dianping.v1," +
		"com.qiyi.video," +
		"com.baidu.input," +
		"com.foxit.reader," +
		"com.netease.newsreader.activity," +
		"cn.com.fetion," +
		"com.mobisystems.office";

	
	/**
	 * Shared by every computeFileMd5 call and reset before each file, so digests from different
	 * files don't mix.
	 */
	private MessageDigest digest = null;
	
	/**
	 * Apps waiting to be hashed, taken from the head by the worker. enqueueApp skips a package
	 * name already waiting here, compared ignoring case.
	 */
	ArrayList<ListAppBean> pendingApps = new ArrayList<ListAppBean>();
	/**
	 * Every app passed to enqueueApp without refreshInstallInfo, including oversized ones.
	 * flushCheckedApps writes them all to the DB.
	 */
	private ArrayList<ListAppBean> checkedApps = new ArrayList<ListAppBean>();
	/**
	 * Apps to report. saveMd5Results copies computed MD5s into matching entries before the report
	 * is sent.
	 */
	private ArrayList<ListAppBean> listedApps = new ArrayList<ListAppBean>();
	
	//用于同步访问的锁对象
	Lock lock = new ReentrantLock();
	//等待的条件变量
	final Condition notEmpty = lock.newCondition();
	
	private Thread workerThread = null;
	/**
	 * Loop condition of the worker. It also decides whether enqueueApp and requestFlush signal
	 * notEmpty.
	 */
	boolean running = false;
	
	/**
	 * Set by requestFlush and cleared by addListedApp. The worker reports listedApps only while it
	 * is set, so adding an app after a flush request delays the report until requestFlush runs
	 * again.
	 */
	private boolean flushRequested = false;
	
	/**
	 * Hashed apps not yet written to the database, filled and drained by saveMd5Results.
	 */
	private ArrayList<ListAppBean> dbBatch = new ArrayList<ListAppBean>();
	
	/**
	 * The worker thread starts as soon as the singleton is built, before getInstance fills
	 * ignoredPackages.
	 */
	private AppMd5Engine() {
		//启动工作线程
		if (!running) {
			running = true;
			workerThread = new Thread(new Md5EngineRunnable(this));
			workerThread.start();
		}
	}

	public static synchronized AppMd5Engine getInstance() {
		if (null == instance) {
			instance = new AppMd5Engine();
			
			// init ignoredPackages with csv
			HashSet<String> set = null;
  	        if (!TextUtils.isEmpty(ignoredPackagesCsv)) {
  	            set = new HashSet<String>();
  	            String[] apklist = ignoredPackagesCsv.split(",");
  	            for (int i = 0; i < apklist.length; ++i) {
  	                set.add(apklist[i].trim());
  	            }
  	        }
  	        ignoredPackages = set;
		}
		return instance;
	}
	
	/**
	 * 从文件中读取计算MD5值
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	String computeFileMd5(String filePath) throws IOException {
		String md5String = "";
		if (null != filePath && filePath.length() > 0) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(filePath);
				if (null == digest) {
					digest = MessageDigest.getInstance("MD5");
				} else {
					digest.reset();
				}
				
				//从输入流中读出二进制数据并更新摘要
				byte[] buffer = new byte[20 * 1024];
				int length = 0;
				// Reads 20 KB chunks and sleeps 1 ms after each. A 20 MB APK takes 1024 chunks, so
				// it spends at least a second sleeping.
				while ((length = inputStream.read(buffer)) > 0) {
					digest.update(buffer,0,length);
					try {
						Thread.sleep(1L);  //适当休眠,让出cpu资源
					} catch (InterruptedException e) {
						Logger.logException("ApkCheckMd5Engine", e);
					}
				}
				byte[] hashValue = digest.digest();
				md5String = StringUtil.toHexString(hashValue);
			} catch (NoSuchAlgorithmException e) {
				Logger.logException("ApkCheckMd5Engine", e);
			}  catch (OutOfMemoryError e) {
				Logger.logException("ApkCheckMd5Engine", e);
				throw e;
			} finally {
				if (null != inputStream) {
					inputStream.close();
					inputStream = null;
				}
			}
		}
		return md5String;
	}
	
	/**
	 * 应用实体对象的批量保存操作
	 * 有序列化的同步动作，可能会耗时，效率较低，确保MD5任务可以在后台空闲运行
	 * @param flush 是否需要完全刷掉
	 * @param appBean
	 */
	void saveMd5Results(boolean flush, ListAppBean appBean) {
		//处理当前文件的MD5
		if (null != appBean) {
			// Only the first listedApps entry with the same package name, compared
			// case-sensitively, receives the MD5.
			dbBatch.add(appBean);
			
			//同步更新listedApps的MD5数据
			if (null != listedApps) {
				synchronized (listedApps) {
					if (listedApps.size() > 0) {
						for (int i = 0; i < listedApps.size(); i++) {
							if (listedApps.get(i).getPkname().equals(
									appBean.getPkname())) {
								listedApps.get(i).setMD5(appBean.getMD5());
								break;
							}
						}
					}
				}
			}
		}
		
		//保存后清除待保存应用列表
		if (!flush && dbBatch.size() >= 10) {
			// Outside a flush, nothing is written until 10 apps are waiting. The 10th hashed app
			// triggers one bulk INSERT of the whole batch.
			DbManager.getInstance().execute("AppMD5Adapter.INSERT_OR_UPGRADE_MD5_ONETIME"
					, dbBatch
					, SQLType.INSERT, "TABLE_NAME_MARKETMD5APPLIST");
			dbBatch.clear();
		}else if(flush && dbBatch.size() > 0){
			// A flush writes each waiting app with its own INSERT_OR_UPGRADE_MD5 statement, so 3
			// leftovers mean 3 executes.
			for(int i=0;i<dbBatch.size();i++){
				DbManager.getInstance().execute("AppMD5Adapter.INSERT_OR_UPGRADE_MD5"
						,dbBatch.get(i)	
						,SQLType.OTHER,"TABLE_NAME_MARKETMD5APPLIST");
			}
			dbBatch.clear();
		}
		
		//完全刷新后上传
		if (flush && flushRequested) {
			// Reporting needs both a flush pass and a pending requestFlush. listedApps is cleared
			// after the attempt whether or not the report succeeded.
			if (null != listedApps && listedApps.size() > 0) {
				synchronized (listedApps) {
					this.reportListedApps();
					listedApps.clear();
				}
			}
		}
		
	}
	
	/**
	 * 汇报应用安装列表
	 */
	private void reportListedApps() {
		// Callers hold the listedApps monitor. AppUpgradeManager2 is marked as reported only when
		// reportRomApps returns true.
		if (null != listedApps && listedApps.size() > 0) {
			if (KInfocReporter.reportRomApps(listedApps)) {
				AppUpgradeManager2.getInstance().markReported();
			}
		}
	}
	
	public final void addListedApp(ListAppBean abean){
		if(listedApps!=null){
			synchronized (listedApps) {
				listedApps.add(abean);
				this.flushRequested = false;
			}
		}
	}
	
	/**
	 * 添加APK到待处理列表，进行MD5计算
	 * @param appBean
	 * @param refreshInstallInfo 是否仅仅更新安装信息
	 */
	public final void enqueueApp(ListAppBean appBean, boolean refreshInstallInfo) {
		if (null != appBean) {
			
			//更新安装信息时，不保存到DB缓存中
			if (!refreshInstallInfo) {
				// The app is recorded before the size check, so oversized apps still reach the DB
				// cache through flushCheckedApps but are never hashed.
				lock.lock();
				checkedApps.add(appBean);  //所有检测过的apk都缓存的资源
				lock.unlock();
			}
			
			//检查应用大小是否符合范围，超过上限的应用不计算MD5
			maxApkSize = AppPrefs.getMaxPatchSize();
			// Example: with a limit of 20971520, an app whose getOldSize() is 30000000 returns
			// here and gets no MD5.
			if (appBean.getOldSize() > maxApkSize) {
				return;
			}
			
			String pkName = appBean.getPkname();
			if (null != pkName && pkName.length() > 0) {
				lock.lock();
				
				boolean found = false;
				// The duplicate check covers only apps still waiting, so an app the worker has
				// already taken can be queued again.
				for (int i = 0; i < pendingApps.size(); i++) {
					ListAppBean pattern = pendingApps.get(i);
					if (null != pattern && pattern.getPkname().equalsIgnoreCase(pkName)) {
						found = true;
						break;
					}
				}
				
				lock.unlock();
				if (!found) {
					lock.lock();
					pendingApps.add(appBean);
					if (running) {
						notEmpty.signal();  //唤醒
					}
					lock.unlock();
				}
				
			} else {
				//无效的应用实体
			}
			
		}
	}
	
	/**
	 * 将所有检测过的APK信息保存到缓存数据中
	 */
	public final void flushCheckedApps() {
		// Writes all checked apps with one INSERT statement and empties the list. Does nothing
		// when the list is empty.
		if (null != checkedApps && checkedApps.size() > 0) {
			DbManager.getInstance().execute("AppMD5Adapter.INSERT_ALL_APP_MD5_ONETIME", checkedApps,
					SQLType.INSERT, "TABLE_NAME_MARKETMD5APPLIST");
			checkedApps.clear();
		}
	}
	
	/**
	 * 请求本次更新完毕
	 */
	public final void requestFlush() {
		//标记本次更新请求完毕
		lock.lock();
		// The flag is set under lock, so the worker sees it when the signal wakes it from await.
		// It then finds the queue empty and takes the flush path in saveMd5Results, which reports
		// listedApps.
		this.flushRequested = true;
		boolean workerRunning = running;
		if (workerRunning) {
			notEmpty.signal();
		}
		lock.unlock();
		
		//如果没有未处理的应用信息，直接汇报已安装应用列表
		if (!workerRunning && pendingApps.size() <= 0) {
			// While the worker runs, it is woken and reports on its next flush pass after the
			// queue drains.
			if (null != listedApps && listedApps.size() > 0) {
				synchronized (listedApps) {
					this.reportListedApps();
					listedApps.clear();
				}
			}
		}
	}

}
