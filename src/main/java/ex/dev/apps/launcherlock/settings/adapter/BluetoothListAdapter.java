/*
 * List adapter over a caller-supplied list of Bluetooth devices. setItems stores the list by
 * reference, getCount sizes the list from it, and getView fills one two-line platform row per
 * device.
 */
package ex.dev.apps.launcherlock.settings.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per Bluetooth device: its name above its address.
 */
public class BluetoothListAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private ArrayList<BluetoothDevice> mItems;

    public BluetoothListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify observers, so a shown list redraws only after notifyDataSetChanged.
     */
    public void setItems(ArrayList<BluetoothDevice> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows before setItems; getItem
        // itself has no null check.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when a new list is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        BluetoothDevice device = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(device.getAddress());
        return row;
    }
}
