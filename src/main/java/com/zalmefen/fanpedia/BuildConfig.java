package com.zalmefen.fanpedia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmefen.guideforbrawlstars";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "houseofbrawlers";
  public static final int VERSION_CODE = 3005;
  public static final String VERSION_NAME = "3.0.05";
}
