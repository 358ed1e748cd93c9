/*
 * Shows a Bluetooth settings screen: a switch turns the adapter on or off, one list shows bonded
 * devices, another shows named devices found by discovery, and tapping a found device offers to
 * pair with it. A single broadcast receiver, registered in onCreate and removed in onDestroy,
 * drives the updates. STATE_ON fills the info panel, rebuilds the bonded list and starts
 * discovery; ACTION_FOUND appends to the scan list; BOND_BONDED rebuilds the bonded list. The
 * pairing dialog stores the chosen address in a field that the receiver checks before it answers a
 * pairing request for that device by itself.
 */
package ex.dev.apps.launcherlock.settings;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.settings.adapter.BluetoothListAdapter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class BluetoothSettingActivity extends AppCompatActivity {
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSearchRecievier mBluetoothSearchReceiver;
    private Switch mSwitchBluetooth;
    private LinearLayout mLinearBtInfo;
    private TextView mTextBtInfo;
    private ArrayList<BluetoothDevice> mPairItem;
    private ArrayList<BluetoothDevice> mScanItem;
    private Button mBtnScan;
    private ListView mListPairList;
    private ListView mListScanList;
    private BluetoothListAdapter mPairListAdapter;
    private BluetoothListAdapter mScanListAdapter;
    private SwipeRefreshLayout mPullToRefresh;
    /**
     * Address of the device the user agreed to pair with in the dialog. The receiver answers a
     * pairing request only for this address and then sets it back to null, so a request from any
     * other device is left to the system.
     */
    private String mPendingBondAddress;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The position indexes mScanItem directly, so that list has to stay in the same order
            // the scan adapter shows.
            final BluetoothDevice btDevice = mScanItem.get(position);

            /** Bluetooth paring */
            AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothSettingActivity.this);
            builder.setMessage(getString(R.string.bluetooth_pair_with, btDevice.getName()));
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The address is stored before createBond so it is already set when the
                    // resulting PAIRING_REQUEST broadcast reaches the receiver.
                    mPendingBondAddress = btDevice.getAddress();
                    btDevice.createBond();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int viewId = buttonView.getId();

            if(viewId == R.id.switch_bluetooth_state) {
                if(isChecked) {
                    // Turning on only calls enable(); the info panel and the scan appear later,
                    // when the receiver gets STATE_ON and calls initBtState.
                    if(! mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.enable();
                    }
                }
                else {
                    // Discovery is cancelled while the adapter is still on, before disable() shuts
                    // it down.
                    stopSearchBtDevice();
                    mBluetoothAdapter.disable();
                    mLinearBtInfo.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        mSwitchBluetooth = findViewById(R.id.switch_bluetooth_state);
        mSwitchBluetooth.setOnCheckedChangeListener(mOnCheckChangedListener);
        mLinearBtInfo = findViewById(R.id.linear_bluetooth_info);
        mTextBtInfo = findViewById(R.id.text_bt_info);

        mPullToRefresh = findViewById(R.id.layout_swipe_refresh);
        mPullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull cancels any running discovery and empties the scan list before
                // restarting, so devices that have gone out of range disappear. The spinner is
                // hidden after a fixed 3 seconds, whether or not discovery has finished.
                mBluetoothAdapter.cancelDiscovery();
                mScanItem.clear();
                mScanListAdapter.setItems(mScanItem);
                mScanListAdapter.notifyDataSetChanged();
                startSearchBtDevice();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        // The lists must exist before the receiver is registered, because ACTION_FOUND and
        // STATE_ON handling use mScanItem and both adapters.
        initListView();
        registScanReceiver();

        // Setting the switch to true here fires the change listener, which sees the adapter
        // already enabled and does nothing more. Calling setChecked(false) on a switch that is
        // already off fires nothing; in the checked branch the info panel is also hidden.
        if(mBluetoothAdapter.isEnabled()) {
            initBtState();
            if(! mSwitchBluetooth.isChecked()) {
                mSwitchBluetooth.setChecked(true);
            }
        }
        else {
            if (mSwitchBluetooth.isChecked()) {
                mSwitchBluetooth.setChecked(false);
                mLinearBtInfo.setVisibility(View.GONE);
            } else {
                mSwitchBluetooth.setChecked(false);
            }
        }
    }

    private void initListView() {
        mListPairList = findViewById(R.id.listview_bt_paired_devices);
        mPairListAdapter = new BluetoothListAdapter(getApplicationContext());
        mPairItem = new ArrayList<>();
        mPairListAdapter.setItems(mPairItem);
        mListPairList.setAdapter(mPairListAdapter);

        mListScanList = findViewById(R.id.listview_bt_scan_devices);
        mScanListAdapter = new BluetoothListAdapter(getApplicationContext());
        mListScanList.setOnItemClickListener(mOnItemClickListener);
        mScanItem = new ArrayList<>();
        mScanListAdapter.setItems(mScanItem);
        mListScanList.setAdapter(mScanListAdapter);
    }

    /**
     * Fills the info text with the adapter name in bold, reloads the bonded list, and starts
     * discovery with the spinner shown for 2 seconds. It runs from onCreate when Bluetooth is
     * already on, and from the receiver on each STATE_ON.
     */
    private void initBtState() {
        mLinearBtInfo.setVisibility(View.VISIBLE);
        String strInfo = getString(R.string.bluetooth_device_info, mBluetoothAdapter.getName());
        SpannableStringBuilder ssb = new SpannableStringBuilder(strInfo);
        // The bold span starts at offset 13 and covers as many characters as the adapter name has,
        // so a name of length 5 makes characters 13 to 17 bold.
        ssb.setSpan(
            new StyleSpan(Typeface.BOLD),
            13, 13 + mBluetoothAdapter.getName().length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mTextBtInfo.setText(ssb);

        updatePairList();
        mPullToRefresh.setRefreshing(true);
        startSearchBtDevice();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefresh.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        stopSearchBtDevice();

        if(mBluetoothSearchReceiver != null) {
            unregisterReceiver(mBluetoothSearchReceiver);
            mBluetoothSearchReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Rebuilds the bonded list from the adapter's current bonded set each time, so a repeated call
     * does not add duplicate entries.
     */
    private void updatePairList() {
        /** Paired Devices - Instead of scanning for new devices */
        if(mPairItem == null){
            mPairItem = new ArrayList<>();
        } else {
            mPairItem.clear();
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if(pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices){
                mPairItem.add(device);
            }
        }

        mPairListAdapter.setItems(mPairItem);
        // notifyDataSetInvalidated makes the list view redraw the whole bonded list from scratch.
        mPairListAdapter.notifyDataSetInvalidated();
    }

    private void registScanReceiver() {
        // The receiver instance is created once and reused; onDestroy unregisters it and sets it
        // to null.
        if(mBluetoothSearchReceiver == null) {
            mBluetoothSearchReceiver = new BluetoothSearchRecievier();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // PAIRING_REQUEST is included so the chosen device's pairing can be confirmed without user
        // input, unless the user must compare a passkey.
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        registerReceiver(mBluetoothSearchReceiver, filter);
    }

    private void startSearchBtDevice() {
        // A discovery already in progress is cancelled first, so every call starts a fresh scan.
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
    }

    private void stopSearchBtDevice() {
        if(mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    class BluetoothSearchRecievier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {

            }
            else if(action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch(btState) {
                    case BluetoothAdapter.STATE_ON:
                        initBtState();
                        break;
                }
            }
            else if(action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Devices that report no name are skipped, so the list never shows an entry with
                // only an address.
                String deviceName = btDevice.getName();

                // prevent bluetooth address added... No device name not add
                if(deviceName == null)
                    return;

                boolean isAdded = false;

                // Duplicates are judged by name, ignoring case, not by address; two different
                // devices with the same name appear only once, and listed devices without a name
                // are passed over in the comparison.
                for(BluetoothDevice listedDevice : mScanItem) {
                    // prevent NullPointerException
                    if(listedDevice.getName() == null)
                        continue;

                    // already added one device or more device
                    if(listedDevice.getName().equalsIgnoreCase(deviceName)) {
                        isAdded = true;
                        break;
                    }
                }

                if(isAdded)
                    return;

                mScanItem.add(btDevice);

                mScanListAdapter.notifyDataSetChanged();
            }
            else if(action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

            }
            else if(action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                switch(bondState) {
                    // Only a finished bond refreshes the bonded list. The device stays in the scan
                    // list until the next pull to refresh clears it.
                    case BluetoothDevice.BOND_BONDED:
                        updatePairList();
                        break;

                    case BluetoothDevice.BOND_BONDING:
                        break;
                }
            }
            else if(action.equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // only confirm the device chosen from the scan list; a passkey to compare is
                    // left to the system's pairing dialog
                    if(device == null || mPendingBondAddress == null
                            || ! mPendingBondAddress.equalsIgnoreCase(device.getAddress())
                            || intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.ERROR)
                                == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION)
                        return;

                    // The key defaults to 0 when the extra is absent and is written as six
                    // zero-padded digits, so 1234 becomes "001234" and 0 becomes "000000".
                    int pin = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", 0);

                    //the pin in case you need to accept for an specific pin
                    device.setPin(String.format(Locale.US, "%06d", pin).getBytes("UTF-8"));

                    device.setPairingConfirmation(true);
                    mPendingBondAddress = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
