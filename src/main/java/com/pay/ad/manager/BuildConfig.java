package com.pay.ad.manager;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.pay.ad.manager";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
