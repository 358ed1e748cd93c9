/*
 * Runs a kiosk home screen once this app's device admin receiver is active. A launcher
 * configuration is taken from the "config_launcher_lock" intent extra as JSON and written into
 * Realm, or else read back from Realm. It is then applied in order: admin and screen-lock
 * passwords, title, wallpaper, and an app grid. On success, lock task mode is enabled with user
 * restrictions and any apps flagged to launch are started. A status strip (battery, network, GPS,
 * Bluetooth, NFC, missed calls) is refreshed by receivers registered in onResume and removed in
 * onPause, a background task ticks a clock every second, and a screen-off receiver opens a lock
 * activity. updateLauncherConfig must run before initUi, which reads the column count, and both
 * must run before applyLauncherConfig, which fills the views.
 */
package ex.dev.apps.launcherlock.kiosk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.input.InputManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import device.internal.PasswordManager;
import device.sdk.Information;

import ex.dev.apps.launcherlock.LauncherLockActivity;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.admin.LauncherLockDevAdminReceiver;
import ex.dev.apps.launcherlock.data.AppAttributeInfo;
import ex.dev.apps.launcherlock.data.AppsAdapter;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.settings.SettingActivity;
import ex.dev.apps.launcherlock.util.AES256Util;
import ex.dev.apps.launcherlock.util.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class LockTaskModeActivity extends AppCompatActivity {

    private final String TAG = LockTaskModeActivity.class.getSimpleName();

    /**
     * Key under which applyScreenLockPassword saves the decrypted screen-lock password in
     * PasswordManager; the admin password uses the separate key "LAUNCHER_LOCK".
     */
    public static final String KEYID_KIOSK_SCREEN_LOCK = "KIOSK_SCREEN_LOCK";

    /**
     * The action and extra below are used only when a URL tile is tapped and the dedicated browser
     * package checked by isInstallPackage is present; otherwise a plain ACTION_VIEW intent is
     * sent.
     */
    public static final String EXTRA_WEB_URL = "EmBrowser.WebUrl";
    public static final String ACTION_EMBROWSER = "ex.dev.apps.EM_BROWSER";

    private LockTaskMode lockTaskMode;
    private Activity activity;
    private Utils mUtil;

    private NetworkStateReceiver mNetworkStateReceiver;
    private PhoneStateReceiver mPhoneStateReceiver;
    private CallReceiver mCallReceiver;

    private RecyclerView appRecyclerView;
    private AppsAdapter appsAdapter;
    /**
     * Grid span used by initUi and addFakeApps; replaced by the config's column count when that is
     * at least 1.
     */
    private int mColCount = Utils.SPAN_COUNT_FOUR;

    private Toolbar toolbar;
    private ImageView ivSettings;

    private Realm realm;
    private LauncherLockConfig launcherLockConfig;
    private boolean isFakeAppAlreadyIncludedKioskPackages = false;

    private PasswordManager mPasswordManager;

    private Information information;

    /**
     * Tile click handler; the view's tag must hold its ViewHolder, and the adapter position
     * indexes appList, which is the same list getApps hands to the adapter, so tiles and entries
     * line up one to one.
     */
    private View.OnClickListener onRecyclerViewItemClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)v.getTag();
            int position = holder.getAdapterPosition();
            ResolveInfo info = appList.get(position);

            // An empty activity name means "launch the package's default entry", resolved by
            // PackageManager at click time.
            if(info.activityInfo.name == null || info.activityInfo.name.length() < 1) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(info.activityInfo.packageName);
                startActivity(intent);
            }
            else if(info.activityInfo.name.startsWith("http")) {
                String url = info.activityInfo.name;
                Intent intent = new Intent();
                if(isInstallPackage("ex.dev.tool.embrowser")) {
                    intent.setAction(ACTION_EMBROWSER);
                    intent.putExtra(EXTRA_WEB_URL, url);
                }
                else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                }

                startActivity(intent);
            }
            else if(info.activityInfo.name != null && info.activityInfo.name.length() >= 1) {

                Intent appIntent = new Intent(Intent.ACTION_RUN);
                appIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(appIntent);
            }
        }
    };

    /**
     * Shared by every failure dialog in applyLauncherConfig: closing the dialog leaves the kiosk
     * through onBackDoor instead of staying on a half-configured screen.
     */
    private DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            onBackDoor();
        }
    };


    private ImageView mImgBattery;
    private TextView mTextBattery;

    private ImageView mImgLTE;
    private ImageView mImgWifi;
    private ImageView mImgGPS;
    private ImageView mImgBT;
    private ImageView mImgNFC;
    private ImageView mImgMissedCall;

    private TextView tvTitle;

    private ImageView mImgWallPaper;
    private TextView mtextWatch;
    /**
     * Clock task; initUi cancels any previous instance before starting a new one, so a
     * reconfiguration through onNewIntent does not leave two tickers writing the same TextView.
     */
    private AsuncWatch mAsyncWatch;

    private LinearLayout mLinearStatusBar;
    private LinearLayout mLinerPhoneInfo;

    /**
     * Adapters may be null on hardware without Bluetooth or NFC; initPhoneState checks for null
     * before using them.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private NfcAdapter mNfcAdapter;
    private BatteryManager mBatteryManager;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;
    private TelephonyManager mTelephonyManager;



    //추가정보 start
    private String deviceBluetoothAddress;
    private String deviceBluetoothName;
    private String deviceImeiNumber;
    private String deviceMacAddress;
    private String deviceNetworkHostName;
    private String deviceSerialNumber;
    /**
     * Text built by setupAdditionalInfo from the device fields above, one "label : value" line per
     * known value; rebuilt on each call.
     */
    private StringBuilder sb;

    private TextView mtextSerialNumber;
    //추가정보 end

    private LocationManager mLocationManager;

    /**
     * Tiles in row-major grid order, including placeholders, shared with the adapter and the click
     * listener; launchAppList holds only the entries whose isLaunch flag is set, for
     * AsyncStratApp.
     */
    private ArrayList<ResolveInfo> appList;
    private ArrayList<ResolveInfo> launchAppList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_task_mode);


        mUtil = new Utils();
        activity = this;
        // Realm instance held for the activity's lifetime and closed in onDestroy; all config
        // reads and writes here go through it.
        realm = Realm.getDefaultInstance();

        // Without an active admin the activity only redirects to the disabled-state screen and
        // finishes; none of the kiosk setup below runs.
        if (!isDeviceAdmin()) {
            Intent intent = new Intent(this, LauncherLockActivity.class);
            intent.setAction("ex.dev.apps.launcherlock.LAUNCHER_LOCK_DISABLED");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            tvTitle = findViewById(R.id.tv_title);
            ivSettings = findViewById(R.id.iv_settings);
            ivSettings.setOnClickListener(onSettingsClickListener);


            // Below Android O the PasswordManager is built reflectively with a Context
            // constructor; if that fails, the activity finishes because the password steps in
            // applyConfiguration depend on it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try{
                    mPasswordManager = PasswordManager.class.getConstructor(Context.class)
                            .newInstance(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                    return;
                }
            }
            else
            {
                // From Android O on, the shared instance is used instead.
                mPasswordManager = PasswordManager.getInstance();
            }


            information = Information.getInstance();

            lockTaskMode = new LockTaskMode(this);

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
            mBatteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // A null or empty extra keeps the stored configuration; a non-empty one replaces it in
            // Realm.
            updateLauncherConfig(getIntent().getStringExtra("config_launcher_lock"));

            initUi();

            setupAdditionalInfo();

            applyLauncherConfig();

            // Marks the unpinning state as active through Utils; onDestroy sets it back to false.
            mUtil.setUnPinningState(getApplicationContext(), true);


            mPhoneStateReceiver = new PhoneStateReceiver();
            mCallReceiver = new CallReceiver();
            mNetworkStateReceiver = new NetworkStateReceiver();
            // Seed the Wi-Fi and battery icons from current state, since the receivers only report
            // later changes.
            initWifitState();
            initBatteryState();
            // The screen-off receiver stays registered from here until onDestroy, unlike the
            // status receivers, which follow onResume and onPause.
            stateLockRecever(true);
        }



    }


    /**
     * A new intent only reconfigures when it carries the config extra. A fresh LockTaskMode is
     * created, the stored config is replaced, and the same steps as onCreate run again: rebinding
     * views, updating the grid span, restarting the clock and reapplying.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String extra = intent.getStringExtra("config_launcher_lock");
        if (extra != null) {
            lockTaskMode = new LockTaskMode(this);
            updateLauncherConfig(extra);
            initUi();
            setupAdditionalInfo();
            applyLauncherConfig();
        }

    }


    /**
     * Binds the status views, sets the grid span and restarts the clock; it must run after
     * updateLauncherConfig so the configured column count is used.
     */
    private void initUi() {
        mImgBattery = findViewById(R.id.img_battery);
        mTextBattery = findViewById(R.id.text_battery);
        mImgLTE=findViewById(R.id.img_lte);
        mImgWifi = findViewById(R.id.img_wifi);
        mImgGPS = findViewById(R.id.img_gps);
        mImgBT = findViewById(R.id.img_bluetooth);
        mImgNFC = findViewById(R.id.img_nfc);

        mImgMissedCall = findViewById(R.id.img_missed_call);
        mImgWallPaper = findViewById(R.id.img_wallpaper);

        // A column count below 1 falls back to four columns; for example, a stored 0 gives a
        // 4-wide grid.
        if (launcherLockConfig != null) {
            mColCount = launcherLockConfig.getColCount();
            if(mColCount < 1) {
                mColCount = Utils.SPAN_COUNT_FOUR;
            }
        }

        appRecyclerView = findViewById(R.id.app_recycler_view) ;

        // The same mColCount is later used by addFakeApps to lay out the padded grid, so span and
        // padding stay in step.
        GridLayoutManager layoutManager = new GridLayoutManager(this, mColCount);
        appRecyclerView.setLayoutManager(layoutManager);


        mtextWatch = findViewById(R.id.text_watch);
        if(mAsyncWatch != null)
            mAsyncWatch.cancel(true);
        mAsyncWatch = new AsuncWatch();
        mAsyncWatch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



// 추가정보 화면 등록
        mtextSerialNumber = findViewById(R.id.text_serial_num);

// 상태바 초기화
        mLinearStatusBar = findViewById(R.id.linear_state_bar);
        mLinerPhoneInfo = findViewById(R.id.linear_phone_info);
        // On Android P and above the status and phone-info rows are hidden; the receivers still
        // update these views, but nothing is shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            mLinearStatusBar.setVisibility(View.GONE);
            mLinerPhoneInfo.setVisibility(View.GONE);
        }


    }


    /**
     * True only when this app's admin receiver component is an active device admin.
     */
    private boolean isDeviceAdmin() {
        ComponentName componentName = LauncherLockDevAdminReceiver.getComponentName(this);
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

        return devicePolicyManager.isAdminActive(componentName);
    }



    /**
     * Injects a HOME key press, down then up, through the hidden injectInputEvent method found by
     * reflection with mode 0; reflection errors are only printed. AsyncStratApp calls it only on
     * Android O and O_MR1.
     */
    private void sendHomeKeyEvent() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME);
        InputManager im =(InputManager) this.getSystemService(Activity.INPUT_SERVICE);
        Class[] InputArgsClass = new Class[] {InputEvent.class,int.class};
        Object[] InputArgsDown = new Object[] {down,0};
        Object[] InputArgsUp = new Object[] {up,0};

        try {
            Method mthd = im.getClass().getMethod("injectInputEvent",InputArgsClass);
            mthd.invoke(im, InputArgsDown);
            mthd.invoke(im, InputArgsUp);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Immersive mode is reapplied on every resume, since leaving and returning to the activity
        // can bring system bars back.
        lockTaskMode.setImmersiveMode(true);
        // Refresh icons that may have changed while paused, because the receivers were
        // unregistered then.
        initPhoneState();
        setupAdditionalInfo();

        final IntentFilter phoneStateFilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so PhoneStateReceiver gets the current
        // battery state as soon as it is registered.
        phoneStateFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        phoneStateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        phoneStateFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        phoneStateFilter.addAction(BluetoothDevice.ACTION_FOUND);
        phoneStateFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        phoneStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        phoneStateFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        phoneStateFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(mPhoneStateReceiver, phoneStateFilter);

        final IntentFilter callFilter = new IntentFilter();
        callFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mCallReceiver, callFilter);

        // 추가정보 화면 등록
        final IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Each of the three receivers registered here is unregistered in onPause, keeping
        // registration paired with the resumed state.
        registerReceiver(mNetworkStateReceiver, networkFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registrations in onResume; all three must have been registered there first.
        unregisterReceiver(mPhoneStateReceiver);
        unregisterReceiver(mCallReceiver);
        unregisterReceiver(mNetworkStateReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver fields are only dropped; their unregistering already happened in onPause.
        if(mPhoneStateReceiver != null)
            mPhoneStateReceiver = null;
        if(mCallReceiver != null)
            mCallReceiver = null;
        if(mNetworkStateReceiver != null)
            mNetworkStateReceiver = null;


        if(mUtil != null)
            mUtil.setUnPinningState(getApplicationContext(), false);

        if (realm != null)
            realm.close();

        // Disables this activity component without killing the app, so it cannot be started again
        // until something re-enables it.
        ComponentName componentName = new ComponentName(this, LockTaskModeActivity.class);
        PackageManager packageManager = getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        if(mAsyncWatch != null)
            mAsyncWatch.cancel(true);
        // Removes the screen-off receiver registered in onCreate; stateLockRecever tolerates it
        // not being registered.
        stateLockRecever(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar menu; item selection is left to the default handling.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    /**
     * Opens the settings screen for a result; onActivityResult treats RESULT_OK as a request to
     * leave the kiosk.
     */
    private View.OnClickListener onSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.iv_settings) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SettingActivity.class);
                startActivityForResult(intent, Utils.REQUEST_CODE_OPEN_SETTINGS);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Utils.REQUEST_CODE_OPEN_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing result intent is treated the same as a false exit flag.
                final boolean isRequestedExitKiosk = data == null ? false : data.getBooleanExtra("device.apps.request_exit_kiosk", false);
                if (isRequestedExitKiosk) {
                    // Only an explicit exit request clears the kiosk package list; either way lock
                    // task is then disabled and the activity leaves through onBackDoor.
                    Utils.setKioskPackages(null);
                }

                lockTaskMode.disable();
                onBackDoor();
            }
        }
    }


    /**
     * true registers the screen-off receiver; false unregisters it, catching the
     * IllegalArgumentException the platform throws when the receiver was never registered, as
     * happens when onCreate took the non-admin path.
     */
    private void stateLockRecever(boolean enable) {
        if ( enable ) {
            //화면 OFF 이벤트만 받도록 intentFilter 작성
            final IntentFilter lockfilter = new IntentFilter();
            lockfilter.addAction(Intent.ACTION_SCREEN_OFF);    // 화면꺼짐 받음

            //위의 intentFilter를 기반으로 BroadcastReceiver 상속한 receive를 등록한다.
            registerReceiver(mLockscreenReceiver, lockfilter);
        }
        else {
            //리시버 해제
            if ( mLockscreenReceiver != null ) {
                try {
                    unregisterReceiver(mLockscreenReceiver);
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Returns true whenever PackageManager knows the trimmed package name, whether or not the app
     * is enabled; the enabled flag is only logged.
     */
    public boolean isInstallPackage(String strPackageName){
        boolean bInstall = false;
        try {
            PackageManager mPackageManager = getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageInfo(strPackageName.trim(),
                    PackageManager.GET_META_DATA);
            ApplicationInfo mApplicationInfo = mPackageInfo.applicationInfo;
            boolean	bReturnAppEnabled = mApplicationInfo.enabled;
            Log.d(TAG, "Enabled value = "+bReturnAppEnabled);
            bInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.toString());
            bInstall = false;
        }
        return bInstall;
    }


    /**
     * With a non-empty extra, the transaction deletes the stored config and every AppAttributeInfo
     * row before creating the new config from JSON, so at most one config and only its app rows
     * remain. Without an extra, the first stored config is read and may be null.
     */
    private void updateLauncherConfig(final String extra) {
        if (extra == null || extra.isEmpty()) {
            launcherLockConfig = getLauncherLockConfig();
        } else {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    launcherLockConfig = getLauncherLockConfig();
                    if (launcherLockConfig != null) {
                        launcherLockConfig.deleteFromRealm();
                    }

                    // App rows are deleted separately because removing the config object does not
                    // remove the rows it references.
                    RealmResults<AppAttributeInfo> apps = realm.where(AppAttributeInfo.class).findAll();
                    if (apps != null) {
                        apps.deleteAllFromRealm();
                    }

                    launcherLockConfig = realm.createObjectFromJson(LauncherLockConfig.class, extra);

                    if (launcherLockConfig != null) {
                        Utils.printLogMsg(Log.DEBUG, TAG, "EXTRA >> " + launcherLockConfig.toString());
                    }
                }
            });
        }
    }

