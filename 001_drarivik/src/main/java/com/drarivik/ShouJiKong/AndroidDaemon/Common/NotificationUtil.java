/*
 * Builds Android status-bar notifications for app downloads, self-updates, upgrade hints and push
 * messages, each with a RemoteViews content view from a shared layout. The create* methods return
 * a Notification without posting it, so their callers post it. Most show* methods build and post
 * through postNotification, either under a fixed ID or under one the caller supplies. Every method
 * reaches the platform through DaemonApplication.instance and NotificationManager. Two show
 * methods work on a new thread, where they post a summary and cancel it 300 ms later. Tap intents
 * mostly open MainTabActivity with a "from" extra that says which notification was tapped.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.NotificationIdStore;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.downloadapp.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.basic.AppDownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpgradeInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessage;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager;
import com.drarivik.common.kinfoc.KInfocReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and all of them use DaemonApplication.instance, so none of them can run
 * before that application instance exists.
 */
public final class NotificationUtil {
    /**
     * Appended to the category of each push tap intent. It is public and mutable, and nothing in
     * this class changes it, so the intent takes whatever value other code has left here when the
     * push is posted.
     */
    public static int notificationSeq = 0;
    public static boolean enabled = false;

    /**
     * Reads the integer before the first '|' and removes both that number and the pipe from the
     * builder. For "1|3|test info" the first call returns 1 and leaves "3|test info". It returns
     * -1 when there is no pipe or the prefix is not an integer. The delete runs only after a
     * successful parse, so a failed call leaves the builder untouched.
     */
    private static int takeNumberField(final StringBuilder p_SB) {
        int p = -1;
        int ret = -1;
        try {
            p = p_SB.indexOf("|");
            if (p != -1) {
                // parseInt throws on a prefix such as "ab" or an empty one (as in "|x"), and the
                // catch turns that into -1.
                ret = Integer.parseInt(p_SB.substring(0, p));
                // ++p moves past the pipe, so delete(0, p) removes the separator as well as the
                // digits.
                p_SB.delete(0, ++p);
            }
        } catch (final Exception e) {

        }
        return ret;
    }

    /**
     * Builds, but does not post, a download notification chosen by state: 0 is downloading with
     * live progress, 1 is paused and 2 is complete. A null record or any other state gives null.
     * So does a failure to build the tap intent, so callers must handle null.
     */
    public static Notification createDownloadNotification(final DownloadInfo p_Info) {
        Notification ret = null;
        // createDownloadPendingIntent repeats this 0..2 range check, so widening only one of them
        // makes a new state produce null.
        if (p_Info != null && p_Info.getDownloadstate() >= 0 && p_Info.getDownloadstate() <= 2) {
            ret = new Notification(R.drawable.notify_icon_ticker, p_Info.getAppname(), System.currentTimeMillis());
            ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);
            final Resources res = DaemonApplication.instance.getResources();
            switch (p_Info.getDownloadstate()) {
            case 0:
                // The maximum is fixed at 100, so getProgress is treated as a percentage: a value
                // of 45 fills the bar to 45% and the label reads "45%".
                ret.contentView.setProgressBar(R.id.notification_progress, 100, p_Info.getProgress(), false);
                ret.contentView.setTextViewText(R.id.tv_progress_info,
                                                String.valueOf(p_Info.getProgress())
                                                + "%");
                ret.contentView.setTextViewText(R.id.notification_time,
                                                AppDownloadManager.speedText);
                ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                                 View.VISIBLE);
                ret.contentView.setViewVisibility(R.id.notification_text,
                                                 View.GONE);
                // This is a plain assignment, not |=, so it replaces any flags already set. A
                // downloading notification cannot be swiped away and must be cancelled or replaced
                // by its ID.
                ret.flags = Notification.FLAG_NO_CLEAR; // 不能删除
                ret.icon = R.drawable.notify_icon_downloading;
                final String downloading = res.getString(R.string.notify_downloading_app, p_Info.getAppname());
                // Runs each time a state-0 notification is built, so every progress refresh
                // reports again.
                KInfocReporter.reportNotify(9, "");

                ret.contentView.setTextViewText(R.id.notification_pkgname,
                                                downloading);
                // Only state 0 replaces the ticker; states 1 and 2 keep the app name passed to the
                // constructor.
                ret.tickerText = downloading;
                break;
            case 1:
                ret.contentView.setProgressBar(R.id.notification_progress, 100, p_Info.getProgress(), false);
                ret.contentView.setTextViewText(R.id.tv_progress_info, res.getString(R.string.notify_download_paused));
                ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                                 View.VISIBLE);
                ret.contentView.setViewVisibility(R.id.notification_text,
                                                 View.GONE);

                // Paused and completed notifications clear themselves when tapped.
                ret.flags = Notification.FLAG_AUTO_CANCEL;
                ret.icon = R.drawable.notify_icon_downloading;

