/*
 * Queues image downloads, keeps at most three FaceHttpService requests in flight, and relays their
 * completion and progress back to each caller's listener. getFace adds a FaceItem to taskList
 * under the list's lock and either starts it at once or leaves it waiting with no service.
 * onResult frees a slot, drops the finished item and calls autoSendNextRequest to start one
 * waiting item. Network callbacks are matched to items by the sequence id each request was sent
 * with. pause cancels running requests but keeps their items so resume can restart them, clear
 * drops items, and listener calls are posted through UiInstance and made from HandleMessage.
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

public class FaceManager implements HttpDataListener {

	private static final String TAG = "FaceManager";

	private static FaceManager instance = null;

	/**
	 * Holds both running items (with a service) and waiting items (service null); every public
	 * path reads or changes it while holding this list's monitor.
	 */
	private LinkedList<FaceItem> taskList = new LinkedList<FaceItem>();

	/**
	 * Count of requests started and not yet finished or cancelled; clamped at zero wherever it is
	 * decremented.
	 */
	private int sendedNum = 0;
	/**
	 * Next id for a new item; it grows by one per accepted request and is the key onResult and
	 * onStateChange use to find the item.
	 */
	private int sequenceId = 0;
	private boolean isPause = false;

	private static final int SendedMaxCount = 3;

	private static final int MESSAGE_RESULT = 0;
	private static final int MESSAGE_STATE_CHANGE = 1;
	private HandleMessage handleMessage = new HandleMessage();

	private FaceManager() {

	}
	
	/**
	 * Lazily creates the one shared manager; the method is already synchronized, so the
	 * class-level block is a second lock on top of it.
	 */
	public synchronized static FaceManager getInstance() {
		if (instance == null) {
			synchronized (FaceManager.class) {
				if (instance == null)
					instance = new FaceManager();
			}
		}
		return instance;
	}

	/**
	 * Sets isPause first so nothing new starts, then cancels every running request whose cancel
	 * succeeds. Cancelled items keep their place with faceHttpService set to null, which makes
	 * autoSendNextRequest treat them as waiting again after resume. The loop is skipped entirely
	 * when sendedNum is 0.
	 */
	public void pause() {
		isPause = true;
		if (sendedNum > 0) {
			synchronized (taskList) {
				LinkedList<FaceItem> tmpTaskList = taskList;
				for (int i = 0; i < tmpTaskList.size(); ) {
					FaceItem faceItem = tmpTaskList.get(i);
					if (faceItem != null && faceItem.faceHttpService != null) {
						if (faceItem.faceHttpService.cancel()) {
							faceItem.faceHttpService = null;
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
		// Work restarts only when nothing is running; autoSendNextRequest starts at most one item
		// here, and further waiting items start one per finished result.
		if (sendedNum <= 0) {
			Log.debug(TAG, "iamge get resume!");
			synchronized (taskList) {
				autoSendNextRequest();
			}
		}
	}

	public void getFace(HttpFaceDataListener listener, String id,
			String iconUrl, File imageSaveFile,
			com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader.ImageCallback callback) {
		// A null or empty URL is ignored, so no item is created and the listener never hears back.
		if (!StringUtil.isNullOrEmpty(iconUrl)) {
			synchronized (taskList) {
				postFaceRequest(listener, id, iconUrl, imageSaveFile, callback);
			}
		}
	}

	/**
	 * Removes every waiting item and every running item whose cancel succeeds; a running item
	 * whose cancel returns false stays and still counts in sendedNum. The index advances only when
	 * an item is kept, because remove(i) shifts the next item into slot i. Only cancelled running
	 * items decrement sendedNum, since waiting items were never counted.
	 */
	public void clear() {
		synchronized (taskList) {
			LinkedList<FaceItem> tmpTaskList = taskList;
			for (int i = 0; i < tmpTaskList.size(); ) {
				FaceItem faceItem = tmpTaskList.get(i);
				if (faceItem != null && faceItem.faceHttpService != null) {
					if (faceItem.faceHttpService.cancel()) {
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

	private void postFaceRequest(
			HttpFaceDataListener listener,
			String faceId,
			String faceUrl,
			File imageSaveFile,
			com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader.ImageCallback callback) {
		// A request whose non-empty id and URL match an item already in the list, running or
		// waiting, is dropped, so that caller's listener gets no callback of its own.
		if (!isFaceItemExsist(faceId, faceUrl)) {
			Log.debug(TAG, "task count is:" + taskList.size() + ", sendedNum is:"
					+ sendedNum);
			FaceItem faceItem = new FaceItem();
			faceItem.mSequenceId = sequenceId++;
			faceItem.mFaceId = faceId;
			faceItem.mFaceUrl = faceUrl;
			faceItem.mImageSaveFile = imageSaveFile;
			faceItem.mCallback = callback;
			faceItem.listener = listener;
			// Example: with three requests running, a fourth goes to the head of the list with no
			// service; when one finishes, onResult drops sendedNum to 2 and autoSendNextRequest
			// starts the head item, bringing it back to 3. Adding at index 0 means the most
			// recently queued waiting item is picked first.
			if (sendedNum >= SendedMaxCount || isPause) {
				taskList.add(0, faceItem);
			} else {
				faceItem.faceHttpService = new FaceHttpService();
				faceItem.faceHttpService.setFaceUrl(faceItem.mFaceUrl);
				faceItem.faceHttpService.setImageCallback(faceItem.mCallback);
				Log.debug("imageSaveFile", (imageSaveFile != null ? imageSaveFile.getPath() : null));
				faceItem.faceHttpService.setImageSaveFile(faceItem.mImageSaveFile);
				faceItem.faceHttpService.send(this,  false, faceItem.mSequenceId, null);
				sendedNum++;
				taskList.add(faceItem);
			}
			Log.info(TAG, faceItem.mFaceId + "," + faceItem.mFaceUrl);
		}
	}

	/**
	 * The comparison is skipped when either id is the empty string, so items with empty ids never
	 * count as duplicates.
	 */
	private boolean isFaceItemExsist(String faceId, String faceUrl) {
		LinkedList<FaceItem> tmpTaskList = taskList;
		for (FaceItem item : tmpTaskList) {
			if (item != null && !faceId.equals("")
					&& !"".equals(item.mFaceId)) {
				if(item.mFaceId.equals(faceId) 
						&& item.mFaceUrl.compareTo(faceUrl) == 0) {
					Log.info(TAG, item.mFaceId + "," + item.mFaceUrl);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts the first item in list order that has no service, at most one per call, and does
	 * nothing while paused; callers hold taskList's lock.
	 */
	private void autoSendNextRequest() {
		if (!isPause) {
			LinkedList<FaceItem> tmpTaskList = taskList;
			for (FaceItem faceItem : tmpTaskList) {
				if (faceItem == null || faceItem.faceHttpService != null)
					continue;

				faceItem.faceHttpService = new FaceHttpService();
				faceItem.faceHttpService.setImageSaveFile(faceItem.mImageSaveFile);
				faceItem.faceHttpService.setImageCallback(faceItem.mCallback);
				faceItem.faceHttpService.setFaceUrl(faceItem.mFaceUrl);
				faceItem.faceHttpService.send(this, false, faceItem.mSequenceId, null);
				sendedNum++;
				break;
			}
		}
	}
	
	/**
	 * Returning right after remove keeps the for-each iterator from being used after the list
	 * changes.
	 */
	private FaceItem getFaceItemFromSequenceId(int sequenceId, boolean isDel) {
		LinkedList<FaceItem> tmpTaskList = taskList;
		if (tmpTaskList != null) {
			for (FaceItem faceItem : tmpTaskList) {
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
		FaceItem faceItem = null;
		synchronized (taskList) {
			if (Response.ResponseCode.Canced == response.getResponseCode()) {
				autoSendNextRequest();
			} else {
				sendedNum--;
				if (sendedNum < 0)
					sendedNum = 0;
				faceItem = getFaceItemFromSequenceId(sequenceId, true);
				autoSendNextRequest();
			}
		}
		// The listener is reached outside the lock, through a message posted to UiInstance, so
		// HandleMessage makes the call rather than this network callback.
		if(faceItem != null) {
			if(faceItem.listener != null) {
				Message msg = new Message();
				msg.what = MESSAGE_RESULT;
				MessageObjForResult messageObj = new MessageObjForResult();
				messageObj.listener = faceItem.listener;
				messageObj.id = faceItem.mFaceId;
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
		// Looks the item up without removing it, since progress arrives before the final result,
		// which still needs the item.
		FaceItem faceItem = null;
		synchronized (taskList) {
			faceItem = getFaceItemFromSequenceId(sequenceId, false);
		}
		if(faceItem != null) {
			if(faceItem.listener != null) {
				Message msg = new Message();
				msg.what = MESSAGE_STATE_CHANGE;
				MessageObjForState messageObj = new MessageObjForState();
				messageObj.listener = faceItem.listener;
				messageObj.id = faceItem.mFaceId;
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
	 * One request: its id, URL and save target, the caller's listener and callback, and
	 * faceHttpService, which is non-null only while a request for it is running.
	 */
	private class FaceItem {
		public int mSequenceId = 0;
		public String mFaceId = null;
		public String mFaceUrl = "";
		public HttpFaceDataListener listener = null;
		public File mImageSaveFile = null;
		public com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.ImageLoader.ImageCallback mCallback = null;
		public FaceHttpService faceHttpService = null;
	}
	
	public static interface HttpFaceDataListener {
		public void onResult(String id, Response response);
		public void onStateChange(int state, String id, long progressData, long totalData);
	}
	
	/**
	 * Unpacks the object built in onResult or onStateChange and calls the stored listener with the
	 * face id in place of the sequence id.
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
		public HttpFaceDataListener listener = null;
		public String id = null;
		public Response response = null;
	}
	
	private class MessageObjForState {
		public HttpFaceDataListener listener = null;
		public int state = 0;
		public String id = null;
		public long progressData = 0;
		public long totalData = 0;
	}
	
	
}
