/*
 * Callback that receives the adapter's updated pending-app count.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

public interface CountListener {
    public void onCountChanged(int count);
}
