package com.drarivik.appmall.AndroidDaemon;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
