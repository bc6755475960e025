/*
 * Queues HTTP requests built from AppMsg objects, runs at most four at a time through
 * AppHttpService, and delivers results and progress to each caller's HttpDataListener through the
 * UiInstance handler. Callers go through send or getAppDataCache. The manager is itself the
 * listener for every AppHttpService it starts, so onResult frees a slot, drops the finished item
 * and starts the next waiting one. The task list and the in-flight count sendedNum are shared
 * state guarded by locking on taskList. pause holds back new sends until resume, and
 * getAppDataCache can answer from a cache file less than two minutes old.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.db.Db;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbPath;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.AppCacheModel;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpDataListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg.AppMsg;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.appmsg.AppMsgFactory;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class AppManager implements HttpDataListener
{
	private static final String TAG = "AppManager";

	private static final int MESSAGE_RESULT = 0;
	private static final int MESSAGE_STATE_CHANGE = 1;

	/**
	 * Two minutes in milliseconds: 1000 * 60 * 2 = 120000; cache files whose modification time
	 * differs from now by more than this are ignored.
	 */
	private static final int CACHE_FILE_EXPIRED_TIME = 1000 * 60 * 2;

	private static AppManager instance = null;

	/**
	 * Holds both in-flight items (appHttpService set) and waiting ones (appHttpService null);
	 * every access locks this list, and the same lock guards sendedNum.
	 */
	private LinkedList<AppItem> taskList = new LinkedList<AppManager.AppItem>();

	private HandleMessage handleMessage = new HandleMessage();

	/** 发送数量 **/
	private int sendedNum = 0;

	/** 序列号，用于标识任务 **/
	private int sequendId = 0;

	/** 最多同时发送的数量 */
	private static final int SendedMaxCount = 4;

	/**
	 * Read and written without the taskList lock; while true, postFaceRequest only queues and
	 * atuoSendNextRequest starts nothing.
	 */
	private boolean isPause = false;

	private AppManager()
	{
	}

	/**
	 * The method is already synchronized on the class, so the inner double check also runs under
	 * that lock; the single instance is created on first call.
	 */
	public synchronized static AppManager getInstance()
	{
		if (null == instance)
		{
			synchronized (AppManager.class)
			{
				if (null == instance)
				{
					instance = new AppManager();
				}
			}
		}

		return instance;
	}

	public void pause()
	{
		isPause = true;
		Log.debug(TAG, "app request get pause!");
	}

	public void resume()
	{
		isPause = false;
		Log.debug(TAG, "app reques get resume!, sendedNum is:" + sendedNum);
		// Starts at most one request, and only when nothing is in flight; each later onResult
		// starts one more, so slots refill one per completion rather than all four at once.
		if (sendedNum <= 0)
		{
			Log.debug(TAG, "app reques get resume!");
			synchronized (taskList)
			{
				atuoSendNextRequest();
			}
		}
	}

	public void send(int viewId, HttpDataListener httpListener, int action) {
		send(AppMsgFactory.createAppMsg(viewId, action, null), httpListener);
	}

	public void send(int viewId, HttpDataListener httpListener, int action,
			HashMap<String, Object> sendData) {
		send(AppMsgFactory.createAppMsg(viewId, action, sendData), httpListener);
	}

	public void send(AppMsg appReqMsg, HttpDataListener httpListener)
	{
		// A null message or a negative view id is dropped without any callback.
		if (null == appReqMsg || appReqMsg.getViewId() < 0)
		{
			return;
		}

		synchronized (taskList) {
			postFaceRequest(appReqMsg, httpListener);
		}
	}
	
	public boolean getAppDataCache(int viewId, HttpDataListener httpListener, int action, HashMap<String, Object> sendData) {
		return getAppDataCache(AppMsgFactory.createAppMsg(viewId, action, sendData), httpListener);
	}

	/**
	 * Returns true when the caller needs no new send: either a matching request is already queued
	 * or running, or a fresh cache file exists. With a null listener only freshness is checked;
	 * otherwise the cached text is parsed and delivered through the UI handler.
	 */
	public boolean getAppDataCache(AppMsg appReqMsg, HttpDataListener httpListener) {
		if (null == appReqMsg) {
			return false;
		}
		
		boolean result = false;
		
		synchronized (taskList) {
			result = replaceAppItemDataListener(appReqMsg, httpListener);
		}
		
		if (result) {
			return true;
		}
		
		// Checked only after the queue lookup, so a queued duplicate still returns true even when
		// caching is off.
		if(!appReqMsg.getIsUseCache())
		{
			return false;
		}
		
		String url = appReqMsg.getUrl();
		if (null == url || url.length() <= 0) {
			return false;
		}

		String filename = DbPath.getDbPath().getAppCacheFilePath(url);
		if (null == filename || filename.length() <= 0) {
			return false;
		}
		
		File cacheFile = new File(filename);
		if (null == cacheFile
				|| !cacheFile.exists()) {
			return false;
		}
		Log.debug("test11", "file:" + Math.abs(cacheFile.lastModified() - System.currentTimeMillis())/(1000 *60) );
		// Math.abs makes a future timestamp count as age too; a file written 3 minutes ago gives
		// 180000 > 120000 and is rejected.
		if (Math.abs(cacheFile.lastModified() - System.currentTimeMillis()) > CACHE_FILE_EXPIRED_TIME) {
			return false;
		}
		
		if (null == httpListener)
		{
			Log.debug("test11", "true");
			return true;
		}
		
		AppCacheModel appCacheModel = new AppCacheModel();
		appCacheModel.setUrl(url);
		try {
			long startTime = System.currentTimeMillis();
			//使用文件读取
			Db.getDB().get(appCacheModel, IDBModel.InputType.Input_From_File);
			long endTime = System.currentTimeMillis();
			Log.debug(TAG, "time cost: " + (endTime - startTime));
			// An empty tag after the read is treated as a cache miss.
			if (appCacheModel.getTag() == null
					|| appCacheModel.getTag().length() <= 0) {
				return false;
			}

			byte[] bytes = appCacheModel.getData();
			if (null == bytes) {
				return false;
			}
			
			if (bytes==null || httpListener == null) {
				return false;
			}
			Response response = new Response();
			// An UnsupportedEncodingException from this decode is an IOException, so it lands in
			// the catch and the method returns false.
			String temString = new String(bytes, "UTF-8");
			response.setData(temString);
			response.setResponseCode(Response.ResponseCode.Succeed);
			response.setObj(appReqMsg.handleData(response.getData()));
			
			Message msg = new Message();
			msg.arg1 = MESSAGE_RESULT;
			MessageObjForResult messageObjForResult = new MessageObjForResult();
			messageObjForResult.listener = httpListener;
			messageObjForResult.id = appReqMsg.getActionId();
			messageObjForResult.response = response;
			msg.obj = messageObjForResult;
			// Delivery is asynchronous; true is returned before the listener runs.
			UiInstance.getInstance().sendMessageToHandler(msg, handleMessage);

			return true;
		} catch (IOException e) {
			Log.printStackTrace(TAG, e);
		}
		
		return false;
	}

	/**
	 * 清除保存在队列中的某个view的界面数据。
	 * 
	 */
	public void clear(int viewId)
	{
		// Only items whose service accepts cancel() are removed; waiting items without a service
		// and running ones that refuse stay listed. The index advances only when nothing is
		// removed, since remove(i) shifts the next item into slot i. Each removal uncounts one
		// in-flight request, clamped at zero; the next send happens when the cancelled service's
		// Canced result reaches onResult.
		synchronized (taskList)
		{
			LinkedList<AppItem> tmpTaskList = taskList;
			int i = 0;
			while (i < tmpTaskList.size())
			{
				AppItem item = tmpTaskList.get(i);
				if (item == null || item.appHttpService == null)
				{
					i++;
					continue;
				}

				if (item.mAppReqMsg.getViewId() != viewId)
				{
					i++;
					continue;
				}

				if (!item.appHttpService.cancel())
				{
					i++;
					continue;
				}

				tmpTaskList.remove(i);

				Log.debug(TAG, "cancel get image request!");
				sendedNum--;
				if (sendedNum < 0)
				{
					sendedNum = 0;
				}
			}
		}
	}

	public void clear(int viewId, int actionId)
	{
		// Same walk as clear(int), but an item must match both the view id and the action id.
		synchronized (taskList)
		{
			LinkedList<AppItem> tmpTaskList = taskList;
			int i = 0;
			while (i < tmpTaskList.size())
			{
				AppItem item = tmpTaskList.get(i);
				if (item == null || item.appHttpService == null)
				{
					i++;
					continue;
				}

				if (item.mAppReqMsg.getViewId() != viewId
						|| item.mAppReqMsg.getActionId() != actionId)
				{
					i++;
					continue;
				}

				if (!item.appHttpService.cancel())
				{
					i++;
					continue;
				}

				tmpTaskList.remove(i);

				Log.debug(TAG, "cancel get image request!");
				sendedNum--;
				if (sendedNum < 0)
				{
					sendedNum = 0;
				}
			}
		}
	}

	/**
	 * 添加网络请求到任务列表中。
	 * 
	 * @param appReqMsg
	 */
	private void postFaceRequest(AppMsg appReqMsg,
			HttpDataListener httpListener)
	{
		// 判断任务是否已经存在任务列表中。
		if (isAppItemExsist(appReqMsg.getViewId(), appReqMsg.getActionId()))
		{
			// The duplicate's listener is discarded here; getAppDataCache is the path that swaps
			// the listener on an existing item.
			return;
		}

		Log.debug(TAG, "task count is:" + taskList.size() + ", sendedNum is:"
				+ sendedNum);
		AppItem appItem = new AppItem();
		appItem.mAppReqMsg = appReqMsg;
		// Sequence ids grow by one per request; the id passed to onResult and onStateChange is
		// looked up against this value.
		appItem.mSequenceId = sequendId++;
		appItem.listener = httpListener;
		
		// With four running or while paused the item waits at the head; atuoSendNextRequest scans
		// from the head, so the most recently queued waiting item starts first.
		if (sendedNum < SendedMaxCount && !isPause)
		{
			appItem.appHttpService = new AppHttpService();
			appItem.appHttpService.send(this, appReqMsg, appItem.mSequenceId);
			sendedNum++;
			// 添加到任务列表中
			taskList.add(appItem);
		}
		else
		{
			// 添加到任务列表的头部。
			taskList.add(0, appItem);
		}
	}
	
	/**
	 * Caller must hold the taskList lock. A non-null listener replaces the stored one so results
	 * go to the new caller; a null listener leaves it as is but still counts as found.
	 */
	private boolean replaceAppItemDataListener(AppMsg appReqMsg,
			HttpDataListener httpListener) {
		boolean result = false;
		LinkedList<AppItem> tmpTaskList = taskList;
		Iterator<AppItem> iterator = tmpTaskList.iterator();
		AppItem item = null;
		while(iterator.hasNext()) {
			item = iterator.next();
			// 判断任务是否已经存在任务列表中。
			if (item == null
					|| item.mAppReqMsg.getActionId() != appReqMsg
							.getActionId()
					|| appReqMsg.getViewId() != item.mAppReqMsg.getViewId()) {
				continue;
			}
			
			if (httpListener != null) {
				item.listener = httpListener;
			}
			
			result = true;

			break;
		}
		
		return result;
	}

	/**
	 * 判断任务是否已经存在任务列表中。
	 * 
	 * @param actionId
	 */
	private boolean isAppItemExsist(int viewId, int actionId)
	{
		// Caller must hold the taskList lock; matches on both ids, whether the item is running or
		// waiting.
		LinkedList<AppItem> tmpTaskList = taskList;
		Iterator<AppItem> iterator = tmpTaskList.iterator();
		AppItem item = null;
		while (iterator.hasNext())
		{
			item = iterator.next();
			if (item == null || item.mAppReqMsg.getActionId() != actionId)
			{
				continue;
			}

			if (viewId != item.mAppReqMsg.getViewId())
			{
				continue;
			}

			return true;
		}

		return false;
	}

	/**
	 * Caller must hold the taskList lock. Starts at most one item, the first from the head without
	 * a service, and counts it in sendedNum; it does not compare against SendedMaxCount, so each
	 * call can add one to the running count.
	 */
	private void atuoSendNextRequest()
	{
		if (isPause)
		{
			return;
		}
		LinkedList<AppItem> tmpTaskList = taskList;
		Iterator<AppItem> iterator = tmpTaskList.iterator();
		AppItem item = null;
		while (iterator.hasNext())
		{
			item = iterator.next();
			if (item == null || item.appHttpService != null)
			{
				continue;
			}

			item.appHttpService = new AppHttpService();
			item.appHttpService.send(this, item.mAppReqMsg, item.mSequenceId);
			sendedNum++;
			break;
		}
	}

	/**
	 * Linear search by sequence id; with isDel the found item is also removed. Returns null when
	 * no item has that id.
	 */
	private AppItem getAppItemFromSequenceId(int sequenceId, boolean isDel)
	{
		if (taskList != null)
		{
			LinkedList<AppItem> tmpTaskList = taskList;
			Iterator<AppItem> iterator = tmpTaskList.iterator();
			AppItem item = null;
			while (iterator.hasNext())
			{
				item = iterator.next();
				if (item == null)
				{
					continue;
				}
				if (sequenceId == item.mSequenceId)
				{
					if (isDel)
					{
						taskList.remove(item);
					}
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public void onResult(int id, Response response)
	{
		if (response == null)
		{
			return;
		}

		AppItem item = null;
		synchronized (taskList)
		{
			// A cancelled request was already removed and uncounted by clear, so only the next
			// waiting item is started.
			if (Response.ResponseCode.Canced == response.getResponseCode())
			{
				atuoSendNextRequest();
			} else
			{
				// Any other outcome, success or failure, frees the slot and removes the item
				// before the next one starts.
				sendedNum--;
				if (sendedNum < 0)
				{
					sendedNum = 0;
				}
				item = getAppItemFromSequenceId(id, true);
				atuoSendNextRequest();
			}
		}

		// The listener is not called here; the result is posted after the lock is released and
		// HandleMessage invokes it on the handler's thread.
		if (item != null)
		{
			// 所有的Ui操作都在同一个线程完成。
			if (item.listener != null)
			{
				Message msg = new Message();
				msg.what = MESSAGE_RESULT;
				MessageObjForResult messageObjForResult = new MessageObjForResult();
				messageObjForResult.listener = item.listener;
				messageObjForResult.id = item.mAppReqMsg.getActionId();
				messageObjForResult.response = response;
				msg.obj = messageObjForResult;
				UiInstance.getInstance().sendMessageToHandler(msg,
						handleMessage);
			}
		}
		else if (Response.ResponseCode.Canced != response.getResponseCode())
		{
			Log.debug(TAG, "error, Unexpected!");
		}
	}

	@Override
	public void onStateChange(int state, int id, long progressData,
			long totalData)
	{
		AppItem item = null;
		synchronized (taskList)
		{
			// The item stays in the list; progress updates leave the queue unchanged.
			item = getAppItemFromSequenceId(id, false);
		}

		if (item != null)
		{
			// 所有的Ui操作都在同一个线程完成。
			if (item.listener != null)
			{
				Message msg = new Message();
				msg.what = MESSAGE_STATE_CHANGE;
				MessageObjForState messageObjForState = new MessageObjForState();
				messageObjForState.listener = item.listener;
				messageObjForState.id = item.mAppReqMsg.getActionId();
				messageObjForState.state = state;
				messageObjForState.progressData = progressData;
				messageObjForState.totalData = totalData;
				msg.obj = messageObjForState;
				UiInstance.getInstance().sendMessageToHandler(msg,
						handleMessage);
			}
		}
		else
		{
			Log.debug(TAG, "error, Unexpected!");
		}
	}

	/**
	 * A request's message, its sequence id, the listener to notify and, once sent, the service
	 * carrying it; a null service marks the item as still waiting.
	 */
	private class AppItem
	{
		public AppMsg mAppReqMsg = null;
		public int mSequenceId = 0;
		public HttpDataListener listener = null;
		public AppHttpService appHttpService = null;
	}

	/**
	 * id holds the action id, not the sequence id, because listeners are told which action
	 * finished.
	 */
	private class MessageObjForResult
	{
		public HttpDataListener listener = null;
		public int id = 0;
		public Response response = null;
	}

	private class MessageObjForState
	{
		public HttpDataListener listener = null;
		public int state = 0;
		public int id = 0;
		public long progressData = 0;
		public long totalData = 0;
	}

	/**
	 * Unpacks the two message kinds into listener calls on the UiInstance handler's thread; a
	 * missing or wrongly typed obj is ignored.
	 */
	private class HandleMessage implements UiInstance.OnHandlerListener
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_RESULT:
			{
				if (msg.obj == null
						|| !(msg.obj instanceof MessageObjForResult))
				{
					return;
				}

				MessageObjForResult tmpObj = (MessageObjForResult) msg.obj;
				tmpObj.listener.onResult(tmpObj.id, tmpObj.response);
			}
				break;
			case MESSAGE_STATE_CHANGE:
			{
				if (msg.obj == null
						|| !(msg.obj instanceof MessageObjForState))
				{
					return;
				}

				MessageObjForState tmpObj = (MessageObjForState) msg.obj;
				tmpObj.listener.onStateChange(tmpObj.state, tmpObj.id,
						tmpObj.progressData, tmpObj.totalData);
			}
				break;
			}
		}

	}
}
