/*
 * Drives LauncherLockActivity through each of its intents and checks what it leaves on the device.
 * Turning the lock on makes the kiosk activity the persistent home and applies the grid,
 * wallpaper, passwords, lock-task packages and restrictions, then starts the tile marked launch. A
 * missing config shows a closing dialog, and a reboot request wipes the store, applies and deletes
 * its file, then reboots. A plain launcher start reads the default file, and turning the lock off
 * undoes the setup. The shadow below supplies the device-owner answers these checks read back.
 */
package ex.dev.apps.launcherlock;

import static ex.dev.apps.launcherlock.KioskDevice.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;

import device.internal.PasswordManager;
import device.sdk.Control;

import ex.dev.apps.launcherlock.admin.LauncherLockDevAdminReceiver;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.kiosk.LockTaskModeActivity;
import ex.dev.apps.launcherlock.util.Utils;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherLockActivityTest.ShadowOwnerPolicyManager.class)
public class LauncherLockActivityTest {
    private final DevicePolicyManager dpm = KioskDevice.app().getSystemService(DevicePolicyManager.class);
    private final UserManager userManager = KioskDevice.app().getSystemService(UserManager.class);
    private final ComponentName admin = LauncherLockDevAdminReceiver.getComponentName(KioskDevice.app());
    private final ComponentName kioskHome = new ComponentName(KioskDevice.app(), LockTaskModeActivity.class);
    /**
     * Kept so tearDown can put back the static default path, which
     * launcherStartAppliesTheDefaultFile overwrites for the whole process.
     */
    private final String defaultLocalFile = Utils.DEFAULT_LOCAL_FILE;

    /**
     * Answers, as a device does, the two DevicePolicyManager calls Robolectric leaves to a missing
     * service: the screen-capture policy and clearing the device owner.
     */
    @Implements(DevicePolicyManager.class)
    public static class ShadowOwnerPolicyManager extends ShadowDevicePolicyManager {
        /**
         * An instance field, so the flag lives on the shadow of one DevicePolicyManager object and
         * is read back by the getter below.
         */
        private boolean screenCaptureDisabled;

        @Implementation
        protected void setScreenCaptureDisabled(ComponentName admin, boolean disabled) {
            screenCaptureDisabled = disabled;
        }

        @Implementation
        protected boolean getScreenCaptureDisabled(ComponentName admin) {
            return screenCaptureDisabled;
        }

        @Implementation
        protected void clearDeviceOwnerApp(String packageName) {
            // Only the package that owns the device is cleared; a call for any other package
            // leaves the owner in place.
            if (isDeviceOwnerApp(packageName)) {
                // Nulling the shadow's static owner field makes isDeviceOwnerApp return false
                // afterwards, which lockOffRemovesTheKioskAndStartsTheStockLauncher checks.
                ReflectionHelpers.setStaticField(ShadowDevicePolicyManager.class, "deviceOwner", null);
            }
        }
    }

    @Before
    public void setUp() {
        // Reset comes first so that provisioning and the two installs below are not undone by it;
        // the tiles in these tests point at Scanner and Notes.
        KioskDevice.reset();
        KioskDevice.provision();
        KioskDevice.installApp("com.example.scanner", "com.example.scanner.Main", "Scanner");
        KioskDevice.installApp("com.example.notes", "com.example.notes.Main", "Notes");
    }

    /**
     * One Scanner tile in row 0, column 0; the last argument false means it is not started on its
     * own.
     */
    private static JSONObject scanner() throws Exception {
        return tile(0, 0, "com.example.scanner", "com.example.scanner.Main", false);
    }

    private static String title(LockTaskModeActivity kiosk) {
        return ((TextView) kiosk.findViewById(R.id.tv_title)).getText().toString();
    }

    @After
    public void tearDown() {
        // Restores the static path before the kiosks are closed, so a test that failed midway
        // still leaves the default for the next one.
        Utils.DEFAULT_LOCAL_FILE = defaultLocalFile;
        KioskDevice.closeKiosks();
    }

