/*
 * Keeps push records in the push record table in step with an in-memory list of entries that the
 * UI shows, and tells registered listeners when that list changes. Incoming push messages
 * (updatePushRecordInfo, delPushRecordInfo) and upgrade-count updates (savePushInfo) write the
 * database on the caller's thread, then post a Message to uiHandler. uiHandler edits the shared
 * list and calls refresh on every listener. getAllPushRecord fills the list from the table,
 * dropping expired records, excess records and those whose app is already installed. The table is
 * capped at 500 rows by deleting the oldest removable records. setBeanlist stores the caller's
 * ArrayList without copying, so the UI and this manager change the same list.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketSharePreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecordListBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessage;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushNotificationManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushService;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.appmall.AndroidDaemon.R;
import com.drarivik.common.kinfoc.KInfocHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 该功能的管理类
 * 
 */
public class PushRecordPluginManager implements PushService.PushrecordInfoListener {
	private static final String TAG = "PushRecordPluginManager";
	/**
	 * Lazily created singleton; getInstance creates it under the class lock, so only one instance
	 * exists even when callers race.
	 */
	private static PushRecordPluginManager INSTANCE = null;
	public interface PushRecordPluginManagerListener {
		public void refresh();
	}
	/**
	 * These three values serve twice: as Message.what codes switched on in uiHandler, and as
	 * insert types switched on in updateorinsertBeanList (only 0 and 1 there).
	 */
	public static final int pushrecordUpdateNotify = 0;
	public static final int UpgradepushrecordNotify = 1;
	public static final int DelpushrecordNotify = 2;

	public static String spoilTitle = null;
	public static String dialognotice = null;
	private static boolean isShowDialog = true;
	/**
	 * Callers are de-duplicated by equals through contains; null is not rejected on register, but
	 * notifyPushrecordInfoChange skips null entries.
	 */
	private ArrayList<PushRecordPluginManagerListener> pluginListenerList = new ArrayList<PushRecordPluginManagerListener>();
	/**
	 * Stored by reference from setBeanlist, so every add or remove made here is visible to whoever
	 * passed the list in; stays null until setBeanlist is called, and every method that reads it
	 * checks for null first.
	 */
	private ArrayList<ListAppBean> beanlist = null;
	private Dialog dialog;
	
	private boolean isShowing = false;

	public static PushRecordPluginManager getInstance() {
		synchronized (PushRecordPluginManager.class) {
			if (INSTANCE == null) {
				INSTANCE = new PushRecordPluginManager();
			}
		}
		return INSTANCE;
	}

	/**
	 * Iterates by index and calls refresh on each non-null listener; uiHandler calls it after
	 * every message it handles.
	 */
	public void notifyPushrecordInfoChange() {
		PushRecordPluginManagerListener listener;
		for (int i = 0; i < pluginListenerList.size(); i++) {
			listener = pluginListenerList.get(i);
			if (listener != null) {
				listener.refresh();
			}
		}
	}

	public void registerPushrecordLisener(
			PushRecordPluginManagerListener mPushrecordLisener) {
		if (!pluginListenerList.contains(mPushrecordLisener)) {
			pluginListenerList.add(mPushrecordLisener);
		}
	}

	public void unRegisterPushrecordLisener(
			PushRecordPluginManagerListener mPushrecordLisener) {
		if (mPushrecordLisener != null) {
			if (pluginListenerList.contains(mPushrecordLisener)) {
				pluginListenerList.remove(mPushrecordLisener);
			}
		}
	}

	public void setBeanlist(ArrayList<ListAppBean> mbeanlist) {
		beanlist = mbeanlist;
	}

