package ex.dev.apps.launcherlock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ex.dev.apps.launcherlock";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pointmobile";
    public static final int VERSION_CODE = 100022;
    public static final String VERSION_NAME = "1.0.22";
}
