package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

/**
 * Database calls a component hands back to the host. The type is the code of SQLType (INSERT=1
 * to OTHER=6).
 */
public interface IDdDataCallback {

	public Object handleSQL(String action, Object object, short optype, String type);
}
