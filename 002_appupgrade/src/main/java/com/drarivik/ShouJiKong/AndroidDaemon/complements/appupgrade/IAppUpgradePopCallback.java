package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import java.util.ArrayList;

/**
 * The host supplies upgrade popups and notifications through these callbacks. Text getters return
 * Object, so callers cast to whatever type the implementation hands back. The two
 * sendUpgradeNumNotification overloads differ only in an int tag versus a boolean flag.
 */
public interface IAppUpgradePopCallback {
	
	/**
	 * 获取弹框内容
	 * @param sysAppCount 可更新应用个数
	 * @param userAppCount 可更新游戏个数
	 * @param apps 已安装的应用包名
	 * @return 弹框内容
	 */
	Object getNorUpgradePopContent(int sysAppCount, int userAppCount, ArrayList apps);
	
	/**
	 * 展示通知，告知用户有可更新的应用
	 * @param dialogMsg 弹框内容
	 * @param title 通知栏的内容
	 * @param tag 	表示点击通知后需要执行的命令
	 */
	void sendUpgradeNumNotification(CharSequence dialogMsg, CharSequence title, int tag);
	
	/**
	 * 通知用户继续安装补丁包
	 * @param dialogMsg 弹框内容
	 * @param title 通知栏的内容
	 * @param isNorBuzz true 表示为静默补丁，false 表示为非静默补丁
	 */
	void sendUpgradeNumNotification(CharSequence dialogMsg, CharSequence title, boolean isNorBuzz);
	
	//弹出应用升级提示窗口
	 void upgradeAppNotification(String title,String innerText,String downloadUrl);
	 
	 
	 /**
	  *获取超级懒人的文案
	  */
	Object getUpgradeCanText();
	
	/**
	 * 获取有超级懒人套餐的通知栏文案
	 */
	Object getUpgradeAppsText();
	
	/**
	 * 获取没有超级懒人的可升级应用列表的通知栏文案
	 */
	Object getNoUpgradeAppText();
	
	/**
	 * 获取有升级应用时弹出的内容
	 */
	Object getUpgradDengText();
	
	/**
	 * 获取wifi下自动升级通知栏文案
	 */
	Object getWifiUpgradeText();
	
	/**
	 * 获取wifi下自动升级 有特殊应用 时的通知栏文案
	 */
	Object getWifiUpgradeStarAppText();
}
