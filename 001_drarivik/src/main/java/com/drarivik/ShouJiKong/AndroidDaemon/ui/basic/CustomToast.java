/*
 * Shows a short toast built from the toast layout, with the message text stretched to the full
 * display width and placed at the bottom of the screen with a vertical offset of 78.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.appmall.AndroidDaemon.R;

public class CustomToast {
	
	/**
	 * Package-private and empty; showText is static, so no instance is needed.
	 */
	CustomToast(){
		
	}
	
	/**
	 * show toast.
	 * @param context
	 * @param text String content to show.
	 */
	public static void showText(Context context,String text){
		View     toastRoot      = null;
		TextView message = null;
		toastRoot = View.inflate(context, R.layout.toast, null);
		message = (TextView)toastRoot.findViewById(R.id.show_message);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		message.setWidth(dm.widthPixels);
		message.setText(text);
		
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 
                          0 ,
                         78);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastRoot);
        toast.show();	
	}
}
