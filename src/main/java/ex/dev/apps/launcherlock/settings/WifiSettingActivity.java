/*
 * Shows a Wi-Fi on/off switch above a list of nearby networks, and lets the user connect to saved
 * networks, forget or edit them, or open the system Wi-Fi dialog for new ones when an intent extra
 * allows configuration. Scans start on a background thread once the radio reports enabled. Their
 * results arrive through a registered broadcast receiver, which rebuilds a list with one entry per
 * SSID and hands it to the adapter. The same receiver follows network state broadcasts and tells
 * the adapter which SSID is connected. Click handlers index straight into that list, so its order
 * is the order the adapter shows.
 */
package ex.dev.apps.launcherlock.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.settings.adapter.WifiListAdapter;
import ex.dev.apps.launcherlock.settings.wifi.WifiConfigActivity;
import ex.dev.apps.launcherlock.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WifiSettingActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();

    private Switch mSwitchWifiState;
    private ListView mListWifiList;
    private LinearLayout mLinearWifiList;

    private WifiListAdapter mWifiListAdapter;

    private WifiManager mWifiManager;

    /**
     * Null until the first scan-results broadcast. After that it holds at most one result per SSID
     * (compared ignoring case) and is the list handed to the adapter, so clearing it and notifying
     * the adapter empties the visible list.
     */
    private ArrayList<ScanResult> mScanResult;

    private ConnectivityManager mConnectivityManager;

    private SwipeRefreshLayout mPullToRefresh;

    /**
     * Quote-free SSID of the active Wi-Fi network, read only once in onCreate; later changes go
     * straight to the adapter from the receiver.
     */
    private String mConnSSID;

    private Handler mScanHandler;

    private Utils mUtils;

    private View mFooter;

    /**
     * When true, a footer and the click and long-press actions can open the system Wi-Fi dialog.
     * When false, clicks only reconnect to saved networks and long presses do nothing.
     */
    private boolean mIsConfigEnable = false;

    public WifiSettingActivity() {
        mScanHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                mWifiManager.startScan();
                super.dispatchMessage(msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);

        mIsConfigEnable = getIntent().getBooleanExtra(SettingActivity.EXTRA_WIFI_CONFIG_ENABLE, false);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mLinearWifiList = (LinearLayout) findViewById(R.id.linear_wifi_list);
        mSwitchWifiState = (Switch) findViewById(R.id.switch_wifi_state);
        mSwitchWifiState.setOnCheckedChangeListener(mOnCheckChangedListener);

        mListWifiList = (ListView) findViewById(R.id.listview_wifi);
        mWifiListAdapter = new WifiListAdapter(getApplicationContext());
        mListWifiList.setAdapter(mWifiListAdapter);
        mListWifiList.setOnItemClickListener(mOnItemClickListener);
        mListWifiList.setOnItemLongClickListener(mItemLongclickListener);

        mUtils = new Utils();

        if (mIsConfigEnable) {
            // The footer exists only in config mode, so mFooter stays null otherwise and every
            // later visibility change checks for null first.
            mFooter = getLayoutInflater().inflate(R.layout.wifi_list_footer, null, false);
            mFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction("com.android.settings.WIFI_DIALOG");
                    startActivity(intent);
                }
            });
            mListWifiList.addFooterView(mFooter);
        }

        // Registered here and unregistered in onDestroy, so scan results and state changes are
        // handled only while this activity exists.
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);

        mPullToRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        mPullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before the first results broadcast mScanResult is still null, so a pull at that
                // point starts no scan.
                if (mScanResult != null) {
                    // The footer is hidden while a scan runs; getWIFIScanResult shows it again and
                    // stops the refresh spinner.
                    if (mFooter != null) mFooter.setVisibility(View.GONE);
                    mScanResult.clear();
                    mWifiListAdapter.notifyDataSetChanged();
                    startScan();
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The change listener is already attached, so when this call changes the switch to checked
        // its enable branch runs, turning Wi-Fi on and starting the first scan.
        if (mWifiManager.isWifiEnabled()) {
            mSwitchWifiState.setChecked(true);
            mLinearWifiList.setVisibility(View.VISIBLE);
            mConnSSID = getConnectedSSID();
            mWifiListAdapter.setConnSSID(mConnSSID);
        } else {
            mSwitchWifiState.setChecked(false);
            mLinearWifiList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Returns null unless the active network is Wi-Fi, for example on mobile data or with no
     * network at all.
     */
    private String getConnectedSSID() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // The framework reports SSIDs wrapped in double quotes. For example, a network
                    // named Office comes back as "Office" with quotes, and replaceAll strips every
                    // quote character, leaving Office.
                    return wifiInfo.getSSID().replaceAll("\"", "");
                }
            }
        }
        return null;
    }

    /**
     * A linear search keeps only the first result seen for each SSID, ignoring case, so Cafe and
     * CAFE make one entry. Each insert scans the whole list, so the cost grows with the square of
     * the scan size.
     */
    private void addScanResult(ScanResult scanResult) {
        boolean isDuplicate = false;
        for (ScanResult result : mScanResult) {
            if (result.SSID.equalsIgnoreCase(scanResult.SSID)) {
                isDuplicate = true;
                break;
            }
        }
        if (!isDuplicate) {
            mScanResult.add(scanResult);
        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.switch_wifi_state:
                    // Turning on enables the radio, shows the list with a spinner and starts the
                    // waiting scan thread. Turning off clears the list before disabling the radio,
                    // so no stale networks stay on screen.
                    if (isChecked) {
                        mWifiManager.setWifiEnabled(true);
                        mLinearWifiList.setVisibility(View.VISIBLE);
                        if (mFooter != null) mFooter.setVisibility(View.GONE);
                        mPullToRefresh.setRefreshing(true);
                        startScan();
                    } else {
                        if (mScanResult != null) mScanResult.clear();
                        mWifiListAdapter.notifyDataSetChanged();
                        mLinearWifiList.setVisibility(View.GONE);
                        mWifiManager.setWifiEnabled(false);
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position maps directly into mScanResult, because the adapter was given that same
            // list.
            ScanResult scanResult = mScanResult.get(position);
            String scanSsid = scanResult.SSID;

            // A click on the network already connected does nothing. The connection SSID has its
            // quotes stripped and is compared ignoring case.
            String connSsid = mWifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
            if (connSsid.equalsIgnoreCase(scanSsid)) return;

            boolean isConfigured = false;
            // Saved configurations keep their SSIDs in quotes, so the scan SSID is wrapped in
            // quotes before an exact, case-sensitive compare. On a match the current link is
            // dropped, that network is enabled with disableOthers set to true, and a reconnect is
            // requested.
            for (WifiConfiguration wifiConfiguration : mWifiManager.getConfiguredNetworks()) {
                if (wifiConfiguration.SSID != null
                        && wifiConfiguration.SSID.equals("\"" + scanSsid + "\"")) {

                    mWifiManager.disconnect();
                    mWifiManager.enableNetwork(wifiConfiguration.networkId, true);
                    mWifiManager.reconnect();

                    isConfigured = true;
                    break;
                }
            }

            // A network with no saved configuration opens the system dialog only in config mode.
            // The dialog gets the SSID, the security type from WifiConfigActivity.getSecurity and
            // the ScanResult itself; outside config mode the click does nothing.
            if (!isConfigured && mIsConfigEnable) {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.WIFI_DIALOG");

                Bundle extra = new Bundle();
                extra.putString("key_ssid", scanResult.SSID);
                extra.putInt("key_security", WifiConfigActivity.getSecurity(scanResult));
                intent.putExtra("access_point_state", extra);
                intent.putExtra("key_scan_result", scanResult);

                startActivity(intent);
            }
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongclickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {
            // Returning true consumes the long press, so no item click follows, even when no menu
            // is shown.
            if (!mIsConfigEnable) return true;

            final ScanResult scanResult = mScanResult.get(position);
            final String ssid = scanResult.SSID;

            WifiConfiguration conf = null;
            for (WifiConfiguration wifiConfiguration : mWifiManager.getConfiguredNetworks()) {
                if (wifiConfiguration.SSID != null
                        && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                    conf = wifiConfiguration;
                    break;
                }
            }
            // Only saved networks get the menu; a long press on any other entry is consumed
            // silently.
            if (conf == null) return true;

            final int netWorkId = conf.networkId;

            PopupMenu popup = new PopupMenu(WifiSettingActivity.this, view);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.wifi_list_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_forget_ssid) {
                        // Forget removes the saved configuration by the id captured before the
                        // menu opened. A toast appears only on success, and the list is not
                        // rescanned here.
                        if (mWifiManager.removeNetwork(netWorkId)) {
                            Toast.makeText(WifiSettingActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                        }
                    } else if (item.getItemId() == R.id.action_modify_ssid) {
                        Intent intent = new Intent();
                        intent.setAction("com.android.settings.WIFI_DIALOG");

                        Bundle extra = new Bundle();
                        extra.putString("key_ssid", ssid);
                        extra.putInt("key_security", WifiConfigActivity.getSecurity(scanResult));
                        intent.putExtra("access_point_state", extra);
                        intent.putExtra("key_scan_result", scanResult);

                        startActivity(intent);
                    }
                    return false;
                }
            });

            popup.show();
            return true;
        }
    };

    private void startScan() {
        // Waits off the UI thread until Wi-Fi is fully enabled before scanning
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls the radio state every 500 ms, because scanning before Wi-Fi is fully
                // enabled would produce no results.
                while (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    // Turning the switch off before Wi-Fi is enabled ends the wait without a scan.
                    if (!mSwitchWifiState.isChecked()) return;
                    mUtils.sleep(500);
                }
                // The scan runs asynchronously; its results reach mReceiver as a
                // SCAN_RESULTS_AVAILABLE_ACTION broadcast, which calls getWIFIScanResult.
                mWifiManager.startScan();
            }
        }).start();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                getWIFIScanResult();
            } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // When connected over Wi-Fi, the adapter gets the current SSID without quotes.
                // When connected over any other type, it is cleared. On disconnected or idle it is
                // cleared only for Wi-Fi, and other states leave it unchanged. The adapter is
                // redrawn after every state broadcast.
                NetworkInfo networkInfo = intent.getParcelableExtra(
                        WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                String type = networkInfo.getTypeName();

                if (detailedState == NetworkInfo.DetailedState.CONNECTED) {
                    if (type.equalsIgnoreCase("WIFI")) {
                        String ssid = mWifiManager.getConnectionInfo().getSSID();
                        ssid = ssid.replaceAll("\"", "");
                        mWifiListAdapter.setConnSSID(ssid);
                    } else {
                        mWifiListAdapter.setConnSSID(null);
                    }
                } else if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                    if (type.equalsIgnoreCase("WIFI")) {
                        mWifiListAdapter.setConnSSID(null);
                    }
                } else if (detailedState == NetworkInfo.DetailedState.IDLE) {
                    if (type.equalsIgnoreCase("WIFI")) {
                        mWifiListAdapter.setConnSSID(null);
                    }
                }
                mWifiListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Clears and refills the same list object instead of replacing it, so the references held by
     * the field and the click handlers stay the same.
     */
    public void getWIFIScanResult() {
        if (mScanResult == null) {
            mScanResult = new ArrayList<ScanResult>();
        } else {
            mScanResult.clear();
        }

        List<ScanResult> scanResults = mWifiManager.getScanResults();
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult scanResult = scanResults.get(i);
            // Results with an empty or null SSID, such as hidden networks, are left out of the
            // list.
            if (scanResult.SSID != null && scanResult.SSID.length() > 0) {
                addScanResult(scanResult);
            }
        }

        mWifiListAdapter.setItems(mScanResult);
        mWifiListAdapter.notifyDataSetChanged();

        // Whichever path started the scan, its arrival shows the footer again and ends the refresh
        // spinner started by the switch or a pull.
        if (mFooter != null) mFooter.setVisibility(View.VISIBLE);
        mPullToRefresh.setRefreshing(false);
    }
}