    @Test
    public void lockOnMakesTheKioskHomeAndAppliesTheConfig() throws Exception {
        File wallpaper = File.createTempFile("wallpaper", ".png");
        wallpaper.deleteOnExit();
        Files.copy(new File("src/main/res/drawable/default_wallpaper.png").toPath(), wallpaper.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Updater is only a hidden app, not a tile, yet it must still end up among the lock-task
        // packages checked below.
        KioskDevice.installApp("com.example.updater", "com.example.updater.Main", "Updater");
        JSONObject config = KioskDevice.config(
                        tile(1, 0, "com.example.notes", "com.example.notes.Main", true),
                        tile(0, 2, "com.example.scanner", "com.example.scanner.Main", false))
                .put("colCount", 3)
                .put("wallpaper", wallpaper.getAbsolutePath())
                .put("hiddenAppinfo", new JSONArray().put(tile(0, 0, "com.example.updater", "", false)))
                .put("restDebugFeature", "");

        LauncherLockActivity lock = KioskDevice.startLockOn(config);
        // By now the admin is active and the kiosk activity is the one persistent home, registered
        // with a filter in the HOME category.
        assertTrue(dpm.isAdminActive(admin));
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> homes = new ArrayList<>();
        shadowOf(KioskDevice.app().getPackageManager()).getPersistentPreferredActivities(filters, homes, null);
        assertEquals(Arrays.asList(kioskHome), homes);
        assertTrue(filters.get(0).hasCategory(Intent.CATEGORY_HOME));

        LockTaskModeActivity kiosk = KioskDevice.followToKiosk(lock);
        // Advances the main looper by 100 ms so work the kiosk posts after starting runs before
        // lock-task mode is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(kiosk).isLockTask());
        assertEquals("Test Kiosk", title(kiosk));
        ImageView wallpaperView = kiosk.findViewById(R.id.img_wallpaper);
        assertNotNull(wallpaperView.getDrawable());
        assertNotEquals(R.drawable.default_wallpaper, shadowOf(wallpaperView.getDrawable()).getCreatedFromResId());

        // Row by row, three columns; empty cells stay as invisible placeholders.
        RecyclerView grid = kiosk.findViewById(R.id.app_recycler_view);
        // With colCount 3 a tile at row r, column c sits at r * 3 + c: Scanner at (0, 2) is cell 2
        // and Notes at (1, 0) is cell 3. Two rows of three make six cells, so the four others are
        // empty.
        String[] cells = {null, null, "Scanner", "Notes", null, null};
        assertEquals(cells.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < cells.length; i++) {
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            if (cells[i] == null) {
                assertEquals(View.INVISIBLE, cell.getVisibility());
            } else {
                assertEquals(cells[i], ((TextView) cell.findViewById(R.id.app_name)).getText().toString());
            }
        }

        PasswordManager passwords = PasswordManager.getInstance();
        // The admin and screen-lock passwords from the config are stored under their own keys and
        // can be checked back.
        assertTrue(passwords.checkPassword(KioskDevice.ADMIN_PASSWORD, "LAUNCHER_LOCK"));
        assertTrue(passwords.checkPassword(KioskDevice.SCREEN_LOCK_PASSWORD, LockTaskModeActivity.KEYID_KIOSK_SCREEN_LOCK));

        List<String> lockTaskPackages = Arrays.asList(dpm.getLockTaskPackages(admin));
        // The lock-task list holds this app, every tile and hidden app, and the browser, Scan2Set
        // and package-installer packages.
        assertTrue(lockTaskPackages.containsAll(Arrays.asList(KioskDevice.app().getPackageName(),
                "com.example.scanner", "com.example.notes", "com.example.updater",
                Utils.EMBROWSER_PACKAGE, Utils.SCAN2SET_PACKAGE, Utils.AOSP_PACKAGEINSTALLER_PACKAGE)));
        // With restAppRecentKey absent the overview button is left out of the lock-task features,
        // while the home button stays in.
        assertEquals(0, dpm.getLockTaskFeatures(admin) & DevicePolicyManager.LOCK_TASK_FEATURE_OVERVIEW);
        assertNotEquals(0, dpm.getLockTaskFeatures(admin) & DevicePolicyManager.LOCK_TASK_FEATURE_HOME);

        // "Disable" and "" both restrict.
        assertTrue(dpm.getScreenCaptureDisabled(admin));
        // The screen-capture flag on the Control singleton is private, so it is read back through
        // reflection.
        assertFalse((Boolean) ReflectionHelpers.getField(Control.getInstance(), "screenCaptureEnabled"));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA));
        assertTrue(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER));
        // Exactly one unmount is recorded, and it is of the single SD-card volume the storage
        // shadow reports.
        assertEquals(Arrays.asList(ShadowVolumeStorageManager.SD_CARD), ShadowVolumeStorageManager.unmounted);

        // The tile marked launch is started about a second later, from a background task.
        Intent launched = null;
        // Polls up to 50 times at 100 ms, about five seconds of real time, because a background
        // task cannot be driven forward by idling the looper.
        for (int i = 0; i < 50 && launched == null; i++) {
            Thread.sleep(100);
            launched = shadowOf(KioskDevice.app()).getNextStartedActivity();
        }
        assertNotNull(launched);
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launched.getComponent());
    }

    @Test
    public void enabledFieldsAllowAndTwoColumnsUseLargeTiles() throws Exception {
        // Two columns and every restriction field set to Enable, the opposite of the test above,
        // plus a wallpaper given as a URL.
        JSONObject config = KioskDevice.config(scanner())
                .put("colCount", 2)
                .put("wallpaper", "https://example.com/wallpaper.png")
                .put("restScreenCapture", "Enable")
                .put("restDebugFeature", "Enable")
                .put("restMediaMount", "Enable")
                .put("restUsbFileTransfer", "Enable")
                .put("restAppRecentKey", "Enable");

        LockTaskModeActivity kiosk;
        // Keeps Glide off the network: it serves only what it has cached, so the load fails at once.
        Glide.init(KioskDevice.app(), new GlideBuilder().setDefaultRequestOptions(
                new RequestOptions().onlyRetrieveFromCache(true)));
        try {
            kiosk = KioskDevice.lockOn(config);
            // Idled inside the try so the failed cache-only load finishes while Glide is still set
            // up; the finally block tears Glide down even if lockOn throws.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Glide.tearDown();
        }
        // The http wallpaper is handed to Glide and accepted: no error dialog.
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView grid = kiosk.findViewById(R.id.app_recycler_view);
        View icon = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_icon);
        // Two columns give large 96 dp icons, converted to pixels with the screen density; at a
        // density of 1.5 that is 144 px.
        assertEquals(Math.round(96 * kiosk.getResources().getDisplayMetrics().density), icon.getLayoutParams().width);

        // Enable on each field reverses every check of the first test: overview allowed, capture
        // allowed, no user restrictions and nothing unmounted.
        assertNotEquals(0, dpm.getLockTaskFeatures(admin) & DevicePolicyManager.LOCK_TASK_FEATURE_OVERVIEW);
        assertFalse(dpm.getScreenCaptureDisabled(admin));
        assertTrue((Boolean) ReflectionHelpers.getField(Control.getInstance(), "screenCaptureEnabled"));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA));
        assertFalse(userManager.hasUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER));
        assertTrue(ShadowVolumeStorageManager.unmounted.isEmpty());
    }

    @Test
    public void lockOnWithoutConfigShowsTheDialogThatCloses() {
        // The enable intent carries no path and no config exists, so the activity shows its error
        // dialog.
        LauncherLockActivity lock = Robolectric.buildActivity(LauncherLockActivity.class,
                new Intent(Utils.ACTION_NAME_LAUNCHER_LOCK_ENABLED)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(lock.getString(R.string.msg_config_no_exist),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The activity stays open while the dialog is up; only the negative button finishes it,
        // and nothing is started afterwards.
        assertFalse(lock.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void rebootRequestWipesAppliesAndDeletesTheFileThenReboots() throws Exception {
        // Seeds the store with an old config so the test can show that the reboot request wipes
        // it.
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.createObjectFromJson(LauncherLockConfig.class, "{\"company\":\"Old\"}"));
        // The config file wraps the config object under the key powerlauncher_config.
        String path = KioskDevice.writeConfig("{\"powerlauncher_config\":"
                + KioskDevice.config(scanner()) + "}");
        Intent intent = new Intent(Utils.ACTION_NAME_LAUNCHER_LOCK_ENABLED)
                .putExtra("need_reboot", true).putExtra("path", path);

        LauncherLockActivity lock = Robolectric.buildActivity(LauncherLockActivity.class, intent).setup().get();
        // Right after setup the store holds no LauncherLockConfig at all, not even the old one,
        // and the file at the given path has been deleted.
        assertNull(Realm.getDefaultInstance().where(LauncherLockConfig.class).findFirst());
        assertFalse(new File(path).exists());
        PowerManager power = KioskDevice.app().getSystemService(PowerManager.class);
        // The reboot does not happen during setup; it waits until the kiosk has started.
        assertEquals(0, shadowOf(power).getTimesRebooted());

        LockTaskModeActivity kiosk = KioskDevice.followToKiosk(lock);
        assertEquals("Test Kiosk", title(kiosk));
        // Five seconds of main-looper time is enough for the delayed reboot to run, and it is
        // recorded once.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(power).getRebootReasons().size());
    }

    @Test
    public void launcherStartAppliesTheDefaultFile() throws Exception {
        // Points the default path at a temp config; tearDown restores the original value.
        Utils.DEFAULT_LOCAL_FILE = KioskDevice.writeConfig("{\"powerlauncher_config\":"
                + KioskDevice.config(scanner()) + "}");

        // A launcher start with a null path falls back to the default file.
        LockTaskModeActivity kiosk = KioskDevice.followToKiosk(KioskDevice.startFromLauncher(null));
        assertEquals("Test Kiosk", title(kiosk));
        // An empty wallpaper shows the default one.
        ImageView wallpaper = kiosk.findViewById(R.id.img_wallpaper);
        assertEquals(R.drawable.default_wallpaper, shadowOf(wallpaper.getDrawable()).getCreatedFromResId());
        // Unlike the file of a reboot request, the default file is kept after it is read.
        assertTrue(new File(Utils.DEFAULT_LOCAL_FILE).exists());
    }

    @Test
    public void lockOffRemovesTheKioskAndStartsTheStockLauncher() throws Exception {
        // Turns the lock on first so there is a kiosk setup for the disable intent to remove.
        KioskDevice.lockOn(KioskDevice.config(scanner()));
        assertTrue(PasswordManager.getInstance().isLauncherLock());

        LauncherLockActivity lock = Robolectric.buildActivity(LauncherLockActivity.class,
                new Intent(Utils.ACTION_NAME_LAUNCHER_LOCK_DISABLED)).setup().get();
        // The persistent home is cleared, the admin is deactivated, device ownership is given up
        // and the launcher-lock flag is reset.
        List<ComponentName> homes = new ArrayList<>();
        shadowOf(KioskDevice.app().getPackageManager()).getPersistentPreferredActivities(new ArrayList<>(), homes, null);
        assertTrue(homes.isEmpty());
        assertFalse(dpm.isAdminActive(admin));
        assertFalse(dpm.isDeviceOwnerApp(KioskDevice.app().getPackageName()));
        assertFalse(PasswordManager.getInstance().isLauncherLock());
        // The stock launcher is started through a HOME intent aimed at its package, and the lock
        // activity then finishes.
        Intent started = shadowOf(lock).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertEquals("com.android.launcher3", started.getComponent().getPackageName());
        assertTrue(lock.isFinishing());
    }
}
