/*
 * Queues update-check requests for lists of installed apps and lets at most SendedMaxCount of them
 * be in flight at once. postAppUpdReq sends right away when a slot is free and the manager is not
 * paused; otherwise it queues the item. Each finished request frees its slot, removes its item by
 * sequence id and starts the next unsent item. Results are posted through UiInstance to
 * HandleMessage, which calls the caller's listener. The appUpdList monitor guards the queue and
 * the in-flight count, while pause and resume toggle a flag that only stops new sends.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpDataListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUpgradeManager implements HttpDataListener{
	private static final String TAG = "AppUpgradeManager";
	/**
	 * One means requests run strictly one at a time.
	 */
	private static final int SendedMaxCount = 1;//最大请求同时请求网络数
	
	public interface AppUpgradeListener{
		public void onResult(Response response,ArrayList<ListAppBean> mBeanLst);
	}
	
	/**
	 * A queued request; mAppUpgradeHttpService stays null until the item is actually sent, and
	 * atuoSendNextRequest uses that to find pending items.
	 */
	private class AppUpdItem{
		public int mSequenceId = 0;
		public ArrayList<ListAppBean> mBeanLst = null;
		public AppUpgradeListener listener = null;
		public AppUpgradeHttpService mAppUpgradeHttpService = null;
	}
	
	private static AppUpgradeManager instance = null;  
	private LinkedList<AppUpdItem> appUpdList = new LinkedList<AppUpdItem>();
	/**
	 * The number of requests in flight; every decrement clamps it at zero.
	 */
	private int sendedNum = 0;
	private int sequenceId = 0;
	private boolean isPause = false;//是否暂停
	
	public static synchronized AppUpgradeManager getInstance(){  
        if(instance == null){  
            instance = new AppUpgradeManager();  
        } 
        return instance;  
    }
	
	/**
	 * post application update request
	 * @param listener
	 * @param beanLst
	 */
	public void postAppUpdReq(AppUpgradeListener listener,ArrayList<ListAppBean> beanLst){
		// A null or empty list is ignored, and its listener is never called.
		if(beanLst == null || beanLst.size() <= 0) return;
		
		synchronized (appUpdList) {
			AppUpdItem item = new AppUpdItem();
			item.mSequenceId = sequenceId++;
			item.mBeanLst = beanLst;
		    item.listener = listener;
		    // Only sent items are given a service, so queued items are sent later, either by
		    // onResult or by resume.
		    if(sendedNum < SendedMaxCount && !isPause){
		    	item.mAppUpgradeHttpService = new AppUpgradeHttpService();
		    	item.mAppUpgradeHttpService.setAppInfoLst(beanLst);
		    	String temp = getBodyString(beanLst);
		    	// If the body comes out empty, the item is neither sent nor queued, and only an
		    	// error is logged.
		    	if(temp != null && temp.length() > 0){
		    	   item.mAppUpgradeHttpService.updRequest(this, item.mSequenceId, temp);
			       sendedNum ++;
			       appUpdList.add(item);
		    	}else
		    		Log.error(TAG, "data error!");
			}
		    else
		    	appUpdList.add(item);
		}
	}
	
	/**
	 * building request
	 * @param beanLst
	 * @return
	 */
	private String getBodyString(ArrayList<ListAppBean> beanLst) {
	    // Builds {"data":[{"pkName":…,"versionCode":…, plus "sign", "md5" and "version" when
	    // non-empty}]}; null beans are skipped, and any exception makes it return "".
	    try {
			JSONArray dataArray = new JSONArray();
			for(ListAppBean bean: beanLst){
				
					if (bean != null) {
						JSONObject dataObject = new JSONObject();
						
						dataObject.put("pkName", bean.getPkname());
						dataObject.put("versionCode", bean.getVersioncode());
						if (!TextUtils.isEmpty(bean.getSignatureSha1())) {
							dataObject.put("sign", bean.getSignatureSha1());
						}
						if (!TextUtils.isEmpty(bean.getMD5())) {
							dataObject.put("md5", bean.getMD5());
						}
						if (!TextUtils.isEmpty(bean.getVersion())) {
							dataObject.put("version", bean.getVersion());
						}
						dataArray.put(dataObject);
					}
				
			}
			JSONObject paramObject = new JSONObject();
			paramObject.put("data", dataArray);
			Log.error(TAG, "post data is:"+beanLst.size());
			return paramObject.toString();
	
		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
		}
	    return "";
	}

	/**
	 * auto send next request
	 */
	private void atuoSendNextRequest(){
		// Callers hold the appUpdList lock. It sends only the first item that has no service yet,
		// then stops; an item whose body is empty keeps its new service but is passed over.
		if(isPause)return;
		LinkedList<AppUpdItem> tmpAppUpdItemList = appUpdList;
		for(AppUpdItem item : tmpAppUpdItemList){
			if(item != null && item.mAppUpgradeHttpService == null){
				item.mAppUpgradeHttpService = new AppUpgradeHttpService();
				item.mAppUpgradeHttpService.setAppInfoLst(item.mBeanLst);
				String temp = getBodyString(item.mBeanLst);
				if(temp != null && temp.length() > 0){
					item.mAppUpgradeHttpService.updRequest(this, item.mSequenceId, temp);
					sendedNum ++;
				}
				else
					continue;
				break;
			}
		}
	}
	
	/**
	 * get item from sequence id
	 * @param id
	 * @param isDel
	 * @return
	 */
	private AppUpdItem getAppUpdItemFromSequenceId(int id,boolean isDel){
		LinkedList<AppUpdItem> tmpTaskList = appUpdList;
		for (Iterator<AppUpdItem> iterator = tmpTaskList.iterator(); iterator
				.hasNext();) {
			AppUpdItem item = iterator.next();
			// Removing through the list rather than the iterator works here because the method
			// returns at once.
			if(item != null && id == item.mSequenceId){
				if(isDel)
				    tmpTaskList.remove(item);
				return item;
			}
		}
		return null;
	}
	
	/**
	 * clear
	 */
	public void clear(){
		synchronized (appUpdList) {
			LinkedList<AppUpdItem> tmpTaskList = appUpdList;
			
			// i advances only when an in-flight item refuses cancel(); removed items shift the
			// rest down, so the same index is read again. Unsent items are dropped without
			// touching sendedNum.
			for(int i = 0;i < tmpTaskList.size();){
				AppUpdItem item = tmpTaskList.get(i);
				if(item != null && item.mAppUpgradeHttpService != null){
					if(item.mAppUpgradeHttpService.cancel()){
						tmpTaskList.remove(i);
						Log.debug(TAG, "cancel get image request!");
						sendedNum--;
						if(sendedNum < 0)
							sendedNum = 0;
						continue;
					}
				}else{
					tmpTaskList.remove(i);
					Log.debug(TAG, "cancel get image request!");
					continue;
				}
				i++;
			}
		}
	}
	
	/**
	 * pause and resume
	 */
	public void pause(){
		this.isPause = true;
		Log.debug(TAG, "upgrade get pause!");
	}
	
	public void resume(){
		this.isPause = false;
		Log.debug(TAG, "upgrade get resume!, sendedNum is:"+sendedNum);
		// New sends start only when nothing is in flight, because a running request already
		// triggers the next one when it finishes.
		if(sendedNum <= 0){
			Log.debug(TAG, "iamge get resume!");
			synchronized (appUpdList) {
				atuoSendNextRequest();
			}
		}
	}
	
	@Override
	public void onResult(int sequenceId, Response response) {
		if(response != null){
			AppUpdItem item = null;
			synchronized (appUpdList) {
				// On a cancelled result the count and the queue are left alone, since clear()
				// already removed the item and decremented when cancel() succeeded.
				if (Response.ResponseCode.Canced == response.getResponseCode()) {
					atuoSendNextRequest();
				}else{
					sendedNum--;
					if(sendedNum < 0)
						sendedNum = 0;
					item = getAppUpdItemFromSequenceId(sequenceId, true);
					atuoSendNextRequest();
				}
			}
			if(item != null){
				if(item.listener != null){
					// The listener is called from HandleMessage through UiInstance, not from
					// inside this network callback, and it gets the original app list with the
					// response.
					Message msg = new Message();
					msg.what = MESSAGE_RESULT;
					MessageObj msgObj = new MessageObj();
					msgObj.listener = item.listener;
					msgObj.mBeanLst = item.mBeanLst;
					msgObj.response = response;
					msg.obj = msgObj;
					UiInstance.getInstance().sendMessageToHandler(msg, handleMessage);
				}
			}else{
				if (Response.ResponseCode.Canced != response.getResponseCode())
				    Log.debug(TAG, "error, Unexpected!");
			}
		}
	}

	@Override
	public void onStateChange(int state, int id, long progressData,
			long totalData) {
		
	}
	
	//message what value
	private static final int MESSAGE_RESULT = 0;

	private class MessageObj{
		public AppUpgradeListener listener = null;
		public ArrayList<ListAppBean> mBeanLst = null;
		public Response response = null;
	}
	
	 private class HandleMessage implements UiInstance.OnHandlerListener
			{

		        @Override
				public void handleMessage(Message msg)
				{
		        	
		            switch (msg.what)
		            {
		            	case MESSAGE_RESULT:
		            		// A message that is not a MessageObj is ignored; a MessageObj is
		            		// assumed to carry a non-null listener, which onResult checks before
		            		// posting.
		            		if(msg.obj != null && msg.obj instanceof MessageObj){
		            			MessageObj msgObj = (MessageObj)msg.obj;
		            			msgObj.listener.onResult(msgObj.response, msgObj.mBeanLst);
		            		}
		            		break;
		            	default:
		            		break;
		            }
				}
			}
	 
	 private HandleMessage handleMessage = new HandleMessage();
	
}
