package com.elvorio.wsy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elvorio.qianchenggou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qianchenggou";
  public static final int VERSION_CODE = 2017053111;
  public static final String VERSION_NAME = "2.7.1";
}
