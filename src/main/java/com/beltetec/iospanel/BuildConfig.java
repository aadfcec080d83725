package com.beltetec.iospanel;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.control.panel.iosui";
  public static final String BUILD_TYPE = "release";
  public static final String KEY_OPEN_SETTING = "";
  public static final String KEY_BANNER = "";
  public static final String KEY_FULL_SPLASH = "";
  public static final String KEY_FULL_BACK = "";
  public static final String KEY_APP_OPEN_BETA = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
