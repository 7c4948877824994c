package io.te2.refapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.pineridge";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pineRidge";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.248.0";
  public static final String CI_BUILD_NUMBER = "5962";
}
