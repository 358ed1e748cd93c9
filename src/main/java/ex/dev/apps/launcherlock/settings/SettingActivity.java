/*
 * Settings hub of the launcher lock: it shows a row for each settings area that the launcher lock
 * config enables, and opens the matching screen when a row is clicked. onCreate finds every view
 * and attaches the shared listeners, then sets row visibility from the config, then syncs the GPS
 * switch with the system location mode. The GPS switch writes Settings.Secure.LOCATION_MODE
 * directly. The exit row asks for the password through LauncherSettingsHelper. When that check
 * returns RESULT_OK, onActivityResult ends this screen with a result asking the caller to leave
 * kiosk mode.
 */
package ex.dev.apps.launcherlock.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.data.PlDisplaySetting;
import ex.dev.apps.launcherlock.data.PlSoundSetting;
import ex.dev.apps.launcherlock.data.PlWifiBluetoothSetting;
import ex.dev.apps.launcherlock.dialog.InfoDialog;
import ex.dev.apps.launcherlock.password.LauncherSettingsHelper;
import ex.dev.apps.launcherlock.util.Utils;

public class SettingActivity extends AppCompatActivity {
    public static String SETTINGS_MENU_STATE = "Settings_menu_state";

    /**
     * Extra key under which the wifi screen receives the config's wifi-config flag as a boolean.
     */
    public static String EXTRA_WIFI_CONFIG_ENABLE = "Wifi Config Enable";

    private Toolbar mToolbar;
    private LinearLayout mLinearDisplay;
    private LinearLayout mLinearSound;
    private LinearLayout mLinearWifi;
    private LinearLayout mLinearBluetooth;
    private LinearLayout mLinearGps;
    private LinearLayout mLinearAbout;
    private Switch mSwitchGps;
    private TextView mTvExit;

    /**
     * Holds this activity for LauncherSettingsHelper. Its confirmation request uses
     * REQUEST_CODE_CONFIRM_EXISTING_FOR_LAUNCHER_LOCK, the code onActivityResult checks for.
     */
    private Activity activity;
    private Utils mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        activity = this;
        mUtil = new Utils();
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        mLinearDisplay = findViewById(R.id.linear_display);
        mLinearDisplay.setOnClickListener(mOnClickListener);
        mLinearSound = findViewById(R.id.linear_sound);
        mLinearSound.setOnClickListener(mOnClickListener);
        mLinearWifi = findViewById(R.id.linear_wifi);
        mLinearWifi.setOnClickListener(mOnClickListener);
        mLinearBluetooth = findViewById(R.id.linear_bluetooth);
        mLinearBluetooth.setOnClickListener(mOnClickListener);
        mLinearGps = findViewById(R.id.linear_gps_state);
        mSwitchGps = findViewById(R.id.switch_gps_state);
        mSwitchGps.setOnCheckedChangeListener(mOnCheckChangedListener);
        mLinearAbout = findViewById(R.id.linear_about);
        mLinearAbout.setOnClickListener(mOnClickListener);
        mTvExit = findViewById(R.id.tv_exit);
        mTvExit.setOnClickListener(mOnClickListener);

        // Must run after every row view is found, since it sets their visibility. It runs only
        // here, so a config change made while the screen stays open is not shown until the
        // activity is created again.
        initMenuState();

