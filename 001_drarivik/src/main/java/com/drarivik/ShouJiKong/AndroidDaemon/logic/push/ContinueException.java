package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

/**
 * Thrown inside a poll loop when the server held the poll long enough but answered with an error:
 * the loop asks again after a short wait.
 */
final class ContinueException extends Exception {
	private static final long serialVersionUID = 1L;
}
