/*
 * Holds two boolean settings, one for Bluetooth and one for Wi-Fi enabling, as a Realm-persisted
 * object. Gson maps each field to the JSON key of the same name, and @Expose marks both fields for
 * serialization and parsing.
 */
package ex.dev.apps.launcherlock.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class PlWifiBluetoothSetting extends RealmObject {
    @SerializedName("bluetoothsetting")
    @Expose
    private boolean bluetoothsetting;

    @SerializedName("wifienablesetting")
    @Expose
    private boolean wifienablesetting;

    public boolean isWifienablesetting() {
        return wifienablesetting;
    }

    public void setWifienablesetting(boolean wifienablesetting) {
        this.wifienablesetting = wifienablesetting;
    }

    public boolean isBluetoothsetting() {
        return bluetoothsetting;
    }

    public void setBluetoothsetting(boolean bluetoothsetting) {
        this.bluetoothsetting = bluetoothsetting;
    }
}
