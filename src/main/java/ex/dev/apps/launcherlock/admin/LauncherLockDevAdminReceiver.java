package ex.dev.apps.launcherlock.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

/**
 * Device admin receiver of the launcher lock. Its component is the admin that the kiosk policies
 * are set for.
 */
public class LauncherLockDevAdminReceiver extends DeviceAdminReceiver {
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), LauncherLockDevAdminReceiver.class);
    }
}
