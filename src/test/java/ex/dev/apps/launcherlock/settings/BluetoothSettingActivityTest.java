/*
 * Tests BluetoothSettingActivity against Robolectric's shadow Bluetooth adapter. The on/off switch
 * toggles the adapter and shows or hides the info panel and paired list. Discovery results are
 * listed once per name, case-insensitively, and devices without a name are skipped. Tapping a
 * found device asks before bonding. Incoming pairing requests are answered automatically only for
 * that device and only for the plain variant. The tests send adapter and device broadcasts
 * themselves and drain the main looper so the activity's receivers run before each check.
 */
package ex.dev.apps.launcherlock.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSettingActivityTest {
    /**
     * The activity uses the same default adapter, so shadow changes made here are what it sees.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() {
        // The info text checked later expects this name.
        adapter.setName("Kiosk");
    }

    private BluetoothDevice device(String address, String name) {
        // getRemoteDevice builds a device for the address; the name is then set on its shadow, and
        // null is allowed to test nameless devices.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private static void broadcast(Intent intent) {
        KioskDevice.app().sendBroadcast(intent);
        // Idling runs the registered receivers; without it the list and dialogs would not yet
        // reflect the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void found(BluetoothDevice device) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /**
     * Joins each row's name with a trailing ';', so two rows give "A;B;". It casts every adapter
     * item to BluetoothDevice, so both lists must hold devices.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((BluetoothDevice) list.getAdapter().getItem(i)).getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void switchTurnsBluetoothOnAndOffAndListsPairedDevices() {
        // Bluetooth starts off with one bonded device, so turning it on must reveal exactly that
        // device in the paired list.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("00:11:22:33:44:01", "Headset")));
        BluetoothSettingActivity a = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
        View info = a.findViewById(R.id.linear_bluetooth_info);

        a.findViewById(R.id.switch_bluetooth_state).performClick();
        assertTrue(adapter.isEnabled());
        // The test sends STATE_ON itself. Reacting to it, the activity shows the info panel, the
        // name, the paired devices, and starts discovery.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Device name: Kiosk", ((TextView) a.findViewById(R.id.text_bt_info)).getText().toString());
        assertEquals("Headset;", names(a.findViewById(R.id.listview_bt_paired_devices)));
        assertTrue(adapter.isDiscovering());

        // Turning off disables the adapter and hides the panel straight away, without a state
        // broadcast.
        a.findViewById(R.id.switch_bluetooth_state).performClick();
        assertFalse(adapter.isEnabled());
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void discoveryListsOneRowPerNameAndLeavesNamelessOut() {
        BluetoothSettingActivity a = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
        // Of four found devices, the nameless one is left out and "PRINTER" is dropped as a
        // case-insensitive duplicate of the earlier "Printer". That leaves two rows, in arrival
        // order.
        found(device("00:11:22:33:44:02", "Printer"));
        found(device("00:11:22:33:44:03", null));
        found(device("00:11:22:33:44:04", "PRINTER"));
        found(device("00:11:22:33:44:05", "Scanner"));
        assertEquals("Printer;Scanner;", names(a.findViewById(R.id.listview_bt_scan_devices)));
    }

    @Test
    public void tapAsksToPairBondsAndConfirmsThatDevicesPairingRequest() throws Exception {
        BluetoothSettingActivity a = Robolectric.buildActivity(BluetoothSettingActivity.class).setup().get();
        BluetoothDevice printer = device("00:11:22:33:44:02", "Printer");
        BluetoothDevice other = device("00:11:22:33:44:09", "Other");
        // Makes the shadow's createBond succeed, so a bond started by the dialog reaches
        // BOND_BONDED.
        shadowOf(printer).setCreatedBond(true);
        found(printer);

        shadowOf((ListView) a.findViewById(R.id.listview_bt_scan_devices)).performItemClick(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pair with Printer?", shadowOf(ask).getMessage().toString());
        // Confirming the dialog starts the bond; idling lets the bond state settle before the
        // check.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BluetoothDevice.BOND_BONDED, printer.getBondState());

        // A request from another device is left to the user.
        broadcast(pairingRequest(other, 42));
        assertNull(shadowOf(other).getPin());
        assertNull(shadowOf(other).getPairingConfirmation());
        // So is a passkey to compare.
        broadcast(pairingRequest(printer, 42).putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT,
                BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION));
        assertNull(shadowOf(printer).getPairingConfirmation());

        // With no variant extra, the printer's key 42 is set as a six-digit zero-padded PIN,
        // "000042" in UTF-8, and the pairing is confirmed.
        broadcast(pairingRequest(printer, 42));
        assertArrayEquals("000042".getBytes("UTF-8"), shadowOf(printer).getPin());
        assertTrue(shadowOf(printer).getPairingConfirmation());
    }

    private static Intent pairingRequest(BluetoothDevice device, int key) {
        // No pairing variant is set here; callers add it when they need a specific one.
        return new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_KEY, key);
    }
}
