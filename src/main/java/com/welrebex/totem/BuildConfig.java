package com.welrebex.totem;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.welrebex.totem.touch";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "touch";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.5e";
  public static final String PLAYER_PLATFORM = "android-touch";
  public static final String UPDATE_MANIFEST_URL = "https://www.vendor.example/wp-content/plugins/signage-plugin/releases/android-touch-update.json";
  public static final boolean IS_TV = false;
}
