/*
 * Decides which pending app upgrades to announce and how to word and highlight the notification.
 * saveUpgradeNumToDB is the entry point: it takes the given rows or loads upgrade rows through
 * compt.handleSQL, turns them into beans, and can drop ignored packages. It then orders them with
 * sortUpgradeList, builds a short summary, and for fromType 1 sends a highlighted notification
 * before saving push info and reporting the count. Ranking in sortUpgradeList and
 * sortUpgradeListForOne uses run counts from the app-run table plus the static
 * AppGetManagerCompt.superStarApps and garbageApps collections. sendOneAppNotification picks a
 * single app through sortUpgradeListForOne, and when it succeeds the summary notification is
 * posted two hours later.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.AppStatAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.AppStatCompt;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.AppUgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppStat;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.bean.IAppUpgradeBean;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.comm.Int;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class AppUpgradePopRule {
    private final static String TAG = "AppUpgradePopRule";

    private final static int NOTIFICATION_CONTENT_NUM = 5;

    /**
     * Removes, in place, every bean whose package name is a key of the ignored-app map and returns
     * the removed beans. It returns null when either argument is null or the query does not yield
     * a HashMap, and an empty list when the map is empty. Callers ignore the return value and rely
     * only on the in-place removal.
     */
    private static ArrayList<AppUgradeBean> removeIgnoredApp(
            ArrayList<AppUgradeBean> upgradeList,
            AppUpgradeCompt compt) {
        if (compt == null || upgradeList == null)
            return null;
        Object obj = compt.handleSQL("AppDbAdapter.QUERY_IGNORED_APP_ALL", null,
                (short) 5, "TABLE_NAME_MARKETAPPLIST");

        if (obj == null || !(obj instanceof HashMap)) {
            return null;
        }

        compt.log(Log.INFO, TAG, "QUERY_IGNORED_APP_ALL data");
        @SuppressWarnings("unchecked")
        HashMap<String, String> ignoredMap = (HashMap<String, String>) obj;
        // Matches are collected first and removed after the indexed scan, so the list is not
        // shrunk while it is being walked by index.
        ArrayList<AppUgradeBean> lst = new ArrayList<AppUgradeBean>();
        if (ignoredMap.size() > 0) {
            for (int i = 0; i < upgradeList.size(); i++) {
                Object ab = upgradeList.get(i);
                if (ab == null || !(ab instanceof AppUgradeBean)) {
                    continue;
                }
                AppUgradeBean appUgradeBean = (AppUgradeBean) ab;
                if (ignoredMap.containsKey(appUgradeBean.getPkname())) {
                    lst.add(appUgradeBean);
                }
            }

            if (lst.size() > 0) {
                upgradeList.removeAll(lst);
            }

            return lst;
        }
        return lst;
    }

    /**
     * Returns a new list made of three groups in fixed order: super-star apps, then apps with run
     * statistics, then the rest, each group sorted by descending rank. superAppSize is reset to 0
     * first, so it reads 0 when null is returned, and it ends up holding the size of the leading
     * super-star group.
     */
    public static ArrayList<AppUgradeBean> sortUpgradeList(ArrayList<AppUgradeBean> upgradeList,
            boolean isForNotify, AppUpgradeCompt compt, Int superAppSize) {

        superAppSize.value = 0;

        if (upgradeList == null)
            return null;
        if (compt == null) {
            return null;
        }

        ArrayList<AppUgradeBean> superList = new ArrayList<AppUgradeBean>();
        ArrayList<AppUgradeBean> stateList = new ArrayList<AppUgradeBean>();
        ArrayList<AppUgradeBean> normalList = new ArrayList<AppUgradeBean>();
        // The result is expected to be a HashMap keyed by package name, with raw rows wrapped by
        // AppStatAdapter. Any other result leaves appStatCompLst null, so every non-super-star app
        // falls into normalList.
        Object obj = compt.handleSQL("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", null,
                (short) 5, "TABLE_NAME_APPRUN");
        HashMap<String, AppStatCompt> appStatCompLst = null;

        if (obj != null && obj instanceof HashMap) {
            compt.log(Log.INFO, TAG, "QUERY_APPSTAT_ORDER_BY_RUN_TIMES data");
            appStatCompLst = new HashMap<String, AppStatCompt>();
            @SuppressWarnings("unchecked")
            HashMap<String, Object> appStatMap = (HashMap<String, Object>) obj;
            if (appStatMap != null) {
                Iterator<Entry<String, Object>> iter = appStatMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, Object> entry = iter.next();
                    IAppStat appStat = new AppStatAdapter(entry.getValue());
                    AppStatCompt appStatCompt = new AppStatCompt();
                    setAppStatCompt(appStatCompt, appStat);
                    appStatCompLst.put(entry.getKey(), appStatCompt);
                }
            }
        }

        for (int i = 0; i < upgradeList.size(); i++) {
            AppUgradeBean ab = upgradeList.get(i);
            if (ab == null)
                continue;

            // A super-star app's rank is its local run count times the run count stored in its
            // superStarApps entry, for example 4 local runs times 3 gives 12. Without local stats
            // the rank is 0, so it sorts to the end of the super group.
            if (AppGetManagerCompt.superStarApps != null
                    && AppGetManagerCompt.superStarApps.containsKey(ab.getPkname())) {
                if (appStatCompLst != null && appStatCompLst.size() > 0
                        && appStatCompLst.containsKey(ab.getPkname())) {
                    int runTimes = AppGetManagerCompt.superStarApps.get(ab.getPkname())
                            .getRunTimes();
                    ab.setAppUsedRank(appStatCompLst.get(ab.getPkname()).getRunTimes() * runTimes);
                } else {
                    ab.setAppUsedRank(0);
                }
                superList.add(ab);
            } else if (appStatCompLst != null && appStatCompLst.size() > 0
                    && appStatCompLst.containsKey(ab.getPkname())) {
                ab.setAppUsedRank(appStatCompLst.get(ab.getPkname()).getRunTimes());
                stateList.add(ab);
            } else {
                normalList.add(ab);
            }
            // This check runs after grouping, so a garbage app stays in its group but gets rank -1
            // and sinks to the bottom of that group when sorted.
            if (AppGetManagerCompt.garbageApps.contains(ab.getPkname())) {
                ab.setAppUsedRank(-1);
            }
        }
        // With isCheckAppState false, sortList does not recompute ranks and only reorders by the
        // ranks set above.
        sortList(superList, appStatCompLst, false);
        sortList(normalList, appStatCompLst, false);
        sortList(stateList, appStatCompLst, false);
        ArrayList<AppUgradeBean> appUgradeBeanLst = new ArrayList<AppUgradeBean>();
        if (superList.size() > 0) {
            appUgradeBeanLst.addAll(superList);
        }
        if (stateList.size() > 0) {
            appUgradeBeanLst.addAll(stateList);
        }
        if (normalList.size() > 0) {
            appUgradeBeanLst.addAll(normalList);
        }
        superAppSize.value = superList.size();
        return appUgradeBeanLst;
    }

    /**
     * Copies every stat field from the adapter into the plain stat object, and does nothing if
     * either argument is null.
     */
    private static void setAppStatCompt(AppStatCompt appStatCompt, IAppStat appStat) {
        if (appStat == null || appStatCompt == null)
            return;

        appStatCompt.setPackageName(appStat.getPackageName());
        appStatCompt.setRunTimes(appStat.getRunTimes());
        appStatCompt.setTotalTime(appStat.getTotalTime());
        appStatCompt.setName(appStat.getName());
        appStatCompt.setBeginTime(appStat.getBeginTime());
        appStatCompt.setRunOneTime(appStat.getRunOneTime());
        appStatCompt.setVerCode(appStat.getVerCode());
    }

    /**
     * Picks one app to recommend, and returns null unless isGetRes is true. Beans are split into
     * super-star, signature-type-4 (only when not for a notification), system and remaining
     * groups. The first choice is the top super-star app if its rank is positive. Otherwise the
     * first app in the remaining group that has at least one recorded run and is not garbage is
     * returned, in the order of a second stats query.
     */
    private static AppUgradeBean sortUpgradeListForOne(ArrayList<AppUgradeBean> upgradeList,
            boolean isForNotify, boolean isGetRes,
            AppUpgradeCompt compt) {

        if (upgradeList == null || upgradeList.size() == 0)
            return null;

        if (compt == null) {
            return null;
        }

        ArrayList<AppUgradeBean> superList = new ArrayList<AppUgradeBean>();
        ArrayList<AppUgradeBean> plusList = new ArrayList<AppUgradeBean>();
        ArrayList<AppUgradeBean> sysList = new ArrayList<AppUgradeBean>();
        ArrayList<AppUgradeBean> normalList = new ArrayList<AppUgradeBean>();

        Object obj = compt.handleSQL("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES", null,
                (short) 5, "TABLE_NAME_APPRUN");
        HashMap<String, AppStatCompt> appStatCompLst = null;

        if (obj != null && obj instanceof HashMap) {
            compt.log(Log.INFO, TAG, "QUERY_APPSTAT_ORDER_BY_RUN_TIMES data 0");
            appStatCompLst = new HashMap<String, AppStatCompt>();
            @SuppressWarnings("unchecked")
            HashMap<String, Object> appStatMap = (HashMap<String, Object>) obj;
            if (appStatMap != null) {
                Iterator<Entry<String, Object>> iter = appStatMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, Object> entry = iter.next();
                    IAppStat appStat = new AppStatAdapter(entry.getValue());
                    AppStatCompt appStatCompt = new AppStatCompt();
                    setAppStatCompt(appStatCompt, appStat);
                    appStatCompLst.put(entry.getKey(), appStatCompt);
                }
            }
        }

        for (int i = 0; i < upgradeList.size(); i++) {
            AppUgradeBean ab = upgradeList.get(i);
            if (ab == null)
                continue;
            if (AppGetManagerCompt.superStarApps != null
                    && AppGetManagerCompt.superStarApps.containsKey(ab.getPkname())) {
                if (appStatCompLst != null && appStatCompLst.size() > 0
                        && appStatCompLst.containsKey(ab.getPkname())) {
                    int runTimes = AppGetManagerCompt.superStarApps.get(ab.getPkname())
                            .getRunTimes();
                    ab.setAppUsedRank(appStatCompLst.get(ab.getPkname()).getRunTimes() * runTimes);
                } else {
                    ab.setAppUsedRank(0);
                }
                superList.add(ab);
            } else if (!isForNotify && ab.getSignatureType() == 4) {
                plusList.add(ab);
            } else if (ab.getIsSysApp()) {
                sysList.add(ab);
            } else {
                normalList.add(ab);
            }

        }

        sortList(superList, appStatCompLst, false);
        if (!isForNotify) {
            sortList(plusList, appStatCompLst, true);
        }
        // Passing true makes sortList overwrite ranks from the stats map: run count for known
        // packages, -1 for garbage apps.
        sortList(normalList, appStatCompLst, true);

        if (isGetRes) {
            if (superList.size() > 0) {
                AppUgradeBean appUgradeBean = superList.get(0);
                // A positive rank needs local stats and positive counts on both sides of the
                // product, so a super-star app that was never run locally is not picked here.
                if (appUgradeBean.getAppUsedRank() > 0)
                    return appUgradeBean;
            }

            if (normalList.size() > 0) {
                // This query passes 3 as its argument and is expected to return an ArrayList of
                // stat rows, unlike the map returned by the same query name above.
                Object objData = compt.handleSQL("AppRunStatAdapter.QUERY_APPSTAT_ORDER_BY_RUN_TIMES",
                        3, (short) 5, "TABLE_NAME_APPRUN");

                ArrayList<AppStatCompt> al = null;
                if (objData != null && objData instanceof ArrayList) {
                    compt.log(Log.INFO, TAG, "QUERY_APPSTAT_ORDER_BY_RUN_TIMES data 1");
                    al = new ArrayList<AppStatCompt>();

                    @SuppressWarnings("unchecked")
                    ArrayList<Object> objLst = (ArrayList<Object>) objData;
                    for (Object o : objLst) {
                        if (o != null) {
                            IAppStat appStat = new AppStatAdapter(o);
                            AppStatCompt appStatCompt = new AppStatCompt();
                            setAppStatCompt(appStatCompt, appStat);
                            al.add(appStatCompt);
                        }
                    }
                }

                if (al != null && al.size() > 0) {
                    // The stats order drives the choice, not normalList's order. Example: with
                    // stats A:5, B:0, C:2 and normalList [C, A], A is returned. If A is garbage,
                    // B's zero count breaks only the inner loop, and C is returned on the next
                    // outer pass.
                    for (int i = 0; i < al.size(); i++) {
                        for (int j = 0; j < normalList.size(); j++) {
                            if (al.get(i).getRunTimes() >= 1) {
                                if (al.get(i).getPackageName().equals(normalList.get(j).getPkname())) {
                                    if (!AppGetManagerCompt.garbageApps.contains(al.get(i)
                                            .getPackageName())) {
                                        return normalList.get(j);
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
            return null;
        }

        return null;
    }

    /**
     * Sorts the list in place by descending getAppUsedRank. When isCheckAppState is set and the
     * stats map is non-empty, ranks are first rewritten: the run count for non-garbage packages
     * with stats, -1 for garbage packages, and unchanged otherwise. Collections.sort is stable, so
     * beans with equal rank keep their input order.
     */
    private static void sortList(ArrayList<AppUgradeBean> upgradeList,
            HashMap<String, AppStatCompt> as, boolean isCheckAppState) {
        if (upgradeList == null || upgradeList.size() == 0) {
            return;
        }

        // An empty or null stats map skips rank rewriting entirely, so only the existing ranks are
        // used.
        if (isCheckAppState && as != null && as.size() > 0) {
            for (int i = 0; i < upgradeList.size(); i++) {
                IAppUpgradeBean ab = upgradeList.get(i);
                if (ab == null)
                    continue;
                if (as.containsKey(ab.getPkname())
                        && !AppGetManagerCompt.garbageApps.contains(ab.getPkname())) {
                    ab.setAppUsedRank(as.get(ab.getPkname()).getRunTimes());
                } else if (AppGetManagerCompt.garbageApps.contains(ab.getPkname())) {
                    ab.setAppUsedRank(-1);
                }
            }
        }

        // Descending by usage rank
        Collections.sort(upgradeList, new Comparator<AppUgradeBean>() {
            @Override
            public int compare(AppUgradeBean lhs, AppUgradeBean rhs) {
                if (lhs.getAppUsedRank() < rhs.getAppUsedRank()) {
                    return 1;
                } else if (lhs.getAppUsedRank() > rhs.getAppUsedRank()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Parses a comma-separated package list into stat objects whose run count falls with position.
     * Example: "a, b, c" gives a:3, b:2, c:1, so earlier names rank higher. Names are trimmed, and
     * a repeated name keeps the later, lower count because put overwrites. Null or empty input
     * returns null.
     */
    public static HashMap<String, AppStatCompt> getHashMapFromString(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        HashMap<String, AppStatCompt> hashMap = new HashMap<String, AppStatCompt>();
        String[] tmp = value.split(",");
        for (int i = 0; i < tmp.length; i++) {
            String tmp1 = tmp[i].trim();
            AppStatCompt as = new AppStatCompt();
            as.setPackageName(tmp1);
            as.setRunTimes(tmp.length - i);
            hashMap.put(tmp1, as);
        }

        return hashMap;
    }

    /**
     * When beans is null, the upgrade rows are loaded from the database. An empty result reports
     * zero upgrades: it notifies collection done, saves the no-upgrade text without the push flag,
     * and updates the count to 0. fromType 1 builds and sends the notification, 2 saves push info
     * with the flag set, 3 saves it with the flag cleared, and any other value saves nothing but
     * still reports the count.
     */
    @SuppressWarnings("unchecked")
    public static void saveUpgradeNumToDB(final ArrayList<Object> beans, int fromType,
            boolean isNeedIgnore, final AppUpgradeCompt compt) {
        if (compt == null)
            return;
        ArrayList<Object> objLst;
        if (beans == null) {
            objLst = (ArrayList<Object>) compt.handleSQL("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
                    (short) 5, "TABLE_NAME_MARKETAPPLIST");
            if (objLst == null || objLst.size() < 1) {
                compt.log(Log.INFO, TAG, "QUERY_ALL_UPGRADE_APP data 0");
                compt.notifyCollectResult(true);
                compt.savePushInfo(0, compt.getNoUpgradeAppText(), false);
                compt.updateNumFromGetUpgradeChange(0);
                return;
            }
        } else {
            objLst = beans;
        }

        ArrayList<AppUgradeBean> appUpgradeBeanLst = compt.createAppUgradeBeanLst(objLst);

        if (isNeedIgnore) {
            // Ignored apps are removed before sorting, so they are excluded from the summary text,
            // the counts and the highlight lookups below.
            removeIgnoredApp(appUpgradeBeanLst, compt);
        }

        Int superAppSize = new Int(0);
        appUpgradeBeanLst = sortUpgradeList(appUpgradeBeanLst, false, compt, superAppSize);

        if (appUpgradeBeanLst != null && appUpgradeBeanLst.size() >= 1) {
            final int size = appUpgradeBeanLst.size();

            final StringBuilder popContent = new StringBuilder();
            // Names are joined with a full-width comma. Four or more apps list the first three
            // names and then a formatted count, for example five apps gives "A，B，C " followed by
            // the deng text and the apps text formatted with 5.
            if (appUpgradeBeanLst.size() == 1) {
                popContent.append(appUpgradeBeanLst.get(0).getName()).append(" ")
                        .append(compt.getUpgradeCanText());
            } else if (appUpgradeBeanLst.size() == 2) {
                popContent.append(appUpgradeBeanLst.get(0).getName()).append("，")
                        .append(appUpgradeBeanLst.get(1).getName()).append(" ")
                        .append(compt.getUpgradeCanText());
            } else if (appUpgradeBeanLst.size() == 3) {
                popContent.append(appUpgradeBeanLst.get(0).getName()).append("，")
                        .append(appUpgradeBeanLst.get(1).getName()).append("，")
                        .append(appUpgradeBeanLst.get(2).getName()).append(" ")
                        .append(compt.getUpgradeCanText());
            } else {
                popContent.append(appUpgradeBeanLst.get(0).getName()).append("，")
                        .append(appUpgradeBeanLst.get(1).getName()).append("，")
                        .append(appUpgradeBeanLst.get(2).getName()).append(" ")
                        .append(compt.getUpgradDengText())
                        .append(String.format(compt.getUpgradeAppsText(), appUpgradeBeanLst.size()));
            }

            switch (fromType) {
            case 1:
                // newSize sums the bytes a patch saves, full size minus patch size, over
                // signature-type 0 or 4 apps that have a positive patch. Example: 20 MB full minus
                // 5 MB patch gives 15728640 bytes, which getSize turns into 15.0, so cutOffSizeStr
                // is "15.0M".
                int newSize = 0;
                String cutOffSizeStr = null;
                for (int i = 0; i < appUpgradeBeanLst.size(); i++) {
                    AppUgradeBean alb = appUpgradeBeanLst.get(i);
                    if ((alb.getSignatureType() == 0 || alb
                            .getSignatureType() == 4)
                            && alb.getPatchSize() > 0) {
                        newSize += (alb.getSizeInt() - alb.getPatchSize());
                    }
                }
                if (newSize > 0) {
                    cutOffSizeStr = new StringBuilder(String.valueOf(getSize(newSize)))
                            .append("M").toString();
                }

                // The pop content is used only as a String array holding the title at index 0 and
                // the content at index 1. Anything else logs and returns before
                // notifyCollectResult and the count update.
                Object ob = compt.getNorUpgradePopContent(superAppSize.value, newSize, appUpgradeBeanLst);
                if (ob == null) {
                    compt.log(Log.INFO, "test", "ob == null");
                }

                if (ob != null && ob instanceof String[]) {
                    String[] strs = (String[]) ob;
                    String title = strs[0];
                    String content = strs[1];

                    compt.log(Log.INFO, "test", "spTitle : " + title);
                    compt.log(Log.INFO, "test", "spContent : " + content);

                    Spannable spContent;
                    // A lone super-star app with no patch savings shows its own description
                    // instead of the content, when it has one, with no highlighting.
                    if (superAppSize.value == 1 && appUpgradeBeanLst.size() == 1 && newSize <= 0) {
                        String des = appUpgradeBeanLst.get(0).getDescription();
                        if (TextUtils.isEmpty(des)) {
                            spContent = new SpannableString(content);
                        } else {
                            spContent = new SpannableString(des);
                        }
                    } else {
                        // The first app's name is highlighted in the content, or the app count as
                        // text if the name is absent. If neither is found, num1 stays -1 and
                        // colorationContent skips that span. The saved-size string gets a second
                        // span only when there are savings.
                        String name = appUpgradeBeanLst.get(0).getName();
                        int num1 = content.indexOf(name);
                        if (num1 <= -1) {
                            name = String.valueOf(appUpgradeBeanLst.size());
                            num1 = content.indexOf(name);
                        }

                        if (newSize > 0) {
                            spContent =
                                    colorationContent(content, num1, name.length(),
                                            content.indexOf(cutOffSizeStr),
                                            cutOffSizeStr.length(), false);
                        } else {
                            spContent = colorationContent(content, num1, name.length(), 0, 0, false);
                        }
                    }

                    // The title uses the same name-then-count lookup, and colorationTitle skips
                    // coloring when the index is -1.
                    String name = appUpgradeBeanLst.get(0).getName();
                    int num = title.indexOf(name);
                    if (num <= -1) {
                        name = String.valueOf(appUpgradeBeanLst.size());
                        num = title.indexOf(name);
                    }
                    Spannable spTitle = colorationTitle(title, num, name.length(), false);
                    compt.log(Log.INFO, "test", "spTitle : " + spTitle);
                    compt.log(Log.INFO, "test", "spContent : " + spContent);

                    // When no single-app recommendation is recorded for today and
                    // sendOneAppNotification succeeds, the time is recorded and the summary is
                    // posted after 7200000 ms (two hours), so the two notifications do not arrive
                    // together. getIsNotifyUpdateApp is checked when the delayed runnable runs, so
                    // the setting at that time applies.
                    if (!AppUpgradePrefs.isSingleAppRecommendToday()
                            && sendOneAppNotification(compt)) {
                        AppUpgradePrefs.setSingleAppRecommendTime();

                        final Spannable spTitle_fin = spTitle;
                        final Spannable spContent_fin = spContent;
                        // Delay the summary notification after the single-app one
                        compt.postRunnableDelayedToHandler(new Runnable() {
                            @Override
                            public void run() {
                                if (compt.getIsNotifyUpdateApp()) {
                                    compt.sendUpgradeNumNotification(spTitle_fin, spContent_fin, size);
                                }
                            }
                        }, 7200000L);

                    } else if (compt.getIsNotifyUpdateApp()) {
                        compt.sendUpgradeNumNotification(spTitle, spContent, size);
                    }
                    // Push info is saved at once in both branches, even when the summary
                    // notification itself is delayed.
                    compt.savePushInfo(appUpgradeBeanLst.size(), popContent.toString(), true);
                } else {
                    compt.log(Log.INFO, "test", "!(ob instanceof String [])");
                    return;
                }
                break;
            case 2:
                compt.savePushInfo(appUpgradeBeanLst.size(), popContent.toString(), true);
                break;

            case 3:
                compt.savePushInfo(appUpgradeBeanLst.size(), popContent.toString(), false);
                break;

            default:
                break;
            }

            // Runs for every fromType except the early return in case 1.
            compt.notifyCollectResult(true);
            compt.updateNumFromGetUpgradeChange(appUpgradeBeanLst.size());
        } else {
            // Reached when the list is empty after ignored apps are removed, and reports zero the
            // same way as an empty database result.
            compt.savePushInfo(0, compt.getNoUpgradeAppText(), false);
            compt.notifyCollectResult(true);
            compt.updateNumFromGetUpgradeChange(0);
        }
    }

    /**
     * Reloads the upgrade rows from the database, independent of the caller's list, and always
     * removes ignored apps. It picks one app with sortUpgradeListForOne in notify mode and asks
     * for pop content as a single super-star app with no savings. It prefixes the title with the
     * name's highlight range and sends a per-package notification. Returns true only when that
     * notification was sent.
     */
    @SuppressWarnings("unchecked")
    private static boolean sendOneAppNotification(AppUpgradeCompt compt) {
        if (compt == null) {
            return false;
        }

        ArrayList<Object> beans = (ArrayList<Object>) compt.handleSQL("AppDbAdapter.QUERY_ALL_UPGRADE_APP", null,
                (short) 5, "TABLE_NAME_MARKETAPPLIST");

        if (beans == null || beans.size() < 1) {
            return false;
        }
        compt.log(Log.INFO, TAG, "QUERY_ALL_UPGRADE_APP data 1");
        ArrayList<AppUgradeBean> appUpgradeBeanLst =
                compt.createAppUgradeBeanLst(beans);

        removeIgnoredApp(appUpgradeBeanLst, compt);
        AppUgradeBean sortedAppUpgradeBean =
                sortUpgradeListForOne(appUpgradeBeanLst, true, true, compt);
        if (sortedAppUpgradeBean != null) {
            compt.log(Log.INFO, TAG, "QUERY_ALL_UPGRADE_APP data 2");

            ArrayList<AppUgradeBean> list = new ArrayList<AppUgradeBean>();
            list.add(sortedAppUpgradeBean);

            Object ob = compt.getNorUpgradePopContent(1, 0, list);
            if (ob != null && ob instanceof String[]) {
                String[] strs = (String[]) ob;
                String title = strs[0];
                String content = strs[1];

                StringBuilder sbTitle = new StringBuilder();
                // The prefix must be written before the title is appended. If the name is not in
                // the title, the prefix starts with -1.
                encodeHead(sbTitle, title.indexOf(sortedAppUpgradeBean.getName()), sortedAppUpgradeBean
                        .getName().length());
                sbTitle.append(title);
                compt.upgradeAppNotification(sbTitle.toString(), content,
                        sortedAppUpgradeBean.getPkname());
                return true;
            }
        }

        return false;
    }

    // Prefixes "start|len|" describing the highlighted range
    private static void encodeHead(StringBuilder sb, int start, int len) {
        if (sb == null) {
            sb = new StringBuilder();
        }
        sb.append(start).append("|").append(len).append("|");
    }

    /**
     * Applies up to two foreground color spans: the first range, optionally bold, and a second
     * range. Each is applied only when its start is non-negative, its length is positive and it
     * ends within the text. Exceptions are swallowed, and the spannable is returned with whatever
     * spans were set before the failure.
     */
    private static Spannable colorationContent(CharSequence text, int start, int len, int start2,
            int len2, boolean isBold) {
        Spannable sp = new SpannableString(text);
        if (!TextUtils.isEmpty(text)) {
            try {
                if (start >= 0 && len > 0 && (start + len) <= text.length()) {
                    sp.setSpan(new ForegroundColorSpan(0xfff62d16), start, start + len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isBold) {
                        sp.setSpan(new StyleSpan(Typeface.BOLD), start, start + len,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if (start2 >= 0 && len2 > 0 && (start2 + len2) <= text.length()) {
                    sp.setSpan(new ForegroundColorSpan(0xfff36431), start2, start2 + len2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {

            }
        }

        return sp;
    }

    /**
     * Colors one title range, optionally bold. Unlike colorationContent it accepts a zero length,
     * and it skips the whole range when the start is negative or the range runs past the end.
     */
    private static Spannable colorationTitle(CharSequence text, int start, int len, boolean isBold) {
        Spannable sp = new SpannableString(text);
        if (!TextUtils.isEmpty(text) && start >= 0 && len >= 0 && (start + len) <= text.length()) {
            try {
                if (isBold) {
                    sp.setSpan(new StyleSpan(Typeface.BOLD), start, start + len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                sp.setSpan(new ForegroundColorSpan(0xff2073d4), start, start + len,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
        }
        return sp;
    }

    // Bytes to megabytes, one decimal, at least 0.1
    private static double getSize(double size) {
        double calculatenum = 0;
        if (size > 0) {
            Double sizes = (double) size;
            // Multiplying by 10, rounding and dividing by 10 keeps one decimal. Math.round returns
            // a long, which is cast back before the division so the division stays fractional.
            calculatenum = (double) Math.round(sizes / 1024 / 1024 * 10) / 10;
        }
        if (calculatenum <= 0) {
            calculatenum = 0.1;
        }
        return calculatenum;
    }

}
