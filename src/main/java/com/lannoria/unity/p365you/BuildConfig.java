package com.lannoria.unity.p365you;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tastestudios.eliminatebricks";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ZhiJian";
  public static final int VERSION_CODE = 100070;
  public static final String VERSION_NAME = "1.00.070";
}
