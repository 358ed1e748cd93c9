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
import ex.dev.apps.launcherlock.util.AES256Util;
import ex.dev.apps.launcherlock.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
        closeKiosks();
        ((LauncherLockApplication) app()).refreshRealm();
        Utils.setKioskPackages(null);
        PasswordManager.getInstance().setLauncherLock(false);
        ShadowVolumeStorageManager.unmounted.clear();
    }

    /** Makes the app active admin and device owner, as a device's provisioning does. */
    public static void provision() {
        DevicePolicyManager dpm = app().getSystemService(DevicePolicyManager.class);
        ComponentName admin = LauncherLockDevAdminReceiver.getComponentName(app());
        // The shadow's setDeviceOwner also makes it active admin; calling setActiveAdmin as well
        // would list it twice, and one removeActiveAdmin would leave it active.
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
        ActivityController<LockTaskModeActivity> kiosk = Robolectric.buildActivity(LockTaskModeActivity.class, next);
        kiosks.add(kiosk);
        return kiosk.setup().get();
    }

    private static final List<ActivityController<LockTaskModeActivity>> kiosks = new ArrayList<>();

    /**
     * Destroys the kiosk screens followed to so far. Each runs a clock task that ends only in
     * onDestroy, and left running they fill AsyncTask's pool, so that later kiosks never start the
     * apps marked launch. Best called in @After; reset() calls it too, and there the kiosk's
     * onDestroy prints that its receiver is no longer registered.
     */
    public static void closeKiosks() {
        for (ActivityController<LockTaskModeActivity> kiosk : kiosks) {
            kiosk.destroy();
        }
        kiosks.clear();
    }

    public static final String ADMIN_PASSWORD = "admin-1234";
    public static final String SCREEN_LOCK_PASSWORD = "lock-0000";

    /**
     * A valid powerlauncher_config: both passwords encrypted as the config tool does, the default
     * wallpaper, screen lock on, every rest* field "Disable", and the given tiles (tile(...)).
     */
    public static JSONObject config(JSONObject... tiles) throws Exception {
        return new JSONObject()
                .put("password", AES256Util.Encrypt(ADMIN_PASSWORD, AES256Util.AES_KEY))
                .put("company", "Test Kiosk")
                .put("wallpaper", "")
                .put("colCount", 4)
                .put("appinfo", new JSONArray(java.util.Arrays.asList(tiles)))
                .put("hiddenAppinfo", new JSONArray())
                .put("restScreenCapture", "Disable")
                .put("restDebugFeature", "Disable")
                .put("restMediaMount", "Disable")
                .put("restUsbFileTransfer", "Disable")
                .put("restAppRecentKey", "Disable")
                .put("screenLockEnable", true)
                .put("screenLockPassword", AES256Util.Encrypt(SCREEN_LOCK_PASSWORD, AES256Util.AES_KEY));
    }

    /** One appinfo entry of a config. */
    public static JSONObject tile(int row, int col, String packageName, String activityName, boolean launch)
            throws Exception {
        return new JSONObject().put("row", row).put("col", col).put("packagename", packageName)
                .put("activityname", activityName).put("launch", launch);
    }

    /** Starts LauncherLockActivity with LAUNCHER_LOCK_ENABLED and the config, as the config tool does. */
    public static LauncherLockActivity startLockOn(JSONObject config) {
        Intent intent = new Intent(Utils.ACTION_NAME_LAUNCHER_LOCK_ENABLED);
        intent.putExtra(Utils.KEY_CONFIG_LAUNCHER_LOCK, config.toString());
        return Robolectric.buildActivity(LauncherLockActivity.class, intent).setup().get();
    }

    /** Turns the lock on with the config and returns the kiosk screen it starts. */
    public static LockTaskModeActivity lockOn(JSONObject config) {
        return followToKiosk(startLockOn(config));
    }
}
