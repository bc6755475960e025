/*
 * Callback that reports whether GIF parsing succeeded, along with a frame index.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.gif;

public interface GifAction
{
    void parseOk(boolean parseStatus, int frameIndex);
}
