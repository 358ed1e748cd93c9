package ex.dev.apps.launcherlock;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ex.dev.apps.launcherlock.kiosk.LockTaskModeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start: runs the app under Robolectric as a provisioned device does, with a few launchable
 * apps installed, starts LauncherLockActivity from the launcher with the config file of the
 * property "config" (sample/EmKiosk.json by default) and prints what the kiosk screen shows.
 * Started by the README's command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskStart {
    private static final String[][] APPS = {
            {"com.example.scanner", "com.example.scanner.MainActivity", "Scanner"},
            {"com.example.inventory", "com.example.inventory.StockActivity", "Inventory"},
            {"com.example.updater", "com.example.updater.UpdateActivity", "Updater"},
    };

    @Test
    public void start() {
        KioskDevice.provision();
        for (String[] app : APPS) {
            KioskDevice.installApp(app[0], app[1], app[2]);
        }
        String config = new File(System.getProperty("config", "sample/EmKiosk.json")).getAbsolutePath();
        LockTaskModeActivity kiosk = KioskDevice.followToKiosk(KioskDevice.startFromLauncher(config));

        System.out.println("Title: " + ((TextView) kiosk.findViewById(R.id.tv_title)).getText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }

        RecyclerView grid = kiosk.findViewById(R.id.app_recycler_view);
        RecyclerView.Adapter adapter = grid.getAdapter();
        int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            String name = holder.itemView.findViewById(R.id.app_container).getVisibility() == View.VISIBLE
                    ? ((TextView) holder.itemView.findViewById(R.id.app_name)).getText().toString()
                    : "(empty)";
            System.out.println("Tile " + (i / columns + 1) + "." + (i % columns + 1) + ": " + name);
        }
    }
}
