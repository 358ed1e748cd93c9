/*
 * Shows an about dialog with the app name and version plus device identifiers: serial number,
 * Wi-Fi and Bluetooth MAC addresses, connected network SSID, Bluetooth name and IMEI numbers. The
 * constructor does all the work at once. It inflates the layout, binds the text views and obtains
 * the device-information singleton and the telephony, Wi-Fi and Bluetooth handles. It then fills
 * the views through getVersionInfo and setupAdditionalInfo, so values are read once at creation
 * and not refreshed while the dialog stays open. A long press on the app icon closes the dialog
 * and starts whatever activity handles a custom intent action.
 */
package ex.dev.apps.launcherlock.dialog;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import device.sdk.Information;

import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.util.Utils;

public class InfoDialog extends Dialog {
    private TextView tvSerialNumber;
    private TextView tvWifiMacAddress;
    private TextView tvBluetoothAddress;
    private TextView tvIMEINumber;
    private TextView tvAppName;
    private TextView tvVersionInfo;
    private TextView tvNetworkHostName;
    private TextView tvBluetoothName;

    private RelativeLayout rlClose;

    private String deviceInfo;
    private Information information;
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    private BluetoothAdapter bluetoothAdapter;
    private Utils utils;

    private final Context context;

    public InfoDialog(Context context) {
        super(context);

        this.context = context;

        setContentView(R.layout.dialog_about);
        // The transparent window background lets the layout's own shapes show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvAppName = findViewById(R.id.tv_app_name);
        tvVersionInfo = findViewById(R.id.tv_app_version);

        tvSerialNumber = findViewById(R.id.tv_serial_number);
        tvWifiMacAddress = findViewById(R.id.tv_wifi_mac_address);
        tvNetworkHostName = findViewById(R.id.tv_network_host_name);
        tvBluetoothAddress = findViewById(R.id.tv_bluetooth_address);
        tvBluetoothName = findViewById(R.id.tv_bluetooth_name);
        tvIMEINumber = findViewById(R.id.tv_imei_number);

        rlClose = findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        information = Information.getInstance();

        telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE
        );
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        utils = new Utils();

        // Both fill methods use the views found above and the managers assigned just before, so
        // these calls must stay after those lines.
        getVersionInfo();
        setupAdditionalInfo();

        findViewById(R.id.image_app_icon).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent();
                intent.setAction("ex.dev.emkit.SCAN2SETTINGS");
                // FLAG_ACTIVITY_NEW_TASK is needed because the dialog's context need not be an
                // Activity, and starting an activity from a non-Activity context without it fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                dismiss();
                return false;
            }
        });

    }

    /**
     * When utils.isJanam() is true, the alternate app-name resource replaces the default one. The
     * version comes from this package's own versionName, formatted into the version_info string.
     * If the package lookup fails, the version view keeps its layout text.
     */
    private void getVersionInfo() {
        String appName = context.getString(R.string.app_name);
        if ( utils.isJanam() ) {
            appName = context.getString(R.string.app_name_janam);
        }
        tvAppName.setText(appName);

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            );
            if (pInfo != null) {
                String version = pInfo.versionName;
                tvVersionInfo.setText(context.getString(R.string.version_info, version));
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each identifier that comes back null is shown as the msg_version_suffix string instead.
     * Everything sits in one try block, so an exception from an earlier call skips every later
     * field, and those views keep their layout text. One example is the checked RemoteException,
     * which can only come from the Information getters here.
     */
    private void setupAdditionalInfo() {
        try {
            if (information != null) {
                // Each Information getter is called twice, once for the null test and once for the
                // shown value.
                tvSerialNumber.setText(
                        information.getSerialNumber() == null
                                ? context.getString(R.string.msg_version_suffix)
                                : information.getSerialNumber()
                );
                tvWifiMacAddress.setText(
                        information.getWifiMacAddress() == null
                                ? context.getString(R.string.msg_version_suffix)
                                : information.getWifiMacAddress()
                );
                tvBluetoothAddress.setText(
                        information.getBluetoothMacAddress() == null
                                ? context.getString(R.string.msg_version_suffix)
                                : information.getBluetoothMacAddress()
                );
            }

            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();

                // getSSID returns the network name as the platform reports it, which can be quoted
                // or a placeholder when no network is connected.
                tvNetworkHostName.setText(info.getSSID());
            }

            if (bluetoothAdapter != null) {
                tvBluetoothName.setText(bluetoothAdapter.getName());
            }

            // Either phone-state permission is enough; with neither, the IMEI view is left
            // unchanged.
            int permissionGranted = PackageManager.PERMISSION_GRANTED;
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    == permissionGranted ||
                    ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_PRIVILEGED_PHONE_STATE) == permissionGranted
            ) {
                String imei1 = telephonyManager.getImei(0);
                String imei2 = telephonyManager.getImei(1);

                // Slot 0 falls back to the placeholder and slot 1 is appended after a space only
                // when present. For example, slot 0 null with slot 1 "B" gives the placeholder, a
                // space, then "B"; "A" with slot 1 null gives just "A".
                String na = context.getString(R.string.msg_version_suffix);

                if (imei1 == null) {
                    imei1 = na;
                }

                if (imei2 != null) {
                    imei1 += " " + imei2;
                }

                tvIMEINumber.setText(imei1);
            }
        } catch (RemoteException | SecurityException ex) {
            ex.printStackTrace();
        }
    }
}
