/*
 * Static Android helpers for the daemon's UI: reading the app's own package data, converting
 * between dp, sp and pixels, sizing an image and a tab layout against the screen, and checking
 * installed packages, foreground state and the lock screen. It also opens another app through
 * startWeixin. Most methods take the caller's Context or Activity; getScreen_width and
 * getScreen_height read the static DaemonApplication.mContext instead. Caught exceptions are
 * logged and become fallback results such as null, -1, 0 or false.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivik.IMicroService.Mobile.SPhoneHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.Log.Log;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class UIutil {
	private static final String TAG = "UIutil";
	public static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
    /**
     * Default URI that startWeixin's second branch opens when weixin_url is null.
     */
    private static  String shoujizhushou_weixinurl = "weixin://qr/FXRNQrDEho75h6EhnyEx";
    public static final int WEIXIN_CATALOG = 1;
    public static final int WEIXIN_APPID = 10720;
    public static String WEIXIN_PACKAGENAME = "com.tencent.mm";

	/**
	 * Returns the calling app's own PackageInfo with no extra flags, or null when the context is
	 * null or the lookup throws a name-not-found or runtime exception.
	 */
	public static PackageInfo GetPackageInfo(Context mContext) {
		PackageInfo packageInfo = null;
		if (null == mContext) {
			return packageInfo;
		}
		
		try {		
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);		
		} catch (PackageManager.NameNotFoundException e) {
			Log.printStackTrace(TAG, e);
		}catch (RuntimeException e) {
			Log.printStackTrace(TAG, e);
		}
		
		return packageInfo;
	}
	
	public static DisplayMetrics getScreenMetrics(Context mContext) {
		return mContext.getResources().getDisplayMetrics();
	}

	@TargetApi(8)
	public static String GetDCIMPath() {
		String default_camera_path = null;
		if (null == default_camera_path) {
			// Before API 8 the public-directory call is not available, so the path is built by
			// appending /DCIM to the external storage root.
			if (SPhoneHelper.getPhoneSDKByInt() >= 8) {
				default_camera_path = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM).toString();
			} else {
				default_camera_path = new StringBuilder(Environment
						.getExternalStorageDirectory().getPath()).append("/")
						.append("DCIM").toString();
			}
		}
		return default_camera_path;
	}

	public static String getMimeType(String sFile) {
		// With no dot, lastIndexOf returns -1 and the whole name becomes the extension; "a.tar.GZ"
		// is looked up as "gz".
		String ext = sFile.substring(sFile.lastIndexOf('.') + 1, sFile.length());
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font-size setting, unlike the density used by dip2px.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static void setImageFitCenter(Activity activity, ImageView iv, Bitmap bmp) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_width = dm.widthPixels; // 屏幕宽度
		// The cast requires iv to sit in a LinearLayout; another parent's params throw
		// ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv
				.getLayoutParams();
		int margin = layoutParams.leftMargin;
		// Target width is the screen width minus twice leftMargin, e.g. 1080 px with a 20 px
		// margin gives 1040 px; the height is passed as -1.
		ImageUtil.Size viewSize = new ImageUtil.Size(screen_width - 2 * margin, -1);
		Bitmap temp = ImageUtil.scalePicture(bmp, viewSize, true);
		iv.setImageBitmap(temp);
	}

	public static RelativeLayout.LayoutParams getSubTabLayout(Activity activity) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.alignWithParent = true;
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen_h = dm.heightPixels;
		// Thresholds use raw pixel height: 720 px and up gets 81 dp top and 30 dp bottom margins,
		// 480 to 719 px gets 85 dp and 30 dp, anything shorter 65 dp and 15 dp.
		if (screen_h >= 720) {
			layoutParams.setMargins(0, 0
					+ UIutil.dip2px(activity, 81), 0,
					UIutil.dip2px(activity, 30));
		} else if (screen_h >= 480) {
			layoutParams.setMargins(0, 0
					+ UIutil.dip2px(activity, 85), 0,
					UIutil.dip2px(activity, 30));
		} else {
			layoutParams.setMargins(0, 0
					+ UIutil.dip2px(activity, 65), 0,
					UIutil.dip2px(activity, 15));
		}
		return layoutParams;
	}
	
	/**
	 * Returns the versionCode of the installed package whose name equals packageName, or -1 when
	 * none matches or a runtime exception stops the scan.
	 */
	public static int isHasInstalled(String packageName, Context ctx){
		int code = -1;

		try {
			List<PackageInfo> listAppPack = ctx.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
		    Iterator iterator = listAppPack.iterator();
		    do{
		    	 PackageInfo packInfo;
			     if(!iterator.hasNext() )
		    	 {
		    		break;
		    	 }
		    	 packInfo = (PackageInfo)iterator.next();
		    	 // Null entries are skipped; the loop ends at the first match or when the iterator
		    	 // runs out.
		    	 if(packInfo == null)
		    	 {
		    		 continue;
		    	 }
				 if(packInfo.packageName.equals(packageName))
				 {
					code = packInfo.versionCode;
					break;
				 }		    	 
		    }while(true);
		}catch (RuntimeException ee) {
			ee.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Returns the status bar height in pixels from the top of the window's visible frame; it stays
	 * 0 if that top is 0 and the fallback fails.
	 */
	public static int getStatusHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);

		// 可见区域顶部为0时，通过反射读取系统状态栏高度
		int statusBarHeight = rect.top;
		if (0 == statusBarHeight) {
			try {
				// The fallback reads the status_bar_height field of the internal dimen class as a
				// resource id, then resolves it to pixels with this activity's resources.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = activity.getResources()
						.getDimensionPixelSize(x);
			} catch (ClassNotFoundException e) {
				Log.printStackTrace(TAG, e);
			} catch (IllegalAccessException e) {
				Log.printStackTrace(TAG, e);
			} catch (InstantiationException e) {
				Log.printStackTrace(TAG, e);
			} catch (NumberFormatException e) {
				Log.printStackTrace(TAG, e);
			} catch (IllegalArgumentException e) {
				Log.printStackTrace(TAG, e);
			} catch (SecurityException e) {
				Log.printStackTrace(TAG, e);
			} catch (NoSuchFieldException e) {
				Log.printStackTrace(TAG, e);
			}
		}
		return statusBarHeight;
	}

	/**
	 * Opens the other app in one of two ways chosen by isWeixin_versionAbove5; every exception is
	 * logged and the method returns without signalling failure.
	 */
	public static void startWeixin(Context mcontext, String weixin_url){
        try{
        	Intent intent = null;
        	if(isWeixin_versionAbove5(mcontext)){
        		 // On major version 5 and above weixin_url is ignored: an explicit intent targets
        		 // the launcher activity, NEW_TASK lets a non-activity context start it and
        		 // SINGLE_TOP reuses an instance already on top.
        		 intent = new Intent("jssjzs");
				 intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			     intent.putExtra("LauncherUI_From_Biz_Shortcut",true);
			     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	}else{
        		Uri weixin_uri = null;
        		if(weixin_url == null){// 默认的是通用微信的公众账号
                	weixin_uri = Uri.parse(shoujizhushou_weixinurl);
        		}else{
        			weixin_uri = Uri.parse(weixin_url);
        		}
        		// Below version 5 a browsable VIEW intent opens the URI, kept out of the back
        		// stack and the recents list.
        		intent = new Intent("android.intent.action.VIEW", weixin_uri);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        		intent.addCategory(Intent.CATEGORY_BROWSABLE);
        	}
        	mcontext.startActivity(intent);
        }catch(ActivityNotFoundException e){
        	Log.printStackTrace(TAG, e);
        } catch (SecurityException ee) {
        	Log.printStackTrace(TAG, ee);
		} catch (Exception e) {
			Log.printStackTrace(TAG, e);
		}
    }
	   /**
	    * Reads only the first character of versionName as the major version, so "5.0.3" gives 5
	    * and returns true; a missing package logs and returns false.
	    */
	   public static boolean isWeixin_versionAbove5(Context mcontext){
	        boolean weixin_version_above5 = false;
	        PackageManager pm = mcontext.getPackageManager();
	        try {
	            PackageInfo packageInfo = pm.getPackageInfo(WEIXIN_PACKAGENAME, 0);
	            if(packageInfo != null){
	            	String versionName = packageInfo.versionName;
	            	if(versionName != null && versionName.length() > 0){
	            		String first_char = versionName.substring(0,1);
	            		int version_first = Integer.parseInt(first_char);
	            		if(version_first >= 5){
	            			weixin_version_above5 = true;
	            		}
	            		
	            	}
	            }
	        } catch (PackageManager.NameNotFoundException e) {
	        	Log.printStackTrace(TAG, e);
	        }
	        return weixin_version_above5;
	    }


	/**
	 * True when the top activity of the most recent running task belongs to this app's package.
	 */
	public static boolean isFore(Context mContext) {
		boolean isFore = false;
		ActivityManager act_mgr = (ActivityManager) mContext			
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = act_mgr
				.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			ActivityManager.RunningTaskInfo topTask = tasksInfo.get(0);
			if (topTask != null) {
				String pkg_name = topTask.topActivity.getPackageName();
				if (pkg_name != null && pkg_name.equals(mContext.getPackageName()))					
                    isFore = true;
			}
		}
		return isFore;
	}
	
	   public static boolean isScreenLocked(Context mContext){
		   boolean flag;
	    	// True while the keyguard restricts input, that is while the lock screen is showing.
	    	KeyguardManager  mKeyguardManager = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);       
	    	flag = mKeyguardManager.inKeyguardRestrictedInputMode();
            return flag;
	    }
	    
	    /**
	     * Both screen getters need DaemonApplication.mContext set before they run and report its
	     * current display metrics.
	     */
	    public static int getScreen_width() {
	        DisplayMetrics dm = DaemonApplication.mContext.getResources().getDisplayMetrics();
	        return dm.widthPixels;
	    }
	    public static int getScreen_height() {
	    	DisplayMetrics dm = DaemonApplication.mContext.getResources().getDisplayMetrics();
	        return dm.heightPixels;
	    }

}
