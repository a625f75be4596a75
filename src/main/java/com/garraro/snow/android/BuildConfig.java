package com.garraro.snow.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
