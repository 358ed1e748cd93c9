/*
 * Realm-stored display flags, filled by Gson from the config's plDisplaySetting object and read
 * through the is* getters; the class has no setters.
 */
package ex.dev.apps.launcherlock.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of the display rows the settings screen offers. Its fields are the ones Migration
 * creates for PlDisplaySetting.
 */
public class PlDisplaySetting extends RealmObject {
    @SerializedName("brightnesssetting")
    @Expose
    private boolean brightnesssetting;

    @SerializedName("adaptivebrightnesssetting")
    @Expose
    private boolean adaptivebrightnesssetting;

    @SerializedName("screenrotationsetting")
    @Expose
    private boolean screenrotationsetting;

    @SerializedName("screentimeoutsetting")
    @Expose
    private boolean screentimeoutsetting;

    public boolean isBrightnesssetting() {
        return brightnesssetting;
    }

    public boolean isAdaptivebrightnesssetting() {
        return adaptivebrightnesssetting;
    }

    public boolean isScreenrotationsetting() {
        return screenrotationsetting;
    }

    public boolean isScreentimeoutsetting() {
        return screentimeoutsetting;
    }
}
