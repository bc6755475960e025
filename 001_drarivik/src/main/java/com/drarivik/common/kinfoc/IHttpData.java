/*
 * Holds a request payload with its cache time, table name and force flag.
 */
package com.drarivik.common.kinfoc;

interface IHttpData {
	byte[] getData();
	void setData(byte[] data);
	void setCacheTime(long time);
	void setTableName(String name);
	void setForce(boolean force);
	long getCacheTime();
	String getTableName();
	boolean isForce();
}
