package ex.dev.apps.launcherlock.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.ex_dev_apps_launcherlock_data_PlWifiBluetoothSettingRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class PlWifiBluetoothSetting extends RealmObject
        implements ex_dev_apps_launcherlock_data_PlWifiBluetoothSettingRealmProxyInterface {
    @SerializedName("bluetoothsetting")
    @Expose
    private boolean bluetoothsetting;

    @SerializedName("wifienablesetting")
    @Expose
    private boolean wifienablesetting;

    public PlWifiBluetoothSetting() {
        // Realm builds managed objects as proxy subclasses. Their object context must be injected
        // before any accessor runs, while plain "new" instances skip this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The public accessors go through realmGet$/realmSet$ so that a managed proxy's overrides read
     * and write the database rather than the raw field.
     */
    public boolean isWifienablesetting() {
        return realmGet$wifienablesetting();
    }

    public void setWifienablesetting(boolean wifienablesetting) {
        realmSet$wifienablesetting(wifienablesetting);
    }

    public boolean isBluetoothsetting() {
        return realmGet$bluetoothsetting();
    }

    public void setBluetoothsetting(boolean bluetoothsetting) {
        realmSet$bluetoothsetting(bluetoothsetting);
    }

    @Override
    public boolean realmGet$bluetoothsetting() {
        // Reached only on unmanaged instances, because proxies override these methods.
        return bluetoothsetting;
    }

    @Override
    public boolean realmGet$wifienablesetting() {
        return wifienablesetting;
    }

    @Override
    public void realmSet$bluetoothsetting(boolean bluetoothsetting) {
        this.bluetoothsetting = bluetoothsetting;
    }

    @Override
    public void realmSet$wifienablesetting(boolean wifienablesetting) {
        this.wifienablesetting = wifienablesetting;
    }
}