// 설정시작
    private static final int APPLY_RESULT_SUCCESS = 0;
    /**
     * Result codes of applyConfiguration and applyApps; each failure code selects exactly one
     * error message in applyLauncherConfig.
     */
    private static final int APPLY_RESULT_FAIL_EXCEPTION = 1;
    private static final int APPLY_RESULT_FAIL_WALLPAPER_FILE_NO_EXIST = 2;
    private static final int APPLY_RESULT_FAIL_EXCEEDED_APP_MAXIMUM = 3;
    private static final int APPLY_RESULT_FAIL_CONFIG_NO_EXIST = 4;
    private static final int APPLY_RESULT_FAIL_APPS_NO_EXIST = 5;
    private static final int APPLY_RESULT_FAIL_CONTAIN_RESTRICTION_APPS = 6;
    private static final int APPLY_RESULT_FAIL_ADMIN_PASSWORD_NO_EXIST = 7;
    /**
     * On success, enables lock task mode, applies user restrictions, then starts flagged apps, in
     * that order, so restrictions and launches happen inside the locked task. Any failure code
     * leaves lock task off and shows an error dialog whose close button runs closeListener.
     */
    private void applyLauncherConfig() {
        final int result = applyConfiguration();
        switch (result) {
            case APPLY_RESULT_SUCCESS: {
                lockTaskMode.enable();
                setRestrictionState();
                runLaunchApps();
            }   break;
            case APPLY_RESULT_FAIL_EXCEPTION: {
                Utils.showAlertDialog(this, R.string.title_error_dialog, R.string.msg_another_exception
                        , false, false, -1, null
                        , true, R.string.title_btn_close_app, closeListener);
            }   break;
            case APPLY_RESULT_FAIL_WALLPAPER_FILE_NO_EXIST: {
                Utils.showAlertDialog(this, R.string.title_error_dialog, R.string.msg_wallpaper_file_no_exist
                        , false, false, -1, null
                        , true, R.string.title_btn_close_app, closeListener);
            }   break;
            case APPLY_RESULT_FAIL_EXCEEDED_APP_MAXIMUM: {
                Utils.showAlertDialog(this, R.string.title_error_dialog, R.string.msg_exceeded_apps
                        , false, false, -1, null
                        , true, R.string.title_btn_close_app, closeListener);
            }   break;
            case APPLY_RESULT_FAIL_CONFIG_NO_EXIST: {
                Utils.showAlertDialog(this, R.string.title_error_dialog, R.string.msg_config_no_exist
                        , false, false, -1, null
                        , true, R.string.title_btn_close_app, closeListener);
            }   break;
            case APPLY_RESULT_FAIL_APPS_NO_EXIST: {
                Utils.showAlertDialog(this, R.string.title_error_dialog, R.string.msg_apps_no_exist
                        , false, false, -1, null
                        , true, R.string.title_btn_close_app, closeListener);
            }   break;
            case APPLY_RESULT_FAIL_CONTAIN_RESTRICTION_APPS: {
                Utils.showAlertDialog(this, R.string.title_error_dialog, R.string.msg_contain_restricted_apps
                        , false, false, -1, null
                        , true, R.string.title_btn_close_app, closeListener);
            }   break;
            case APPLY_RESULT_FAIL_ADMIN_PASSWORD_NO_EXIST: {
                Utils.showAlertDialog(this, R.string.title_error_dialog, R.string.msg_admin_password_no_exist
                        , false, false, -1, null
                        , true, R.string.title_btn_close_app, closeListener);
            }   break;
        }
    }

    /**
     * Returns the first stored config, or null when Realm holds none.
     */
    private LauncherLockConfig getLauncherLockConfig() {
        return realm.where(LauncherLockConfig.class).findFirst();
    }

    /**
     * Applies the config in a fixed order; the first failing step decides the code. The admin
     * password is mandatory, the screen-lock password is optional, and the wallpaper must resolve
     * before apps are applied. Any exception in these steps gives code 1; no config at all gives
     * code 4. For example, a config whose password decrypts to empty returns code 7 before the
     * title or wallpaper is touched.
     */
    private int applyConfiguration() {
        int returnValue = APPLY_RESULT_SUCCESS;

        if (launcherLockConfig != null) {
            Utils.printLogMsg(Log.INFO, TAG, "DB >> " + launcherLockConfig.toString());
            try {
                if (!applyAdminPassword()) {
                    returnValue = APPLY_RESULT_FAIL_ADMIN_PASSWORD_NO_EXIST;
                } else {
                    applyScreenLockPassword();
                    applyCompanyTitle();
                    if (!applyWallpaper()) {
                        returnValue = APPLY_RESULT_FAIL_WALLPAPER_FILE_NO_EXIST;
                    } else {
                        // The kiosk package list is cleared so applyApps rebuilds it only from the
                        // current config's apps and hidden apps.
                        Utils.setKioskPackages(null);
                        returnValue = applyApps();
                    }
                }
            } catch (Exception e) {
                returnValue = APPLY_RESULT_FAIL_EXCEPTION;
                e.printStackTrace();
            }
        } else {
            returnValue = APPLY_RESULT_FAIL_CONFIG_NO_EXIST;
        }

        return returnValue;
    }

    /**
     * Picks the network icon from the active network type: Wi-Fi shows full strength, mobile shows
     * the mobile icon, and any other type or no network hides it.
     */
    private void initWifitState() {
        NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();

        if (ni != null) {

            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                mImgWifi.setVisibility(View.VISIBLE);
                mImgWifi.setImageResource(R.drawable.ic_wifi_3);
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                mImgWifi.setVisibility(View.VISIBLE);
                mImgWifi.setImageResource(R.drawable.ic_mobile_only);

            } else   // Wifi, 3G도 아닐 경우
            {
                mImgWifi.setVisibility(View.GONE);
            }
        } else {
            mImgWifi.setImageResource(R.drawable.ic_wifi_off);
            mImgWifi.setVisibility(View.GONE);
        }

    }

    private void initBatteryState() {
        // Battery capacity as a percentage, read directly so the icon is correct before the first
        // broadcast arrives.
        int batteryLevel = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        setBatLevelImg(batteryLevel);

    }

    /**
     * Sets GPS, Bluetooth, NFC and missed-call icons from current state; hidden means the feature
     * is off or the hardware is absent.
     */
    private void initPhoneState() {
// GPS
        if (isGpsEnable()) {
            mImgGPS.setVisibility(View.VISIBLE);
        }
        else {
            mImgGPS.setVisibility(View.GONE);
        }



// Bluetooth
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            mImgBT.setVisibility(View.GONE);
        }
        else {
            mImgBT.setVisibility(View.VISIBLE);
            int bluetoothState = mBluetoothAdapter.getConnectionState();
            if( bluetoothState == BluetoothProfile.STATE_CONNECTED) {

                mImgBT.setImageResource(R.drawable.ic_bluetooth_connected);
                // Cached Bluetooth name and address are cleared on a connected state;
                // setupAdditionalInfo, which onResume calls right after, fills them again.
                deviceBluetoothAddress = "";
                deviceBluetoothName = "";
            } else {
                if( bluetoothState == BluetoothProfile.STATE_CONNECTING
                        || bluetoothState == BluetoothAdapter.STATE_TURNING_ON) {
                    mImgBT.setImageResource(R.drawable.ic_bluetooth_searching);
                }
                else
                    mImgBT.setImageResource(R.drawable.ic_bluetooth_enable);
            }

        }

