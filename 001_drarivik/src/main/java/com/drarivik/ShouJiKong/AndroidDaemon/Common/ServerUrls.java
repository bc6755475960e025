package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * Manages server URL paths and applies the API hostname
 * to the CDN and mobile API endpoints.
 */
public final class ServerUrls
{
  public static String cdnPath = "app/api/cdn/";
  public static String mobilePath = "app/api/mobile/";

  public static void prependApiHost() {
    mobilePath = "http://api.store.example/" + mobilePath;
    cdnPath = "http://api.store.example/" + cdnPath;
  }
}