        // The switch is checked when LOCATION_MODE is any mode but off. A missing setting leaves it
        // unchecked. The listener is already attached, but it writes nothing here, as location is
        // already on, so the current mode is kept.
        try {
            if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF) {
                mSwitchGps.setChecked(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * A row is shown when its config section exists and at least one of its flags is true. For
     * example, a display section with only brightness set still shows the display row. Wifi and
     * bluetooth read one shared section but use separate flags, and GPS uses a flag on the config
     * itself. With no config, no visibility is changed, so every row keeps its layout visibility.
     */
    private void initMenuState() {
        LauncherLockConfig launcherLockConfig = mUtil.getLauncherLockConfig();
        if (launcherLockConfig != null) {
            PlDisplaySetting plDisplaySetting = launcherLockConfig.getPlDisplaySetting();
            if (plDisplaySetting != null && (plDisplaySetting.isAdaptivebrightnesssetting() ||
                    plDisplaySetting.isBrightnesssetting() ||
                    plDisplaySetting.isScreenrotationsetting() ||
                    plDisplaySetting.isScreentimeoutsetting())) {
                mLinearDisplay.setVisibility(View.VISIBLE);
            } else {
                mLinearDisplay.setVisibility(View.GONE);
            }

            PlSoundSetting plSoundSetting = launcherLockConfig.getPlSoundSetting();
            if (plSoundSetting != null && (plSoundSetting.isMediavolumesetting() ||
                    plSoundSetting.isAlarmvolumesetting() ||
                    plSoundSetting.isRingtonevolumesetting())) {
                mLinearSound.setVisibility(View.VISIBLE);
            } else {
                mLinearSound.setVisibility(View.GONE);
            }

            PlWifiBluetoothSetting plWifiBtSetting = launcherLockConfig.getPlWifiBtSetting();
            if (plWifiBtSetting != null && plWifiBtSetting.isWifienablesetting()) {
                mLinearWifi.setVisibility(View.VISIBLE);
            } else {
                mLinearWifi.setVisibility(View.GONE);
            }
            if (plWifiBtSetting != null && plWifiBtSetting.isBluetoothsetting()) {
                mLinearBluetooth.setVisibility(View.VISIBLE);
            } else {
                mLinearBluetooth.setVisibility(View.GONE);
            }
            if (launcherLockConfig.isGpssetting()) {
                mLinearGps.setVisibility(View.VISIBLE);
            } else {
                mLinearGps.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One listener serves every clickable row and dispatches on the view id. Each settings screen
     * is started with an explicit class intent, so nothing outside the app can answer it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.linear_display) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), DisplaySettingActivity.class);
                startActivity(i);
            } else if (view.getId() == R.id.linear_sound) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), SoundSettingActivity.class);
                startActivity(i);
            } else if (view.getId() == R.id.linear_wifi) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), WifiSettingActivity.class);
                // The flag is read from the config when the row is clicked and forwarded to the
                // wifi screen. Without a config it is false.
                LauncherLockConfig launcherLockConfig = mUtil.getLauncherLockConfig();
                i.putExtra(EXTRA_WIFI_CONFIG_ENABLE, launcherLockConfig != null && launcherLockConfig.isWificonfigenable());
                startActivity(i);
            } else if (view.getId() == R.id.linear_bluetooth) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), BluetoothSettingActivity.class);
                startActivity(i);
            } else if (view.getId() == R.id.linear_about) {
                // About opens a dialog over this screen instead of starting another activity.
                InfoDialog dialog = new InfoDialog(SettingActivity.this);
                dialog.show();
            } else if (view.getId() == R.id.tv_exit) {
                // Ask for the password before leaving the launcher
                LauncherSettingsHelper launcherSettingsHelper = new LauncherSettingsHelper(activity);
                launcherSettingsHelper.launchConfirmationActivity(Utils.REQUEST_CODE_CONFIRM_EXISTING_FOR_LAUNCHER_LOCK, false);
            }
        }
    };

    /**
     * The current mode is read with LOCATION_MODE_OFF as the default, so a missing setting counts
     * as off. For example, with mode 3 (high accuracy) and the switch checked, true equals (3 !=
     * 0), so nothing is written and high accuracy stays.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckChangedListener =  new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (compoundButton.getId() == R.id.switch_gps_state && isChecked != (Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF)) {
                // Writes 1 when turned on and 0 when turned off, but only when location is not
                // already in that state, so an on mode that is set already is kept.
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, isChecked ? 1 : 0);
            }
        }
    };

    /**
     * Only a successful password check for the exit request finishes this screen. A cancelled
     * check or any other request code leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Utils.REQUEST_CODE_CONFIRM_EXISTING_FOR_LAUNCHER_LOCK) {
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent();
                // The activity that started this screen for a result receives this boolean extra
                // alongside RESULT_OK.
                i.putExtra("device.apps.request_exit_kiosk", true);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }
}
