/*
 * Receives the result of binding to the daemon service. It takes the service object from the
 * DaemonBinder and stores it in UiManager's daemonService field, which registerActivity binds
 * with.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonBinder;

final class DaemonServiceConnection implements ServiceConnection {
    final UiManager ui;

    DaemonServiceConnection(UiManager ui) {
        this.ui = ui;
    }
    
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A null binder or a binder of any other type is ignored, so daemonService keeps its
        // previous value.
        if (null != service && service instanceof DaemonBinder) {
            DaemonBinder binder = (DaemonBinder) service;
            ui.daemonService = binder.getService();
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        //Do nothing
    }
}