	/**
	 * Maintains the single type-1 record, titled from the upgrade_helper string resource, whose
	 * number is num and whose text is str. If the table has no type-1 row and no type-1 entry is
	 * in memory, a new row is inserted, but only when num is non-zero. If a row exists, num 0
	 * deletes it from the table and from memory; otherwise it is rewritten only when its notice
	 * differs from str. When the table is empty but memory already holds a type-1 entry, nothing
	 * is done.
	 */
	public synchronized void savePushInfo(final int num, final String str,
			final boolean isupdate) {
		Log.debug(TAG, "savePushInfo isupdate:" + isupdate);
		@SuppressWarnings("unchecked")
		ArrayList<PushRecordBean> list = (ArrayList<PushRecordBean>) DbManager
				.getInstance().handleSQL(
						"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE",
						String.valueOf(1),
						SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
			if ((list == null || list.size() == 0)
					&& !checkUpgradeBeanisExit()) {
				Log.debug(TAG, "savePushInfo insert!isupdate:"+isupdate);
				PushRecordBean prb = new PushRecordBean();
				prb.setNumber(num);
				prb.setType(1);
				prb.setNotice(str);
				prb.setTitle(DaemonApplication.mContext.getResources().getString(
						R.string.upgrade_helper));
				prb.setTimestamp(System.currentTimeMillis());
				prb.setPushTime(System.currentTimeMillis());
				prb.setInsertType(UpgradepushrecordNotify);
				// isupdate marks the record unread and visible again; without it the bean keeps
				// whatever read time and visibility it has.
				if(isupdate){
				prb.setIsreadTime(0);
				prb.setVisible(1);
			
				}
				if (num != 0) {
					// Deletes any existing type-1 rows before inserting, so the table holds at
					// most one row of this type.
					DbManager.getInstance().handleSQL(
							"PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE",
							String.valueOf(1), SQLType.DELETE,
							"TABLE_NAME_PUSHRECORDLIST");
					DbManager.getInstance().handleSQL(
							"PushRecordAdapter.INSET_RECORD_INFO", prb,
							SQLType.INSERT, "TABLE_NAME_PUSHRECORDLIST");
					// 通知ui
					Message msg = new Message();
					msg.obj = prb;
					// what 1 is UpgradepushrecordNotify; the bean's insert type is also 1, so
					// uiHandler inserts it at index 1 of the shared list.
					msg.what = 1;
					uiHandler.sendMessage(msg);
					return;
				}
				return;
			}
		if (list != null && list.size() > 0) {
			Log.debug(TAG, "savePushInfo update!isupdate:"+isupdate+" num:"+num+" str:"+str);
			PushRecordBean prb = list.get(0);
			if (prb != null) {
				if (num == 0) {
					DbManager.getInstance().handleSQL(
							"PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE",
							String.valueOf(prb.getType()), SQLType.DELETE,
							"TABLE_NAME_PUSHRECORDLIST");
					delPushRecordFromRecommendList(prb.getType(), String.valueOf(prb.getTimestamp()));
				} else
					if ((prb.getNotice() == null && str != null)||(prb.getNotice() != null && !prb.getNotice().equals(
							str))) {
					prb.setNumber(num);
					prb.setNotice(str);
					prb.setTimestamp(System.currentTimeMillis());
					// Insert type 0 makes uiHandler's upgrade branch replace the existing
					// in-memory entry of the same action instead of inserting a second one.
					prb.setInsertType(0);
					if(isupdate){
					prb.setPushTime(System.currentTimeMillis());
					prb.setIsreadTime(0);
					prb.setVisible(1);
					}
					DbManager.getInstance().handleSQL(
							"PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE", prb,
							SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
					// 通知ui
					Message msg = new Message();
					msg.obj = prb;
					msg.what = 1;
					uiHandler.sendMessage(msg);
				}
			}

		}
	}

	/**
	 * Returns true when any PushRecordListBean in the shared list has action 1, meaning the
	 * upgrade-helper entry is already shown in memory.
	 */
	public boolean  checkUpgradeBeanisExit() {
		ListAppBean bean;
		PushRecordListBean changebean;
		int action;
		if (beanlist != null && beanlist.size() > 0) {
			for (int i = 0; i < beanlist.size(); i++) {
				bean = beanlist.get(i);
				if ((bean != null) && (bean instanceof PushRecordListBean)) {
					changebean = (PushRecordListBean) bean;
					action = changebean.getPushRecordAction();
					if (action == 1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Marks one record as read: sets its read time to now and visibility to 0 in the table, then
	 * sets readType 0 on the matching in-memory entry. Does nothing when type is -1 or createtime
	 * is null, and the memory step runs only if the table query found a row.
	 */
	public void updatePushInfoByType(final int type, final String createtime) {
		/**
		 * 更新某条数据
		 * */
		ArrayList<PushRecordBean> list;
		PushRecordBean prb;
		HashMap<String, String> recordMap;
		if ((type != -1) && (createtime != null)) {
			recordMap = new HashMap<String, String>();
			recordMap.put("pushrecord_type", String.valueOf(type));
			recordMap.put("pushrecord_createTime", createtime);
			@SuppressWarnings("unchecked")
			ArrayList<PushRecordBean> verinfo = (ArrayList<PushRecordBean>) DbManager
					.getInstance().handleSQL(
							"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE_AND_CREATETIME",
							recordMap, SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
			list = verinfo;
			if ((list != null) && (list.size() >= 1)) {
				prb = list.get(0);
				// 更新数据库
				if (prb != null) {
					prb.setIsreadTime(System.currentTimeMillis());
					prb.setVisible(0);
					DbManager.getInstance().handleSQL(
							"PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
							prb, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
				}
				// 更新内存
				if (beanlist != null && (beanlist.size() > 0)) {
					ListAppBean bean;
					PushRecordListBean changebean;
					for (int i = 0; i < beanlist.size(); i++) {
						bean = beanlist.get(i);
						long time;
						if ((bean != null) && (bean instanceof PushRecordListBean)) {
							// 内存实例转换
							changebean = (PushRecordListBean) bean;
							if (changebean == null) {
								return;
							}
							time = changebean.getCreateTime();

							// Matches the in-memory entry by the decimal string of its create time
							// and by action, so createtime must be the same digits as
							// String.valueOf(timestamp); only the first match is changed.
							if ((createtime.equals(String.valueOf(time)))
									&& (changebean.getPushRecordAction() == type)) {
								changebean.setReadType(0);
								break;
							}
						}
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public ArrayList<ListAppBean> getAllPushRecord(
			ArrayList<ListAppBean> beanlist) {
		PushRecordBean bean;
		ArrayList<PushRecordBean> list = (ArrayList<PushRecordBean>) DbManager
				.getInstance().handleSQL(
						"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", null,
						SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
		if ((list == null) || (list.size() == 0)) {
			return beanlist;
		}

		Object objList = null;
		ArrayList<DownloadInfo> tmpList = null;
			// Downloading apps are read once here and reused by checkAppStatus for each app-type
			// record in the loop.
			objList = DbManager.getInstance().handleSQL(
							"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
							null, SQLType.QUERY,
							"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
			tmpList = ((ArrayList<DownloadInfo>) objList);

		int size = list.size();
		int needclearnum = 0;
		boolean isclear = false;
		if (size > 0) {
			
			// Above 500 rows, the list is sorted by ascending timestamp so the oldest rows are met
			// first; for example, 503 rows give needclearnum 3, and the first three removable rows
			// are deleted.
			if(size>500)
			{
				needclearnum = size-500;
				isclear=true;
				Log.debug(TAG, "needclear num :"+needclearnum);
				// 对缓存数据排序
				Comparator<PushRecordBean> comparator = new ComparatorPushRecordBeanWithCreateTime();
				Collections.sort(list, comparator);
			}
			Log.debug(TAG, "sort all data ,list size："+size);
			for (int i = 0; i < size; i++) {
				bean = list.get(i);// 获取单个的实例
				if (bean == null) {
					continue;
				}
				
				long endshowTime = bean.getEndShowTime();
				long showTime = bean.getShowTime();
				int type = bean.getType();
				long time = bean.getTimestamp();
				String formatTime = String.valueOf(time);
				if(isclear)
				{
					// Type-1 records and records whose end-show time equals their show time are
					// never trimmed; they do not count against needclearnum.
					if((type!=1) && (endshowTime!=showTime))
					{
						if(needclearnum!=0)
						{
							//删除数据库
							DelPushRecordByActionandTime(type, formatTime);
							delPushRecordFromRecommendList(type, formatTime);
							needclearnum--;
							Log.debug(TAG, "delete data ,needClearNum:"+needclearnum +" name:"+bean.getTitle());
							continue;
						}
						else
						{
							Log.debug(TAG, "delete data ,list size<mTablemaximum");
							// Once the excess is removed, trimming is switched off for the rest of
							// the loop, so later records only get the read and expiry checks.
							isclear=false;
						}
					}
					
				}
				//推次数统计
				if(UiInstance.getInstance().isRecommendActivityActived())
				{
					// While the recommend screen is active, each unread record is reported once
					// through KInfocHelper and gets a read time, which is persisted so it is not
					// reported again.
					if(bean.getIsreadTime() == 0)
					{
						bean.setIsreadTime(System.currentTimeMillis());
						KInfocHelper.sendPush(PushService.getInstance(DaemonApplication.mContext).getPushServiceId(),
								bean.getType(), bean.getMinVersion(), bean.getMaxVersion(), 0xff,
								bean.getTitle(),0,true);
						DbManager.getInstance().handleSQL("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
								bean, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
					}
				}
				// Expired records are deleted from the table and skipped; equal end-show and show
				// times again exempt a record, as do type-1 records.
				if ((bean.getType() != 1)
						&& (endshowTime <= System.currentTimeMillis())
						&& (endshowTime!=showTime)) {
					//删除数据库
					DelPushRecordByActionandTime(type, formatTime);
					Log.debug(TAG, "delete data ,expires !");
					continue;
				}
			
				ListAppBean tagetbean = (ListAppBean) (bean.changeListAppBean());
				// Only these action ranges become list entries: 10000 to 10300, 1 and 10303;
				// records of other types stay in the table but are not shown.
				if ((tagetbean instanceof PushRecordListBean)
						&& ((10000 <= type && type <= 10300)
								|| (type == 1) || (type == 10303))) {
					// 检查下载
					if ((10201 <= type) && (type <= 10300)) {
						checkAppStatus(tmpList, tagetbean);
						// Download type 3 is what checkAppStatus sets when the app is installed at
						// the same or a newer version, or is not offered as an update; such
						// records are deleted and not shown.
						if (tagetbean.getDownLoadType() == 3) {
							//删除数据库
							int deltype = bean.getType();
							String createtime = String.valueOf(bean.getTimestamp());
							DelPushRecordByActionandTime(deltype,createtime);
							continue;
						}
					}
					PushRecordListBean changebean = (PushRecordListBean) tagetbean;
					beanlist.add(changebean);
				}
			}
		}

		return beanlist;
	}

	/**
	 * Deletes table rows by type and create-time string only; callers that also need the in-memory
	 * entry removed call delPushRecordFromRecommendList as well.
	 */
	public void DelPushRecordByActionandTime(int type,String formatTime)
	{
		HashMap<String, String> recordMap;
		recordMap = new HashMap<String, String>();
		recordMap.put("pushrecord_type", String.valueOf(type));
		recordMap.put("pushrecord_createTime", formatTime);
		DbManager.getInstance().handleSQL(
				"PushRecordAdapter.DEL_RECORD_INFO_BY_TYPE_AND_CREATETIME",
				recordMap, SQLType.DELETE,
				"TABLE_NAME_PUSHRECORDLIST");
		
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * every list edit and listener refresh runs on that thread. Any exception is caught and
	 * printed, and a null msg or msg.obj returns before listeners are notified.
	 */
	public Handler uiHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				if ((msg == null) || (msg.obj == null)) {
					return;
				}
				int insertType;
				boolean isinsert;
				switch (msg.what) {
				case pushrecordUpdateNotify:
					PushRecordListBean tagetbean;
					PushRecordBean bean = (PushRecordBean) msg.obj;
					tagetbean = bean.changeListAppBean();
					insertType = bean.getInsertType();
					if(UiInstance.getInstance().isRecommendActivityActived())
					{
						if(bean.getIsreadTime()==0)
						{
							KInfocHelper.sendPush(PushService.getInstance(DaemonApplication.mContext).getPushServiceId(),
								bean.getType(), bean.getMinVersion(), bean.getMaxVersion(), 0xff,
								bean.getTitle(),0,true);
							bean.setIsreadTime(System.currentTimeMillis());
							DbManager.getInstance().handleSQL("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
									bean, SQLType.UPDATA, "TABLE_NAME_PUSHRECORDLIST");
						}
					}
					
					// A brand-new entry, as opposed to a replacement, makes the list one longer,
					// so the table is checked against the 500-row cap.
					isinsert = updateorinsertBeanList(insertType, tagetbean, false);
					if(isinsert)
					{
						ChecktPushRecordDb();
					}
					break;
				case UpgradepushrecordNotify:
					PushRecordBean upgradeBean = (PushRecordBean) msg.obj;
					PushRecordListBean upgradeTagetbean = upgradeBean.changeListAppBean();
					 insertType = upgradeBean.getInsertType();
					Log.debug("PushRecordPluginManager", "update upgrade!insertType:"+insertType);
					// Passing true stops a fresh insert when no same-action entry exists under
					// insert type 0; insert type 1 still inserts.
					updateorinsertBeanList(insertType, upgradeTagetbean, true);
					break;
				case DelpushrecordNotify:
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					int delaction = (Integer) map.get("delaction");
					String deltitle = (String) map.get("deltitle");
					ArrayList<PushRecordBean> list = (ArrayList<PushRecordBean>) map.get("dellist");
					int type;
					String title;
					long time;
					String key;
					// Only rows whose action and exact title both match are removed from the
					// table, the shared list and the notification area; a null row ends the
					// handler before listeners are notified.
					for (int i = 0; i < list.size(); i++) {
						bean = list.get(i);// 获取单个的实例
						if (bean == null) {
							return;
						}
						String formatTime;
						type = bean.getType();
						title = bean.getTitle();
						time = bean.getTimestamp();
						if ((delaction == type) && (deltitle.equals(title))) {
							formatTime = String.valueOf(time);
							DelPushRecordByActionandTime(type,formatTime);
							delPushRecordFromRecommendList(type,formatTime);
							key = PushNotificationManager
									.getInstance().getPushRecordKey(time,type);
							PushNotificationManager.getInstance().cancelPushRecordNotificationByKey(
									key);
							
						}
					}
					break;
				}
				// Reached after every handled case except an early return, so listeners refresh
				// even when nothing matched.
				notifyPushrecordInfoChange();
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		

	};

	/**
	 * Called through PushService's listener on the sender's thread and synchronized with
	 * savePushInfo. It turns the message into an unread, visible record with number 1. App-type
	 * records whose app is already installed are dropped before anything is written; others are
	 * upserted and posted to uiHandler as pushrecordUpdateNotify.
	 */
	@Override
	public synchronized void updatePushRecordInfo(PushMessage msg) {
		// 调用数据库接口,解析数据
		PushRecordBean prb = new PushRecordBean();
		prb.setNumber(1);
		prb.setInsertType(msg.getInsertType());
		prb.setMessage(msg.getMessageSrt());
		prb.setMaxVersion(msg.getVerMax());
		prb.setMinVersion(msg.getVerMin());
		prb.setTitle(msg.getTitle());
		prb.setTimestamp(msg.getCreateTime());

		// 聚合跟落幕属性
		prb.setShowTime(msg.getmStartShowTime());
		prb.setEndShowTime(msg.getmEndShowTime());
		prb.setDisplayUsage(msg.getmDisplayUsage());

		prb.setIsreadTime(0);
		prb.setNotice(msg.getNotice());
		prb.setType(msg.getAction());

		prb.setPushTime(msg.getmPushTime());

		prb.setVisible(1);

		// A message that carries a spoil part also saves its title in shared preferences.
		if(msg.getMessage().getSpoilMessage()!=null)
		{
			AppMarketSharePreferences.setSpoilTitle(msg.getTitle());
		}
		boolean isfinish = false;
		isfinish = checkAppRecordState(prb.changeListAppBean(), prb.getType());
		if (!isfinish) {
			// 把数据更新到数据库
			DbManager.getInstance().handleSQL(
					"PushRecordAdapter.UPDATEORINSERT_RECORD_INFO", prb,
					SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
			Message msgMessage = new Message();
			msgMessage.what = pushrecordUpdateNotify;
			msgMessage.obj = prb;
			uiHandler.sendMessage(msgMessage);

		}
	}
	/**
	 * Removes the first in-memory entry whose action and create-time string both match, then
	 * stops; duplicates beyond the first stay.
	 */
	public void delPushRecordFromRecommendList(int mAction,String createTime)
	{
		ListAppBean bean;
		PushRecordListBean changebean;
		int action;
		String time;
		if (beanlist != null && beanlist.size() > 0) {
			for (int i = 0; i < beanlist.size(); i++) {
				bean = beanlist.get(i);
				if ((bean != null) && (bean instanceof PushRecordListBean)) {
					changebean = (PushRecordListBean) bean;
					action = changebean.getPushRecordAction();
					time = String.valueOf(changebean.getCreateTime());
					if (action == mAction && time.equals(createTime)) {
						beanlist.remove(i);
						return;
					}
				}
			}
		}
	
	}
	/**
	 * Sets upgrade, signature and download fields on appBean from the installed app and the
	 * downloading list. An installed app with the same signature is either an upgrade (signature
	 * type 0) or installed (download type 3). A different signature is an upgrade only for a
	 * non-system app with catalog not 2 and a higher version code: signature type 1, or 2 when the
	 * bean's signature equals its official one. Anything else gets signature type 3 and download
	 * type 3. Nothing changes here if the installed app's signature is null.
	 */
	private static void checkAppStatus(ArrayList<DownloadInfo> tmpList,
			ListAppBean appBean) {
		ListAppBean tempbean;
		// 检查系统还有签名
		if (AppLoader.getInstance().isHasApp(appBean.getPkname())) {
			tempbean = AppLoader.getInstance().getApp(appBean.getPkname());
			if (tempbean != null && tempbean.getSignatureSha1() != null) {
				// 是否同个应用
				if (tempbean.getSignatureSha1().equals(appBean.getSignatureSha1())) {
					if (tempbean.getVersioncode() < appBean.getVersioncode()) {

						// 是升级
						appBean.setUpgradeListbean(true);
						appBean.setSignatureType(0);
						AppLoader.getInstance().setUpgradeStatus(appBean);
					} else {
						// 是已安装
						appBean.setDownLoadType(3);
						appBean.setUpgradeListbean(false);
					}
				} else if (!(tempbean.getIsSysApp()) && (appBean.getCatalog()!=2)
						&& (appBean.getVersioncode() > tempbean.getVersioncode())) {
					// 非系统应用且版本号更大
					appBean.setUpgradeListbean(true);
					appBean.setSignatureType(1);
					if (appBean.getSignatureSha1() != null
							&& appBean.getSignatureSha1().equals(
									appBean.getOfficialSigSha1())) {
						appBean.setSignatureType(2);
					}
				} else {
					// 系统应用、推荐应用或版本号不更大，不推荐更新
					appBean.setSignatureType(3);
					appBean.setDownLoadType(3);
					appBean.setUpgradeListbean(false);
				}
			}
		}
			// This pass runs after the install checks and overrides the download type for any app
			// id found in the downloading list. A finished download of an upgrade (state 3) or an
			// in-progress download (state 2) of another version code resets it to -2 with progress
			// 0; otherwise it copies the stored state and progress.
			if (tmpList != null) {
				// 检查下载
				DownloadInfo info;
				for (int j = 0; j < tmpList.size(); j++) {
					info = tmpList.get(j);
					if (appBean.getId()== info.getAppid()) {
						if (((info.getDownloadstate() == 3) && appBean
								.isUpgradeListbean())
								|| (info.getDownloadstate() == 2 && (info.versionCode != appBean
										.getVersioncode()))) {
							appBean.setDownLoadType(-2);
							appBean.setTempprogressdata(0);

						}else{
							appBean.setDownLoadType(info.getDownloadstate());
							appBean.setTempprogressdata(info.getProgress());
						}
					}
				}
			}


	}

	/**
	 * Applies one new entry to the shared list and returns true only when the list grew. Type 0
	 * scans from the end for an entry with the same action, removes it and puts the new one at
	 * index 1. For example, [A, X(5), Y(7)] with a new action-7 entry becomes [A, new, X]. If none
	 * matches and isUpgradeHelp is false, the new entry is inserted at index 1. Type 1 always
	 * inserts at index 1. Nothing is added when the list is null or empty, so index 0 stays in
	 * front.
	 */
	private boolean updateorinsertBeanList(int insertType,
			PushRecordListBean tagetbean,boolean isUpgradeHelp) {
		// 是否插入
		boolean isinsert = false;
		if (tagetbean == null) {
			return false;
		}

		int action;
		//是否插入内存
		boolean isinsertbeanlist = true;
		int mAction = tagetbean.getPushRecordAction();
		switch (insertType) {
		case pushrecordUpdateNotify:
			PushRecordListBean changebean;
			// 已有同类记录时替换
			if (beanlist != null && beanlist.size() > 0) {
				for (int i = 0; i < beanlist.size(); i++) {
					ListAppBean bean = beanlist.get(beanlist.size() - 1 - i);
					if ((bean != null) && (bean instanceof PushRecordListBean)) {
						// 内存实例转换
						changebean = (PushRecordListBean) bean;
						action = changebean.getPushRecordAction();

						if (action == mAction) {
							// 移除掉原始数据
							beanlist.remove(beanlist.size() - 1 - i);
							// 添加内容数据
							if (beanlist.size() > 0) {
								beanlist.add(1, tagetbean);
								Log.debug(TAG,"updateorinsertBeanList title:"+tagetbean.getName()+"  notice:"+tagetbean.getMpushRecordNotice()+"  iconurl:"+tagetbean.getLogoThUrls()+"   visible:"+tagetbean.getReadType()+
										"   action:"+ tagetbean.getPushRecordAction()+" message:"+tagetbean.getPushRecordmessage());
								isinsertbeanlist = false;
								break;
							}
						}
					}
				}
				if (!isUpgradeHelp && isinsertbeanlist) {
					// 添加到内存
					Log.debug(TAG,"updateorinsertBeanList isinsert !");
					if (beanlist != null && (beanlist.size() > 0)) {
						beanlist.add(1, tagetbean);
						isinsert = true;
					}
				}
			}
		
			break;
		case UpgradepushrecordNotify:
			// 需要插入
			if (beanlist != null && (beanlist.size() > 0)) {
				PushRecordListBean insertbean = tagetbean;
				beanlist.add(1, insertbean);
				isinsert = true;
			}
			break;
	
		}
		return isinsert;
	}

	@SuppressWarnings("unchecked")
	private boolean checkAppRecordState(PushRecordListBean tagetbean, int mAction) {
		if ((10201 <= mAction)
				&& (mAction <= 10300)) {
			// 检查下载
			Object objList = null;
			ArrayList<DownloadInfo> tmpList = null;
				objList = DbManager.getInstance().handleSQL(
								"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
								null, SQLType.QUERY,
								"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
				tmpList = ((ArrayList<DownloadInfo>) objList);
			checkAppStatus(tmpList, tagetbean);
			if (tagetbean.getDownLoadType() == 3) {
				return true;
			}
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	public void ChecktPushRecordDb()
	{
		PushRecordBean bean;
		ArrayList<PushRecordBean> list = (ArrayList<PushRecordBean>) DbManager
				.getInstance().handleSQL(
						"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE", null,
						SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");
		if ((list == null) || (list.size() == 0)) {
			return;
		}
		int size = list.size();
		
		if(size>500)
		{
			int j = size - 500;
			Log.debug(TAG,
					"delete data ,list size > mTablemaximum!"+j);
			if(j>0)
			{
				Comparator<PushRecordBean> comparator = new ComparatorPushRecordBeanWithCreateTime();
				Collections.sort(list, comparator);
			}
				for (int i = 0; i < list.size(); i++) {
					bean = list.get(i);// 获取单个的实例
					if (bean == null) {
						return;
					}
					if(bean.getEndShowTime()==bean.getShowTime())
					{
						continue;
					}
					int type = bean.getType();
					long endshowtime = bean.getEndShowTime();
					long showtime = bean.getShowTime();
					long time = bean.getTimestamp();
					if ((type != 1) && (endshowtime!=showtime))  {
						// 删除掉原始数据
						if (j == 0) {
							Log.debug(TAG, "delete data ,list size<mTablemaximum");
							return;
						}
						String formatTime = String.valueOf(time);
						DelPushRecordByActionandTime(type, formatTime);
						delPushRecordFromRecommendList(type,formatTime);
						String key = PushNotificationManager
						.getInstance().getPushRecordKey(time,type);
						PushNotificationManager.getInstance().cancelPushRecordNotificationByKey(
							key);
						j--;
					}
				}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void delPushRecordInfo(final PushMessage msg) {
		// The delete request needs a real action and a non-empty title; the rows are only queried
		// here, and the actual removal happens on the handler thread.
		int delAction = msg.getMessage().getDelMessage().getDelAction();
		String delTitle = msg.getMessage().getDelMessage().getDelTitle();
		if ((delAction == -1) || (delTitle == null)|| (delTitle.length()==0)) {
			Log.info(TAG, "delPushRecordInfo, action outof range or title is null !" +
					"action:"+delAction+" title: "+delTitle);
			return;
		}
		ArrayList<PushRecordBean> list = (ArrayList<PushRecordBean>) DbManager
				.getInstance().handleSQL(
						"PushRecordAdapter.QUERY_RECORD_ORDER_BY_TYPE",
						 String.valueOf(delAction), SQLType.QUERY,
						"TABLE_NAME_PUSHRECORDLIST");
		if ((list == null) || (list.size() == 0)) {
			Log.info(TAG, "delPushRecordInfo,no action "+delAction+" need Del!");
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("delaction", delAction);
		map.put("deltitle", delTitle);
		map.put("dellist", list);
		Message msgMessage = new Message();
		msgMessage.what = DelpushrecordNotify;
		msgMessage.obj = map;
		uiHandler.sendMessage(msgMessage);
	
	}


	/**
	 * Dismisses the dialog only when the isShowing flag is set, a dialog exists and it is
	 * currently on screen.
	 */
	public void CloseShowingSpoilDialog()
	{
		if(isShowing && dialog!=null)
		{
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
	}
	
	public void refreshSpoilRecord()
	{
		if (beanlist != null && beanlist.size() != 0) {
			ListAppBean bean;
			PushRecordListBean changebean;
			for (int i = 0; i < beanlist.size(); i++) {
				bean = beanlist.get(i);
				if ((bean != null) && (bean instanceof PushRecordListBean)) {
					changebean = (PushRecordListBean) bean;
					changebean.getPushRecordAction();
				}
			}
		}
	}

	/*****************************
	 * 按创建时间排序
	 *****************************/
	public static class ComparatorPushRecordBeanWithCreateTime implements
			Comparator {
		/**
		 * Orders records by ascending timestamp; the raw Comparator casts both arguments, so it
		 * must only be used on lists of PushRecordBean.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			int ret = 0;
			PushRecordBean bean1 = (PushRecordBean) lhs;
			PushRecordBean bean2 = (PushRecordBean) rhs;
			if (bean1.getTimestamp() > bean2.getTimestamp()) {
				ret = 1;
			}

			else if (bean1.getTimestamp() == bean2.getTimestamp()) {
				ret = 0;
			} else if (bean1.getTimestamp() < bean2.getTimestamp()) {
				ret = -1;
			}

			return ret;

		}

	}

}
