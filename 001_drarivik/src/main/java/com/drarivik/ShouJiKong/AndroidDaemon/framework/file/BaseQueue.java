/*
 * Empty serializable base type for items held in the queues.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.framework.file;

import java.io.Serializable;

public class BaseQueue implements Serializable {
}