                ret.contentView.setTextViewText(R.id.notification_pkgname,
                                                p_Info.getAppname());
                break;
            case 2:
                // For the complete state, the progress layout is hidden and the text line shown,
                // the reverse of states 0 and 1.
                ret.contentView.setTextViewText(R.id.notification_text,
                                                res.getString(R.string.notify_download_complete));
                ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                                 View.GONE);
                ret.contentView.setViewVisibility(R.id.notification_text,
                                                 View.VISIBLE);

                ret.flags = Notification.FLAG_AUTO_CANCEL;
                ret.icon = R.drawable.notify_icon_app;

                ret.contentView.setTextViewText(R.id.notification_pkgname,
                                                p_Info.getAppname());
                break;
            default:
                break;
            }

            // Runs for every accepted state once the switch is done: it writes the clock time from
            // formatTime into notification_time and hides the variant with seconds.
            ret.contentView.setTextViewText(R.id.notification_time,
                                            formatTime(System.currentTimeMillis()));
            ret.contentView.setViewVisibility(R.id.notification_time,
                                             View.VISIBLE);
            ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);

            // The tap target is chosen from the same download state; see
            // createDownloadPendingIntent.
            ret.contentIntent = createDownloadPendingIntent(p_Info);
            // The pending intent comes back null only when its builder caught an exception. The
            // whole notification is then dropped instead of being returned without a tap action.
            if (ret.contentIntent == null) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Builds an auto-cancelling notification that announces a new version of this app. The title
     * and body come from the UpgradeInfo and fall back to string resources only when they are
     * null; an empty string is kept as it is. The notification is returned unposted, and tapping
     * it opens MainTabActivity with the upgrade data as a bundle.
     */
    public static Notification createSelfUpdateNotification(final UpgradeInfo p_Info) {
        Notification ret = null;
        if (p_Info == null) {
            return ret;
        }

        final String newVersionName = p_Info.getVersionName();
        final Context context = DaemonApplication.instance;
        String notificationTitle = p_Info.getNotifyTitle();
        if (notificationTitle == null) {
            // The fallback title resource takes the new version name as its format argument.
            notificationTitle = context.getString(R.string.self_update_title, newVersionName);
        }
        String notificationText = p_Info.getNotifyContent();
        if (notificationText == null) {
            notificationText = context.getString(R.string.self_update_text);
        }

        ret = new Notification(R.drawable.notify_icon_app, notificationTitle, System.currentTimeMillis());
        ret.flags = Notification.FLAG_AUTO_CANCEL;

        final Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("from", "selfUpdNotification");
        intent.putExtra("verData", p_Info.toBundle());
        // FLAG_CANCEL_CURRENT with request code 0 discards any earlier matching PendingIntent, so
        // a tap delivers the newest verData bundle rather than one left over from an older
        // notification.
        ret.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);

        ret.contentView.setTextViewText(R.id.notification_text,
                                        notificationText);
        ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                         View.GONE);
        ret.contentView.setViewVisibility(R.id.notification_text, View.VISIBLE);

        ret.contentView.setTextViewText(R.id.notification_pkgname, notificationTitle);
        ret.contentView.setTextViewText(R.id.notification_time, formatTime(System.currentTimeMillis()));
        ret.contentView.setViewVisibility(R.id.notification_time, View.VISIBLE);
        ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);

        return ret;

    }

    /**
     * Sums up finished downloads in one notification whose headline includes the list size. The
     * list elements are cast to DownloadInfo without a check, and a null or empty list gives null.
     * The tap target comes from the first element alone, so the result is null if that element's
     * state is outside 0..2.
     */
    private static Notification createDownloadSuccessNotification(final List p_ownloadedApps) {
        Notification ret = null;
        if (p_ownloadedApps != null && p_ownloadedApps.size() != 0) {
            final Resources res = DaemonApplication.instance.getResources();
            final String downloadStopText = res.getString(R.string.notify_downloads_finished, p_ownloadedApps.size());
            ret = new Notification(R.drawable.notify_icon_ticker, downloadStopText, System.currentTimeMillis());
            ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);
            ret.contentView.setTextViewText(R.id.notification_time,
                                            formatTime(System.currentTimeMillis()));
            ret.contentView.setViewVisibility(R.id.notification_time,
                                             View.VISIBLE);
            ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);
            ret.contentView.setTextViewText(R.id.notification_text,
                                            res.getString(R.string.notify_tap_to_install));
            ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                             View.GONE);
            ret.contentView.setViewVisibility(R.id.notification_text,
                                             View.VISIBLE);

            ret.flags = Notification.FLAG_AUTO_CANCEL;
            ret.icon = R.drawable.notify_icon_app;

            ret.contentView.setTextViewText(R.id.notification_pkgname,
                                            downloadStopText);
            // Only element 0 decides where a tap goes; the other elements affect only the count.
            ret.contentIntent = createDownloadPendingIntent((DownloadInfo) p_ownloadedApps.get(0));
            if (ret.contentIntent == null) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Colours, and optionally bolds, the range [offset, offset+length) of the text. It returns
     * null for empty text or for a range that does not fit: for "abc", offset 1 with length 2
     * passes (1+2=3), but offset 2 with length 2 fails. A length of 0 passes the check, but
     * setSpan rejects zero-length exclusive spans. The catch swallows that error, and the plain
     * text comes back.
     */
    private static Spannable buildHighlightedText(final String p_Text,
            final int p_offset,
            final int p_length,
            final int p_color,
            final boolean p_makeBold) {
        Spannable ret = null;
        if (TextUtils.isEmpty(p_Text)) {
            return ret;
        }

        if (!((p_offset < 0) || (p_length < 0) || ((p_offset + p_length) > p_Text.length()))) {
            // check the input
            final SpannableString span = new SpannableString(p_Text);
            // ret is assigned before setSpan, so a span failure still returns the unstyled text
            // instead of null.
            ret = span;
            try {
                if (p_makeBold) {
                    // Bold and colour cover the same range. Bold is applied first, so if it
                    // throws, the colour is skipped as well.
                    span.setSpan(new StyleSpan(Typeface.BOLD), p_offset, p_offset + p_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                span.setSpan(new ForegroundColorSpan(p_color), p_offset, p_offset + p_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (final Exception e) {

            }
        }

        return ret;
    }

    /**
     * Parses a config string of the form "start|length|text" and highlights that range of the
     * text. For example, "1|3|test info" gives "test info" with "est" styled. Any parse failure or
     * bad range falls back to the remaining text without styling, so the result is never null; a
     * null argument, however, throws in the StringBuilder constructor.
     */
    private static Spannable buildStyledText(final String p_ConfigText,
            final int p_color,
            final boolean p_makeBold) {
        // like 1|3|test info
        final StringBuilder sb = new StringBuilder(p_ConfigText);
        // The start must be taken before the length, because each call consumes the field at the
        // front of the builder.
        final int start = takeNumberField(sb);
        final int length = takeNumberField(sb);

        Spannable ret = null;
        // If the start parses but the length does not, as in "2|x|abc", the builder still holds
        // "x|abc", and that whole string is shown plain.
        if ((start >= 0) && (length >= 0)) {
            // build a text
            ret = buildHighlightedText(sb.toString(), start, length, p_color, p_makeBold);
            if (ret == null) {
                ret = new SpannableString(sb.toString());
            }
        } else {
            // With no leading number, the original string is shown unchanged, pipes included.
            ret = new SpannableString(sb.toString());
        }

        return ret;
    }

    /**
     * Formats only the time of day of millis, in the default locale and following the device's 12-
     * or 24-hour setting. A time of 14:05 becomes "14:05" in 24-hour mode and the upper-cased
     * marker then "02:05" otherwise; %tI is zero-padded. Any exception yields an empty string.
     */
    public static String formatTime(final long millis) {
        String ret = "";
        Formatter fmt = null;
        try {
            final Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTimeInMillis(millis);
            boolean is24Hour = false;
            is24Hour = DateFormat.is24HourFormat(DaemonApplication.instance);
            fmt = new Formatter();
            // Each conversion consumes one argument, which is why the same Calendar is passed two
            // or three times.
            ret = is24Hour ? fmt.format("%tH:%tM", c, c).toString()
                    : fmt.format("%Tp %tI:%tM", c, c, c).toString();

        } catch (final Exception e) {
            return ret;
        } finally {
            // The finally block closes the Formatter on the success path and the exception path
            // alike.
            if (fmt != null) {
                fmt.close();
            }
        }
        return ret;
    }

    /**
     * Runs on a new thread because it queries the database. If any downloads succeeded, it flashes
     * a summary under ID 252. Otherwise, if any downloads stopped, it flashes a stop summary under
     * ID 254. Either one is cancelled 300 ms after posting, so it shows as a brief ticker rather
     * than a lasting entry.
     */
    public static final void showDownloadSuccessNotifications() {
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public final void run() {
                try {
                    List info = null;
                    // The query result is cast to ArrayList; a result of another type throws
                    // ClassCastException, and the outer catch logs it.
                    info = (ArrayList) DbManager.getInstance().query("DownloadingAppDbAdapter.QUERY_DOWNLOAD_SUCCESS_APP",
                                                                     null,
                                                                     SQLType.QUERY,
                                                                     "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                    Notification ret = null;
                    if (info != null && info.size() > 0) {
                        ret = createDownloadSuccessNotification(info);
                        // If building failed, the notification is null, postNotification does
                        // nothing, and the cancel that follows has no effect.
                        postNotification(ret, 252);
                        try {
                            // An interruption only cuts the wait short; the cancel below still
                            // runs.
                            Thread.sleep(300);
                        } catch (final InterruptedException e) {
                            Logger.warn("NotificationUtil",
                                        e.getMessage() + "");

                        }
                        cancelNotification(252);
                    } else {
                        // The stop query runs only when no download succeeded, so one call shows
                        // at most one of the two summaries.
                        info = (ArrayList) DbManager.getInstance().query("DownloadingAppDbAdapter.QUERY_DOWNLOAD_STOP_APP",
                                                                         null,
                                                                         SQLType.QUERY,
                                                                         "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                        if (info != null && info.size() > 0) {
                            ret = createDownloadStopNotification(info);
                            postNotification(ret, 254);
                            try {
                                Thread.sleep(300);
                            } catch (final InterruptedException e) {
                                Logger.warn("NotificationUtil",
                                            e.getMessage() + "");

                            }
                            cancelNotification(254);
                        }
                    }
                } catch (final Exception e) {
                    Logger.warn("NotificationUtil",
                                e.getMessage() + "");
                }

            }

        }).start();

    }

    /**
     * Removes the notification posted under this ID; if no NotificationManager is obtained,
     * nothing happens.
     */
    public static final void cancelNotification(final int p_ID) {
        final NotificationManager nm = (NotificationManager) DaemonApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(p_ID);
        }
    }

    /**
     * 显示一条通知
     */
    public static void showNotification(final CharSequence p_Text, final CharSequence p_PkgName) {
        // A count of 0 hides the upgrade badge, giving a plain title-and-text notification under
        // the same ID 21.
        NotificationUtil.showUpgradeNotification(p_Text, p_PkgName, 0);
    }

    /**
     * 显示有升级应用的通知
     */
    public static void showUpgradeNotification(final CharSequence p_Text, final CharSequence p_PkgName, final int p_count) {

        // Both strings are required, and an empty one returns without posting. p_Text becomes the
        // ticker and headline; p_PkgName becomes the second line.
        if (TextUtils.isEmpty(p_Text) || TextUtils.isEmpty(p_PkgName)) {
            return;
        }

        final Notification ret = new Notification(R.drawable.notify_icon_app, p_Text, System.currentTimeMillis());
        ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);
        ret.icon = R.drawable.notify_icon_app;
        // The view with seconds gets the time but is hidden, and the plain time view is hidden
        // too, so this notification shows no time.
        ret.contentView.setTextViewText(R.id.notification_time_with_second,
                                        formatTime(System.currentTimeMillis()));
        ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);
        ret.contentView.setViewVisibility(R.id.notification_time, View.GONE);
        ret.contentView.setTextViewText(R.id.notification_text, p_PkgName);
        ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                         View.GONE);
        ret.contentView.setViewVisibility(R.id.notification_text, View.VISIBLE);
        ret.contentView.setTextViewText(R.id.notification_pkgname, p_Text);
        // Badge text: 1 to 99 shows the digits (7 gives "7"), three or more digits show "..." (120
        // gives "..."), and zero or a negative count hides the badge.
        if (p_count > 0) {
            String countStr = p_count + "";
            if (countStr.length() < 3) {
                ret.contentView.setTextViewText(R.id.notification_upgrade_num, countStr);
            } else {
                countStr = "...";
                ret.contentView.setTextViewText(R.id.notification_upgrade_num, countStr);
            }
            ret.contentView.setViewVisibility(R.id.notification_upgrade_num, View.VISIBLE);
        } else {
            ret.contentView.setViewVisibility(R.id.notification_upgrade_num, View.GONE);
        }
        ret.flags = Notification.FLAG_AUTO_CANCEL;
        final Intent intent = new Intent(DaemonApplication.instance, MainTabActivity.class);
        // Only a stored value of exactly 1 sets "auto" to 1; any other value sends 0.
        if (PushPreferences.getUpgradeAppListPca() == 1) {
            intent.putExtra("auto", 1);
        } else {
            intent.putExtra("auto", 0);
        }
        intent.putExtra("from", "UpgradeNotification");
        intent.putExtra("isstar", false);
        intent.addCategory("upgrade");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With flags 0 and request code 0, an existing matching PendingIntent is returned as it
        // is. Matching means the same component and "upgrade" category, since extras are not
        // compared, so the extras it was first created with are kept.
        ret.contentIntent = PendingIntent.getActivity(DaemonApplication.instance, 0,
                                                     intent,
                                                     0);
        // Posted under the fixed ID 21, so a later call replaces the earlier upgrade notification.
        NotificationUtil.postNotification(ret, 21);
        KInfocReporter.reportNotify(1, "");
    }

    /**
     * 显示某个推荐应用有升级版本的通知
     */
    public static void showAppUpgradeNotification(final String p_Text, final String p_AppName, final String p_PkgName) {

        // Only the title and the app name are checked; p_PkgName goes to the icon lookup and to
        // the "pkName" extra without a check.
        if (TextUtils.isEmpty(p_Text) || TextUtils.isEmpty(p_AppName)) {
            return;
        }

        final Drawable drawable = AppPackageHelper.getAppIcon(p_PkgName, DaemonApplication.instance);
        Bitmap bitmap = null;
        // Nothing is posted unless the app's icon is a BitmapDrawable; any other drawable type, or
        // no icon at all, skips the notification silently.
        if ((drawable != null) && (drawable instanceof BitmapDrawable)) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap != null) {
            // Both strings use the "start|length|text" format read by buildStyledText. The title
            // range gets the title colour; the app-name range gets the app-name colour in bold.
            final Spannable title = buildStyledText(p_Text, DaemonApplication.instance.getResources().getColor(R.color.notify_upgrade_title_color), false);
            final Spannable desc = buildStyledText(p_AppName, DaemonApplication.instance.getResources().getColor(R.color.notify_upgrade_app_name_color), true);
            final Notification ret = new Notification(R.drawable.notify_icon_app, title, System.currentTimeMillis());
            ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);
            ret.icon = R.drawable.notify_icon_app;
            ret.contentView.setTextViewText(R.id.notification_time_with_second,
                                            formatTime(System.currentTimeMillis()));
            // Unlike showUpgradeNotification, this one shows the time view with seconds and hides
            // the plain one.
            ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.VISIBLE);
            ret.contentView.setViewVisibility(R.id.notification_time, View.GONE);
            ret.contentView.setTextViewText(R.id.notification_text, desc);
            ret.contentView.setViewVisibility(R.id.notification_progress_layout, View.GONE);
            ret.contentView.setViewVisibility(R.id.notification_text, View.VISIBLE);
            ret.contentView.setTextViewText(R.id.notification_pkgname, title);
            ret.contentView.setImageViewBitmap(R.id.notification_image, bitmap);
            ret.flags = Notification.FLAG_AUTO_CANCEL;
            final Intent intent = new Intent(DaemonApplication.instance, MainTabActivity.class);
            // The same rule as for the list notification, but read from a separate preference.
            if (PushPreferences.getUpgradeSuperAppPca() == 1) {
                intent.putExtra("auto", 1);
            } else {
                intent.putExtra("auto", 0);
            }
            intent.putExtra("pkName", p_PkgName);
            intent.putExtra("from", "UpgradeNotificationApp");
            intent.addCategory("upgradeapp");
            intent.putExtra("star", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The same flags-0 reuse rule as in showUpgradeNotification, here matched on the
            // "upgradeapp" category. A later call for a different package can therefore get back
            // the earlier PendingIntent with its original "pkName".
            ret.contentIntent = PendingIntent.getActivity(DaemonApplication.instance,
                                                         0,
                                                         intent,
                                                         0);
            // The fixed ID 22 means only one per-app upgrade notification is visible at a time.
            NotificationUtil.postNotification(ret, 22);
            KInfocReporter.reportNotify(5, "");
        }
    }

    /**
     * Returns true once the notification is handed to the NotificationManager, and false for a
     * null notification or a missing manager. Posting under an ID that is already in use replaces
     * that notification.
     */
    public static final boolean postNotification(final Notification p_Notification, final int p_ID) {
        boolean ret = false;
        if (p_Notification == null) {
            return ret;
        }

        final NotificationManager nm = (NotificationManager) DaemonApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(p_ID, p_Notification);
            ret = true;
        }
        return ret;
    }

    /**
     * Builds a summary of stopped downloads: the headline includes the list size and the body
     * joins the app names. Null elements are skipped in the names but still counted in the size. A
     * null first element makes the tap intent null, and with it the whole result.
     */
    static Notification createDownloadStopNotification(final List p_ownloadingApps) {
        Notification ret = null;
        if (p_ownloadingApps != null && p_ownloadingApps.size() != 0) {
            final Resources res = DaemonApplication.instance.getResources();
            final StringBuilder downloadStopText = new StringBuilder();
            final Iterator vi = p_ownloadingApps.iterator();
            while (vi.hasNext()) {
                final DownloadInfo di = (DownloadInfo) vi.next();
                if (di != null) {
                    // Each name is followed by the separator resource, so the joined text ends
                    // with one extra separator.
                    downloadStopText.append(di.getAppname()).append(res.getString(R.string.notify_name_separator));
                }
            }
            if (downloadStopText.length() > 0) {
                // Deletes exactly one character. That removes the trailing separator only if the
                // separator resource is a single character; with a longer separator, part of it
                // stays.
                downloadStopText.deleteCharAt(downloadStopText.length() - 1);
            }
            final String text = res.getString(R.string.notify_downloads_stopped, p_ownloadingApps.size());
            ret = new Notification(R.drawable.notify_icon_ticker, text, System.currentTimeMillis());
            ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);
            ret.contentView.setTextViewText(R.id.notification_time,
                                            formatTime(System.currentTimeMillis()));
            ret.contentView.setViewVisibility(R.id.notification_time, View.VISIBLE);
            ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);
            ret.contentView.setTextViewText(R.id.notification_text,
                                            downloadStopText);
            ret.contentView.setViewVisibility(R.id.notification_progress_layout, View.GONE);
            ret.contentView.setViewVisibility(R.id.notification_text, View.VISIBLE);
            ret.flags = Notification.FLAG_AUTO_CANCEL;
            ret.icon = R.drawable.notify_icon_app;
            ret.contentView.setTextViewText(R.id.notification_pkgname,
                                            text);
            // As with the success summary, only element 0 decides the tap target.
            ret.contentIntent = createDownloadPendingIntent((DownloadInfo) p_ownloadingApps.get(0));
            if (ret.contentIntent == null) {
                ret = null;
            }
        }

        return ret;
    }

    /**
     * Maps a download state to a tap target. State 0 opens NeedListActivity if it is already on
     * top, and MainTabActivity otherwise. States 1 and 2 open MainTabActivity with a "from" extra
     * that names the state. A null record, a state outside 0..2 or a caught exception gives null.
     */
    public static PendingIntent createDownloadPendingIntent(final DownloadInfo p_Info) {
        PendingIntent ret = null;
        if (p_Info != null && p_Info.getDownloadstate() >= 0 && p_Info.getDownloadstate() <= 2) {
            try {
                switch (p_Info.getDownloadstate()) {
                case 0:
                    Intent intent = null;
                    // The state-0 target depends on which activity is on top when the intent is
                    // built, not when it is tapped.
                    Activity topActivity = UiManager.getInstance().getTopActivity();
                    if ((topActivity != null) && (topActivity instanceof NeedListActivity)) {
                        intent = new Intent(DaemonApplication.instance, NeedListActivity.class);
                    } else {
                        intent = new Intent(DaemonApplication.instance, MainTabActivity.class);
                        intent.putExtra("from", "DownloadingNotification");
                    }
                    // SINGLE_TOP makes the system reuse the activity if it is already on top
                    // instead of starting another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The MainTabActivity intents here share a component and request code 0 and
                    // carry no action or category, so they resolve to one PendingIntent.
                    // FLAG_UPDATE_CURRENT then gives every notification holding it the "from"
                    // extra of the most recent call.
                    ret = PendingIntent.getActivity(DaemonApplication.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 1:
                    Intent intent2 = new Intent(DaemonApplication.instance, MainTabActivity.class);
                    intent2.putExtra("from", "PauseNotification");
                    intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ret = PendingIntent.getActivity(DaemonApplication.instance, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case 2:
                    Intent intent3 = new Intent(DaemonApplication.instance, MainTabActivity.class);
                    intent3.putExtra("from", "DownloadedNotification");
                    intent3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ret = PendingIntent.getActivity(DaemonApplication.instance, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                default:
                    break;
                }
            } catch (final Exception e) {
                Logger.warn("NotificationUtil",
                            e.getMessage() + "");
            }

        }
        return ret;

    }

    /**
     * Builds and posts a push notification from p_PushMsg, which must not be null. The title comes
     * from the source and the body from getBody, and both must be non-empty. The action number
     * chooses which template extras the tap intent carries. The notification is posted under
     * p_NotificationId unless that ID is -1.
     */
    public static void showPushNotification(final int p_Action, final String p_Track, final int p_NotificationId, final PushMessage p_PushMsg, final Bitmap p_Bitmap) {
        final String newTitle = p_PushMsg.getSource();
        final String newText = p_PushMsg.getBody();
        final int showType = p_PushMsg.getDisplayType();
        if (TextUtils.isEmpty(newTitle) || TextUtils.isEmpty(newText)) {
            return;
        }

        final Notification ret = new Notification(R.drawable.notify_icon_app, newTitle, System.currentTimeMillis());
        ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_push);
        ret.icon = R.drawable.notify_icon_app;
        ret.contentView.setTextViewText(R.id.notification_time,
                                        formatTime(System.currentTimeMillis()));
        ret.contentView.setViewVisibility(R.id.notification_time, View.VISIBLE);
        ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);
        ret.contentView.setViewVisibility(R.id.notification_text2, View.VISIBLE);
        ret.contentView.setTextViewText(R.id.notification_text, newText);
        ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                         View.GONE);
        ret.contentView.setViewVisibility(R.id.notification_text, View.VISIBLE);
        ret.contentView.setTextViewText(R.id.notification_pkgname, newTitle);
        // Without a bitmap, the image view keeps whatever the notification_push layout defines.
        if (p_Bitmap != null) {
            ret.contentView.setImageViewBitmap(R.id.notification_image, p_Bitmap);
        }
        ret.flags = Notification.FLAG_AUTO_CANCEL;
        final Intent intent = new Intent(DaemonApplication.instance, MainTabActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing MainTabActivity forward, closes
        // the activities above it and hands it this intent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String title;
        int id;
        // The ranges do not overlap, so the order of the checks does not change the result: action
        // 10150 lands in the webview branch and 10250 in the app-detail branch. An action outside
        // every range, such as 10301, adds no template extra but is still posted.
        if (10000 <= p_Action && p_Action <= 10100) {
            final HashMap map = new HashMap();
            // This branch dereferences the message bean and its data request without null checks,
            // so the push message must carry both for this action range.
            map.put("dataPath", p_PushMsg.getMessageBean().getDataRequest().getDataPath());
            map.put("parameters", p_PushMsg.getMessageBean().getDataRequest().getParameters());
            // The week and date keys are added only for a positive create time; 0 or a negative
            // value leaves both out.
            if (p_PushMsg.getCreateTime() > 0) {
                final Date date = new Date(p_PushMsg.getCreateTime());
                final String week = StringUtil.getWeekdayName(date);
                final String dateString = StringUtil.formatMonthDay(date);
                map.put("week", week);
                map.put("date", dateString);
            }
            map.put("title", p_PushMsg.getSource());
            // HashMap is Serializable, so it is stored as a serializable extra, and every value
            // placed in it must be serializable too.
            intent.putExtra("everychoiceTemplate", map);
            KInfocReporter.reportNotify(8, p_PushMsg.getSource());
        } else if (10201 <= p_Action && p_Action <= 10300) {
            final AppDetailParam appDetailParam = new AppDetailParam();
            // The detail screen opens the app at the param's position and shows its icon-url slot as the name.
            appDetailParam.setPosition(p_PushMsg.getMessageBean().getAppDownload().getAppId());
            appDetailParam.setIconUrl(p_PushMsg.getMessageBean().getAppDownload().getAppName());
            // The fixed values -2 and 50000 are passed unchanged to the detail screen.
            appDetailParam.setSelectedIndex(-2);
            appDetailParam.setPageCount(50000);
            intent.putExtra("appdetailTemplate", appDetailParam);
            intent.putExtra("title", p_PushMsg.getSource());
            KInfocReporter.reportNotify(7, p_PushMsg.getSource());
        } else if (10101 <= p_Action && p_Action <= 10200) {
            final HashMap map = new HashMap();
            map.put("pageUrl", p_PushMsg.getMessageBean().getPageInfo().getPageUrl());
            map.put("title", p_PushMsg.getSource());
            intent.putExtra("webviewTemplate", map);
            KInfocReporter.reportNotify(6, p_PushMsg.getSource());
        } else if (10303 == p_Action) {
            title = p_PushMsg.getSource();
            id = 10720;
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            KInfocReporter.reportNotify(11, title);
        }
        intent.putExtra("from", "PushNotification");
        intent.putExtra("action", p_Action);
        intent.putExtra("createTime", String.valueOf(p_PushMsg.getCreateTime()));
        // The fresh action and the category built from notificationSeq make this intent differ
        // from earlier push intents. FLAG_UPDATE_CURRENT then creates a separate PendingIntent
        // instead of overwriting the extras of one already on screen.
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.addCategory("notificationpush" + notificationSeq);
        // -1 is the value that marks a failed ID, and in that case nothing is posted. Other
        // negative IDs are not checked here.
        if (p_NotificationId == -1) {
            Logger.error("NotificationUtil", "notificationId obtain fali!");
        } else {
            intent.putExtra("pushkeyid", p_Track);
            intent.putExtra("notificationid", p_NotificationId);
            intent.putExtra("showType", showType);

            ret.contentIntent = PendingIntent.getActivity(DaemonApplication.instance,
                                                         0,
                                                         intent,
                                                         PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationUtil.postNotification(ret, p_NotificationId);
        }
    }

    /**
     * Turns the self-update notification into a "downloaded, tap to install" notification and
     * posts it under ID 18. If the passed notification has a content view, that object itself is
     * changed and posted again; otherwise a new one is built.
     */
    public static void showSelfUpdateNotification(final UpgradeInfo p_Info, final Notification p_CurrentNotification) {
        if (p_Info == null) {
            return;
        }

        p_Info.getVersionName();
        final Context context = DaemonApplication.instance;
        final String notificationText = context.getString(R.string.self_update_downloaded_text);
        final String notificationTitle = context.getString(R.string.self_update_downloaded_title);
        Notification ret = null;
        if ((p_CurrentNotification != null) && (p_CurrentNotification.contentView != null)) {
            // The caller's Notification is changed in place, and its flags, icon and tap intent
            // are overwritten below.
            ret = p_CurrentNotification;
            ret.tickerText = notificationTitle;
        } else {
            ret = new Notification(R.drawable.notify_icon_ticker, notificationTitle, System.currentTimeMillis());
            ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);
        }

        final String apkPath = AppUpgradeManager.getApkPath();
        Intent intent = null;
        // A null APK path leaves the notification without a tap action, but it is still posted.
        if (apkPath == null) {
            intent = null;
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            Uri fileUri = Uri.parse(apkPath);
            if (fileUri.getScheme() == null) {
                fileUri = Uri.fromFile(new File(apkPath));
            }
            // The package-archive MIME type sends this view intent to the system package
            // installer.
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // NEW_TASK lets this intent start an activity from outside an activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        final PendingIntent pendingIntent = (intent == null) ? null
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        ret.contentView.setTextViewText(R.id.notification_pkgname, notificationTitle);
        ret.contentView.setTextViewText(R.id.notification_text, notificationText);
        ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                         View.GONE);
        ret.contentView.setViewVisibility(R.id.notification_text, View.VISIBLE);
        ret.contentView.setTextViewText(R.id.notification_time, formatTime(System.currentTimeMillis()));
        ret.contentView.setViewVisibility(R.id.notification_time, View.VISIBLE);
        ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);

        ret.contentIntent = pendingIntent;
        // A plain assignment, so any FLAG_NO_CLEAR carried by a reused notification is dropped.
        ret.flags = Notification.FLAG_AUTO_CANCEL; // 可把该标志设置成自动清除
        ret.icon = R.drawable.notify_icon_app;

        NotificationUtil.postNotification(ret, 18);
        KInfocReporter.reportNotify(3, "");
    }

    /**
     * On a new thread, flashes a ticker with the download count from AppDownloadManager under ID
     * 253 and cancels it 300 ms later. A count of 0 or less shows nothing.
     */
    public static void showPendingCountNotification() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Notification ret = null;
                    final int pendingCount = AppDownloadManager.getInstance().getDownloadCount();
                    if (pendingCount > 0) {
                        ret = new Notification();
                        ret.icon = R.drawable.notify_icon_app;
                        ret.tickerText = DaemonApplication.instance.getString(R.string.notify_pending_count, pendingCount);
                        // FLAG_ONLY_ALERT_ONCE replaces all other flags. No content view is set
                        // here, so setLatestEventInfo gives the notification the standard layout
                        // with an empty title, empty text and no tap intent.
                        ret.flags = Notification.FLAG_ONLY_ALERT_ONCE;
                        ret.setLatestEventInfo(DaemonApplication.instance, null, null, null);
                        postNotification(ret, 253);
                        try {
                            Thread.sleep(300);
                        } catch (final InterruptedException e) {
                            Logger.warn("NotificationUtil",
                                        e.getMessage() + "");
                        }
                        cancelNotification(253);
                    }
                } catch (final Exception e) {
                    Logger.warn("NotificationUtil",
                                e.getMessage() + "");
                }
            }

        }).start();
    }

    /**
     * Resolves the key through lookupNotificationId and cancels only when the result is positive;
     * zero or a negative ID cancels nothing.
     */
    public static final void cancelNotificationByKey(final int p_Key) {
        final NotificationManager nm = (NotificationManager) DaemonApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            final int notificationId = NotificationIdStore.getInstance().lookupNotificationId(p_Key);
            if (notificationId > 0) {
                nm.cancel(notificationId);
            }
        }
    }

    public static final boolean postNotificationByKey(final Notification p_Notification, final int p_Key) {
        // 获得notification id
        final boolean ret = postNotification(p_Notification, NotificationIdStore.getInstance().getNotificationId(p_Key));
        return ret;
    }

    /**
     * Builds an unposted starting notification at 0% that cannot be cleared by the user, so the
     * caller must cancel it or replace it by ID. Tapping it opens MainTabActivity without extras.
     */
    public static Notification createProgressNotification() {
        final String startDownloadText = DaemonApplication.instance.getResources().getString(R.string.notify_download_started);
        final Notification ret = new Notification(R.drawable.notify_icon_ticker, startDownloadText, System.currentTimeMillis());
        ret.icon = R.drawable.notify_icon_downloading;
        ret.contentView = new RemoteViews(DaemonApplication.instance.getPackageName(), R.layout.notification_common);
        ret.contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
        ret.contentView.setTextViewText(R.id.tv_progress_info, "0%");
        ret.contentView.setViewVisibility(R.id.notification_progress_layout,
                                         View.VISIBLE);
        ret.contentView.setViewVisibility(R.id.notification_text, View.GONE);
        ret.contentView.setTextViewText(R.id.notification_time,
                                        formatTime(System.currentTimeMillis()));
        ret.contentView.setViewVisibility(R.id.notification_time, View.VISIBLE);
        ret.contentView.setViewVisibility(R.id.notification_time_with_second, View.GONE);
        ret.flags = Notification.FLAG_NO_CLEAR;
        final Intent intent = new Intent(DaemonApplication.instance, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This intent has the same component and request code as the MainTabActivity intents in
        // createDownloadPendingIntent, so with FLAG_UPDATE_CURRENT this call replaces the extras
        // of that shared PendingIntent with none.
        ret.contentIntent = PendingIntent.getActivity(DaemonApplication.instance, 0, intent,
                                                     PendingIntent.FLAG_UPDATE_CURRENT);
        return ret;
    }

}
