/*
 * Holds Android SDK API levels as constants for version checks.
 */
package ex.dev.apps.launcherlock.util;

public class Version {
    //Android 10
    public static final int Q = 29;

    //Android 11
    public static final int R = 30;
}
