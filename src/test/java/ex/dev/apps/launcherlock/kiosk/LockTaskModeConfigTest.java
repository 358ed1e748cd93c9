/*
 * Checks that a second config delivered to the running kiosk replaces the first one. The test
 * starts LockTaskModeActivity with one launcher intent, then hands it a second intent through
 * onNewIntent. It then checks three things: the first screen's clock task was cancelled, only one
 * LauncherLockConfig row remains, and the stored app rows are exactly the second config's visible
 * and hidden apps.
 */
package ex.dev.apps.launcherlock.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.data.AppAttributeInfo;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.util.AES256Util;
import ex.dev.apps.launcherlock.util.Utils;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockTaskModeConfigTest {
    @Before
    public void setUp() {
        // Each test starts from a reset, provisioned device, so rows left by an earlier test
        // cannot count toward the single-config and app-list assertions.
        KioskDevice.reset();
        KioskDevice.provision();
    }

    @Test
    public void secondConfigReplacesTheFirst() throws Exception {
        ActivityController<LockTaskModeActivity> kiosk = Robolectric.buildActivity(LockTaskModeActivity.class,
                launcherIntent(config("First", "com.example.one", "com.example.hiddenone"))).setup();

        // The clock task is read through the private field before newIntent runs, so the reference
        // still points at the first screen's task and not at whatever the field holds afterwards.
        AsyncTask<?, ?, ?> firstClock = ReflectionHelpers.getField(kiosk.get(), "mAsyncWatch");
        // LockTaskModeActivity is singleTask: the running kiosk gets the next config in onNewIntent.
        kiosk.newIntent(launcherIntent(config("Second", "com.example.two", "com.example.hiddentwo")));
        assertTrue(firstClock.isCancelled()); // the new config's screen runs its own clock

        assertEquals("Second", new Utils().getLauncherLockConfig().getCompany());
        // Exactly one row means the second config was stored in place of the first, not beside it.
        assertEquals(1, Realm.getDefaultInstance().where(LauncherLockConfig.class).findAll().size());
        List<String> apps = new ArrayList<>();
        for (AppAttributeInfo app : Realm.getDefaultInstance().where(AppAttributeInfo.class).findAll()) {
            apps.add(app.getPackagename());
        }
        // The visible app comes before the hidden app in this order, and neither of the first
        // config's packages is left.
        assertEquals(Arrays.asList("com.example.two", "com.example.hiddentwo"), apps);
    }

    /** The intent with which LauncherLockActivity, started from the launcher, starts the kiosk. */
    private static Intent launcherIntent(String json) throws Exception {
        // Writes the JSON as a config file, starts from the launcher, and returns the next
        // activity start that the shadow recorded. Reading it consumes that entry.
        return shadowOf(KioskDevice.startFromLauncher(KioskDevice.writeConfig(json))).getNextStartedActivity();
    }

    private static String config(String company, String app, String hiddenApp) throws Exception {
        // Values are spliced into the JSON without escaping, so company and package strings must
        // not contain quotes or backslashes. The password is stored AES-encrypted with AES_KEY,
        // and the hidden app gets an empty activityname.
        return "{\"powerlauncher_config\": {\"password\": \"" + AES256Util.Encrypt("admin1", AES256Util.AES_KEY) + "\","
                + " \"company\": \"" + company + "\", \"appinfo\": [{\"row\": 0, \"col\": 0, \"packagename\": \"" + app
                + "\", \"activityname\": \"" + app + ".Main\"}], \"hiddenAppinfo\": [{\"row\": 0, \"col\": 0,"
                + " \"packagename\": \"" + hiddenApp + "\", \"activityname\": \"\"}]}}";
    }
}
