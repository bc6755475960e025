/*
 * Carries a numeric error code and message for a failed download. The constructor taking a byte
 * sets code to 2 and records an HTTP response code; the two-argument one leaves httpResponseCode
 * at 0, which toString still prints.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.basic;

public class DownloadException extends Exception {
    int code;
    int httpResponseCode;

    String message;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public DownloadException(int httpResponseCode, String message, byte b) {
        super(message);
        this.code = 2;
        this.httpResponseCode = httpResponseCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "DownloadException [code=" + code + ", httpReponseCode="
                + httpResponseCode + ", mMsg=" + message + "]";
    }
}
