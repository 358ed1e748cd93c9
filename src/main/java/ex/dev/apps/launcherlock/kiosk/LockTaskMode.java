/*
 * Puts the hosting activity into a kiosk state as device owner and takes it out again. enable and
 * disable both go through setKioskPolicies. It applies user restrictions and screen-capture
 * blocking, sets the allowed lock-task packages, starts or stops lock task mode, and hides system
 * bars below Android P. From P on, it instead picks the lock-task features from the stored config.
 * Both calls do nothing unless this app is the device owner. The separate public setters for
 * physical media, USB file transfer and debugging restrictions do not check ownership themselves.
 */
package ex.dev.apps.launcherlock.kiosk;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.util.Log;
import android.view.View;

import device.sdk.Control;

import ex.dev.apps.launcherlock.admin.LauncherLockDevAdminReceiver;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.util.Utils;

import java.util.List;

public class LockTaskMode {

    private final String TAG = LockTaskMode.class.getSimpleName();
    private DevicePolicyManager devicePolicyManager;
    /**
     * The activity supplies the context, the window and the lock-task start and stop calls, so
     * each instance is tied to one activity.
     */
    private LockTaskModeActivity activity;
    private ComponentName adminComponentName;

    public LockTaskMode(LockTaskModeActivity activity) {
        this.activity = activity;
        this.adminComponentName = LauncherLockDevAdminReceiver.getComponentName(activity);
        this.devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void enable() {
        if(isDeviceOwnerApp()) {
            setKioskPolicies(true);
        }
    }

    public void disable() {
        if(isDeviceOwnerApp()) {
            setKioskPolicies(false);
        }
    }

    public boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponentName);
    }

    public boolean isDeviceOwnerApp() {
        return devicePolicyManager.isDeviceOwnerApp(activity.getPackageName());
    }

    /**
     * The allowed packages are set before startLockTaskDelayed queues the start. startLockTask
     * only enters lock task mode without a user prompt when the package is on that list; otherwise
     * the platform falls back to user-confirmed screen pinning. On P and above the feature set is
     * written on every call, including disable.
     */
    private void setKioskPolicies(boolean enable) {
        setRestrictions(enable);
        setLockTaskPackages(enable);
        setLockTask(enable);
        setImmersiveMode(enable);

        LauncherLockConfig config = new Utils().getLauncherLockConfig();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String status = config.getRestAppRecentKey();

            // The overview (recent apps) feature is only allowed when enabled in the config
            int features;
            // The feature constants are distinct bits, so adding them gives the same value as a
            // bitwise OR. Any letter case of "Enable" counts, and a null value takes the smaller
            // set.
            if(status != null && status.equalsIgnoreCase("Enable")){
                features = DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO + DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS + DevicePolicyManager.LOCK_TASK_FEATURE_HOME + DevicePolicyManager.LOCK_TASK_FEATURE_OVERVIEW + DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS + DevicePolicyManager.LOCK_TASK_FEATURE_KEYGUARD;
            }else{
                features = DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO + DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS + DevicePolicyManager.LOCK_TASK_FEATURE_HOME + DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS + DevicePolicyManager.LOCK_TASK_FEATURE_KEYGUARD;
            }

            devicePolicyManager.setLockTaskFeatures(adminComponentName, features);
        }
    }

    /**
     * One flag drives screen capture and all three user restrictions, so disable clears each of
     * them again.
     */
    private void setRestrictions(boolean disallow) {
        setScreenCaptureDisabled(disallow);
        setUserRestriction(UserManager.DISALLOW_SAFE_BOOT, disallow);
        setUserRestriction(UserManager.DISALLOW_FACTORY_RESET, disallow);
        setUserRestriction(UserManager.DISALLOW_ADD_USER, disallow);
    }

    private void setUserRestriction(String restriction, boolean disallow) {
        if (disallow) {
            devicePolicyManager.addUserRestriction(adminComponentName, restriction);
        }
        else {
            devicePolicyManager.clearUserRestriction(adminComponentName, restriction);
        }
    }


    /**
     * Screen capture is blocked in two places: the device policy and the device SDK Control
     * singleton. Control receives the inverse flag, so disabled true calls
     * setEnabledScreenCapture(false).
     */
    public void setScreenCaptureDisabled(boolean disabled){
        devicePolicyManager.setScreenCaptureDisabled(adminComponentName, disabled);
        Control control = Control.getInstance();
        control.setEnabledScreenCapture(!disabled);
    }

    public void setUserRestrictionPhysicalMedia(boolean disallow) {
        if (disallow) {
            //physical media = no
            devicePolicyManager.addUserRestriction(adminComponentName, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);

            // Unmount all currently mounted public volumes
            StorageManager storageManager = activity.getSystemService(StorageManager.class);
            List<VolumeInfo> storageInfo = storageManager.getVolumes();
            // The restriction stops new mounts, and this loop removes those already mounted; only
            // TYPE_PUBLIC volumes are unmounted, so private and emulated storage stay. Clearing
            // the restriction later does not remount anything.
            for (VolumeInfo volumeInfo : storageInfo) {
                int type = volumeInfo.getType();
                if (type == VolumeInfo.TYPE_PUBLIC) {
                    storageManager.unmount(volumeInfo.getId());
                }
            }

        } else {
            //physical media = yes
            devicePolicyManager.clearUserRestriction(adminComponentName, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);

        }

    }

    public void setUserRestrictionUsbFileTransfer(boolean disallow) {
        if (disallow) {
            //usb file transfer = no
            devicePolicyManager.addUserRestriction(adminComponentName, UserManager.DISALLOW_USB_FILE_TRANSFER);
        } else {
            //usb file transfer = yes
            devicePolicyManager.clearUserRestriction(adminComponentName, UserManager.DISALLOW_USB_FILE_TRANSFER);
        }

    }

    public void setUserRestrictionDebugFeature(boolean disallow) {
        if (disallow) {
            devicePolicyManager.addUserRestriction(adminComponentName, UserManager.DISALLOW_DEBUGGING_FEATURES);
        } else {
            devicePolicyManager.clearUserRestriction(adminComponentName, UserManager.DISALLOW_DEBUGGING_FEATURES);
        }

    }

    private void setLockTaskPackages(boolean enable) {
        if(enable) {
            // When enabling without any kiosk packages, an error is logged and an empty allow-list
            // is written, the same state that disable produces. getKioskPackages is called up to
            // three times here, so each call must return the same list.
            if (Utils.getKioskPackages() != null && Utils.getKioskPackages().size() > 0) {
                devicePolicyManager.setLockTaskPackages(adminComponentName, Utils.getKioskPackages().toArray(new String[0]));
            }else{
                Utils.printLogMsg(Log.ERROR, TAG, "Fail to getKioskPackages");
                devicePolicyManager.setLockTaskPackages(adminComponentName, new String[]{});
            }
        }else{
            devicePolicyManager.setLockTaskPackages(adminComponentName, new String[]{});
        }
    }

    private void setLockTask(boolean start){
        if(start)
            startLockTaskDelayed();
        else{
            Log.d("AAAA", "Stop lock");
            activity.stopLockTask();
        }
    }

    /**
     * Posts the start 10 ms later on a Handler bound to the calling thread's Looper, so this must
     * run on a thread that has one, normally the main thread. The state check skips the start when
     * lock task or pinning is already active. An IllegalArgumentException is taken as the activity
     * not yet being in front, and it schedules another attempt 10 ms later with no limit on
     * retries.
     */
    void startLockTaskDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
                        activity.startLockTask();
                    }
                } catch (IllegalArgumentException iae) {
                    Log.d("AAAA", "Was not in foreground yet, try again..");
                    startLockTaskDelayed();
                }
            }
        }, 10);
    }

    /*
     * hide navigation bar and status bar on APIs below P
     */
    public void setImmersiveMode(boolean enabled) {
        // From P on, this method leaves the window untouched; bar contents there follow the
        // lock-task features set in setKioskPolicies.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return;
        }

        if (enabled) {
            //Enabling
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // IMMERSIVE_STICKY lets a swipe reveal the bars briefly, after which they hide again
            // on their own.
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        else {
            //Disabling
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            // Disabling keeps the layout flags, so content stays laid out behind the bars. It
            // drops the hide and sticky flags, so both bars show again.
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }
}
