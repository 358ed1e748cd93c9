/*
 * Realm model for the launcher lock configuration. It holds password, company and wallpaper
 * strings, an app list and a hidden app list of AppAttributeInfo, and restriction strings. It also
 * holds links to display, sound and Wi-Fi/Bluetooth setting objects, screen lock fields, a column
 * count and two flags. Fields map one to one onto Realm columns, and the migration in
 * LauncherLockApplication adds columns by these same names, so renaming or adding a field needs a
 * matching schema version and migration branch. On a managed object Realm routes the plain getters
 * and setters to the database.
 */
package ex.dev.apps.launcherlock.data;

import io.realm.RealmList;
import io.realm.RealmObject;

public class LauncherLockConfig extends RealmObject
{
    //Database fields
    private String password;

    private String company;

    private String wallpaper;

    /**
     * List of linked AppAttributeInfo rows; hiddenAppinfo below is a second, separate list of the
     * same class.
     */
    private RealmList<AppAttributeInfo> appinfo;

    /**
     * Restriction values are stored as strings; the migration adds these columns only when they
     * are missing.
     */
    private String restScreenCapture;
    private String restDebugFeature;
    private String restMediaMount;
    private String restUsbFileTransfer;


    /**
     * The three settings links were added by the version 0 migration, so on rows that existed
     * before it they are null until set, and callers must handle null.
     */
    private PlDisplaySetting plDisplaySetting;

    private PlSoundSetting plSoundSetting;

    private PlWifiBluetoothSetting plWifiBtSetting;

    private RealmList<AppAttributeInfo> hiddenAppinfo;


    private boolean screenLockEnable;
    private String screenLockPassword;

    /**
     * Not set by the constructor, so it stays 0 until setColCount is called; rows migrated from an
     * older version also get 0.
     */
    private int colCount;

    /**
     * Both flags are also left false by the constructor and on migrated rows.
     */
    private boolean gpssetting;
    private boolean wificonfigenable;

    /**
     * Null unless set through its setter; the constructor does not take it.
     */
    private String restAppRecentKey;



    //Empty constructor needed by realm
    public LauncherLockConfig() {
    }

    /**
     * Fills fourteen of the eighteen fields. colCount, gpssetting, wificonfigenable and
     * restAppRecentKey keep their Java defaults: 0, false, false and null.
     */
    public LauncherLockConfig(String password, String company, String wallpaper, RealmList<AppAttributeInfo> appinfo, String restScreenCapture, String restDebugFeature, String restMediaMount, String restUSBFileTransfer,PlDisplaySetting plDisplaySetting,PlSoundSetting plSoundSetting,PlWifiBluetoothSetting plWifiBtSetting,RealmList<AppAttributeInfo> hiddenAppinfo,boolean screenLockEnable,String screenLockPassword)
    {
        this.password = password;
        this.company = company;
        this.wallpaper = wallpaper;
        this.appinfo = appinfo;
        this.restScreenCapture = restScreenCapture;
        this.restDebugFeature = restDebugFeature;
        this.restMediaMount = restMediaMount;
        this.restUsbFileTransfer = restUSBFileTransfer;
        this.plDisplaySetting = plDisplaySetting;
        this.plSoundSetting = plSoundSetting;
        this.plWifiBtSetting = plWifiBtSetting;
        this.hiddenAppinfo = hiddenAppinfo;
        this.screenLockEnable = screenLockEnable;
        this.screenLockPassword = screenLockPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }

    public RealmList<AppAttributeInfo> getAppinfo() {
        return appinfo;
    }

    public void setAppinfo(RealmList<AppAttributeInfo> appinfo) {
        this.appinfo = appinfo;
    }

    public String getRestScreenCapture() {
        return restScreenCapture;
    }

    public void setRestScreenCapture(String restScreenCapture) {
        this.restScreenCapture = restScreenCapture;
    }

    public String getRestDebugFeature() {
        return restDebugFeature;
    }

    public void setRestDebugFeature(String restDebugFeature) {
        this.restDebugFeature = restDebugFeature;
    }

    public String getRestMediaMount() {
        return restMediaMount;
    }

    public void setRestMediaMount(String restMediaMount) {
        this.restMediaMount = restMediaMount;
    }

    public String getRestUsbFileTransfer() {
        return restUsbFileTransfer;
    }

    public void setRestUsbFileTransfer(String restUsbFileTransfer) {
        this.restUsbFileTransfer = restUsbFileTransfer;
    }

    public PlDisplaySetting getPlDisplaySetting() {
        return plDisplaySetting;
    }

    public void setPlDisplaySetting(PlDisplaySetting plDisplaySetting) {
        this.plDisplaySetting = plDisplaySetting;
    }

    public PlSoundSetting getPlSoundSetting() {
        return plSoundSetting;
    }

    public void setPlSoundSetting(PlSoundSetting plSoundSetting) {
        this.plSoundSetting = plSoundSetting;
    }

    public PlWifiBluetoothSetting getPlWifiBtSetting() {
        return plWifiBtSetting;
    }

    public void setPlWifiBtSetting(PlWifiBluetoothSetting plWifiBtSetting) {
        this.plWifiBtSetting = plWifiBtSetting;
    }

    public RealmList<AppAttributeInfo> getHiddenAppinfo() {
        return hiddenAppinfo;
    }

    public void setHiddenAppinfo(RealmList<AppAttributeInfo> hiddenAppinfo) {
        this.hiddenAppinfo = hiddenAppinfo;
    }

    public boolean isScreenLockEnable() {
        return screenLockEnable;
    }

    public void setScreenLockEnable(boolean screenLockEnable) {
        this.screenLockEnable = screenLockEnable;
    }

    public String getScreenLockPassword() {
        return screenLockPassword;
    }

    public void setScreenLockPassword(String screenLockPassword) {
        this.screenLockPassword = screenLockPassword;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }

    public boolean isGpssetting() {
        return gpssetting;
    }

    public void setGpssetting(boolean gpssetting) {
        this.gpssetting = gpssetting;
    }

    public boolean isWificonfigenable() {
        return wificonfigenable;
    }

    public void setWificonfigenable(boolean wificonfigenable) {
        this.wificonfigenable = wificonfigenable;
    }

    public String getRestAppRecentKey() {
        return restAppRecentKey;
    }

    public void setRestAppRecentKey(String restAppRecentKey) {
        this.restAppRecentKey = restAppRecentKey;
    }

    @Override
    public String toString()
    {
        // Includes only company, password and wallpaper, then appends each appinfo entry's own
        // multi-line text; hiddenAppinfo and the other fields are left out.
        StringBuilder sb = new StringBuilder("LauncherLockConfig{ ");
        sb.append("company= ")
                .append(company)
                .append("\n")
                .append("password= ")
                .append(password)
                .append("\n")
                .append("wallpaper= ")
                .append(wallpaper)
                .append("\n");

        // The null check comes first because a list field can be unset; with a null or empty
        // appinfo nothing follows the wallpaper line.
        if(appinfo!=null && appinfo.size()>0)
        {
            for (AppAttributeInfo appAttributeInfo : appinfo)
                sb.append(appAttributeInfo.toString());
        }


        return sb.toString();
    }
}
