/*
 * Hands one SQL statement, an argument object and the database file to the host, and returns
 * whatever the host gives back.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.base;

/**
 * Database calls handed to the host. The operation code is 1 insert, 2 delete, 3 update, 4 drop,
 * 5 query, 6 other.
 */
public interface IDdDataCallback {

	public Object handleSQL(String sql, Object obj, short operationCode, String dbFile);
}
