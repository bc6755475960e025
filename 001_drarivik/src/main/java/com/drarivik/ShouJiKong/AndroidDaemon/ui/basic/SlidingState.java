package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * What NavigationControl reports to its SlidingStateListener: a slide to the left or right
 * neighbour, a bounce at the first or last screen, or a snap back without sliding.
 */
public enum SlidingState {
	LeftSliding, LeftOver, RightSlidging, RightOver, NoSliding
}
