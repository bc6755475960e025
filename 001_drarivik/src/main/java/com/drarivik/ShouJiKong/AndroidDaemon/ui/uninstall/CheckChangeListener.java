/*
 * Reports a row's checkbox change together with its list position.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall;

public interface CheckChangeListener {
    void onItemChecked(boolean isChecked, int position);
}
