/*
 * Robolectric tests of the Wi-Fi settings screen, driven through the shadow of the application's
 * WifiManager. The tests stage Wi-Fi state, scan results and saved networks on that shadow, open
 * WifiSettingActivity, then click the switch, list items and popup menu. Scan results reach the
 * list only after the scan-results broadcast is sent and the main looper is idled, so openWithScan
 * does both after setup. The EXTRA_WIFI_CONFIG_ENABLE extra the screen starts with decides whether
 * unsaved and saved networks open the Wi-Fi dialog.
 */
package ex.dev.apps.launcherlock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupMenu;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingActivityTest {
    /**
     * Fetched from the application context. Its shadow is where scans and saved networks are
     * staged and where the assertions read them back.
     */
    private final WifiManager wifi = KioskDevice.app().getSystemService(WifiManager.class);

    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID ends in the SSID's length, so Home and HOME both end in :04, Office in :06 and
        // the empty SSID in :00.
        result.BSSID = "00:00:00:00:00:0" + ssid.length();
        result.capabilities = capabilities;
        return result;
    }

    /** Opens the screen and delivers a scan of Home (twice), Office and a hidden network. */
    private WifiSettingActivity openWithScan(boolean configEnable) {
        // There are four results but two expected rows: HOME must merge with Home, and the empty,
        // hidden SSID must be dropped.
        shadowOf(wifi).setScanResults(Arrays.asList(network("Home", "[WPA2-PSK-CCMP]"),
                network("HOME", "[WPA2-PSK-CCMP]"), network("Office", "[WPA2-PSK-CCMP]"), network("", "[ESS]")));
        Intent start = new Intent(KioskDevice.app(), WifiSettingActivity.class)
                .putExtra(SettingActivity.EXTRA_WIFI_CONFIG_ENABLE, configEnable);
        WifiSettingActivity a = Robolectric.buildActivity(WifiSettingActivity.class, start).setup().get();
        // The broadcast is queued on the main looper, and idle() runs the receiver registered
        // during setup, so the list is filled before returning.
        KioskDevice.app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static int saved(WifiManager wifi, String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration SSIDs are stored in double quotes, so "Office" here matches the
        // scanned Office.
        config.SSID = "\"" + ssid + "\"";
        // Returns the new network id, which the tests compare with the id the screen enables or
        // forgets.
        return wifi.addNetwork(config);
    }

    @Test
    public void switchTurnsWifiOnAndOff() {
        wifi.setWifiEnabled(false);
        WifiSettingActivity a = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
        View list = a.findViewById(R.id.linear_wifi_list);
        // With Wi-Fi off the network list is hidden, and each click on the switch flips both the
        // Wi-Fi state and the list.
        assertEquals(View.GONE, list.getVisibility());

        a.findViewById(R.id.switch_wifi_state).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, list.getVisibility());

        a.findViewById(R.id.switch_wifi_state).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void switchingOffBeforeWifiIsEnabledEndsTheWaitForIt() throws Exception {
        wifi.setWifiEnabled(false);
        // The shadow can no longer change the Wi-Fi state, so the first click leaves Wi-Fi off and
        // the screen waiting for it.
        shadowOf(wifi).setWifiModifiable(false);
        WifiSettingActivity a = Robolectric.buildActivity(WifiSettingActivity.class).setup().get();
        a.findViewById(R.id.switch_wifi_state).performClick();
        a.findViewById(R.id.switch_wifi_state).performClick();
        // Polls up to 20 times at 100 ms, two seconds in all, for the wait started by the first
        // click to end after the second.
        for (int i = 0; i < 20 && waiting(); i++) {
            Thread.sleep(100);
        }
        assertFalse(waiting());
    }

    /**
     * Counts the screen as waiting when any live thread has a frame in a nested or anonymous class
     * of WifiSettingActivity, whose names start with the outer name followed by $.
     */
    private static boolean waiting() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(WifiSettingActivity.class.getName() + "$")) return true;
            }
        }
        return false;
    }

    @Test
    public void leavingTheScreenUnregistersItsReceiver() {
        Robolectric.buildActivity(WifiSettingActivity.class).setup().destroy();
        // After destroy() no receiver may remain for the scan-results action, so scans made after
        // leaving the screen reach nothing.
        assertFalse(shadowOf(KioskDevice.app()).hasReceiverForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
    }

    @Test
    public void scanListsOneRowPerSsidWithTheConnectedOneChecked() {
        // A connected Wi-Fi active network plus connection info for Home tell the screen which row
        // to check.
        shadowOf(KioskDevice.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("Home".getBytes()).build());
        ListView list = openWithScan(false).findViewById(R.id.listview_wifi);

        // Two rows come from four results: Home, merged with HOME, at 0 and Office at 1.
        assertEquals(2, list.getAdapter().getCount());
        CheckedTextView home = (CheckedTextView) list.getAdapter().getView(0, null, list);
        CheckedTextView office = (CheckedTextView) list.getAdapter().getView(1, null, list);
        assertEquals("Home", home.getText().toString());
        assertTrue(home.isChecked());
        assertEquals("Office", office.getText().toString());
        assertFalse(office.isChecked());
    }

    @Test
    public void tapOnSavedNetworkConnectsIt() {
        // Office is saved before the screen opens, so its row at position 1 is known as saved.
        int officeId = saved(wifi, "Office");
        WifiSettingActivity a = openWithScan(false);
        ListView list = a.findViewById(R.id.listview_wifi);
        shadowOf(list).performItemClick(1);
        // The last enabled network pair holds the network id and whether other networks were
        // disabled, and both must match a connect to Office.
        assertEquals(officeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);

        // Without Wi-Fi configuration, an unsaved network opens nothing.
        shadowOf(list).performItemClick(0);
        // Home at position 0 is unsaved, and with configuration off no dialog is started.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withConfigurationUnsavedOpensDialogAndSavedOffersForgetAndModify() {
        int officeId = saved(wifi, "Office");
        WifiSettingActivity a = openWithScan(true);
        ListView list = a.findViewById(R.id.listview_wifi);

        // With configuration on, tapping unsaved Home starts the Wi-Fi dialog for its scan result.
        shadowOf(list).performItemClick(0);
        assertDialogFor("Home", shadowOf(a).getNextStartedActivity());

        // The long-click listener is called directly on Office's row, which is saved and is
        // expected to offer the popup.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.action_modify_ssid));
        assertDialogFor("Office", shadowOf(a).getNextStartedActivity());

        // Forget removes the saved Office configuration by its id and reports Done in a toast.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.action_forget_ssid));
        assertEquals(null, shadowOf(wifi).getWifiConfiguration(officeId));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    private static void assertDialogFor(String ssid, Intent intent) {
        // The dialog is started by this action and carries the ScanResult under key_scan_result.
        assertEquals("com.android.settings.WIFI_DIALOG", intent.getAction());
        ScanResult result = intent.getParcelableExtra("key_scan_result");
        assertEquals(ssid, result.SSID);
    }
}
