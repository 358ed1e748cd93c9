package ex.dev.apps.launcherlock.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of the volume rows the sound screen offers. Its fields are the ones Migration
 * creates for PlSoundSetting.
 */
public class PlSoundSetting extends RealmObject {
    @SerializedName("ringtonevolumesetting")
    @Expose
    private boolean ringtonevolumesetting;

    @SerializedName("mediavolumesetting")
    @Expose
    private boolean mediavolumesetting;

    @SerializedName("alarmvolumesetting")
    @Expose
    private boolean alarmvolumesetting;

    public boolean isRingtonevolumesetting() {
        return ringtonevolumesetting;
    }

    public boolean isMediavolumesetting() {
        return mediavolumesetting;
    }

    public boolean isAlarmvolumesetting() {
        return alarmvolumesetting;
    }
}
