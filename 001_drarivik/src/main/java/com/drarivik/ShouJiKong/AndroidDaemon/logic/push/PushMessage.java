/*
 * Mutable holder for one incoming push: target range of app version codes, body, source, display
 * and push types, and a show-time window. setRawMessage also builds the parsed bean from actionId,
 * the raw text and source as they are at that moment, so setActionId and setSource must come
 * before it or the bean keeps earlier values. createTime is stamped in milliseconds at
 * construction, and PushService builds notification keys from it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * Push 消息。
 */
public final class PushMessage {
    private int actionId = 0;
    /**
     * Version-code bounds; PushService treats both 0 as no restriction and otherwise checks them
     * inclusively.
     */
    private int rangeMin = 0;
    private int rangeMax = 0;
    private String body = "";
    private String source = "";
    private com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushMessage messageBean = null;
    
    /**
     * 原始消息
     */
    private String rawMessage = null;
    
    private long msgId = 0;

    private long createTime = 0;
    /**
     * -1 means unset; PushService treats equal start and end times as a message that does not
     * expire.
     */
    private long startShowTime = -1;
    private long endShowTime = -1;
    /**
     * -1 matches none of the display cases PushService handles, so such a message is only logged
     * there.
     */
    private int displayType = -1;
    /**
     * 0 makes PushManager evict the oldest notification of the same action id before allocating a
     * new one.
     */
    private int pushType = 0;
    
    public PushMessage() {
    	this.createTime = System.currentTimeMillis();
    }
    
    public final long getMsgId() {
		return msgId;
	}
    
    public final void setActionId(int actionId) {
        this.actionId = actionId;
    }
    
    public final void setMsgId(long msgId) {
 		this.msgId = msgId;
 	}

    public final void setBody(String body) {
        this.body = body;
    }
    
    
    /**
     * 返回原始消息
     */
    public final String getRawMessage() {
		return rawMessage;
	}
    
    public final void setRangeMin(int minVerCode) {
        this.rangeMin = minVerCode;
    }

    public final void setStartShowTime(long startShowTime) {
        this.startShowTime = startShowTime;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final int getActionId() {
        return actionId;
    }

    public final void setRangeMax(int maxVerCode) {
        this.rangeMax = maxVerCode;
    }

    public final void setEndShowTime(long endShowTime) {
        this.endShowTime = endShowTime;
    }
    
    public final void setRawMessage(String messageValue) {
        this.rawMessage = messageValue;
        // A null raw message leaves any earlier bean in place.
        if (rawMessage != null) {
            messageBean = new com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushMessage(actionId, rawMessage, source);
        }
    }

    public final int getRangeMin() {
        return rangeMin;
    }

    public final void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public final int getRangeMax() {
        return rangeMax;
    }

    public final void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
    
    public final String getBody() {
        return body;
    }

    public final String getSource() {
        return source;
    }
    
    public final com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushMessage getMessageBean() {
        return messageBean;
    }

    /**
     * @return 消息创建时间，毫秒。
     */
    public final long getCreateTime() { return createTime; }

    public final int getPushType() { return pushType; }

    /**
     * @return 消息开始显示时间，默认值是-1。
     */
    public final long getStartShowTime() { return startShowTime; }

    /**
     * @return 消息结束显示时间，默认值是-1。
     */
    public final long getEndShowTime() { return endShowTime; }

    public final int getDisplayType() { return displayType; }
}
