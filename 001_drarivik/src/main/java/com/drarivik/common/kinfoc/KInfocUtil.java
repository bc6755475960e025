/*
 * Joins the versions reported by the database and app-upgrade singletons into one text, asking
 * both afresh at each call.
 */
package com.drarivik.common.kinfoc;

import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppUpgradeManager2;

class KInfocUtil {

	/**
	 * The versions of the loaded components, as in the crash log, e.g. "dbcompt:1|appupgrade:2".
	 */
	static String getComptVersion() {
		return "dbcompt:" + DbManager.getInstance().getVersion() + "|appupgrade:"
				+ AppUpgradeManager2.getInstance().getVersion();
	}
}
