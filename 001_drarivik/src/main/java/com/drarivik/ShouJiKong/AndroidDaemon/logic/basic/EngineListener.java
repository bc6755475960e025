/*
 * Callback pair that signals when an engine starts and when it finishes.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

public interface EngineListener {
    public void onStart();
    public void onFinish();
}
