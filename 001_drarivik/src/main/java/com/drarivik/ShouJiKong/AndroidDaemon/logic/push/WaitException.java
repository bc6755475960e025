package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * Thrown inside a poll loop when the server had nothing new: the loop waits before it asks again.
 */
final class WaitException extends Exception {
	private static final long serialVersionUID = 1L;
}
