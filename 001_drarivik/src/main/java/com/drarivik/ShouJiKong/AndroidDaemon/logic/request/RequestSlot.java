/*
 * Holds per-request data for RequestManager: the listener to notify, a sequence number, a send
 * counter, and start and end times, all zero or null until assigned.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.request;

import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.ResponseListener;

/**
 * Task object.
 */
final class RequestSlot {

    final RequestManager owner;

    public ResponseListener listener;

    public int sequence;

    public int sendCount;

    public long startTime, endTime;

    private RequestSlot(RequestManager owner) {
        this.owner = owner;

        this.listener = null;
        this.sequence = 0;
        this.sendCount = 0;
        this.startTime = 0;
        this.endTime = 0;
    }

    RequestSlot(RequestManager owner, byte unused) {
        this(owner);
    }
}
