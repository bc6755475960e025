package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

public class UiSetting {
    
    // the screen wide
    public static int screenWidth = 0;
    
    // the screen height
    public static int screenHeight = 0; 
    
    // flag to judge the screen is horizontal or not
    public static boolean isHorizontalScreen = false;
    
    public static final int ANIMATION_PLAY_TIME = 300;
    
    /**
     * 300 - 100 = 200 ms.
     */
    public static final int ANIMATION_END_TIME = ANIMATION_PLAY_TIME - 100;

    public static int spaceLarge = 0;
    public static int spaceDefault = 0;
    public static int spaceSmall = 0;
    public static int spaceSmaller = 0;
    public static int spaceSmallest = 0;
    
    public static float fontScale = 0.0f;
    
    /**
     * init the screen size, get it from the windowsmanager
     * @param context if call it from the activity, context should be the activity
     *                if it call by the service, context can be the service who has the context element
     */
    public static void init(Context context){
        // The return value is ignored. If there is no WindowManager, screenWidth and screenHeight
        // stay at their previous values, 0 on first run.
        initScreen(context);
        // scaledDensity combines the display density with the user's font size setting.
        fontScale = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        spaceLarge = 1000;
        spaceDefault = 1000;
        spaceSmall = 1000;
        spaceSmaller = 1000;
        spaceSmallest = 1000;
    }    
    
    /**
     * Returns true only when a WindowManager was found and the size fields were updated.
     */
    public static boolean initScreen(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null){
            // The values follow the display's current rotation at call time.
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            Log.e("InitScreen", "Screen size x:" + screenWidth + ",y:" + screenHeight);
            return true;
        }else{
            Log.e("InitScreen", "Screen size error!");
        }
        return false;
    }
    
}
