/*
 * Robolectric tests that run a config file through the launcher start into the kiosk screen and
 * then read what the kiosk stored. Each test writes JSON to a temp file, starts
 * LauncherLockActivity with its path, follows the started intent to LockTaskModeActivity, and
 * checks the config through Utils.getLauncherLockConfig. setUp first clears the state that lives
 * across tests, so one test's stored config cannot leak into the next.
 */
package ex.dev.apps.launcherlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ex.dev.apps.launcherlock.data.AppAttributeInfo;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.data.PlDisplaySetting;
import ex.dev.apps.launcherlock.data.PlSoundSetting;
import ex.dev.apps.launcherlock.kiosk.LockTaskModeActivity;
import ex.dev.apps.launcherlock.util.AES256Util;
import ex.dev.apps.launcherlock.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The config file read by LauncherLockActivity ends as the LauncherLockConfig the kiosk stores. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFileTest {
    @Before
    public void setUp() {
        // The device owner is set and one launchable app installed so the scanner tile resolves;
        // com.example.updater is left uninstalled.
        KioskDevice.reset();
        KioskDevice.provision();
        KioskDevice.installApp("com.example.scanner", "com.example.scanner.MainActivity", "Scanner");
    }

    @Test
    public void configFileIsStoredWithEveryField() throws Exception {
        // Both passwords are encrypted as the file carries them; the stored config keeps the
        // encrypted text, so the checks compare ciphertext.
        String password = AES256Util.Encrypt("admin1", AES256Util.AES_KEY);
        String lockPassword = AES256Util.Encrypt("lock22", AES256Util.AES_KEY);
        // An empty file is created so the wallpaper path names an existing file.
        File wallpaperFile = new File(KioskDevice.app().getCacheDir(), "wallpaper.png");
        wallpaperFile.createNewFile();
        String wallpaper = wallpaperFile.getAbsolutePath();
        // The JSON is written with single quotes that are turned into double quotes at the end, so
        // no value may hold an apostrophe; the wallpaper path and the encrypted passwords also go
        // through that replace.
        String json = ("{'powerlauncher_config': {'password': '" + password + "', 'company': 'Acme',"
                + " 'wallpaper': '" + wallpaper + "', 'appinfo': [{'row': 0, 'col': 1, 'packagename': 'com.example.scanner',"
                + " 'activityname': 'com.example.scanner.MainActivity', 'launch': false},"
                + " {'row': 1, 'col': 2, 'packagename': 'Web', 'activityname': 'https://example.com', 'launch': true}],"
                + " 'hiddenAppinfo': [{'row': 3, 'col': 0, 'packagename': 'com.example.updater',"
                + " 'activityname': 'com.example.updater.Main', 'launch': true}],"
                + " 'restScreenCapture': 'Disable', 'restDebugFeature': 'Enable', 'restMediaMount': 'disable',"
                + " 'restUsbFileTransfer': 'enable', 'restAppRecentKey': 'DISABLE',"
                + " 'plDisplaySetting': {'brightnesssetting': true, 'adaptivebrightnesssetting': false,"
                + " 'screenrotationsetting': true, 'screentimeoutsetting': false},"
                + " 'plSoundSetting': {'ringtonevolumesetting': false, 'mediavolumesetting': true, 'alarmvolumesetting': true},"
                + " 'plWifiBtSetting': {'wifienablesetting': false, 'bluetoothsetting': true},"
                + " 'screenLockEnable': true, 'screenLockPassword': '" + lockPassword + "', 'colCount': 3,"
                + " 'gpssetting': true, 'wificonfigenable': true}}").replace('\'', '"');

        // writeConfig gives the path, startFromLauncher passes it as the path extra, and
        // followToKiosk fails unless the kiosk screen was started.
        KioskDevice.followToKiosk(KioskDevice.startFromLauncher(KioskDevice.writeConfig(json)));

        LauncherLockConfig config = new Utils().getLauncherLockConfig();
        assertEquals(password, config.getPassword());
        assertEquals("Acme", config.getCompany());
        assertEquals(wallpaper, config.getWallpaper());
        assertEquals("[0 1 com.example.scanner com.example.scanner.MainActivity false, 1 2 Web https://example.com true]",
                apps(config.getAppinfo()));
        // The hidden entry names an app not installed in setUp, yet it is stored as given.
        assertEquals("[3 0 com.example.updater com.example.updater.Main true]", apps(config.getHiddenAppinfo()));
        // Mixed-case rest values come back unchanged, so the stored values are not normalized.
        assertEquals("Disable Enable disable enable DISABLE", config.getRestScreenCapture() + " " + config.getRestDebugFeature()
                + " " + config.getRestMediaMount() + " " + config.getRestUsbFileTransfer() + " " + config.getRestAppRecentKey());
        PlDisplaySetting display = config.getPlDisplaySetting();
        assertEquals("true false true false", display.isBrightnesssetting() + " " + display.isAdaptivebrightnesssetting()
                + " " + display.isScreenrotationsetting() + " " + display.isScreentimeoutsetting());
        PlSoundSetting sound = config.getPlSoundSetting();
        assertEquals("false true true", sound.isRingtonevolumesetting() + " " + sound.isMediavolumesetting()
                + " " + sound.isAlarmvolumesetting());
        assertEquals("false true", config.getPlWifiBtSetting().isWifienablesetting() + " "
                + config.getPlWifiBtSetting().isBluetoothsetting());
        assertTrue(config.isScreenLockEnable());
        assertEquals(lockPassword, config.getScreenLockPassword());
        assertEquals(3, config.getColCount());
        assertTrue(config.isGpssetting());
        assertTrue(config.isWificonfigenable());
    }

    @Test
    public void fileWithoutPowerlauncherConfigStartsTheKioskWithoutConfig() throws Exception {
        LockTaskModeActivity kiosk = KioskDevice.followToKiosk(
                KioskDevice.startFromLauncher(KioskDevice.writeConfig("{\"other_config\": {}}")));

        // Without powerlauncher_config the kiosk is started with an empty config_launcher_lock
        // extra rather than none, and nothing is stored.
        assertEquals("", kiosk.getIntent().getStringExtra("config_launcher_lock"));
        assertNull(new Utils().getLauncherLockConfig());
        // getLatestDialog returns the last dialog shown, here the kiosk's notice that no config
        // exists.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(kiosk.getString(R.string.msg_config_no_exist),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Formats each entry as its row, col, package, activity and launch joined by spaces;
     * List.toString adds the brackets and ", ", so one entry gives "[3 0 com.example.updater
     * com.example.updater.Main true]".
     */
    private static String apps(List<AppAttributeInfo> apps) {
        List<String> rows = new ArrayList<>();
        for (AppAttributeInfo app : apps) {
            rows.add(app.getRow() + " " + app.getCol() + " " + app.getPackagename() + " " + app.getActivityname() + " " + app.isLaunch());
        }
        return rows.toString();
    }
}
