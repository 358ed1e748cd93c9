/*
 * Gson target for the config file's powerlauncher_config object, with no accessors or logic: its
 * values only pass through by field key. Keys absent from the file leave objects and lists null,
 * booleans false and colCount 0.
 */
package ex.dev.apps.launcherlock.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "powerlauncher_config" object of the config file. It is turned back into JSON and stored as
 * a LauncherLockConfig, so every field carries LauncherLockConfig's name and type.
 */
public class PowerLauncherEntity {
    /**
     * The password is kept as the encrypted text from the file; the config test expects the same
     * encrypted string in the stored config.
     */
    @SerializedName("password")
    @Expose
    private String password;

    @SerializedName("company")
    @Expose
    private String company;

    @SerializedName("wallpaper")
    @Expose
    private String wallpaper;

    /**
     * Each entry carries row, col, packagename, activityname and launch.
     */
    @SerializedName("appinfo")
    @Expose
    private List<AppAttributeInfo> appinfo;

    /**
     * The rest* values are free text, stored with their case as given: the config test passes
     * Disable, disable and DISABLE and reads each back unchanged.
     */
    @SerializedName("restScreenCapture")
    @Expose
    private String restScreenCapture;

    @SerializedName("restDebugFeature")
    @Expose
    private String restDebugFeature;

    @SerializedName("restMediaMount")
    @Expose
    private String restMediaMount;

    @SerializedName("restUsbFileTransfer")
    @Expose
    private String restUsbFileTransfer;

    @SerializedName("plDisplaySetting")
    @Expose
    private PlDisplaySetting plDisplaySetting;

    @SerializedName("plSoundSetting")
    @Expose
    private PlSoundSetting plSoundSetting;

    @SerializedName("plWifiBtSetting")
    @Expose
    private PlWifiBluetoothSetting plWifiBtSetting;

    @SerializedName("hiddenAppinfo")
    @Expose
    private List<AppAttributeInfo> hiddenAppinfo;

    @SerializedName("screenLockEnable")
    @Expose
    private boolean screenLockEnable;

    @SerializedName("screenLockPassword")
    @Expose
    private String screenLockPassword;

    @SerializedName("colCount")
    @Expose
    private int colCount;

    @SerializedName("gpssetting")
    @Expose
    private boolean gpssetting;

    @SerializedName("wificonfigenable")
    @Expose
    private boolean wificonfigenable;

    @SerializedName("restAppRecentKey")
    @Expose
    private String restAppRecentKey;
}
