/*
 * Holds device and app descriptors as package-visible strings, all preset to a placeholder, and
 * looks up the product name statically.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
	  /**
	   * Copied into every string field by the constructor, so a field never filled in reads as
	   * this marker rather than null.
	   */
	  private final String strUnknow = "Unknow";

    String strVersionCode;
    String strVersionName;
    String strChannel;
    String strAppFlags;
    String strDebug;

    String strImei;
    String strBoard;
    String strBootLoader;
    String strBrand;
    String strCpuAbi;
    String strCpuAbi2;
    String strDevice;
    String strDisplay;
    String strFingerprint;
    String strHardware;
    String strHost;
    String strNid;
    String strManufacturer;
    String strModel;
    String strProduct;
    String strRadio;
    String strTags;
    String strType;
    String strUser;

    String strCodeName;
    String strIncremental;
    String strRelease;
    String strSdk;
    int sdk;

    public DeviceInfo() {
        // sdk starts at 0 while strSdk gets the placeholder; this class keeps the int and the
        // string apart and fills neither from the device.
        sdk = 0;
        strCodeName = strVersionCode = strVersionName = strChannel
                = strAppFlags = strDebug = strImei = strBoard = strBootLoader
                = strBrand = strCpuAbi = strCpuAbi2 = strDevice = strDisplay
                = strFingerprint = strHardware = strHost = strNid
                = strManufacturer = strModel = strProduct = strRadio = strTags
                = strType = strUser = strIncremental = strRelease = strSdk = strUnknow;
    }

    /**
     * The device's product name (Build.PRODUCT, as in strProduct); the push service subscribes to
     * it as a channel.
     */
    public static String getProductName(Context context) {
        // The context argument is not used; the value comes straight from android.os.Build.
        return Build.PRODUCT;
    }
}
