/*
 * Stand-in for the vendor device SDK's device.sdk.Information, which exists only on the vendor's
 * devices. Reports the values a device reports, read from Android system properties; a
 * Robolectric test sets them with ShadowSystemProperties.override.
 */
package device.sdk;

import android.os.RemoteException;
import android.os.SystemProperties;

public class Information {

    static final String PROP_MAJOR_NUMBER = "ro.vendor.device.major";
    static final String PROP_SERIAL_NUMBER = "ro.serialno";
    static final String PROP_WIFI_MAC_ADDRESS = "ro.boot.wifimacaddr";
    static final String PROP_BLUETOOTH_MAC_ADDRESS = "ro.boot.btmacaddr";

    private static final Information INSTANCE = new Information();

    private Information() {
    }

    public static Information getInstance() {
        return INSTANCE;
    }

    /** The device model's major number, or 0 when the property is missing or not a number. */
    public int getMajorNumber() throws RemoteException {
        return SystemProperties.getInt(PROP_MAJOR_NUMBER, 0);
    }

    /** Null when the device does not report it. */
    public String getSerialNumber() throws RemoteException {
        return property(PROP_SERIAL_NUMBER);
    }

    /** Null when the device does not report it. */
    public String getWifiMacAddress() throws RemoteException {
        return property(PROP_WIFI_MAC_ADDRESS);
    }

    /** Null when the device does not report it. */
    public String getBluetoothMacAddress() throws RemoteException {
        return property(PROP_BLUETOOTH_MAC_ADDRESS);
    }

    private static String property(String key) {
        String value = SystemProperties.get(key);
        return value == null || value.isEmpty() ? null : value;
    }
}
