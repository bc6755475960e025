/*
 * A single switch that turns a row's size-change reporting on or off.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * A row of the upgrade list; UpgradeAdapter lets it report size changes only while the list is
 * idle.
 */
public interface ItemStateListener {
	void setSizeChangeEnabled(boolean enabled);
}
