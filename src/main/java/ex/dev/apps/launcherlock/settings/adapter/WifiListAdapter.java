/*
 * List adapter over a caller-supplied scan result list plus the connected SSID. getView checks a
 * row when its SSID matches, and both setters only store their value without notifying observers.
 */
package ex.dev.apps.launcherlock.settings.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * One row per scanned network, showing its SSID. The row of the connected network is checked.
 */
public class WifiListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<ScanResult> mItems;
    private String mConnSSID;

    public WifiListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<ScanResult> items) {
        mItems = items;
    }

    /**
     * The SSID without quotes, or null when no Wi-Fi network is connected.
     */
    public void setConnSSID(String ssid) {
        mConnSSID = ssid;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no null check of its own.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ScanResult getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_checked, parent, false));
        String ssid = getItem(position).SSID;
        row.setText(ssid);
        // The match ignores case: scan SSID "office" is checked while "Office" is connected. A
        // null mConnSSID makes equalsIgnoreCase false, so no row is checked.
        row.setChecked(ssid.equalsIgnoreCase(mConnSSID));
        return row;
    }
}
