/*
 * Downloads jar files one at a time: getJar queues a JarItem per distinct URL, and because
 * SendedMaxCount is 1 at most one JarHttpService request runs. Waiting items sit in taskList with
 * no service; each finished result removes its item and starts the next waiting one through
 * autoSendNextRequest. Network callbacks find their item by sequence id, and the caller's listener
 * is called through UiInstance with the jar URL as its id. pause cancels the running download but
 * keeps its item for resume, while clear removes items.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpDataListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.io.File;
import java.util.LinkedList;

public class JarManager implements HttpDataListener {

	private static final String TAG = "JarManager";

	private static JarManager instance = null;

	/**
	 * Holds running and waiting items; every public path works on it under its own monitor.
	 */
	private LinkedList<JarItem> taskList = new LinkedList<JarItem>();

	/**
	 * Started and not-yet-finished requests, so 0 or 1 given SendedMaxCount; clamped at zero on
	 * each decrement.
	 */
	private int sendedNum = 0;
	private int sequenceId = 0;
	private boolean isPause = false;

	/**
	 * Example: while one jar downloads, a second getJar call only queues; it starts when onResult
	 * for the first brings sendedNum back to 0.
	 */
	private static final int SendedMaxCount = 1;

	private static final int MESSAGE_RESULT = 0;
	private static final int MESSAGE_STATE_CHANGE = 1;
	private HandleMessage handleMessage = new HandleMessage();

	private JarManager() {

	}
	
	public synchronized static JarManager getInstance() {
		if (instance == null) {
			synchronized (JarManager.class) {
				if (instance == null)
					instance = new JarManager();
			}
		}
		return instance;
	}

	/**
	 * Cancelled items keep their slot with jarHttpService null, so they count as waiting and
	 * restart after resume; nothing is cancelled when sendedNum is already 0.
	 */
	public void pause() {
		isPause = true;
		if (sendedNum > 0) {
			synchronized (taskList) {
				LinkedList<JarItem> tmpTaskList = taskList;
				for (int i = 0; i < tmpTaskList.size(); ) {
					JarItem faceItem = tmpTaskList.get(i);
					if (faceItem != null && faceItem.jarHttpService != null) {
						if (faceItem.jarHttpService.cancel()) {
							faceItem.jarHttpService = null;
							Log.debug(TAG, "cancel get image request!");
							sendedNum--;
							if (sendedNum < 0) {
								sendedNum = 0;
							}
							i++;
						} else {
							i++;
						}
					} else {
						i++;
					}
				}
			}
			Log.debug(TAG, "iamge get pause!");
		}
	}

	public void resume() {
		isPause = false;
		Log.debug(TAG, "iamge get resume!, sendedNum is:" + sendedNum);
		// autoSendNextRequest starts at most one item, which matches the limit of one running
		// download.
		if (sendedNum <= 0) {
			Log.debug(TAG, "iamge get resume!");
			synchronized (taskList) {
				autoSendNextRequest();
			}
		}
	}

	public void getJar(HttpJarDataListener listener, String jarUrl, File jarSaveFile) {
		if (!StringUtil.isNullOrEmpty(jarUrl)) {
			synchronized (taskList) {
				postJarRequest(listener, jarUrl, jarSaveFile);
			}
		}
	}

	/**
	 * The index advances only when an item stays, because remove(i) shifts the next item into slot
	 * i; a running item whose cancel returns false is kept and still counted.
	 */
	public void clear() {
		synchronized (taskList) {
			LinkedList<JarItem> tmpTaskList = taskList;
			for (int i = 0; i < tmpTaskList.size(); ) {
				JarItem faceItem = tmpTaskList.get(i);
				if (faceItem != null && faceItem.jarHttpService != null) {
					if (faceItem.jarHttpService.cancel()) {
						tmpTaskList.remove(i);
						Log.debug(TAG, "cancel get image request!");
						sendedNum--;
						if (sendedNum < 0) {
							sendedNum = 0;
						}
					} else {
						i++;
					}
				} else {
					tmpTaskList.remove(i);
					Log.debug(TAG, "cancel get image request!");
				}
			}
		}
	}

	private void postJarRequest(HttpJarDataListener listener, String jarUrl, File jarSaveFile) {
		// Matching is by URL alone, so a second request for the same URL is dropped even with a
		// different save file or listener, and that listener gets no callback.
		if (!isJarItemExsist(jarUrl)) {
			Log.debug(TAG, "task count is:" + taskList.size() + ", sendedNum is:" + sendedNum);
			JarItem faceItem = new JarItem();
			faceItem.mSequenceId = sequenceId++;
			faceItem.mJarUrl = jarUrl;
			faceItem.mJarSaveFile = jarSaveFile;
			faceItem.listener = listener;
			// Adding a waiting item at index 0 puts it before older waiting items, so
			// autoSendNextRequest picks the newest waiting URL first.
			if (sendedNum >= SendedMaxCount || isPause) {
				taskList.add(0, faceItem);
			} else {
				faceItem.jarHttpService = new JarHttpService();
				faceItem.jarHttpService.setJarUrl(faceItem.mJarUrl);
				faceItem.jarHttpService.setJarSaveFile(faceItem.mJarSaveFile);
				faceItem.jarHttpService.send(this,  false, faceItem.mSequenceId, null);
				sendedNum++;
				taskList.add(faceItem);
			}
		}
	}

	private boolean isJarItemExsist(String jarUrl) {
		LinkedList<JarItem> tmpTaskList = taskList;
		for (JarItem item : tmpTaskList) {
			if (item != null && item.mJarUrl.compareTo(jarUrl) == 0) {
				Log.info(TAG, item.mJarUrl);
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks the first item in list order without a service, at most one per call; callers hold
	 * taskList's lock.
	 */
	private void autoSendNextRequest() {
		if (!isPause) {
			LinkedList<JarItem> tmpTaskList = taskList;
			for (JarItem faceItem : tmpTaskList) {
				if (faceItem == null || faceItem.jarHttpService != null)
					continue;

				faceItem.jarHttpService = new JarHttpService();
				faceItem.jarHttpService.setJarSaveFile(faceItem.mJarSaveFile);
				faceItem.jarHttpService.setJarUrl(faceItem.mJarUrl);
				faceItem.jarHttpService.send(this, false, faceItem.mSequenceId, null);
				sendedNum++;
				break;
			}
		}
	}
	
	/**
	 * Returns right after remove, so the for-each iterator is not used after the list changes.
	 */
	private JarItem getJarItemFromSequenceId(int sequenceId, boolean isDel) {
		LinkedList<JarItem> tmpTaskList = taskList;
		if (tmpTaskList != null) {
			for (JarItem faceItem : tmpTaskList) {
				if (faceItem != null) {
					if (sequenceId == faceItem.mSequenceId) {
						if (isDel) {
							taskList.remove(faceItem);
						}
						return faceItem;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onResult(int sequenceId, Response response) {
		if(response == null)
			return;
		JarItem faceItem = null;
		synchronized (taskList) {
			if (Response.ResponseCode.Canced == response.getResponseCode()) {
				autoSendNextRequest();
			} else {
				sendedNum--;
				if (sendedNum < 0)
					sendedNum = 0;
				faceItem = getJarItemFromSequenceId(sequenceId, true);
				autoSendNextRequest();
			}
		}
		if(faceItem != null) {
			if(faceItem.listener != null) {
				Message msg = new Message();
				msg.what = MESSAGE_RESULT;
				MessageObjForResult messageObj = new MessageObjForResult();
				messageObj.listener = faceItem.listener;
				messageObj.id = faceItem.mJarUrl;
				messageObj.response = response;
				msg.obj = messageObj;
				UiInstance.getInstance().sendMessageToHandler(msg, handleMessage);
			}
		} else {
			if(Response.ResponseCode.Canced != response.getResponseCode()) {
				Log.debug(TAG, "error, Unexpected!");
			}
		}
	}

	@Override
	public void onStateChange(int state, int sequenceId, long progressData, long totalData) {
		JarItem faceItem = null;
		synchronized (taskList) {
			faceItem = getJarItemFromSequenceId(sequenceId, false);
		}
		if(faceItem != null) {
			if(faceItem.listener != null) {
				Message msg = new Message();
				msg.what = MESSAGE_STATE_CHANGE;
				MessageObjForState messageObj = new MessageObjForState();
				messageObj.listener = faceItem.listener;
				messageObj.id = faceItem.mJarUrl;
				messageObj.state = state;
				messageObj.progressData = progressData;
				messageObj.totalData = totalData;
				msg.obj = messageObj;
				UiInstance.getInstance().sendMessageToHandler(msg, handleMessage);
			}
		} else {
			Log.debug(TAG, "error, Unexpected!");
		}
	}

	/**
	 * jarHttpService is non-null only while a download for this item is running.
	 */
	private class JarItem {
		public int mSequenceId = 0;
		public String mJarUrl = "";
		public HttpJarDataListener listener = null;
		public File mJarSaveFile = null;
		public JarHttpService jarHttpService = null;
	}
	
	public static interface HttpJarDataListener {
		public void onResult(String url, Response response);
		public void onStateChange(int state, String url, long progressData, long totalData);
	}
	
	
	/**
	 * Calls the stored listener with the jar URL as the id, in place of the sequence id.
	 */
	private class HandleMessage implements UiInstance.OnHandlerListener {
		@Override
		public void handleMessage(Message msg) {
			MessageObjForResult messageObjForResult;
			MessageObjForState messageObjForState;
			switch (msg.what) {
			case MESSAGE_RESULT:
				if(msg.obj != null && msg.obj instanceof MessageObjForResult) {
					messageObjForResult = (MessageObjForResult) msg.obj;
					messageObjForResult.listener.onResult(messageObjForResult.id, messageObjForResult.response);
				}
				break;
			case MESSAGE_STATE_CHANGE:
				if(msg.obj != null && msg.obj instanceof MessageObjForState) {
					messageObjForState = (MessageObjForState) msg.obj;
					messageObjForState.listener.onStateChange(messageObjForState.state, messageObjForState.id, messageObjForState.progressData, messageObjForState.totalData);
				}
				break;
			default:
				break;
			}
		}
	}

	private class MessageObjForResult {
		public HttpJarDataListener listener = null;
		public String id = null;
		public Response response = null;
	}
	
	private class MessageObjForState {
		public HttpJarDataListener listener = null;
		public int state = 0;
		public String id = null;
		public long progressData = 0;
		public long totalData = 0;
	}
	
	
}
