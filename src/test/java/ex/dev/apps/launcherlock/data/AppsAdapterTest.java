/*
 * Exercises AppsAdapter outside any activity. A view holder bound first to a placeholder entry and
 * then to a real one must become visible and take clicks. Dropping an adapter must not shrink the
 * list its caller passed in. Entries are bare ResolveInfo objects built from package and activity
 * name pairs.
 */
package ex.dev.apps.launcherlock.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.R;
import ex.dev.apps.launcherlock.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsAdapterTest {
    /**
     * Takes arguments in pairs, package then activity name; an odd count throws
     * ArrayIndexOutOfBoundsException at packageAndName[i + 1].
     */
    private static List<ResolveInfo> apps(String... packageAndName) {
        List<ResolveInfo> apps = new ArrayList<>();
        for (int i = 0; i < packageAndName.length; i += 2) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packageAndName[i];
            info.activityInfo.name = packageAndName[i + 1];
            apps.add(info);
        }
        return apps;
    }

    @Test
    public void placeholderHolderReusedForAnAppShowsItAndTakesItsClick() {
        // Position 0 is the FAKE_APP_INFO pair, and position 1 is a URL tile with Help as its
        // package.
        AppsAdapter adapter = new AppsAdapter(KioskDevice.app(), R.layout.app_item_view,
                apps(Utils.FAKE_APP_INFO, Utils.FAKE_APP_INFO, "Help", "http://help.example.com"));
        List<View> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(clicked::add);
        AppsAdapter.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(new ContextThemeWrapper(KioskDevice.app(), R.style.AppTheme)), 0);

        // The same holder is bound twice, so whatever binding position 0 did to it must be undone
        // when it is rebound to the Help entry.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
        assertTrue(holder.itemView.performClick());
        assertEquals(1, clicked.size());
    }

    @Test
    public void droppedAdapterLeavesTheCallersListAlone() throws Throwable {
        List<ResolveInfo> list = apps("Help", "http://help.example.com");
        // Calls finalize directly, as the garbage collector would, and then checks that the
        // caller's single entry is still there.
        new AppsAdapter(KioskDevice.app(), R.layout.app_item_view, list).finalize();
        assertEquals(1, list.size());
    }
}
