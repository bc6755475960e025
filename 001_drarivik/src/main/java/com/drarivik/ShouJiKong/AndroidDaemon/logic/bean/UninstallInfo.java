/*
 * Holds the delAction code and delTitle text that PushMessage fills; absent keys leave 0 and null.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public final class UninstallInfo {

    int delAction;
    
    String delTitle;
    
    public UninstallInfo(){
        
    }

    public final int getDelAction() {
        return delAction;
    }

    public final String getDelTitle() {
        return delTitle;
    }
}
