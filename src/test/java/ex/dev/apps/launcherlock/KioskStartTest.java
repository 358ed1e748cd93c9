/*
 * Checks that the bundled sample config, started from the launcher on a provisioned device with
 * one app installed, reaches the kiosk screen and shows its title. Each test starts with
 * KioskDevice.reset and ends with closeKiosks, so no kiosk or device state carries over into the
 * next test.
 */
package ex.dev.apps.launcherlock;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import ex.dev.apps.launcherlock.kiosk.LockTaskModeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class KioskStartTest {
    @Before
    public void setUp() {
        KioskDevice.reset();
    }

    @After
    public void tearDown() {
        KioskDevice.closeKiosks();
    }

    @Test
    public void sampleConfigStartsTheKiosk() {
        KioskDevice.provision();
        KioskDevice.installApp("com.example.scanner", "com.example.scanner.MainActivity", "Scanner");
        LockTaskModeActivity kiosk = KioskDevice.followToKiosk(
                KioskDevice.startFromLauncher(new File("sample/EmKiosk.json").getAbsolutePath()));
        // Passes only while sample/EmKiosk.json keeps this exact title.
        assertEquals("Warehouse Kiosk", ((TextView) kiosk.findViewById(R.id.tv_title)).getText().toString());
    }
}
