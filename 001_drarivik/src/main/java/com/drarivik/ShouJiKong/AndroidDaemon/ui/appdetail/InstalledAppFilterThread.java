/*
 * Runs off the UI thread to drop entries from a caller-supplied item list, then trims the list and
 * posts it back. An entry is dropped when its key matches an installed non-system package whose
 * version code is not below the entry's getSize() value. run builds a package-name map through
 * loadInstalledApps, filters the shared list in place, and hands that same list object to
 * UiManager in a Message for the given callback. The list is changed on this thread, so the caller
 * must leave it alone until the message arrives.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ItemInfoBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListAppBean;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class InstalledAppFilterThread extends Thread {
    private final Context context;
    /**
     * The list to filter; it is edited in place and is also the object sent in the result message.
     */
    private final ArrayList<ItemInfoBean> apps;
    private final MessageCallback handler;

    public InstalledAppFilterThread(ArrayList<ItemInfoBean> applist,
            Context cxt, MessageCallback handler) {
        apps = applist;
        context = cxt;
        this.handler = handler;
    }

    /**
     * Fills the given map with user-installed packages keyed by package name, each mapped to a
     * ListAppBean holding version code, version name, label, source path and the system flag. A
     * null map or context does nothing. Any exception ends the scan silently, leaving whatever was
     * already put in the map.
     */
    private static void loadInstalledApps(
            HashMap<String, ListAppBean> installedPackages, Context cxt) {
        if (installedPackages != null && cxt != null) {
            try {
                android.content.pm.PackageManager manager = cxt
                        .getPackageManager();
                if (manager != null) {
                    List<PackageInfo> pkgInfoList = manager
                            .getInstalledPackages(0);

                    if (pkgInfoList != null) {
                        for (PackageInfo info : pkgInfoList) {
                            // Null entries are skipped, as is the one package name hard-coded in
                            // this check.
                            if (info != null
                                    && !info.packageName
                                            .equals("com.drarivik.appmall.AndroidDaemon")) {
                                // only FLAG_SYSTEM is checked, updated system apps count as user apps
                                boolean isSysApp = 1 == (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
                                if (!isSysApp) {
                                    ListAppBean bean = new ListAppBean();
                                    bean.setVersioncode(info.versionCode);
                                    bean.setPkname(info.packageName);
                                    bean.setVersion(info.versionName);
                                    // Non-breaking spaces (U+00A0) are stripped from the label.
                                    bean.setName(info.applicationInfo.loadLabel(
                                            manager).toString().replace("\u00A0",""));
                                    bean.setSoureApkUrl(
                                        info.applicationInfo.sourceDir);
                                    bean.setIsSysApp(isSysApp);
                                    installedPackages.put(info.packageName,
                                            bean);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void run() {
        // A null or empty list ends the thread without posting any message.
        if (this.apps != null && this.apps.size() > 0) {
            // new map for installed app info
            HashMap<String, ListAppBean> installedPackages = new HashMap<String, ListAppBean>();
            loadInstalledApps(installedPackages, this.context);
            // compare & filter
            for (int index = 0; index < apps.size();) {
                ItemInfoBean bean = apps.get(index);
                boolean same = false;
                // If no installed packages were loaded, nothing is removed.
                if (bean != null && installedPackages.size() != 0) {
                        if (installedPackages.containsKey(bean.getUrl())) {
                            ListAppBean installed = installedPackages
                                    .get(bean.getUrl());
                            // An item is dropped when its getUrl() key is installed and its
                            // getSize() is at most the installed versionCode. For example, 5
                            // against an installed 7 removes it, while 8 against 7 keeps it.
                            same = installed != null
                                    && bean.getSize() <= installed
                                            .getVersioncode();
                        }
                }
                if (same) {
                    apps.remove(index);
                } else {
                    index++;
                }
            }
            // keep the list size to 8
            while (apps.size() > 8) {
                apps.remove(0);
            }
            // Message.obtain takes a pooled Message; obj carries the filtered list to the handler.
            Message msg = Message.obtain();
            msg.obj = this.apps;
            UiManager.getInstance().sendMessage(msg, this.handler);
        }
    }
}
