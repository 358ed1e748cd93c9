package ex.dev.apps.launcherlock.password;

import android.app.Activity;
import android.content.Intent;

import ex.dev.apps.launcherlock.kiosk.PFLockActivity;

/**
 * Asks for the launcher's admin password, the one saved under "LAUNCHER_LOCK", before a protected
 * action. The asking activity gets RESULT_OK in onActivityResult when the password matches.
 */
public class LauncherSettingsHelper {
    public static final String KEYID_LAUNCHER_LOCK = "LAUNCHER_LOCK";

    private final Activity activity;

    public LauncherSettingsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the password screen for a result with the given request code. The screen hands back
     * only the result code, so returnCredentials has no effect.
     */
    public void launchConfirmationActivity(int request, boolean returnCredentials) {
        Intent intent = new Intent(activity, PFLockActivity.class);
        intent.putExtra(PFLockActivity.EXTRA_KEY_ID, KEYID_LAUNCHER_LOCK);
        activity.startActivityForResult(intent, request);
    }
}
