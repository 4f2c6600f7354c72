package com.galvavia.listsandnotes;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galvavia.listsandnotes";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "2.7";
  public static final int DATABASE_VERSION = 15;
  public static final String VERSION_SUFFIX = "-release";
}
