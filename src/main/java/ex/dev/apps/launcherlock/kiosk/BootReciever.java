package ex.dev.apps.launcherlock.kiosk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import ex.dev.apps.launcherlock.data.LauncherLockConfig;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * After boot, shows the lock screen only when this app is the current default home and the stored
 * config has screen lock enabled.
 */
public class BootReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            PackageManager manager = context.getPackageManager();

            ArrayList<ResolveInfo> homeActivities = new ArrayList<>();

            // The returned component is the preferred home activity, or null while none has been
            // chosen. The list is only an out-parameter and is not read afterwards.
            final ComponentName compName =  manager.getHomeActivities(homeActivities);

            Realm realm = Realm.getDefaultInstance();


            if(compName != null && context.getPackageName().equals(compName.getPackageName())){
                // findFirst gives null while no LauncherLockConfig row is stored.
                LauncherLockConfig config = realm.where(LauncherLockConfig.class).findFirst();

                if(config != null && config.isScreenLockEnable()) {
                    Intent lockIntent = new Intent(context, PFLockActivity.class);
                    // NEW_TASK is required when starting an activity from a receiver. SINGLE_TOP
                    // avoids stacking a second lock screen if one is already on top.
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(lockIntent);
                }
            }
            realm.close();
        }
    }
}
