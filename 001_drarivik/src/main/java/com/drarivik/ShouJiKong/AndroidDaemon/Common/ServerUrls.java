/*
 * Keeps the mobile and CDN path prefixes and redirects addresses when market.server is set;
 * prependApiHost must run before resolve can redirect anything.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

/**
 * Manages server URL paths and applies the API hostname
 * to the CDN and mobile API endpoints.
 *
 * The setting market.server (a system property such as
 * http://127.0.0.1:8080/) points the app at a server on this machine:
 * it becomes the API host, and every other address the code names,
 * scheme://host/path, is reached as market.server + host/path.
 * Unset, the addresses in the code are used.
 */
public final class ServerUrls
{
  public static final String SERVER_SETTING = "market.server";

  public static String cdnPath = "app/api/cdn/";
  public static String mobilePath = "app/api/mobile/";

  /**
   * Stays null until prependApiHost reads the setting, which keeps resolve a pass-through.
   */
  private static String localServer = null;

  public static void prependApiHost() {
    localServer = System.getProperty(SERVER_SETTING);
    String apiHost = localServer != null ? localServer : "http://api.store.example/";
    // Each call prepends the host again, so the paths are right only after exactly one call.
    mobilePath = apiHost + mobilePath;
    cdnPath = apiHost + cdnPath;
  }

  /**
   * The address to connect to for url. With market.server set, for example,
   * "https://update.app-market.example/app/api/autoUpdate.json?id=1" becomes
   * market.server + "update.app-market.example/app/api/autoUpdate.json?id=1";
   * addresses already on that server are kept.
   */
  public static String resolve(String url) {
    if (localServer == null || url == null || url.startsWith(localServer)) {
      return url;
    }
    int pos = url.indexOf("://");
    // A url with no scheme separator is returned unchanged.
    return pos < 0 ? url : localServer + url.substring(pos + 3);
  }
}
