/*
 * Path and parameter strings that PushMessage fills through package access; absent keys leave them
 * null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public final class DataRequest {

    String dataPath;
    
    String parameters;

    public DataRequest(){
    }
    
    public String getDataPath() {
        return dataPath;
    }
    
    public String getParameters() {
        return parameters;
    }
}
