/*
 * Checks the kiosk screen that LockTaskModeActivity shows after the lock is turned on. Each bad
 * config opens an error dialog whose negative button turns the lock off. Tiles start an app, its
 * launcher activity or a URL, and the status icons follow their system broadcasts. The settings
 * icon opens settings, and an OK result ends lock-task mode. The helpers send broadcasts and then
 * idle the main looper, so receivers have run before any assertion, and they read icons back by
 * resource id.
 */
package ex.dev.apps.launcherlock.kiosk;

import static ex.dev.apps.launcherlock.KioskDevice.config;
import static ex.dev.apps.launcherlock.KioskDevice.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.LauncherLockActivity;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.admin.LauncherLockDevAdminReceiver;
import ex.dev.apps.launcherlock.settings.SettingActivity;
import ex.dev.apps.launcherlock.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LockTaskModeActivityTest {
    private static final String SCANNER = "com.example.scanner";
    private static final String SCANNER_MAIN = "com.example.scanner.Main";

    @Before
    public void setUp() {
        KioskDevice.reset();
        KioskDevice.provision();
        KioskDevice.installApp(SCANNER, SCANNER_MAIN, "Scanner");
    }

    @After
    public void tearDown() {
        KioskDevice.closeKiosks();
    }

    private static void send(Intent intent) {
        KioskDevice.app().sendBroadcast(intent);
        // Broadcast receivers run on the main looper, so it is idled before the caller asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the resource id the shown drawable was created from, so icons compare as R.drawable
     * values.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Turning the lock off means starting LauncherLockActivity with the disable action and
     * finishing the kiosk.
     */
    private static void assertLockOffStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherLockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Utils.ACTION_NAME_LAUNCHER_LOCK_DISABLED, next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configErrorsShowTheirDialogWhoseButtonTurnsTheLockOff() throws Exception {
        // Twenty-one tiles, four per row: tile i goes to row i / 4 and column i % 4, so the last,
        // i = 20, lands at row 5, column 0.
        JSONObject[] tooMany = new JSONObject[21];
        for (int i = 0; i < tooMany.length; i++) {
            tooMany[i] = tile(i / 4, i % 4, SCANNER, SCANNER_MAIN, false);
        }
        // Both an empty admin password and 1234 give the same missing-password message. The other
        // cases cover a wallpaper path that does not exist, too many tiles, a tile of this app
        // itself, and no tiles at all.
        Object[][] cases = {
                {config(tile(0, 0, SCANNER, SCANNER_MAIN, false)).put("password", ""), R.string.msg_admin_password_no_exist},
                {config(tile(0, 0, SCANNER, SCANNER_MAIN, false)).put("password", "1234"), R.string.msg_admin_password_no_exist},
                {config(tile(0, 0, SCANNER, SCANNER_MAIN, false)).put("wallpaper", "/no/such/wallpaper.png"),
                        R.string.msg_wallpaper_file_no_exist},
                {config(tooMany), R.string.msg_exceeded_apps},
                {config(tile(0, 0, "ex.dev.apps.launcherlock", LauncherLockActivity.class.getName(), false)),
                        R.string.msg_contain_restricted_apps},
                {config(), R.string.msg_apps_no_exist},
        };
        for (Object[] c : cases) {
            LockTaskModeActivity kiosk = KioskDevice.lockOn((JSONObject) c[0]);
            // Each lockOn opens a new dialog, so the latest one belongs to the current case.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(kiosk.getString((Integer) c[1]),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertLockOffStarted(kiosk);
        }
    }

    @Test
    public void tappingATileStartsItsAppOrUrl() throws Exception {
        KioskDevice.installApp("com.example.notes", "com.example.notes.Main", "Notes");
        // Tiles sit at positions 0, 1 and 2. The URL tile has Help as its package and the URL as
        // its activity.
        LockTaskModeActivity kiosk = KioskDevice.lockOn(config(
                tile(0, 0, SCANNER, SCANNER_MAIN, false),
                tile(0, 1, "Help", "https://example.com/help", false),
                tile(0, 2, "com.example.notes", "", false)));
        RecyclerView grid = kiosk.findViewById(R.id.app_recycler_view);
        ShadowActivity shadow = shadowOf(kiosk);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(new ComponentName(SCANNER, SCANNER_MAIN), shadow.getNextStartedActivity().getComponent());

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // With no browser installed, the URL opens through a plain ACTION_VIEW intent.
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/help"), view.getData());

        // The browser is installed after lockOn and the same tile switches to it, so the choice is
        // made on each tap.
        KioskDevice.installApp(Utils.EMBROWSER_PACKAGE, "ex.dev.tool.embrowser.Main", "Browser");
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(LockTaskModeActivity.ACTION_EMBROWSER, browser.getAction());
        assertEquals("https://example.com/help", browser.getStringExtra(LockTaskModeActivity.EXTRA_WEB_URL));

        // A tile without activity name starts the package's launcher activity.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"),
                shadow.getNextStartedActivity().getComponent());
    }

    @Test
    public void statusIndicatorsFollowTheirBroadcasts() throws Exception {
        // The serial number comes from the system property overridden here.
        ShadowSystemProperties.override("ro.serialno", "SN-4711");
        // From Android 10, READ_PHONE_STATE alone does not give the IMEI.
        shadowOf(KioskDevice.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(KioskDevice.app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        LockTaskModeActivity kiosk = KioskDevice.lockOn(config(tile(0, 0, SCANNER, SCANNER_MAIN, false)));
        assertEquals("SN-4711", ((TextView) kiosk.findViewById(R.id.text_serial_num)).getText().toString());
        // The clock shows year-month-day hours:minutes:seconds.
        assertTrue(((TextView) kiosk.findViewById(R.id.text_watch)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A level of 60 while discharging picks the ic_battery_std3 icon and the text 60%.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(R.drawable.ic_battery_std3, imageOf(kiosk, R.id.img_battery));
        assertEquals("60%", ((TextView) kiosk.findViewById(R.id.text_battery)).getText().toString());
        // Charging shows the full charging icon even though this broadcast carries no level.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(R.drawable.ic_battery_charging_full, imageOf(kiosk, R.id.img_battery));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The wifi type name is set through reflection so the indicator can read it.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves it unset
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.img_wifi).getVisibility());
        assertEquals(R.drawable.ic_wifi_2, imageOf(kiosk, R.id.img_wifi));
        // The same NetworkInfo, now disconnected, switches the icon to wifi-off.
        shadowOf(wifi).setDetailedState(NetworkInfo.DetailedState.DISCONNECTED);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        assertEquals(R.drawable.ic_wifi_off, imageOf(kiosk, R.id.img_wifi));

        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.img_bluetooth).getVisibility());
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(View.GONE, kiosk.findViewById(R.id.img_bluetooth).getVisibility());

        // Only the broadcast makes the kiosk read the GPS provider again, so the provider is
        // enabled before it is sent.
        shadowOf(kiosk.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        send(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.img_gps).getVisibility());

        send(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_ON));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.img_nfc).getVisibility());
        send(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF));
        assertEquals(View.GONE, kiosk.findViewById(R.id.img_nfc).getVisibility());

        assertEquals(View.GONE, kiosk.findViewById(R.id.img_missed_call).getVisibility());
        // A call-log cursor with one row stands for one missed call. Its close method does
        // nothing, so the kiosk can close it after reading.
        shadowOf(KioskDevice.app().getContentResolver()).setCursor(Uri.parse("content://call_log/calls"), new BaseCursor() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public void close() {
            }
        });
        // An idle phone state makes the kiosk query the call log and show the missed-call icon.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.img_missed_call).getVisibility());
    }

    @Test
    public void batteryShowsOnADeviceWithoutBluetooth() throws Exception {
        // With Bluetooth unsupported, battery updates must still reach the icon; the broadcast
        // carries only a level, and 60 still maps to ic_battery_std3.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        LockTaskModeActivity kiosk = KioskDevice.lockOn(config(tile(0, 0, SCANNER, SCANNER_MAIN, false)));
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60));
        assertEquals(R.drawable.ic_battery_std3, imageOf(kiosk, R.id.img_battery));
    }

    @Test
    public void settingsIconOpensSettingsWhoseOkEndsLockTask() throws Exception {
        LockTaskModeActivity kiosk = KioskDevice.lockOn(config(tile(0, 0, SCANNER, SCANNER_MAIN, false)));
        // Advances 100 ms so the lock-task start posted by the kiosk has run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(kiosk).isLockTask());

        kiosk.findViewById(R.id.iv_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(kiosk).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The settings screen is opened for a result with request code 4097.
        assertEquals(4097, settings.requestCode);

        // An OK result from settings stops lock-task mode, empties the lock-task package list and
        // turns the lock off.
        shadowOf(kiosk).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertFalse(shadowOf(kiosk).isLockTask());
        DevicePolicyManager dpm = kiosk.getSystemService(DevicePolicyManager.class);
        assertEquals(0, dpm.getLockTaskPackages(LauncherLockDevAdminReceiver.getComponentName(kiosk)).length);
        assertLockOffStarted(kiosk);
    }
}
