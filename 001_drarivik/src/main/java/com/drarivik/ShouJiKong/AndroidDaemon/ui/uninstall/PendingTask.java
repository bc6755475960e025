/*
 * Empty marker type that AppUninstallItem creates lazily before uninstalling.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

public interface PendingTask {
}
