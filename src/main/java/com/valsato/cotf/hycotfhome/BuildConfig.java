package com.valsato.cotf.hycotfhome;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valsato.cotf.hycotfhome";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.00";
  public static final String SchoolId = "32011221010";
  public static final String VersionUrl = "http://cdn.vendor.example/apps/version/";
  public static final String HostUrl = "http://app.school.example/";
  public static final boolean LogOpen = true;
  public static final String VersionJson = "home-nhsx.json";
}
