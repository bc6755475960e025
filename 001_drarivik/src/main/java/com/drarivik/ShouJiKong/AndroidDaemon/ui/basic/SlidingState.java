/*
 * Five sliding states: one for each direction while it is sliding, one for each once it is over,
 * and one for no sliding.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * What NavigationControl reports to its SlidingStateListener.
 */
public enum SlidingState {
    LeftSliding, LeftOver, RightSlidging, RightOver, NoSliding
}
