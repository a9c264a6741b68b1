package com.garveren.lock.activity;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
