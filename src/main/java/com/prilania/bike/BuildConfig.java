package com.prilania.bike;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.prilania.bike";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "30333933394430";
  public static final int VERSION_CODE = 177;
  public static final String VERSION_NAME = "1.0.45";
}
