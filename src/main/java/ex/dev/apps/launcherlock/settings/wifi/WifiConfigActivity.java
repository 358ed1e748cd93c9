/*
 * Shows a setup form for the one Wi-Fi network whose ScanResult arrives in the launching intent,
 * then builds a WifiConfiguration from it and asks WifiManager to add, save and connect it.
 * onCreate reads the scan result, registers a network-state receiver, binds the views in initui
 * and fills them in initValue, which picks a password or enterprise panel from the scan's
 * capabilities. The OK button runs saveWifi, which copies the form into a WifiEntity tagged with a
 * security keyword. saveWifiConfig turns that keyword into key-management, cipher and credential
 * settings, applies proxy and optional static IP, and connects. Hidden platform fields and classes
 * are reached by reflection, with fallback values when the lookup fails.
 */
package ex.dev.apps.launcherlock.settings.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ex.dev.apps.launcherlock.R;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiConfigActivity extends AppCompatActivity
{
    public static final String KEY_ACCESS_POINT_STATE = "access_point_state";
    /**
     * Intent extra that must hold the ScanResult of the network to configure; onCreate closes the
     * activity when it is absent.
     */
    public static final String KEY_SCAN_RESULT = "key_scan_result";
    public static final String KEY_SSID = "key_ssid";
    public static final String KEY_SECURITY = "key_security";

    /**
     * These values are also indexes into the keyword array in saveWifi, so renumbering or adding
     * one shifts which keyword a security type gets.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int SECURITY_CCKM = 4;
    public static final int SECURITY_FT_PSK = 5;
    public static final int SECURITY_FT_EAP = 6;

    /**
     * Set once in onCreate and never null afterwards, since onCreate finishes the activity
     * otherwise; initValue and saveWifi both read it.
     */
    private ScanResult mScanResult;

    private TextView mTextSSID;
    private View mSecurityPassword;
    private View mSecurityEap;
    private TextView mPasswordView;
    private Spinner mEapMethodSpinner;
    private Spinner mPhase2Spinner;
    private TextView mEapIdentityView;
    private TextView mEapAnonymousView;
    private TextView mEapPasswordView;
    private Spinner mProxySettingsSpinner;
    private View mProxyAuto;
    private View mProxyManual;
    private TextView mProxyHostView;
    private TextView mProxyPortView;
    private TextView mProxyExclusionListView;
    private TextView mProxyPacView;
    private Spinner mIpSettingsSpinner;
    private View mIpSettingsView;
    private TextView mIpAddressView;
    private TextView mGatewayView;
    private TextView mNetworkPrefixLengthView;
    private TextView mDns1View;
    private TextView mDns2View;

    /**
     * Holds one of the SECURITY_ constants, computed by getSecurity in initValue and read by
     * saveWifi to choose both the fields to copy and the security keyword.
     */
    private int mAccessPointSecurity;

    /**
     * Shared by all four spinners; it tells them apart by comparing the parent with each spinner
     * field, so it only works after initui has assigned those fields.
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            if ((parent == mEapMethodSpinner) || (parent == mPhase2Spinner))
            {
            } else if (parent == mProxySettingsSpinner)
            {
                // Proxy spinner positions match the mode codes used by applyProxy: 0 hides both
                // panels, 1 shows the manual host/port panel, 2 shows the auto-config (PAC) panel.
                if (position == 0) {
                    mProxyAuto.setVisibility(View.GONE);
                    mProxyManual.setVisibility(View.GONE);
                } else if (position == 1) {
                    mProxyAuto.setVisibility(View.GONE);
                    mProxyManual.setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    mProxyAuto.setVisibility(View.VISIBLE);
                    mProxyManual.setVisibility(View.GONE);
                }
            } else if (parent == mIpSettingsSpinner)
            {
                // Position 0 hides the static address fields; any other position shows them.
                if (position == 0) {
                    mIpSettingsView.setVisibility(View.GONE);
                } else {
                    mIpSettingsView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            if (view.getId() == R.id.btn_ok)
                saveWifi();
            else if (view.getId() == R.id.btn_cancel)
                WifiConfigActivity.this.finish();
        }
    };

    /**
     * Passed to WifiManager.connect in saveWifiConfig; it only logs the outcome, with the
     * platform's failure reason code on failure.
     */
    private WifiManager.ActionListener mWifiActionListener = new WifiManager.ActionListener()
    {
        @Override
        public void onSuccess()
        {
            Log.d("AAAA", "------ActionListener : onSuccess");
        }

        @Override
        public void onFailure(int reason)
        {
            Log.d("AAAA", "------ActionListener : onFailure : " + reason);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The receiver is registered only for NETWORK_STATE_CHANGED_ACTION, so this check
            // matches the filter set up in onCreate.
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
            {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.DetailedState state = info.getDetailedState();
                String type = info.getTypeName();
                if (state == NetworkInfo.DetailedState.CONNECTED)
                {
                    if (type.equalsIgnoreCase("WIFI"))
                    {
                    }
                } else if (state == NetworkInfo.DetailedState.DISCONNECTED)
                {
                    if (type.equalsIgnoreCase("WIFI"))
                    {
                    }
                } else if (state == NetworkInfo.DetailedState.IDLE)
                {
                    if (type.equalsIgnoreCase("WIFI"))
                    {
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_config);

        // initValue and saveWifi both dereference mScanResult, so without the extra the activity
        // closes at once and skips every later setup step.
        mScanResult = getIntent().getParcelableExtra(KEY_SCAN_RESULT);
        if (mScanResult == null)
        {
            finish();
            return;
        }

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);

        findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);

        // initui must run before initValue, because initValue writes to the view fields that
        // initui looks up; in the reverse order those fields would still be null.
        initui();
        initValue();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only when onCreate got a scan result.
        if (mScanResult != null) unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initui() {
        // Each lookup relies on R.layout.activity_wifi_config containing the id; a missing id
        // leaves the field null and the later calls on it throw.
        mTextSSID = (TextView) findViewById(R.id.text_ssid);
        mSecurityPassword = findViewById(R.id.linear_wifi_password);
        mSecurityEap = findViewById(R.id.linear_eap);
        mPasswordView = (TextView) findViewById(R.id.edit_password);

        mEapMethodSpinner = (Spinner) findViewById(R.id.spinner_eap);
        mEapMethodSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
        mPhase2Spinner = (Spinner) findViewById(R.id.spinner_phase);
        mPhase2Spinner.setOnItemSelectedListener(mOnItemSelectedListener);
        mEapIdentityView = (TextView) findViewById(R.id.edit_identity);
        mEapAnonymousView = (TextView) findViewById(R.id.edit_identity_anonymous);
        mEapPasswordView = (TextView) findViewById(R.id.edit_identity_password);

        mProxySettingsSpinner = (Spinner) findViewById(R.id.spinner_proxy);
        mProxySettingsSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
        mProxyAuto = findViewById(R.id.linear_proxy_auto_config);
        mProxyManual = findViewById(R.id.linear_proxy_manual);
        mProxyHostView = (TextView) findViewById(R.id.edit_proxy_host_name);
        mProxyPortView = (TextView) findViewById(R.id.edit_proxy_port);
        mProxyExclusionListView = (TextView) findViewById(R.id.edit_proxy_bypass_proxy_for);
        mProxyPacView = (TextView) findViewById(R.id.edit_proxy_pac_url);

        mIpSettingsSpinner = (Spinner) findViewById(R.id.spinner_ip);
        mIpSettingsSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
        mIpSettingsView = findViewById(R.id.linear_wifi_static_ip);
        mIpAddressView = (TextView) findViewById(R.id.edit_ip_address);
        mGatewayView = (TextView) findViewById(R.id.edit_gateway);
        mNetworkPrefixLengthView = (TextView) findViewById(R.id.edit_network_prefix_length);
        mDns1View = (TextView) findViewById(R.id.edit_dns1);
        mDns2View = (TextView) findViewById(R.id.edit_dns2);
    }

    private void initValue() {
        mTextSSID.setText(mScanResult.SSID);

        // Order of the cases matters only for display: WEP and PSK types show the single password
        // field, enterprise types and unknown values show the EAP panel, and SECURITY_NONE leaves
        // both panels as the layout defines them.
        mAccessPointSecurity = getSecurity(mScanResult);
        switch (mAccessPointSecurity) {
            case SECURITY_NONE: {
                break;
            }
            case SECURITY_WEP:
            case SECURITY_PSK:
            case SECURITY_FT_PSK:
                mSecurityPassword.setVisibility(View.VISIBLE);
                mSecurityEap.setVisibility(View.GONE);
                break;
            case SECURITY_EAP:
            case SECURITY_CCKM:
            case SECURITY_FT_EAP:
            default:
                mSecurityPassword.setVisibility(View.GONE);
                mSecurityEap.setVisibility(View.VISIBLE);
                break;
        }

        mEapMethodSpinner.setSelection(0);
        // Pre-selects the first EAP method and the fourth phase-2 entry of the spinner adapters;
        // saveWifi reads the selected item text, which setEnterpriseConfig then matches by name.
        mPhase2Spinner.setSelection(3);

        // Proxy and IP spinners start at the first entry, which the listener maps to hidden proxy
        // panels and hidden static fields.
        mProxySettingsSpinner.setSelection(0);

        mIpSettingsSpinner.setSelection(0);
    }

    /**
     * Substring tests on the capabilities text run in a fixed order that decides overlaps. FT/PSK
     * and FT/EAP come before PSK and EAP because those words also occur inside them, and CCKM
     * comes before both. For example "[WPA2-FT/PSK-CCMP][ESS]" gives SECURITY_FT_PSK,
     * "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK, and "[ESS]" alone gives SECURITY_NONE. Text that
     * holds both PSK and EAP yields PSK.
     */
    public static int getSecurity(ScanResult result) {
        if (result.capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (result.capabilities.contains("FT/PSK")) {
            return SECURITY_FT_PSK;
        } else if (result.capabilities.contains("FT/EAP")) {
            return SECURITY_FT_EAP;
        } else if (result.capabilities.contains("CCKM")) {
            return SECURITY_CCKM;
        } else if (result.capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (result.capabilities.contains("EAP")) {
            return SECURITY_EAP;
        } else
            return SECURITY_NONE;
    }

    private void saveWifi() {
        WifiEntity wifiEntity = new WifiEntity();
        wifiEntity.setSsid(mScanResult.SSID);
        // The keyword that saveWifiConfig() matches, indexed by the SECURITY_ constant.
        wifiEntity.setSecurity(new String[] {"none", "wep", "wpa", "802", "ccx", "wpa", "802"}[mAccessPointSecurity]);

        // WEP and PSK types copy the single password field. Every other value, SECURITY_NONE
        // included, copies the EAP method, phase-2, identities and EAP password. For SECURITY_NONE
        // the keyword is "none", so saveWifiConfig never calls setEnterpriseConfig and those
        // values go unused.
        switch (mAccessPointSecurity) {
            case SECURITY_WEP:
            case SECURITY_PSK:
            case SECURITY_FT_PSK: {
                wifiEntity.setPassword(mPasswordView.getText().toString());
                break;
            }
            case SECURITY_CCKM:
            case SECURITY_EAP:
            case SECURITY_FT_EAP:
            case SECURITY_NONE:
            default:
            {
                wifiEntity.setEap((String) mEapMethodSpinner.getSelectedItem());
                wifiEntity.setPhase2((String) mPhase2Spinner.getSelectedItem());
                wifiEntity.setIdentity(mEapIdentityView.getText().toString());
                wifiEntity.setAnonymous_identity(mEapAnonymousView.getText().toString());
                wifiEntity.setPassword(mEapPasswordView.getText().toString());
                break;
            }
        }

        if ((mProxySettingsSpinner.getSelectedItemPosition() == 0) || (mProxySettingsSpinner.getSelectedItemPosition() == 1)) {

        } else {
            mProxySettingsSpinner.getSelectedItemPosition();
        }

        if (mIpSettingsSpinner.getSelectedItemPosition() == 0) {
        } else {
            mIpSettingsSpinner.getSelectedItemPosition();
        }

        // The entity carries only what was set above; any field left unset reaches saveWifiConfig
        // as whatever WifiEntity holds by default.
        saveWifiConfig(wifiEntity);
    }

    private void saveWifiConfig(WifiEntity wifiEntity)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // WifiConfiguration takes an ASCII SSID wrapped in double quotes, so a network named MyNet
        // is stored as "MyNet" with the quote characters included.
        wifiConfig.SSID = "\"" + wifiEntity.getSsid() + "\"";
        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        try
        {
            // userApproved and USER_APPROVED are read by reflection; if either is missing or
            // inaccessible, the trace is printed and the configuration goes on without that flag.
            Field field = wifiConfig.getClass().getField("userApproved");
            Field approvedField = WifiConfiguration.class.getField("USER_APPROVED");
            field.setInt(wifiConfig, approvedField.getInt(null));
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }

        String security = wifiEntity.getSecurity();
        String pass = wifiEntity.getPassword();
        // The security string is the keyword stored by saveWifi(). Only the WPA branch matches a
        // substring; the others need the whole string to equal the keyword, ignoring case.
        if (security.equalsIgnoreCase("none") || security.equalsIgnoreCase("NONE"))
        {
            // Open network: key management NONE with the authentication algorithms cleared, and no
            // password is written into the configuration.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedAuthAlgorithms.clear();
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        } else if (security.contains("wpa") || security.contains("WPA"))
        {
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            // The passphrase is quoted as WifiConfiguration expects for an ASCII key, e.g.
            // secret123 becomes "secret123" with the quotes.
            wifiConfig.preSharedKey = "\"".concat(pass).concat("\"");

        } else if (security.equalsIgnoreCase("wep") || security.equalsIgnoreCase("WEP"))
        {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // A key of 10, 26 or 32 characters made only of hex digits is stored bare as a hex
            // key; any other text is quoted as an ASCII key. For example "0123456789" is stored as
            // is, while "abcde" becomes "abcde" with quotes. Key slot 0 is always used and made
            // the transmit key.
            int length = pass.length();
            if (((length == 10) || (length == 26) || (length == 32)) && pass.matches("[0-9A-Fa-f]*"))
            {
                wifiConfig.wepKeys[0] = pass;
            } else
            {
                wifiConfig.wepKeys[0] = "\"" + pass + "\"";
            }
            wifiConfig.wepTxKeyIndex = 0;
        } else if (security.equalsIgnoreCase("802"))
        {
            // Enterprise networks allow both WPA-EAP and 802.1X key management, and the EAP
            // details come from the entity through setEnterpriseConfig.
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            setEnterpriseConfig(wifiConfig, wifiEntity);
        } else if (security.equalsIgnoreCase("ccx") || security.equalsIgnoreCase("CCX"))
        {
            // CCKM has no public KeyMgmt constant here, so its bit position comes from
            // getWiFiCCKMIndex, which looks it up by name.
            wifiConfig.allowedKeyManagement.set(getWiFiCCKMIndex());
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            setEnterpriseConfig(wifiConfig, wifiEntity);
        }

        // A false result from applyProxy stops here, before disconnect, so a bad proxy setting
        // leaves the current Wi-Fi connection untouched.
        if (!applyProxy(wifiConfig, wifiEntity)) return;

        final WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The current connection is dropped before the new configuration is added and connected.
        wifi.disconnect();

        // Static addressing is applied only when address, gateway, netmask and DNS all pass
        // validate; otherwise the configuration keeps its default IP assignment. validate accepts
        // exactly one dotted address, so this check passes only when the DNS value holds a single
        // address.
        if (validate(wifiEntity.getIpaddr()) && validate(wifiEntity.getGateway()) && validate(wifiEntity.getSubnetmask()) && validate(wifiEntity.getDns())) {
            IpConfiguration ipConfiguration = wifiConfig.getIpConfiguration();
            ipConfiguration.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
            StaticIpConfiguration staticConfig = getStaticIpConfig(wifiEntity);
            ipConfiguration.setStaticIpConfiguration(staticConfig);
            wifiConfig.setIpConfiguration(ipConfiguration);
        }

        // The configuration is added, updated and saved, then connect starts the connection and
        // reports through mWifiActionListener.
        wifi.addNetwork(wifiConfig);
        wifi.updateNetwork(wifiConfig);
        wifi.save(wifiConfig, null);
        wifi.connect(wifiConfig, mWifiActionListener);
    }

    private void setEnterpriseConfig(WifiConfiguration wifiConfig, WifiEntity wifiEntity)
    {
        // A fresh WifiEnterpriseConfig replaces any previous one. Each entity value is applied
        // only when non-null, so unset values keep the object's defaults.
        wifiConfig.enterpriseConfig = new WifiEnterpriseConfig();
        String identity = wifiEntity.getIdentity();
        if (null != identity)
        {
            wifiConfig.enterpriseConfig.setIdentity(identity);
        }

        String eap_method = wifiEntity.getEap();
        if (null != eap_method)
        {
            // Method names match case-insensitively, so "PEAP" and "peap" both select PEAP. A name
            // matching none of these leaves the EAP method unset.
            if (eap_method.equalsIgnoreCase("peap"))
            {
                wifiConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
            } else if (eap_method.equalsIgnoreCase("tls"))
            {
                wifiConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TLS);
            } else if (eap_method.equalsIgnoreCase("ttls"))
            {
                wifiConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
            } else if (eap_method.equalsIgnoreCase("pwd"))
            {
                wifiConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.PWD);
            } else if (eap_method.equalsIgnoreCase("leap"))
            {
                // LEAP is set through an index found by name in the hidden Eap.strings table
                // rather than through a public constant.
                wifiConfig.enterpriseConfig.setEapMethod(getWiFiLeapIndex());
            }
        }
        String phase2 = wifiEntity.getPhase2();
        if (phase2 != null)
        {
            if (phase2.equalsIgnoreCase("none"))
            {
                wifiConfig.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.NONE);
            } else if (phase2.equalsIgnoreCase("msc2"))
            {
                // The spinner text "msc2" is the name that selects MSCHAPV2.
                wifiConfig.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
            } else if (phase2.equalsIgnoreCase("gtc"))
            {
                wifiConfig.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.GTC);
            }
        }

        // Certificate values are aliases; setCaCer and setUserCer apply one only if the Wi-Fi
        // keystore lists an alias with exactly that name.
        String ca_cer = wifiEntity.getCa_cer();
        if (null != ca_cer)
        {
            setCaCer(wifiConfig, ca_cer);
        }
        String user_cer = wifiEntity.getUser_cer();
        if (null != user_cer)
        {
            setUserCer(wifiConfig, user_cer);
        }
        String password = wifiEntity.getPassword();
        if (null != password)
        {
            wifiConfig.enterpriseConfig.setPassword(wifiEntity.getPassword());
        }
    }

    private boolean applyProxy(WifiConfiguration wifiConfig, WifiEntity wifiEntity)
    {
        try
        {
            String proxy_mode = wifiEntity.getProxy_mode();
            // A null or empty mode means no proxy change, and true lets saveWifiConfig carry on.
            if (null == proxy_mode || proxy_mode.length() < 1) return true;

            ProxySettingHelper proxySettingHelper = new ProxySettingHelper();
            boolean isApplied = true;
            // proxy setting: 0 = none, 1 = static, 2 = pac
            if (proxy_mode.equals("none"))
            {
                proxySettingHelper.setProxySetting(wifiConfig, 0, "", 0, "");
            } else if (proxy_mode.equals("static"))
            {
                // A non-numeric or missing port makes parseInt throw; the catch below turns that
                // into false, so saveWifiConfig stops before connecting. A mode other than none,
                // static or pac falls through and returns true with no change.
                int port = Integer.parseInt(wifiEntity.getProxy_port());
                isApplied = proxySettingHelper.setProxySetting(wifiConfig, 1, wifiEntity.getProxy_ad(), port, wifiEntity.getBypassurl());

            } else if (proxy_mode.equals("pac"))
            {
                isApplied = proxySettingHelper.setProxySetting(wifiConfig, 2, wifiEntity.getProxy_ad(), 0, "");
            }
            return isApplied;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private void setCaCer(WifiConfiguration wifiConfig, String ca_cert)
    {
        // Aliases are listed for the Wi-Fi user id under the CA certificate prefix; a null list,
        // e.g. when the keystore cannot be read, leaves the CA alias unset.
        int wifi_uid = getWiFiUID();
        String keys[] = listKeyStore("CACERT_", wifi_uid);

        if (keys != null && ca_cert != null)
        {
            for (int n = 0; n < keys.length; n++)
            {
                // The loop keeps scanning after a match, but only an exact, case-sensitive match
                // ever sets the alias, and each match sets the same value.
                if (keys[n].equals(ca_cert))
                {
                    wifiConfig.enterpriseConfig.setCaCertificateAlias(keys[n]);
                }
            }
        }
    }

    private void setUserCer(WifiConfiguration wifiConfig, String user_cert)
    {
        int wifi_uid = getWiFiUID();
        // Same lookup as setCaCer, but over the user-certificate prefix, and a match sets the
        // client certificate alias.
        String keys[] = listKeyStore("USRCERT_", wifi_uid);

        if (keys != null && user_cert != null)
        {
            for (int n = 0; n < keys.length; n++)
            {
                if (keys[n].equals(user_cert))
                {
                    wifiConfig.enterpriseConfig.setClientCertificateAlias(keys[n]);
                }
            }
        }
    }

    /**
     * Lists the aliases under a prefix in the hidden android.security.KeyStore, read by reflection
     * as the class is gone from newer SDKs. Null when it can't be read.
     */
    private String[] listKeyStore(String prefix, int uid)
    {
        try
        {
            Class<?> keyStoreClass = Class.forName("android.security.KeyStore");
            // getInstance is a static method, so invoke receives null as its target; any
            // reflection failure lands in the catch and gives null.
            Object keystore = keyStoreClass.getMethod("getInstance").invoke(null);
            return (String[]) keyStoreClass.getMethod("list", String.class, int.class).invoke(keystore, prefix, uid);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the bit position for CCKM by scanning the KeyMgmt name table, so the index follows
     * whatever order the platform's table uses. If the name is absent or the lookup throws, the
     * fixed fallback index is returned instead.
     */
    public int getWiFiCCKMIndex()
    {
        int resultIndex = 9;
        try
        {
            String[] keyMgmtNames = WifiConfiguration.KeyMgmt.strings;
            for (int i = 0; i < keyMgmtNames.length; i++)
            {
                if (keyMgmtNames[i].equals("CCKM"))
                {
                    return i;
                }
            }
        } catch (Exception e)
        {
        }
        return resultIndex;
    }

    private StaticIpConfiguration getStaticIpConfig(WifiEntity wifiEntity)
    {
        StaticIpConfiguration staticIpConfig = new StaticIpConfiguration();

        // The casts need IPv4 literals; validate has already limited the address, gateway and
        // netmask to dotted four-part form before this runs.
        Inet4Address inetAddr = (Inet4Address) NetworkUtils.numericToInetAddress(wifiEntity.getIpaddr());
        Inet4Address gatewayAddr = (Inet4Address) NetworkUtils.numericToInetAddress(wifiEntity.getGateway());
        Inet4Address netmaskAddr = (Inet4Address) NetworkUtils.numericToInetAddress(wifiEntity.getSubnetmask());
        int networkPrefixLength = NetworkUtils.netmaskToPrefixLength(netmaskAddr);

        String[] ip_dns = wifiEntity.getDns().split(";");
        for (int i = 0; i < ip_dns.length; i++)
        {
            Inet4Address dnsAddr = (Inet4Address) NetworkUtils.numericToInetAddress(ip_dns[i]);
            staticIpConfig.dnsServers.add(dnsAddr);
        }
        staticIpConfig.ipAddress = new LinkAddress(inetAddr, networkPrefixLength);
        staticIpConfig.gateway = gatewayAddr;
        return staticIpConfig;
    }

    /**
     * Reads the hidden static Eap.strings table by reflection and returns the position of "LEAP";
     * a missing field, inaccessible field or absent name gives the fixed fallback index.
     */
    public int getWiFiLeapIndex()
    {
        int resultIndex = 9;
        try
        {
            Class<WifiEnterpriseConfig.Eap> eapClass = WifiEnterpriseConfig.Eap.class;
            Field field = eapClass.getField("strings");
            String[] eapNames = (String[]) field.get(null);
            for (int i = 0; i < eapNames.length; i++)
            {
                if (eapNames[i].equals("LEAP"))
                {
                    return i;
                }
            }
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return resultIndex;
    }

    /**
     * Reads Process.WIFI_UID by reflection so the keystore listings run under the Wi-Fi user id;
     * if the field cannot be read, the fixed fallback value is returned.
     */
    public static int getWiFiUID()
    {
        int resultUid = 1010;
        try
        {
            Class<android.os.Process> processClass = android.os.Process.class;
            Field field = processClass.getField("WIFI_UID");
            return field.getInt(null);
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return resultUid;
    }

    public boolean validate(String addressWithSlash)
    {
        // Null or empty input returns false, which in saveWifiConfig keeps the network on its
        // default IP assignment.
        if (addressWithSlash == null || addressWithSlash.length() < 1) return false;

        {
            String IPADDRESS_PATTERN = "^((0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)\\.){3}" + "(0|1\\d?\\d?|2[0-4]?\\d?|25[0-5]?|[3-9]\\d?)$";
            Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
            Matcher matcher = pattern.matcher(addressWithSlash);
            return matcher.matches();
        }
    }
}
