/*
 * Tracks the device's network class and picks a read buffer size from it. getNetworkType maps the
 * active connection to a code: 0 for no context or an error, 1 for slow mobile, 2 for other
 * mobile, 3 for connected Wi-Fi, and 4 for anything else. getBufferSize maps the connection to 5K,
 * 30K or 100K bytes. On each connectivity broadcast, a mode-0 receiver refreshes the static
 * bufferSize; when the code differs from the stored networkType, it stores the new code and
 * notifies every registered listener. All state is static, so every instance and caller shares the
 * same values.
 */
package com.drarivik.IMicroService.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

import java.util.ArrayList;

public class ConnectionChangedReceiver extends BroadcastReceiver
{
	/**
	 * Shared by all instances; addListener rejects duplicates.
	 */
	private static ArrayList<NetworkChangeListener> listeners = new ArrayList<NetworkChangeListener>();
    /**
     * Starts at 1024 bytes until getBufferSize or a mode-0 broadcast sets it.
     */
    public static int bufferSize = 1024;
    /**
     * Starts at 4; onReceive compares it against the fresh code to decide whether listeners are
     * notified.
     */
    public static int networkType = 4;
    
    private static int cachedNetworkType = 4;
    
    /** Mode 0 handles connectivity changes; the constructor accepts only 0 or 1. */
    private int mode = 0;
    
    /**
     * The default receiver runs in mode 0, the only mode in which onReceive does more than start
     * the daemon.
     */
    public ConnectionChangedReceiver()
    {
        mode = 0;
    }
    
    /**
     * Any value other than 0 or 1 is ignored and leaves mode at 0; mode 1 makes onReceive skip
     * buffer and listener updates.
     */
    public ConnectionChangedReceiver(int mode)
    {
        if (mode == 0 || 1 == mode)
        {
            this.mode = mode;
        }
    }
    
    /**
     * Updates networkType without notifying anyone; because listeners fire only on a change, a
     * later broadcast reporting this same type will not notify them.
     */
    public static void updateNetworkType(Context context)
    {
        int type = getNetworkType(context);
        if (type != networkType)
        {
            networkType = type;
        }
    }
    
	public static void addListener(NetworkChangeListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
    /**
     * check if the network is slow or not
     */
    private static boolean isSlowNetwork(int networkType)
    {
        // GPRS, EDGE, UMTS and 1xRTT count as slow; any other subtype, unknown ones included, does
        // not.
        boolean isSlog = false;
        switch (networkType)
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                isSlog = true;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                isSlog = true;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                isSlog = true;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                isSlog = true;
                break;
            default:
                isSlog = false;
        }
        return isSlog;
    }
    
    /**
     * Unlike getNetworkType, this requires only an active network, not a connected one; with no
     * active network it returns the previous bufferSize unchanged. Wi-Fi gives 102400 bytes, a
     * slow mobile subtype 5120 and other mobile 30720.
     */
    public static int getBufferSize(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        
        if (null != netInfo)
        {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                bufferSize = 100 * 1024/*100K*/;
            }else
            {   
                if (isSlowNetwork(netInfo.getSubtype()))
                {
                    bufferSize = 1024 * 5/*5K*/;
                }else
                {
                    bufferSize = 30 * 1024/*30K*/;                  
                }
            }
        }
        
        return bufferSize;
    }
    
	/**
	 * Does nothing when the listener is absent.
	 */
	public static void removeListener(NetworkChangeListener listener)
	{
		if (listeners.contains(listener))
		{
			listeners.remove(listener);
		}
	}

    /**
     * get the current network type
     * 
     * @param context
     * @return 0 without context or on error, 1 slow mobile, 2 other mobile, 3 wifi, 4 otherwise
     */
    public static int getNetworkType(Context context)
    {
        // Stays 0 when context is null.
        int result = 0;
        try
        {
            if (null != context)
            {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // No active network, or one not yet connected, yields 4.
                if (netInfo != null && netInfo.isConnected())
                {
                    // A Wi-Fi network counts as 3 only if NetworkUtil also reports Wi-Fi
                    // connected; otherwise it falls to 4.
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        // Wifi
						if (NetworkUtil.isWifiConnected(context)) {
							result = 3;
						} else {
							result = 4;
						}
                    } else
                    {
                        if (isSlowNetwork(netInfo.getSubtype()))
                        {
                            result = 1;
                        }else
                        {
                            result = 2;
                        }
                    }
                } else
                {
                    result = 4;
                }
            }
        } catch (Exception e)
        {
            // Any exception while querying yields 0.
            result = 0;
        }

        return result;
    }

    /**
     * when the network state is changed, do some work.
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     *      android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// Starts the daemon for every broadcast, including null intents and non-connectivity
    	// actions.
    	AppDaemonService.startDaemonService();
    	
        try
        {
            if (intent == null)
            {
                return;
            }

            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
            {
                Logger.error("ConnectionChangedReceiver", "ConnectionChangedReceiver onReceive");
                int tmpType = getNetworkType(context);
                
                if (0 == mode)
                {
                    // Codes 1 to 3 set bufferSize to 5120, 30720 or 102400; codes 0 and 4 keep the
                    // previous size, so a disconnect leaves the last network's buffer in place.
                    switch (tmpType)
                    {
                        case 1:
                            bufferSize = 1024 * 5/* 5K */;
                            break;
                        case 2:
                            bufferSize = 30 * 1024/* 30K */;
                            break;
                        case 3:
                            bufferSize = 100 * 1024/* 100K */;
                            break;
                        default:
                            break;
                    }
                    
                    // Listeners run synchronously in registration order after networkType is
                    // updated; for example, a change from Wi-Fi (3) to mobile (2) notifies them
                    // with 2, and a second broadcast still at 2 notifies no one. An exception from
                    // one listener is swallowed below, so the remaining listeners miss this change
                    // and are not retried.
                    if (tmpType != networkType)
                    {
                        networkType = tmpType;
                        
                        //同步操作
                        for (NetworkChangeListener listener : listeners)
                        {
                            listener.NetworkChangeNotify(tmpType);   
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            //Nothing to do
        }

    }
}
