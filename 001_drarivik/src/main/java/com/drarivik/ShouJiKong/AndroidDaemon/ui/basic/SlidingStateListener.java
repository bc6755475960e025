/*
 * Receives the SlidingState that NavigationControl reports after each screen move or snap-back.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

public interface SlidingStateListener {
    void onSlidingStateChanged(SlidingState state);
}
