/*
 * Describes a request to the connector: URL, method, content type, headers, body, byte-mode
 * reading, caching, reporting and two timeouts. HttpManager implements it and passes itself to
 * HttpConnectorForApache.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.net;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestAdapter {
    
    java.lang.String getUrl();
    
    com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Request.RequestMethod getRequestMethod();
    
    Request.ContentType getContentType();
    
    List<NameValuePair> getRequestProperties();
    
    String getBody();
    
    public boolean isNeedByte();
    
    boolean getIsUseCache();
    
    boolean getIsReportData();
    
    int getConnectTimeoutTime();
    
    int getReadDataTimeoutTime();

}
