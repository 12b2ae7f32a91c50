package com.mivavel.app;

/**
 * Значения, вставленные в конкретную сборку приложения.
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.mivavel.app.debug";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "0.7.0";
    public static final int VERSION_CODE = 2;
    // Адрес сайта.
    public static final String WEB_BASE = "https://site.example";
}
