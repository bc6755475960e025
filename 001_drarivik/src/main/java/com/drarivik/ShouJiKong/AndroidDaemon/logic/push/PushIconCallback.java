/*
 * Callback given to the image loader when a push notification has a logo. It carries the message,
 * notification key and id fixed at request time. When loading finishes it posts the notification
 * with the loaded bitmap, or without an icon when the result is null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.graphics.Bitmap;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.CacheCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.CachedBitmap;

/**
 * 加载推送消息图标
 *
 */
public final class PushIconCallback implements CacheCallback {
	final PushService service;

    private PushMessage message = null;
    private String notificationKey = null;
    private int notificationId = 0;
    
    /**
     * 构造回调，需要获取通知的信息
     * @param pushservice 推送服务
     * @param msg 推送消息
     * @param key 通知的Key
     * @param id 通知的ID
     */
    public PushIconCallback(PushService pushservice, PushMessage msg, String key, int id) {
    	service = pushservice;
    	message = msg;
    	notificationKey = key;
    	notificationId = id;
    }
    
    /**
     * Always reports not loaded and no data, so this callback holds no bitmap itself; the result
     * arrives only through setListener.
     */
    @Override
    public final boolean isLoaded() {
        return false;
    }
    
    @Override
    public final Object getData() {
        return null;
    }

    /**
     * 加载完成
     */
    @Override
    public final void setListener(CachedBitmap bitmap) {
    	if (bitmap == null){
       		NotificationUtil.showPushNotification(message.getActionId(), notificationKey, notificationId, message, null);
    	} else {
    		Bitmap tmpBitmap = bitmap.getBitmap();
    		NotificationUtil.showPushNotification(message.getActionId(), notificationKey, notificationId, message, tmpBitmap);
    	}

    }
}
