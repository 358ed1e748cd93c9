package ex.dev.apps.launcherlock.settings.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One list row per screen timeout entry, in the order of the entries array.
 */
public class ScreenSleepAdapter extends ArrayAdapter<String> {
    public ScreenSleepAdapter(Context context, ArrayList<String> entries) {
        super(context, android.R.layout.simple_list_item_1, entries);
    }
}
