package com.quavitia.dalritec.plane;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quavitia.dalritec.plane";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent_market";
  public static final int VERSION_CODE = 506000;
  public static final String VERSION_NAME = "5.6";

  public static final boolean VHOST = false;

  public static final boolean LOG_DEBUG = false;
}
