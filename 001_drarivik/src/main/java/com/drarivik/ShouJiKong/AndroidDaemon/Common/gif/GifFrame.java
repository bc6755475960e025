/*
 * Holds one GIF frame's bitmap and delay, with a link to the next frame so frames can be chained.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common.gif;

import android.graphics.Bitmap;

public class GifFrame
{
    public Bitmap image; //帧图片
    public int delay;	//和下一帧的间隔
    public GifFrame nextFrame;

    public GifFrame(Bitmap im, int del)
    {
        nextFrame = null;
        image = im;
        delay = del;
    }
}
