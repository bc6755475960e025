/*
 * No checks or synchronisation; any thread holding it may change value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.comm;

/**
 * A mutable int, for a value a method hands back besides its result.
 */
public class Int {

	public int value;

	public Int(int value) {
		this.value = value;
	}
}
