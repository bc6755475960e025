/*
 * Relays download progress broadcasts to listeners kept in one static, process-wide list. Callers
 * register with addListener, which ignores a listener already present, and unregister with
 * removeListener. onReceive reads the progress, optional id, package name and status from the
 * broadcast extras. It then calls each registered listener with those values in registration
 * order.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 将下载apk进度广播分发给已注册的监听器
 */
public class DownloadAppReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadAppReceiver.class.getSimpleName();
    private static List<DownloadProgressListener> listeners = Collections.synchronizedList(new ArrayList());

    public static void addListener(DownloadProgressListener l) {
        if (listeners.contains(l)) {
            return;
        }
        listeners.add(l);
    }

    public static void removeListener(DownloadProgressListener l) {
        if (listeners.contains(l)) {
            listeners.remove(l);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            int progress = bundle.getInt("progress");
            // When the broadcast omits them, id stays -1 and pkname stays null; progress and
            // download_status fall back to Bundle's default of 0.
            int id = -1;
            if (bundle.containsKey("id")) {
                id = bundle.getInt("id");
            }
            String pkname = null;
            if (bundle.containsKey("pkname")) {
                pkname = bundle.getString("pkname");
            }
            int download_status = bundle.getInt("download_status");
            for (DownloadProgressListener l : listeners) {
                l.onDownloadProgress(progress, pkname, id, download_status);
            }
        }

    }
}
