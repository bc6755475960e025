/*
 * Stateless type with only a no-argument constructor and no fields.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

public final class PlaceholderBean {

    public PlaceholderBean(){
        
    }
}
