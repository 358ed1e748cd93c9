package ex.dev.apps.launcherlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import device.internal.PasswordManager;

import ex.dev.apps.launcherlock.admin.LauncherLockDevAdminReceiver;
import ex.dev.apps.launcherlock.application.LauncherLockApplication;
import ex.dev.apps.launcherlock.kiosk.LockTaskModeActivity;
import ex.dev.apps.launcherlock.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device's part around the app, for the tests and the start: provisioning (device admin and
 * owner), installed apps, and the launcher starting the app.
 */
public final class KioskDevice {
    private KioskDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears what lives for the whole test run: the stored config, the kiosk package list, the
     * launcher lock flag and the unmounted volumes.
     */
    public static void reset() {
        ((LauncherLockApplication) app()).refreshRealm();
        Utils.setKioskPackages(null);
        PasswordManager.getInstance().setLauncherLock(false);
        ShadowVolumeStorageManager.unmounted.clear();
    }

    /** Makes the app active admin and device owner, as a device's provisioning does. */
    public static void provision() {
        DevicePolicyManager dpm = app().getSystemService(DevicePolicyManager.class);
        ComponentName admin = LauncherLockDevAdminReceiver.getComponentName(app());
        shadowOf(dpm).setActiveAdmin(admin);
        shadowOf(dpm).setDeviceOwner(admin);
    }

    /** Installs a launchable app whose activity answers MAIN/LAUNCHER under the given label. */
    public static void installApp(String packageName, String activityName, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);

        ComponentName component = new ComponentName(packageName, activityName);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Writes a config file and returns its path. */
    public static String writeConfig(String json) throws IOException {
        File file = File.createTempFile("EmKiosk", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /** Starts LauncherLockActivity as the launcher does, with the path extra when not null. */
    public static LauncherLockActivity startFromLauncher(String path) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (path != null) {
            intent.putExtra("path", path);
        }
        return Robolectric.buildActivity(LauncherLockActivity.class, intent).setup().get();
    }

    /** Follows the activity that the given one started, which must be the kiosk screen. */
    public static LockTaskModeActivity followToKiosk(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !LockTaskModeActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the kiosk screen was not started: " + next);
        }
        return Robolectric.buildActivity(LockTaskModeActivity.class, next).setup().get();
    }
}
