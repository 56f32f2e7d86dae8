package com.telrobex.marksix;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.telrobex.marksix";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 186;
    public static final String VERSION_NAME = "7.6";
}
