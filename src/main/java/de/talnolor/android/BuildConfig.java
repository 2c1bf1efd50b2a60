package de.talnolor.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ch.tpg.android";
    public static final String FLAVOR = "prod";
    public static final String BUILD_FLAVOR_NAME = "prod";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1000180;
    public static final String VERSION_NAME = "3.1.7 (18)";
    public static final String TALNOLOR_VERSION_NAME = "3.1.7 (18)";
    public static final int TALNOLOR_VERSION_CODE = 1000180;
    public static final String HCI_VERSION = "1.77";
    public static final String BUILD_YEAR = "2025";
    public static final String BUILD_JOB_VARIANT = "";
    public static final String BUILD_DEVELOP_INFO = "";
    public static final String BUILD_VERSION_LABEL = "city";
    public static final String BUILD_VERSION_LABEL_FULL = "city prod";
    public static final String BUILD_GIT_COMMIT = "6562b02d863f0588b3373a8aa8242ef34f467502";
    public static final int UI_TEST_ITERATIONS = 1;
}
