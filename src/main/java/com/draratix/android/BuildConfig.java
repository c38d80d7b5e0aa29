package com.draratix.android;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.draratix.android";
    public static final String BUILD_TYPE = "release";
    public static final int DRARATIX_BUILD_NUMBER = 315;
    public static final String DRARATIX_VERSION = "6.0.0";
    public static final String baseUrlHttps = "https://marketplace-android-b315.example";
    public static final boolean DEBUG = false;
}
