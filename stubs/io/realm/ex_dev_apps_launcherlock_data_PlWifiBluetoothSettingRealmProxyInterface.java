/*
 * Stand-in for the accessor interface Realm's annotation processor generates for the app's
 * PlWifiBluetoothSetting model (the processor and its native engine are not used on the JVM).
 * PlWifiBluetoothSetting implements it with plain field reads and writes.
 */
package io.realm;

public interface ex_dev_apps_launcherlock_data_PlWifiBluetoothSettingRealmProxyInterface {

    boolean realmGet$bluetoothsetting();

    void realmSet$bluetoothsetting(boolean value);

    boolean realmGet$wifienablesetting();

    void realmSet$wifienablesetting(boolean value);
}
