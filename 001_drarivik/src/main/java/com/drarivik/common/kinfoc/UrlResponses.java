/*
 * Collects UrlResponse records and a retry count in one shared instance that getIntance creates on
 * first use. getUrlResponses returns the live list, so callers' changes alter the shared state.
 * clear empties the list and resets the retry count to zero.
 */
package com.drarivik.common.kinfoc;

import java.util.ArrayList;

public class UrlResponses {
    public static UrlResponses mInstance = null;

    private ArrayList<UrlResponse> mUrlResponses = new ArrayList<UrlResponse>();

    // 记录重试次数
    private int mRetryTimes;

    public static UrlResponses getIntance() {
        if (mInstance == null) {
            mInstance = new UrlResponses();
        }

        return mInstance;
    }

    public void addUrlResponse(UrlResponse urlResponse) {
        this.mUrlResponses.add(urlResponse);
    }

    public void clear() {
        this.mUrlResponses.clear();
        this.mRetryTimes = 0;
    }

    public ArrayList<UrlResponse> getUrlResponses() {
        return this.mUrlResponses;
    }

    public void setRetryTimes(int retryTimes) {
        this.mRetryTimes = retryTimes;
    }

    public int getRetryTimes() {
        return this.mRetryTimes;
    }
}
