/*
 * A one-method contract for changing the host's current tab by its index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * Implemented by the tab host: screens inside it switch its tab through getParent().
 */
public interface ActionCallback
{
	public void switchTab(int index);
}