// NFC
        if (mNfcAdapter == null || !mNfcAdapter.isEnabled())
            mImgNFC.setVisibility(View.GONE);
        else
            mImgNFC.setVisibility(View.VISIBLE);

// 통화 부재중 표시하기
        if(mUtil.getMissedCall(getApplicationContext())) {
            mImgMissedCall.setVisibility(View.VISIBLE);
        }
        else
            mImgMissedCall.setVisibility(View.GONE);


    }


    /**
     * Decrypts the config password with AES256Util and saves it under "LAUNCHER_LOCK". An
     * exception or an empty result returns false, which applyConfiguration turns into the
     * missing-admin-password code.
     */
    private boolean applyAdminPassword() {
        boolean result = false;
        try {
            String password = AES256Util.Decrypt(launcherLockConfig.getPassword(), AES256Util.AES_KEY);
            if (password != null && !password.isEmpty()) {
                mPasswordManager.savePassword(password, "LAUNCHER_LOCK");
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs only when the config holds a screen-lock password, saving the decrypted value under
     * KEYID_KIOSK_SCREEN_LOCK; errors are printed and give false.
     */
    private boolean applyScreenLockPassword() {
        boolean result = false;
        try {
            String screenLockPassword = launcherLockConfig.getScreenLockPassword();
            if (screenLockPassword != null && screenLockPassword.length() > 0) {
                String password = AES256Util.Decrypt(screenLockPassword, AES256Util.AES_KEY);
                if (password != null && !password.isEmpty()) {
                    mPasswordManager.savePassword(password, KEYID_KIOSK_SCREEN_LOCK);
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A non-empty company name sets both the activity title and the toolbar's title view;
     * otherwise both keep their current text.
     */
    private void applyCompanyTitle() {

        String company = launcherLockConfig.getCompany();
        if (company != null && !company.isEmpty()) {
            setTitle(company);
            tvTitle.setText(company);
        }
    }

    /**
     * An "http" value is loaded asynchronously by Glide, so true here does not mean the image
     * loaded. A local path must exist, or the result is false, giving the wallpaper failure code.
     * An empty or missing value shows the built-in default wallpaper.
     */
    private boolean applyWallpaper() {
        boolean result = true;

        String wallpaper = launcherLockConfig.getWallpaper();
        if (wallpaper != null && !wallpaper.isEmpty()) {
            if(wallpaper.startsWith("http")) {
                Glide.with(this).load(wallpaper).into(mImgWallPaper);
            }
            else if (new File(wallpaper).exists()) {
                mImgWallPaper.setImageDrawable(Drawable.createFromPath(launcherLockConfig.getWallpaper()));
            } else {
                result = false;
            }
        } else {
            mImgWallPaper.setImageResource(R.drawable.default_wallpaper);
        }

        return result;
    }

    /**
     * Validates and builds the app grid. Empty lists fail with code 5, more than
     * Utils.MAXIMUM_APPS with code 3, and any restricted package with code 6. Otherwise it sorts,
     * pads to a full grid, resolves tiles, attaches the adapter and registers hidden packages.
     */
    private int applyApps() {
        int result = APPLY_RESULT_SUCCESS;

        ArrayList<AppAttributeInfo> appAttributeInfos = getAppAttributeInfoList();
        if (appAttributeInfos != null && appAttributeInfos.size() > 0) {
            if (appAttributeInfos.size() > Utils.MAXIMUM_APPS) {
                result = APPLY_RESULT_FAIL_EXCEEDED_APP_MAXIMUM;
            } else if (containRestrictedApp(appAttributeInfos)) {
                result = APPLY_RESULT_FAIL_CONTAIN_RESTRICTION_APPS;
            } else {
                // This launcher's own package is put on the kiosk list first, before any app
                // packages.
                Utils.addKioskPackage(getPackageName());
                // [S]Sort by row
                Collections.sort(appAttributeInfos, sortByRowColumnComparator);
                // [S]Add Fake Apps
                final ArrayList<AppAttributeInfo> fakeApps = addFakeApps(appAttributeInfos);
                // The padded list replaces the sparse one, so entry i sits at row i / mColCount
                // and column i % mColCount; with 4 columns, an app at row 1, column 2 lands at
                // index 6.
                if (fakeApps != null) {
                    appAttributeInfos = fakeApps;
                    if (!isFakeAppAlreadyIncludedKioskPackages) {
                        isFakeAppAlreadyIncludedKioskPackages = true;
                    }
                }
                // [E]Add Fake Apps

                appList = new ArrayList<>();
                launchAppList = new ArrayList<>();
                final List<ResolveInfo> dummyList = getApps(appAttributeInfos);
                // When no tile resolves, no adapter is set and the grid keeps whatever it showed
                // before.
                if (dummyList != null && dummyList.size() > 0) {
                    // A two-column config uses the larger item layout; every other count uses the
                    // standard one.
                    if(launcherLockConfig.getColCount() == Utils.SPAN_COUNT_TWO)
                        appsAdapter = new AppsAdapter(this, R.layout.app_item_2_view, dummyList);
                    else
                        appsAdapter = new AppsAdapter(this, R.layout.app_item_view, dummyList);

                    appsAdapter.setOnItemClickListener(onRecyclerViewItemClickListner);
                    appRecyclerView.setAdapter(appsAdapter);
                }

                // Hidden apps get no tiles, but their packages still join the kiosk list.
                applyHiddenApps();
            }
        }else {
            result = APPLY_RESULT_FAIL_APPS_NO_EXIST;
        }
        return result;
    }

    /**
     * Adds each hidden app's package to the kiosk list; it always returns success.
     */
    private int applyHiddenApps() {
        int result = APPLY_RESULT_SUCCESS;
        RealmList<AppAttributeInfo> appAttributeInfos = launcherLockConfig.getHiddenAppinfo();
        if (appAttributeInfos != null && appAttributeInfos.size() > 0) {
            for (AppAttributeInfo info : appAttributeInfos) {
                Utils.addKioskPackage(info.getPackagename());
            }
        }

        return result;
    }

    /**
     * Copies the config's app rows into a plain ArrayList, so sorting and padding work on the
     * copy, not on the stored RealmList.
     */
    private ArrayList<AppAttributeInfo> getAppAttributeInfoList() {
        ArrayList<AppAttributeInfo> returnInfoList = new ArrayList<>();
        returnInfoList.addAll(launcherLockConfig.getAppinfo());
        return returnInfoList;
    }

    private RealmResults<AppAttributeInfo> getAppAttributeInfos() {
        return realm.where(AppAttributeInfo.class).findAll();
    }

    /**
     * Uses substring matching, so a restricted entry "abc" also matches a package such as
     * "x.abc.y". The break leaves only the inner loop, but once result is true it stays true.
     */
    private boolean containRestrictedApp(ArrayList<AppAttributeInfo> list) {
        boolean result = false;
        ArrayList<String> restrictedPackageList = Utils.getRestrictedPackageList();

        for (AppAttributeInfo appAttributeinfo : list) {
            for (String restrictedPackage : restrictedPackageList) {
                if(appAttributeinfo.getPackagename().contains(restrictedPackage)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Returns null when the package has no launch intent; otherwise it returns the class name of
     * the first activity that intent resolves to.
     */
    private String getLauncherActivityName(final String pkg) {
        final PackageManager packageManager = getPackageManager();
        final Intent intent = packageManager.getLaunchIntentForPackage(pkg);
        if (intent == null)
            return null;
        final List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        if (infos == null)
            return "";
        else {
            return infos.get(0).activityInfo.name;
        }
    }

    /**
     * Builds a full rowCount by mColCount grid where every slot starts as a placeholder tile. It
     * requires a non-empty list sorted by row and every column below mColCount. Each config entry
     * overwrites its slot only if it can be resolved; for example, a last entry at row 2 with 4
     * columns gives 12 slots, and an uninstalled app leaves its slot as a placeholder.
     */
    private ArrayList<AppAttributeInfo> addFakeApps(ArrayList<AppAttributeInfo> apps) {
        int colCount = this.mColCount;
        // The row count comes from the last element, which is the highest row only because
        // applyApps sorts before calling.
        int rowCount = apps.get(apps.size() - 1).getRow() + 1;

        final AppAttributeInfo[][] dummyInfos = new AppAttributeInfo[rowCount][colCount];
        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < colCount; ++col) {
                dummyInfos[row][col] = new AppAttributeInfo(row, col, "powerlauncher_fake", "powerlauncher_fake", false);
            }
        }

        // All activities answering ACTION_MAIN with no category filter, used to check that
        // explicit activity names are really installed.
        final List<ResolveInfo> packageInfos = getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN, null), 0);
        for (AppAttributeInfo info : apps) {
            final int row = info.getRow();
            final int col = info.getCol();
            final String packageName = info.getPackagename();
            final String activityName = info.getActivityname();

            // URL entries need no installed activity and are kept as they are.
            if (activityName != null && activityName.startsWith("http")) {
                dummyInfos[row][col] = new AppAttributeInfo(row, col, packageName, activityName, info.isLaunch());
            }
            else if (activityName == null || activityName.length() < 1) {
                final String launcherActName = getLauncherActivityName(packageName);
                if (launcherActName != null && launcherActName.length() > 0) {
                    dummyInfos[row][col] = new AppAttributeInfo(row, col, packageName, launcherActName, info.isLaunch());
                }
            }
            else {
                // An explicit activity is kept only when an installed MAIN activity matches both
                // package and class name.
                for (ResolveInfo packageInfo : packageInfos) {
                    final String act = packageInfo.activityInfo.name;
                    if (packageInfo.activityInfo.packageName.equals(packageName) && act.equals(activityName)) {
                        dummyInfos[row][col] = new AppAttributeInfo(row, col, packageName, activityName, info.isLaunch());
                        break;
                    }
                }
            }
        }

        // Flattens row by row, the same order the grid adapter lays out.
        final ArrayList<AppAttributeInfo> aryDummyInfos = new ArrayList<>();
        for (int row = 0; row < rowCount; ++row) {
            for (int col = 0; col < colCount; ++col) {
                aryDummyInfos.add(dummyInfos[row][col]);
            }
        }

        return aryDummyInfos;
    }

    /**
     * Orders entries by row, then by column, ascending, so addFakeApps can read the grid height
     * from the last entry.
     */
    private final Comparator<AppAttributeInfo> sortByRowColumnComparator = new Comparator<AppAttributeInfo>() {
        @Override
        public int compare(AppAttributeInfo o1, AppAttributeInfo o2) {
            if (o1.getRow() < o2.getRow()) {
                return -1;
            } else if (o1.getRow() == o2.getRow()) {
                if (o1.getCol() < o2.getCol()) {
                    return -1;
                } else { // (o1.getCol() > o2.getCol() or o1.getCol() == o2.getCol())
                    return 1;
                }
            } else { // (o1.getRow() > o2.getRow())
                return 1;
            }
        }
    };

    /**
     * Turns each padded entry into one ResolveInfo in the same order, filling appList. URL tiles
     * and placeholders get synthetic ResolveInfo objects; real apps reuse the installed activity's
     * ResolveInfo and are added to the kiosk list. Apps with the launch flag also go into
     * launchAppList.
     */
    private ArrayList<ResolveInfo> getApps(ArrayList<AppAttributeInfo> appAttributeInfos) {
        if (appList.size() > 0) {
            return appList;
        }

        final List<ResolveInfo> packageInfos = getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_MAIN, null), 0);
        // With no MAIN activities at all, an empty list comes back and applyApps sets no adapter.
        if (packageInfos == null || packageInfos.size() <= 0) {
            return appList;
        }
        for (AppAttributeInfo info : appAttributeInfos) {
            final String act = info.getActivityname();

            if (act.startsWith("http"))
            {
                final ResolveInfo dynamicInfo = new ResolveInfo();
                dynamicInfo.activityInfo = new ActivityInfo();
                dynamicInfo.activityInfo.name = act;
                dynamicInfo.activityInfo.packageName = info.getPackagename();
                appList.add(dynamicInfo);

                // A URL tile also puts a fixed browser package on the kiosk list, so the browser
                // the URL opens in is added alongside the tile.
                Utils.addKioskPackage("com.android.chrome");
            }
            else {

                for (ResolveInfo packageInfo : packageInfos) {
                    // The placeholder check sits inside the loop but breaks on the first pass,
                    // adding exactly one empty tile; the earlier empty-list return guarantees the
                    // loop runs at least once.
                    if (info.getPackagename().equals("powerlauncher_fake")) {
                        final ResolveInfo dynamicInfo = new ResolveInfo();
                        dynamicInfo.activityInfo = new ActivityInfo();
                        dynamicInfo.activityInfo.packageName = "powerlauncher_fake";
                        appList.add(dynamicInfo);
                        break;
                    } else {
                        if (packageInfo.activityInfo.packageName.equals(info.getPackagename())) {
                            if (packageInfo.activityInfo.name.equals(info.getActivityname())) {
                                appList.add(packageInfo);
                                Utils.addKioskPackage( info.getPackagename());

                                // Only matched real apps can be auto-launched; URL tiles and
                                // placeholders never enter launchAppList.
                                if (info.isLaunch()) {
                                    launchAppList.add(packageInfo);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        return appList;
    }



    /**
     * Launching runs on the thread pool, because AsyncStratApp sleeps before starting apps.
     */
    private void runLaunchApps() {
        new AsyncStratApp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Leaves the kiosk by opening the disabled-state launcher screen in a new task and finishing,
     * which triggers onDestroy and so disables this component.
     */
    synchronized private void onBackDoor() {
        Intent intent = new Intent(activity, LauncherLockActivity.class);
        intent.setAction("ex.dev.apps.launcherlock.LAUNCHER_LOCK_DISABLED");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        finish();
    }


    private void getVersionInfo() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        String versionName = getString(R.string.msg_version_suffix);
        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String title = getString(R.string.app_name);
        if(mUtil.isJanam())
            title = getString(R.string.app_name_janam);
        title += " v" + versionName;
        final AlertDialog alertDialog = alertDialogBuilder.create();
        TextView view = new TextView(getApplicationContext());
        view.setText(title);
        view.setPadding(20, 30, 20, 30);
        view.setTextSize(20F);
        view.setTextColor(Color.BLACK);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final Intent intent = new Intent();
                intent.setAction("ex.dev.emkit.SCAN2SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                alertDialog.dismiss();
                return false;
            }
        });
        alertDialog.setCustomTitle(view);
        alertDialog.setMessage(sb.toString());
        alertDialog.show();
    }


    //////////////////////////////////////////////////////////////////////////////////////
//추가정보 화면 등록시 시작
//////////////////////////////////////////////////////////////////////////////////////

    private boolean isGpsEnable() {
        // GPS
        if(mLocationManager == null)
            return false;
        // GPS counts as enabled only when a LocationManager exists and reports the GPS provider as
        // on.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }



    /**
     * Returns true for null, empty, or "Disable" ignoring case, and false for anything else. The
     * result is passed as the on flag of each lockTaskMode restriction, so a missing value applies
     * the restriction; for example, "Enable" gives false.
     */
    private boolean isEnableStr(String state) {
        if (state == null || state.length() < 1)
            return true;
        else if (state.equalsIgnoreCase("Disable"))
            return true;
        else
            return false;
    }

    /**
     * Applies four restrictions from the config: screen capture, debug features, physical media
     * and USB file transfer. It runs only after lock task mode is enabled in the success path.
     */
    private void setRestrictionState() {
        boolean isState;
        isState = isEnableStr(launcherLockConfig.getRestScreenCapture());
        lockTaskMode.setScreenCaptureDisabled(isState);

        isState = isEnableStr(launcherLockConfig.getRestDebugFeature());
        lockTaskMode.setUserRestrictionDebugFeature(isState);

        isState = isEnableStr(launcherLockConfig.getRestMediaMount());
        lockTaskMode.setUserRestrictionPhysicalMedia(isState);

        isState = isEnableStr(launcherLockConfig.getRestUsbFileTransfer());
        lockTaskMode.setUserRestrictionUsbFileTransfer(isState);
    }

    /**
     * Maps a percentage to an icon: 10 or below shows the alert icon, 11–25 std1, 26–50 std2,
     * 51–75 std3, above 75 std4. For example, 30 shows std2 with the text "30%".
     */
    private void setBatLevelImg(int level) {
        if(level <= 10)
            mImgBattery.setImageResource(R.drawable.ic_battery_alert);
        else if(level > 10 && level <= 25)
            mImgBattery.setImageResource(R.drawable.ic_battery_std1);
        else if(level > 25 && level <=50)
            mImgBattery.setImageResource(R.drawable.ic_battery_std2);
        else if(level > 50 && level <=75)
            mImgBattery.setImageResource(R.drawable.ic_battery_std3);
        else
            mImgBattery.setImageResource(R.drawable.ic_battery_std4);
        mTextBattery.setText(level+"%");
    }


    /**
     * Refreshes the MAC, IMEI, Bluetooth and SSID fields. IMEIs are read only on Android O and
     * above with a phone-state permission, and slot 1 is appended after a space. RemoteException
     * and SecurityException are printed, keeping whatever fields were set before the failure.
     */
    private void setupWirelessInfo() {
        try {
            deviceMacAddress = information.getWifiMacAddress();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (ContextCompat.checkSelfPermission(LockTaskModeActivity.this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(LockTaskModeActivity.this, "android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)) {
                String deviceId = mTelephonyManager.getImei(0);
                String deviceImei1 = mTelephonyManager.getImei(1);

                if (deviceId != null) {
                    deviceImeiNumber = deviceId;
                }
                if (deviceImei1 != null) {
                    deviceImeiNumber = deviceImeiNumber +" " +deviceImei1;
                }
            }
// 블루투스
            if (mBluetoothAdapter != null)
                deviceBluetoothName = mBluetoothAdapter.getName();
            deviceBluetoothAddress = information.getBluetoothMacAddress();
            // The current Wi-Fi SSID is stored as the network host name; setupAdditionalInfo skips
            // it when it contains "unknown ssid".
            deviceNetworkHostName =mWifiManager.getConnectionInfo().getSSID();

        } catch (RemoteException | SecurityException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds sb from scratch. The finally block appends every field that is non-null, including
     * values left from earlier calls, even when reading failed. Only the serial number is shown on
     * screen.
     */
    private void setupAdditionalInfo() {
        sb = new StringBuilder();

        try {
            deviceSerialNumber = information.getSerialNumber();
            setupWirelessInfo();
        } catch (RemoteException e) {
            e.getMessage();
        } catch (NullPointerException e) {
            e.getMessage();
        } finally {
            if (deviceSerialNumber != null) {
                sb.append("Serial number : ").append(deviceSerialNumber).append("\n");
            }
            if (deviceMacAddress != null) {
                sb.append("Wi-Fi MAC Address : ").append(deviceMacAddress).append("\n");
            }
            if (deviceNetworkHostName != null && !deviceNetworkHostName.contains("unknown ssid")) {
                sb.append("Network host name : ").append(deviceNetworkHostName).append("\n");
            }
            if (deviceBluetoothAddress != null) {
                sb.append("Bluetooth address : ").append(deviceBluetoothAddress).append("\n");
            }
            if (deviceBluetoothName != null) {
                sb.append("Bluetooth name : ").append(deviceBluetoothName).append("\n");
            }
            if (deviceImeiNumber != null) {
                sb.append("IMEI number : ").append(deviceImeiNumber);
            }
        }

        // Guards against running before initUi has bound the view.
        if (mtextSerialNumber != null) {
            mtextSerialNumber.setText(deviceSerialNumber);

        }
    }



//////////////////////////////////////////////////////////////////////////////////////
//추가정보 끝
//////////////////////////////////////////////////////////////////////////////////////



    class AsyncStratApp extends AsyncTask<Void, Void, Void>{

        /**
         * Waits 1 s after lock task is enabled; on Android O and O_MR1 it also sends HOME and
         * waits 2 s more. It then starts every flagged app in its own new task, in grid order.
         */
        @Override
        protected Void doInBackground(Void... params) {

            try{
                Thread.sleep(1000);
            } catch (Exception e) {}


            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                sendHomeKeyEvent();
                try{
                    Thread.sleep(2000);
                } catch (Exception e) {}
            }

            if (launchAppList != null && launchAppList.size() > 0) {
                for (ResolveInfo appinfo : launchAppList) {
                    Intent appIntent = new Intent(Intent.ACTION_RUN);
                    appIntent.setComponent(new ComponentName(appinfo.activityInfo.packageName, appinfo.activityInfo.name));
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(appIntent);
                }
            }
            return null;
        }

    }




    /**
     * Clock task. doInBackground formats the time every second and publishProgress hands it to
     * onProgressUpdate on the UI thread. It loops until cancel(true) is called from initUi or
     * onDestroy.
     */
    class AsuncWatch extends AsyncTask<Integer, Integer, Integer> {
        Calendar mCal;
        SimpleDateFormat timeFormat = new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss");
        String mTimeGre;

        @Override
        protected void onPreExecute() {
            // The first time is written right away on the UI thread, so the clock is not blank for
            // the first second.
            mCal = new GregorianCalendar();
            mTimeGre = timeFormat.format(mCal.getTime());
            mtextWatch.setText(mTimeGre);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            mtextWatch.setText(mTimeGre);

            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Cancellation is checked once per loop, so stopping can take up to one sleep
            // interval.
            while(!isCancelled()) {
                mCal = new GregorianCalendar();
                mTimeGre = timeFormat.format(mCal.getTime());
                publishProgress();
                try{
                    Thread.sleep(1000);
                }catch (Exception e){}

            }
            return null;
        }

    }


    private PhoneStateListener mPhoneListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            int ssLte = -1;
            try {
                Method[] methods = SignalStrength.class.getMethods();
                for (Method mthd : methods) {
                    if (mthd.getName().equals("getLteSignalStrength")) {
                        ssLte = (Integer) mthd.invoke(signalStrength);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    };



    /**
     * On screen off, reads the current config from Realm and, if screen lock is enabled, opens the
     * lock activity in a new task. SINGLE_TOP reuses an instance that is already on top instead of
     * stacking another.
     */
    private BroadcastReceiver mLockscreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if ( context != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ) {
                LauncherLockConfig config = getLauncherLockConfig();
                if ( config != null && config.isScreenLockEnable() )
                {
                    final Intent i = new Intent(getApplicationContext(), PFLockActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i);
                }
            }
        }
    };


    /**
     * Rechecks missed calls whenever the phone state becomes IDLE, that is, after a call ends or
     * rings out.
     */
    private class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String phoneState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            if (phoneState.equalsIgnoreCase("IDLE")) {
                if(mUtil.getMissedCall(getApplicationContext())) {
                    mImgMissedCall.setVisibility(View.VISIBLE);
                }
                else
                    mImgMissedCall.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Routes each registered action to the matching icon update. After any action it refreshes the
     * wireless info fields, so the cached name, address and SSID follow state changes.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

// 배터리 잔량을 표시하는 부분
            String action = intent.getAction();


            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharge = false;
                // Charging and full both show the charging icon in place of the level bucket.
                isCharge = (status == BatteryManager.BATTERY_STATUS_CHARGING) ||
                        (status == BatteryManager.BATTERY_STATUS_FULL);
                if (isCharge) {
                    mImgBattery.setImageResource(R.drawable.ic_battery_charging_full);
                }
                else {
                    // A missing level extra reads as 0, which shows the alert icon.
                    int batLevel = intent.getIntExtra("level", 0);
                    setBatLevelImg(batLevel);
                }
            }
// 블루투스가 켜짐
            else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // 14, 15, 16: BLE 상태값
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON
                        || state == BluetoothAdapter.STATE_TURNING_OFF
                        || state == 14 || state == 15 || state == 16) {
                    mImgBT.setImageResource(R.drawable.ic_bluetooth_enable);
                    mImgBT.setVisibility(View.VISIBLE);
                }
// 블루투스 끔니다.
                else if(state == BluetoothAdapter.STATE_OFF)
                    mImgBT.setVisibility(View.GONE);
                else if(state == BluetoothAdapter.STATE_CONNECTING)
                {
                    mImgBT.setImageResource(R.drawable.ic_bluetooth_searching);
                    mImgBT.setVisibility(View.VISIBLE);
                }
            }
            else if (action.equalsIgnoreCase( BluetoothAdapter.ACTION_DISCOVERY_STARTED) ||
                    action.equalsIgnoreCase( BluetoothDevice.ACTION_FOUND)) {
                mImgBT.setImageResource(R.drawable.ic_bluetooth_searching);
                mImgBT.setVisibility(View.VISIBLE);
            }
// 블루투스가 연결됨
            else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                mImgBT.setImageResource(R.drawable.ic_bluetooth_connected);
            }
// 블루투스 연결해제한다.
            else if (action.equalsIgnoreCase( BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                mImgBT.setImageResource(R.drawable.ic_bluetooth_enable);
            }

            else if (action.equalsIgnoreCase(LocationManager.PROVIDERS_CHANGED_ACTION)) {

                // Provider changes are not limited to GPS, so the GPS state is rechecked directly.
                if(isGpsEnable()){
                    mImgGPS.setVisibility(View.VISIBLE);
                }
                else
                    mImgGPS.setVisibility(View.GONE);

            }
            else if (action.equalsIgnoreCase(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                // A missing NFC state reads as off; transitional states leave the icon as it is.
                int nfcState = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,NfcAdapter.STATE_OFF);
                if( nfcState == NfcAdapter.STATE_OFF)
                    mImgNFC.setVisibility(View.GONE);
                else if(nfcState == NfcAdapter.STATE_ON)
                    mImgNFC.setVisibility(View.VISIBLE);

            }
            setupWirelessInfo();
        }
    }
    /**
     * Updates the network icon. Connected Wi-Fi uses RSSI: -55 or above is full, otherwise two
     * bars. Connected non-Wi-Fi shows the mobile icon, and Wi-Fi disconnected or idle shows off.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The icon is made visible for every network broadcast, so a view hidden by
            // initWifitState reappears once network events start.
            mImgWifi.setVisibility(View.VISIBLE);

            String action = intent.getAction();
            if( action.equalsIgnoreCase(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo mNetworkInfo = intent.getParcelableExtra (WifiManager. EXTRA_NETWORK_INFO);

                NetworkInfo.DetailedState mState = mNetworkInfo.getDetailedState();

                String typeName = mNetworkInfo.getTypeName();

                if (mState == NetworkInfo.DetailedState.CONNECTED) {
                    if (typeName.equalsIgnoreCase("WIFI")) {
                        if(mWifiManager.getConnectionInfo().getRssi() >= -55)
                            mImgWifi.setImageResource(R.drawable.ic_wifi_3);
                        else
                            mImgWifi.setImageResource(R.drawable.ic_wifi_2);
                    }
                    else
                    {
                        mImgWifi.setImageResource(R.drawable.ic_mobile_only);
                    }


                }

// 와이파이가 끊김, wifi 또는 모바일
                else if (mState == NetworkInfo.DetailedState.DISCONNECTED) {
                    if (typeName.equalsIgnoreCase("WIFI"))
                    {
                        mImgWifi.setImageResource(R.drawable.ic_wifi_off);
                    }
                }
                else if( mState == NetworkInfo.DetailedState.IDLE) {
                    if (typeName.equalsIgnoreCase("WIFI"))
                    {
                        mImgWifi.setImageResource(R.drawable.ic_wifi_off);
                    }
                }
            }
            else if( action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                switch(state) {
                    case WifiManager.WIFI_STATE_DISABLING: //wifi 비활성화 중
                        break;
                    case WifiManager.WIFI_STATE_DISABLED: //wifi 비활성화된 상태
                        mImgWifi.setImageResource(R.drawable.ic_wifi_off);
                        break;
                    case WifiManager.WIFI_STATE_ENABLING: //wifi 활성화 중
                        break;
                    case WifiManager.WIFI_STATE_ENABLED: //wifi 활성화된 상태
                        mImgWifi.setImageResource(R.drawable.ic_wifi_3);
                        break;
                    default:
                        mImgWifi.setImageResource(R.drawable.ic_wifi_off);
                        break;
                }
            }
            else if (action.equalsIgnoreCase(WifiManager.RSSI_CHANGED_ACTION)) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // While the supplicant is disconnected, RSSI updates leave the icon unchanged.
                if (wifiInfo.getSupplicantState() == SupplicantState.DISCONNECTED) return;
                int level = wifiInfo.getRssi();
                // Three buckets: -55 or above shows three bars, -56 to -76 two, and -77 or below
                // one. For example, -70 shows two bars.
                if(level >= -55)
                    mImgWifi.setImageResource(R.drawable.ic_wifi_3);
                else if(level < -55 && level > -77)
                    mImgWifi.setImageResource(R.drawable.ic_wifi_2);
                else
                    mImgWifi.setImageResource(R.drawable.ic_wifi_1);
            }


        }
    }

}
