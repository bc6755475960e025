/*
 * Names the six kinds of database call that DbManager forwards as numeric codes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db.dbms;

/**
 * Kind of a database call; DbManager sends it to the component as the codes 1 to 6 in this order.
 */
public enum SQLType {
	INSERT, DELETE, UPDATA, DROP, QUERY, OTHER
}
