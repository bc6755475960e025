/*
 * Bundles an adapter, a count listener and an int for the upgrade dialog. NeedListAppAdapter
 * passes its pending count as the position.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

public final class RetryAction{
    final NeedListAppAdapter adapter;
    public int position;
    public CountListener countListener;
    public RetryAction(NeedListAppAdapter adapter, CountListener countListener, int position) {
        this.adapter = adapter;
        this.position = position;
        this.countListener = countListener;
    }
}
