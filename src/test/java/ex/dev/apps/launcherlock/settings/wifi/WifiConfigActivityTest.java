/*
 * Robolectric tests of WifiConfigActivity, the Wi-Fi dialog. Each test resolves the dialog action
 * through the package manager, starts the activity with a ScanResult, fills the fields and presses
 * OK. It then reads the saved configurations back from WifiManager. The scan result's capabilities
 * string decides the key management, and the activity finishes at once when no scan result is
 * given.
 */
package ex.dev.apps.launcherlock.settings.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigActivityTest {
    /** The Wi-Fi dialog as the action WifiSettingActivity sends resolves it. */
    private static WifiConfigActivity open(ScanResult scanResult) {
        Intent intent = new Intent("com.android.settings.WIFI_DIALOG");
        // A null scan result leaves the extra out, which closesWithoutScanResult relies on.
        if (scanResult != null) {
            intent.putExtra("key_scan_result", scanResult);
        }
        ResolveInfo target = KioskDevice.app().getPackageManager().resolveActivity(intent, 0);
        // Checks that the action resolves to this activity, so the intent the Wi-Fi list sends
        // reaches it.
        assertEquals(WifiConfigActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(WifiConfigActivity.class, intent).setup().get();
    }

    @Test
    public void wpaNetworkIsAddedSavedAndConnectedWithTheTypedPassword() {
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.capabilities = "[WPA2-PSK-CCMP][ESS]";
        WifiConfigActivity a = open(cafe);
        ((TextView) a.findViewById(R.id.edit_password)).setText("secret123");
        a.findViewById(R.id.btn_ok).performClick();

        WifiManager wifi = a.getSystemService(WifiManager.class);
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        // SSID and password are stored in double quotes, as WifiConfiguration expects for text
        // values.
        assertEquals("\"Cafe\"", networks.get(0).SSID);
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
        // [WPA2-PSK-CCMP] in the capabilities selects WPA_PSK key management.
        assertTrue(networks.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // Robolectric's connect() makes the network the connected one.
        assertEquals("\"Cafe\"", wifi.getConnectionInfo().getSSID());
    }

    @Test
    public void openAndEnterpriseNetworksGetTheirKeyManagement() {
        ScanResult lobby = new ScanResult();
        lobby.SSID = "Lobby";
        lobby.capabilities = "[ESS]";
        // Lobby is saved in a first dialog, and its capabilities hold only [ESS], so it gets no
        // key management.
        open(lobby).findViewById(R.id.btn_ok).performClick();
        ScanResult corp = new ScanResult();
        corp.SSID = "Corp";
        corp.capabilities = "[WPA2-EAP-CCMP][ESS]";
        WifiConfigActivity a = open(corp);
        ((TextView) a.findViewById(R.id.edit_identity)).setText("ann");
        a.findViewById(R.id.btn_ok).performClick();

        List<WifiConfiguration> networks = a.getSystemService(WifiManager.class).getConfiguredNetworks();
        // Index 0 is Lobby and index 1 is Corp, which relies on the configured list keeping the
        // order the networks were added in.
        assertTrue(networks.get(0).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        // [WPA2-EAP-CCMP] selects WPA_EAP, and the typed identity goes into the enterprise config.
        assertTrue(networks.get(1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
        assertEquals("ann", networks.get(1).enterpriseConfig.getIdentity());
    }

    @Test
    public void closesWithoutScanResult() {
        // Without the scan-result extra the activity is already finishing once setup returns.
        assertTrue(open(null).isFinishing());
    }
}
