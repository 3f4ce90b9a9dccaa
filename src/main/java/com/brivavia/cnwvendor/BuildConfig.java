package com.brivavia.cnwvendor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
