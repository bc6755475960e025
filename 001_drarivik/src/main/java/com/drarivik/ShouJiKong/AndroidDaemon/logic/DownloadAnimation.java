/*
 * Moves an icon bitmap from a given start position toward a target near the bottom right of the
 * screen. Over 800 ms it spins, shrinks and fades the icon, then hides the ImageView and recycles
 * the bitmap. AnimationPosParam carries the start point, size and bitmap. startDownloadAnimation
 * shows the bitmap and starts MyRotateAnim, and the listener cleans up when the animation ends.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.ImageUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UIutil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

public class DownloadAnimation {
    private ImageView animation_img;
    
    public DownloadAnimation(ImageView manimation_img){
        animation_img = manimation_img;
    }

    /**
     * A null parameter does nothing; clearAnimation stops any animation still running on the view
     * before the new one starts.
     */
    public void startDownloadAnimation(AnimationPosParam animationPosParam){
        if(animationPosParam == null){
            return;
        }
        animation_img.setImageBitmap(animationPosParam.bitmap);
        animation_img.setVisibility(View.VISIBLE);
        animation_img.clearAnimation();
        animation_img.startAnimation(getDownloadAnimation(animationPosParam));
    }
    
    private Animation getDownloadAnimation(AnimationPosParam animationPosParam){
        // The target x is the screen width minus one eighth of it, using integer division; a width
        // of 1080 gives 1080 - 135 = 945. The target y is the screen height minus 45 dp in pixels.
        // The remaining arguments are alpha 1 to 0.4, x scale 0.9 to 0.4, and y scale 0.9 to 0.4.
        int xx = UIutil.getScreen_width()-UIutil.getScreen_width()/4/2;
        Animation animation = new MyRotateAnim(animationPosParam.fromX, xx,
                animationPosParam.fromY, UIutil.getScreen_height() 
                -UIutil.dip2px(DaemonApplication.mContext, 45), 
                1, 0.4f, 0.9f, 0.4f, 0.9f, 0.4f, 
                animationPosParam.width, animationPosParam.height);
        animation.setAnimationListener(animationListener);
        return animation;
    }
    
    /**
     * Combines translation, scale, rotation and alpha in one Transformation, with a linear
     * interpolator over 800 ms.
     */
    class MyRotateAnim extends Animation {
        private float mFromDegrees = 0.0f;

        private float mToDegrees = 359.0f;

        private float mFromXDelta, mToXDelta, mFromYDelta, mToYDelta;

        private float mFromAlpha, mToAlpha;

        private float mFromX, mToX, mFromY, mToY;

        private int viewWidth, viewHeight;

        public MyRotateAnim(float fromXDelta, float toXDelta,
                float fromYDelta, float toYDegree, float fromAlpha,
                float toAlpha, float fromX, float toX, float fromY,
                float toY,int width,int height) {
            mFromXDelta = fromXDelta;
            mToXDelta = toXDelta;
            mFromYDelta = fromYDelta;
            mToYDelta = toYDegree;
            mFromAlpha = fromAlpha;
            mToAlpha = toAlpha;
            mFromX = fromX;
            mToX = toX;
            mFromY = fromY;
            mToY = toY;
            viewWidth = width;
            viewHeight = height;
            setInterpolator(new LinearInterpolator());
            setDuration(800);

        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // The factor 2 gives about two turns: at t=0.5 the angle reaches 359 degrees, and at
            // t=1 it reaches 718, which the modulo below folds to 358.
            float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime*2;

            float dx = mFromXDelta;
            float dy = mFromYDelta;
            // When the start and end match, the value stays fixed at the start.
            if (mFromXDelta != mToXDelta) {
                dx = mFromXDelta + ((mToXDelta - mFromXDelta) * interpolatedTime);
            }
            if (mFromYDelta != mToYDelta) {
                float interpolatedTime1;
                // quadratic easing on the vertical movement
                interpolatedTime1 = interpolatedTime * interpolatedTime;
                // Halfway (t=0.5) the icon covers only a quarter of the vertical distance but half
                // the horizontal one, so the path curves.
                dy = mFromYDelta + ((mToYDelta - mFromYDelta) * interpolatedTime1);
            }

            t.getMatrix().setTranslate(dx, dy);

            float sx = 1.0f;
            float sy = 1.0f;
            // Interpolates when either endpoint differs from 1; from 0.9 to 0.4, the scale at
            // t=0.5 is 0.65.
            if (mFromX != 1.0f || mToX != 1.0f) {

                sx = mFromX + ((mToX - mFromX) * interpolatedTime);

            }
            if (mFromY != 1.0f || mToY != 1.0f) {

                sy = mFromY + ((mToY - mFromY) * interpolatedTime);
            }
            // preScale and preRotate apply before the translation set above, so each point is
            // rotated about the view centre, then scaled, then moved by dx, dy.
            t.getMatrix().preScale(sx, sy);
            degrees = degrees % 360;
            // The pivot uses integer halves of the width and height taken from AnimationPosParam.
            t.getMatrix().preRotate(degrees, viewWidth / 2, viewHeight / 2);
            float alpha = mFromAlpha;
            // Alpha from 1 to 0.4 gives 0.7 at t=0.5.
            t.setAlpha(alpha + ((mToAlpha - alpha) * interpolatedTime));
        }
    }
       
    /**
     * Start geometry and bitmap for one animation. fromY is shifted up by half the height: posY
     * 500 with h 120 gives 440.
     */
    public static class AnimationPosParam{
        
        public int fromX = 0;
        public int fromY = 0;
        public int width = 0;
        public int height = 0;
        public Bitmap bitmap = null;
        
        public AnimationPosParam(int posX,int posY,int w,int h,Bitmap dr){
            fromX = posX;
            fromY = posY -  h / 2;
            width = w;
            height = h;
            bitmap = ImageUtil.copyBitmap(dr);
        }
        
        public AnimationPosParam(int posX,int posY,int w,int h,Drawable dr){
            fromX = posX;
            fromY = posY - h/2;
            width = w;
            height = h;
            setBitmap(dr);
        }

        /**
         * Only a BitmapDrawable with a non-null bitmap supplies one. Any other drawable leaves
         * bitmap null, and the view then shows no image during the animation.
         */
        private void setBitmap(Drawable dr) {
            
            if(dr == null || dr == null){
                return ;
            }

            if (dr instanceof BitmapDrawable) {
                BitmapDrawable bdr = (BitmapDrawable) dr;
                Bitmap bitmap = bdr.getBitmap();
                if (bitmap != null) {
                    this.bitmap = ImageUtil.copyBitmap(bitmap);
                }
            }

        }
    }
    
    private Animation.AnimationListener animationListener = new  Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }

        // Detaches the bitmap from the view before recycling it, so the view never draws a
        // recycled bitmap. That bitmap is the one set from AnimationPosParam, so a param cannot be
        // reused for a second animation.
        @Override
        public void onAnimationEnd(Animation animation) {
            animation_img.clearAnimation();
            animation_img.setVisibility(View.GONE);
            Drawable dr = animation_img.getDrawable();
            if(dr instanceof BitmapDrawable) {
                Bitmap bm = ((BitmapDrawable) dr).getBitmap();
                if (bm != null && !bm.isRecycled()) {

                    animation_img.setImageBitmap(null);
                    bm.recycle();
                }
            }
        }
    };

}
