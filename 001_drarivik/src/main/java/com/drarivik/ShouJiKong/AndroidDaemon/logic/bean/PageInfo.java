/*
 * Wraps one page URL, which PushMessage sets and may leave null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public final class PageInfo {

    String pageUrl;
    
    public PageInfo(){
        
    }

    public final String getPageUrl() {
        return pageUrl;
    }
}
