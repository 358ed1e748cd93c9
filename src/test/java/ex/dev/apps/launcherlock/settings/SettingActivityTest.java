/*
 * Robolectric tests of the settings menu screen. Each test stores a LauncherLockConfig in the
 * default Realm and builds SettingActivity through its full lifecycle. It then clicks the screen's
 * views and checks which rows show, the secure location mode, the intent the Wi-Fi row starts and
 * the about dialog's text. Device values come from overridden system properties, and a property
 * changed between clicks shows up in the next dialog.
 */
package ex.dev.apps.launcherlock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Resets KioskDevice, then writes configJson as one LauncherLockConfig inside a transaction,
     * so the config is in place before setup() runs the activity through create, start and resume.
     */
    private static SettingActivity open(String configJson) {
        KioskDevice.reset();
        Realm.getDefaultInstance().executeTransaction(r -> r.createObjectFromJson(LauncherLockConfig.class, configJson));
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Returns the visibility of the five rows in this fixed order as one string such as "[0, 8, 8,
     * 0, 0]", where 0 is View.VISIBLE and 8 is View.GONE.
     */
    private static String rows(SettingActivity a) {
        return DisplaySettingActivityTest.visibility(a, R.id.linear_display, R.id.linear_sound,
                R.id.linear_wifi, R.id.linear_bluetooth, R.id.linear_gps_state);
    }

    @Test
    public void showsOnlyTheRowsTheConfigEnables() {
        SettingActivity a = open("{\"plDisplaySetting\":{\"screentimeoutsetting\":true},"
                + "\"plSoundSetting\":{},\"plWifiBtSetting\":{\"bluetoothsetting\":true},\"gpssetting\":true}");
        // Display shows because screentimeoutsetting is true, and sound hides because its object
        // sets no flag. Wi-Fi hides while Bluetooth shows, so the two rows are judged apart, and
        // gps shows from its own top-level flag.
        assertEquals("display, sound, wifi, bt, gps", "[0, 8, 8, 0, 0]", rows(a));

        a = open("{\"plSoundSetting\":{\"alarmvolumesetting\":true},\"plWifiBtSetting\":{\"wifienablesetting\":true}}");
        // This is the reverse case: one flag each in sound and Wi-Fi shows those rows, while
        // display, Bluetooth and gps, absent from the JSON, stay gone.
        assertEquals("display, sound, wifi, bt, gps", "[8, 0, 0, 8, 8]", rows(a));
    }

    @Test
    public void gpsSwitchWritesLocationMode() {
        // Mode 0 is stored before the screen opens, so the switch starts off and the first click
        // must turn it on.
        Settings.Secure.putInt(KioskDevice.app().getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        SettingActivity a = open("{\"gpssetting\":true}");
        View gps = a.findViewById(R.id.switch_gps_state);
        gps.performClick();
        // An off-to-on click writes mode 1, and the -1 default tells an unwritten key apart from a
        // written 0.
        assertEquals(1, Settings.Secure.getInt(a.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
        gps.performClick();
        assertEquals(0, Settings.Secure.getInt(a.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
    }

    @Test
    public void gpsSwitchShowsAnOnModeAndKeepsIt() {
        // Any nonzero mode, here 3, counts as on: the switch opens checked and the stored value is
        // not rewritten to 1.
        Settings.Secure.putInt(KioskDevice.app().getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        SettingActivity a = open("{\"gpssetting\":true}");
        assertTrue(((Switch) a.findViewById(R.id.switch_gps_state)).isChecked());
        assertEquals(3, Settings.Secure.getInt(a.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
    }

    @Test
    public void wifiRowWithoutConfigOpensWifiWithoutConfiguration() {
        // No config is written here, unlike the tests that go through open().
        KioskDevice.reset();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.linear_wifi).performClick();
        // Because the default is true, the assertion fails if the extra is missing, not only if it
        // is true.
        assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra(SettingActivity.EXTRA_WIFI_CONFIG_ENABLE, true));
    }

    @Test
    public void aboutShowsAppNameVersionAndDeviceValues() {
        // These overrides feed the device-information values. The Bluetooth address property is
        // left unset, so it reads as missing and the dialog shows N/A.
        ShadowSystemProperties.override("ro.vendor.device.major", "87");
        ShadowSystemProperties.override("ro.serialno", "SN0042");
        ShadowSystemProperties.override("ro.boot.wifimacaddr", "00:11:22:33:44:55");
        SettingActivity a = open("{}");
        a.findViewById(R.id.linear_about).performClick();
        // getLatestDialog returns the dialog from the most recent click, so each later click is
        // checked on its own new dialog.
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Kiosk Launcher", text(about, R.id.tv_app_name));
        assertEquals("Version 1.0.22", text(about, R.id.tv_app_version));
        assertEquals("SN0042", text(about, R.id.tv_serial_number));
        assertEquals("00:11:22:33:44:55", text(about, R.id.tv_wifi_mac_address));
        assertEquals("N/A", text(about, R.id.tv_bluetooth_address));

        // Another model: the plain app name.
        ShadowSystemProperties.override("ro.vendor.device.major", "12");
        // The major number is changed to 12 after the first dialog, and the next click picks it
        // up, so the name differs from the one shown for 87.
        a.findViewById(R.id.linear_about).performClick();
        assertEquals("Launcher Lock", text(ShadowDialog.getLatestDialog(), R.id.tv_app_name));

        // From Android 10, READ_PHONE_STATE alone does not give the IMEI.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow now refuses phone-state reads despite the granted permission, yet the serial
        // field must still show the property value.
        shadowOf(a.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        a.findViewById(R.id.linear_about).performClick();
        assertEquals("SN0042", text(ShadowDialog.getLatestDialog(), R.id.tv_serial_number));
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the id is not a TextView, or NullPointerException if the
        // dialog has no such view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
