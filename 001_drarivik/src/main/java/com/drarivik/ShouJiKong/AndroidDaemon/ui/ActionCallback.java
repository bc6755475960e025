/*
 * Single no-argument action callback.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

public interface ActionCallback
{
	public void execute();
}
