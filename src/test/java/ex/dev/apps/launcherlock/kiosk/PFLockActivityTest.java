/*
 * Tests PFLockActivity as the screen lock. Screen-off and boot broadcasts start it only when the
 * stored config enables the screen lock and the kiosk is the preferred home app. Once open, it
 * accepts only the screen-lock password. The home check runs against ShadowHomePackageManager,
 * which builds getHomeActivities from the preferred-activity records. This lets the tests change
 * the home app by clearing or adding those records. The send helper broadcasts, drains the main
 * looper and returns whatever activity start resulted, or null.
 */
package ex.dev.apps.launcherlock.kiosk;

import static ex.dev.apps.launcherlock.KioskDevice.config;
import static ex.dev.apps.launcherlock.KioskDevice.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import device.internal.PasswordManager;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.admin.LauncherLockDevAdminReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PFLockActivityTest.ShadowHomePackageManager.class)
public class PFLockActivityTest {
    /**
     * Installed in setUp so the configs built here have a real app for their single tile.
     */
    private static final String SCANNER = "com.example.scanner";

    /**
     * Robolectric answers getHomeActivities with null; a device answers the preferred home: the
     * persistent one a device owner set, else the one the user chose.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ShadowHomePackageManager extends ShadowApplicationPackageManager {
        /**
         * Gathers persistent preferred activities first and user-preferred ones second, into the
         * same two parallel lists. It returns the first component whose filter has CATEGORY_HOME,
         * so a device-owner home wins over a user choice. outActivities is never filled.
         */
        @Implementation
        @Override
        protected ComponentName getHomeActivities(List<ResolveInfo> outActivities) {
            List<IntentFilter> filters = new ArrayList<>();
            List<ComponentName> homes = new ArrayList<>();
            // A null package name asks for entries from every package.
            getPersistentPreferredActivities(filters, homes, null);
            getPreferredActivities(filters, homes, null);
            for (int i = 0; i < homes.size(); i++) {
                // filters and homes are read by the same index, which relies on each call adding
                // one filter per component.
                if (filters.get(i).hasCategory(Intent.CATEGORY_HOME)) {
                    return homes.get(i);
                }
            }
            // With no home entry this matches Robolectric's own null answer, which the negative
            // cases rely on.
            return null;
        }
    }

    @Before
    public void setUp() {
        KioskDevice.reset();
        KioskDevice.provision();
        KioskDevice.installApp(SCANNER, SCANNER + ".Main", "Scanner");
    }

    @After
    public void tearDown() {
        KioskDevice.closeKiosks();
    }

    private static Intent send(String action) {
        KioskDevice.app().sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so without idling no lock screen would have been
        // started yet and every check would see null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(KioskDevice.app()).getNextStartedActivity();
    }

    private static void assertLockScreen(Intent started) {
        // Only the class name is compared; extras and flags of the start intent are not checked.
        assertEquals(PFLockActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screenOffAndBootStartTheLockScreen() throws Exception {
        // With a default config, both broadcasts must start the lock screen. Each send consumes
        // one recorded start, so the second assertion sees only the boot start.
        KioskDevice.lockOn(config(tile(0, 0, SCANNER, SCANNER + ".Main", false)));
        assertLockScreen(send(Intent.ACTION_SCREEN_OFF));
        assertLockScreen(send(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void lockScreenNeedsScreenLockEnableAndTheKioskAsHome() throws Exception {
        // Reaching the kiosk with no config at all gives no lock screen on boot.
        KioskDevice.followToKiosk(KioskDevice.startFromLauncher(null)); // no config file, none stored
        assertNull(send(Intent.ACTION_BOOT_COMPLETED));
        // screenLockEnable false suppresses the lock screen for both broadcasts, even though the
        // kiosk is locked on.
        KioskDevice.lockOn(config(tile(0, 0, SCANNER, SCANNER + ".Main", false))
                .put("screenLockEnable", false));
        assertNull(send(Intent.ACTION_SCREEN_OFF));
        assertNull(send(Intent.ACTION_BOOT_COMPLETED));

        // The screen lock is enabled again, but the kiosk's persistent home entry is removed. The
        // shadow then finds no home component, so boot starts nothing.
        KioskDevice.lockOn(config(tile(0, 0, SCANNER, SCANNER + ".Main", false)));
        DevicePolicyManager dpm = KioskDevice.app().getSystemService(DevicePolicyManager.class);
        dpm.clearPackagePersistentPreferredActivities(
                LauncherLockDevAdminReceiver.getComponentName(KioskDevice.app()), KioskDevice.app().getPackageName());
        assertNull(send(Intent.ACTION_BOOT_COMPLETED)); // no home app chosen
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // The user's chosen home is the stock launcher.
        KioskDevice.app().getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
        // A stock launcher as the user's home is still not the kiosk, so no lock screen starts.
        assertNull(send(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void onlyTheScreenLockPasswordUnlocks() {
        // The two passwords are saved under separate keys, so a test can tell which key the lock
        // screen checks.
        PasswordManager.getInstance().savePassword(KioskDevice.SCREEN_LOCK_PASSWORD, LockTaskModeActivity.KEYID_KIOSK_SCREEN_LOCK);
        PasswordManager.getInstance().savePassword(KioskDevice.ADMIN_PASSWORD, "LAUNCHER_LOCK");
        Intent intent = new Intent(KioskDevice.app(), PFLockActivity.class);
        PFLockActivity lock = Robolectric.buildActivity(PFLockActivity.class, intent).setup().get();
        EditText password = lock.findViewById(R.id.edit_lock_password);

        // An empty field gives the empty-password toast before any comparison happens.
        lock.findViewById(R.id.btn_unlock).performClick();
        assertEquals(lock.getString(R.string.msg_password_empty), ShadowToast.getTextOfLatestToast());
        // Both a random string and the admin password are rejected. Each rejection shows the
        // wrong-password toast and clears the field.
        for (String wrong : new String[] {"nope", KioskDevice.ADMIN_PASSWORD}) {
            password.setText(wrong);
            lock.findViewById(R.id.btn_unlock).performClick();
            assertEquals(lock.getString(R.string.msg_password_wrong), ShadowToast.getTextOfLatestToast());
            assertEquals("", password.getText().toString());
        }
        // Back does not dismiss the lock screen.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        // Only the screen-lock password finishes the activity, with RESULT_OK.
        password.setText(KioskDevice.SCREEN_LOCK_PASSWORD);
        lock.findViewById(R.id.btn_unlock).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
    }
}
