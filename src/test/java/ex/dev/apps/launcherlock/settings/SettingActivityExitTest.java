/*
 * Follows the whole exit path out of the kiosk. The settings icon opens SettingActivity for a
 * result, and its exit entry opens PFLockActivity for a result. The lock accepts the admin
 * password there, and settings then finishes with EXTRA_REQUEST_EXIT_KIOSK. Given that result, the
 * kiosk clears its kiosk packages, starts LauncherLockActivity with the disabled action and
 * finishes. Robolectric does not hand results between activities, so each result is passed back by
 * hand with receiveResult, under the intent that started that activity.
 */
package ex.dev.apps.launcherlock.settings;

import static ex.dev.apps.launcherlock.KioskDevice.config;
import static ex.dev.apps.launcherlock.KioskDevice.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.LauncherLockActivity;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.kiosk.LockTaskModeActivity;
import ex.dev.apps.launcherlock.kiosk.PFLockActivity;
import ex.dev.apps.launcherlock.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityExitTest {
    @Before
    public void setUp() {
        KioskDevice.reset();
        KioskDevice.provision();
        KioskDevice.installApp("com.example.scanner", "com.example.scanner.Main", "Scanner");
    }

    @After
    public void tearDown() {
        KioskDevice.closeKiosks();
    }

    /**
     * Types the password and taps unlock, in that order, as a user would.
     */
    private static void unlock(PFLockActivity lock, String password) {
        ((EditText) lock.findViewById(R.id.edit_lock_password)).setText(password);
        lock.findViewById(R.id.btn_unlock).performClick();
    }

    @Test
    public void exitAsksTheAdminPasswordThenTheKioskExits() throws Exception {
        LockTaskModeActivity kiosk = KioskDevice.lockOn(config(tile(0, 0, "com.example.scanner", "com.example.scanner.Main", false)));
        kiosk.findViewById(R.id.iv_settings).performClick();
        // The settings start is captured to build SettingActivity and, later, to address its
        // result back to the kiosk.
        ShadowActivity.IntentForResult toSettings = shadowOf(kiosk).getNextStartedActivityForResult();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings.intent).setup().get();

        settings.findViewById(R.id.tv_exit).performClick();
        ShadowActivity.IntentForResult toPassword = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PFLockActivity.class.getName(), toPassword.intent.getComponent().getClassName());
        PFLockActivity lock = Robolectric.buildActivity(PFLockActivity.class, toPassword.intent).setup().get();

        // Started from settings, the lock screen rejects the screen-lock password and accepts only
        // the admin password, the opposite of the screen-off lock.
        unlock(lock, KioskDevice.SCREEN_LOCK_PASSWORD);
        assertFalse(lock.isFinishing());
        unlock(lock, KioskDevice.ADMIN_PASSWORD);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // The lock's code and data go back to settings under the same intent that started the
        // lock.
        shadowOf(settings).receiveResult(toPassword.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(settings.isFinishing());
        Intent exit = shadowOf(settings).getResultIntent();
        assertTrue(exit.getBooleanExtra(Utils.EXTRA_REQUEST_EXIT_KIOSK, false));

        shadowOf(kiosk).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), exit);
        // After exit no kiosk packages remain stored.
        assertNull(Utils.getKioskPackages());
        // The exit hands over to LauncherLockActivity with the disabled action before the kiosk
        // finishes.
        Intent lockOff = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(LauncherLockActivity.class.getName(), lockOff.getComponent().getClassName());
        assertEquals(Utils.ACTION_NAME_LAUNCHER_LOCK_DISABLED, lockOff.getAction());
        assertTrue(kiosk.isFinishing());
    }
}
