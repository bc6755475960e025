/*
 * Holds two constant version numbers that serve as this module's version markers.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

public class UpgradeVersion {

	//模块间的兼容版本
	public final static int COMPT_VERSION = 1;
	
	//模块化使用的主版本
	public final static int SUPPORT_MAIN_VERSION = 1000000;
}
