package com.lanmera.flash.notification;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lanmera.flash.notification";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.1.1";
}
