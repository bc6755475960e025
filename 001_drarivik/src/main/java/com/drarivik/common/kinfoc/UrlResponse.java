/*
 * Holds how long one request took and the message it returned; both values are fixed in the
 * constructor and only read afterward.
 */
package com.drarivik.common.kinfoc;

public class UrlResponse {
    // 请求接口所用的时间
    private long mResponseTime;

    private String mResponeMessage;

    public UrlResponse(long responseTime, String responseMessage) {
        this.mResponseTime = responseTime;
        this.mResponeMessage = responseMessage;
    }

    public long getResponseTime() {
        return mResponseTime;
    }

    public String getResponeMessage() {
        return mResponeMessage;
    }
}
