/*
 * Shared helpers for the launcher: filtered logging, dialogs, and a static list of kiosk package
 * names. They also read and delete local JSON config files, convert brightness between gamma
 * slider values and linear values, check for missed calls, enable menu views recursively, load the
 * stored launcher lock config from Realm and detect the device model. Static members hold the
 * kiosk list, which addKioskPackage builds lazily and setKioskPackages replaces. The instance
 * methods use no fields, so any Utils instance gives the same results.
 */
package ex.dev.apps.launcherlock.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Settings;
import android.util.Log;
import android.util.MathUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import device.sdk.Information;

import ex.dev.apps.launcherlock.data.LauncherLockConfig;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class Utils {
    public static final String TAG = "PowerLauncher_V2";

    public static final boolean ENABLED_PRINT_DEBUG = false;
    public static final boolean ENABLED_PRINT_ERROR = true;

    /**
     * Error messages print only when ENABLED_PRINT_ERROR is true, and debug messages only when
     * ENABLED_PRINT_DEBUG is true. Both are written at ERROR priority, and any other flag value
     * prints nothing.
     */
    public static void printLogMsg(int flag, String callFrom, String msg){
        if(flag == Log.ERROR){
            if(ENABLED_PRINT_ERROR)
                Log.println(Log.ERROR, TAG, callFrom + " >> " + msg);
        } else if(flag == Log.DEBUG){
            if(ENABLED_PRINT_DEBUG)
                Log.println(Log.ERROR, TAG, callFrom + " >> " + msg);
        }
    }

    public void sleep(int millis){
        try{
            // An interrupt ends the sleep early and is only printed, so no exception reaches the
            // caller.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //region define PACKAGE_NAME
    public static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String JRD_OSUGRADE_PACKAGE = "com.android.JrdSdcardUpgrade";
    private static final String EMINSTALLER_PACKAGE = "ex.dev.tool.eminstaller";
    private static final String EMSYNC_PACKAGE = "dev.ex.tool.empush";
    private static final String EMKITAGENT_PACKAGE = "device.apps.emkitagent";
    private static final String FOTA_OSUPGRADE_PACKAGE = "ex.dev.tool.fotaupgradetool";
    public static final String EMBROWSER_PACKAGE = "ex.dev.tool.embrowser";
    public static final String SCAN2SET_PACKAGE = "device.apps.scan2set";
    public static final String CHROME_PKG_NAME = "com.android.chrome";
    //end region

    public static final String FAKE_APP_INFO = "powerlauncher_fake";
    public static final int MAXIMUM_APPS = 20;
    public static final int SPAN_COUNT = 2;
    public static final int SPAN_COUNT_TWO = 2;
    public static final int SPAN_COUNT_FOUR = 4;
    public static final int REQUEST_CODE_OPEN_SETTINGS = 0x1001;

    public static void showAlertDialog(Context context, int title, int message, boolean isCancelable,
                                       boolean useOkButton, int strForOkBtn, DialogInterface.OnClickListener acForOkBtn,
                                       boolean useCancelButton, int strForCancelBtn, DialogInterface.OnClickListener acForCancelBtn){
        // Title and message are string resource IDs resolved through context, and the button
        // labels are resource IDs too. A button is added only when its flag is set, and the dialog
        // is shown at once, so context must be able to host a dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(title));
        alertDialogBuilder.setMessage(context.getString(message));
        alertDialogBuilder.setCancelable(isCancelable);

        if(useOkButton)
            alertDialogBuilder.setPositiveButton(strForOkBtn, acForOkBtn);

        if(useCancelButton)
            alertDialogBuilder.setNegativeButton(strForCancelBtn, acForCancelBtn);

        alertDialogBuilder.show();
    }

    //region define power kiosk package list
    private static ArrayList<String> sKioskPackages;
    public static void addKioskPackage(String packageName){
        // The list is seeded with the fixed tool, updater and installer packages whenever it is
        // null or empty, so the first add always brings in those defaults.
        if(sKioskPackages == null || sKioskPackages.size() < 1){
            sKioskPackages = new ArrayList<>();

            sKioskPackages.add(EMINSTALLER_PACKAGE);
            sKioskPackages.add(EMKITAGENT_PACKAGE);
            sKioskPackages.add(JRD_OSUGRADE_PACKAGE);
            sKioskPackages.add(FOTA_OSUPGRADE_PACKAGE);
            sKioskPackages.add(EMSYNC_PACKAGE);
            sKioskPackages.add(EMBROWSER_PACKAGE);
            sKioskPackages.add(SCAN2SET_PACKAGE);
            sKioskPackages.add(LGU_BIPOTA);
            sKioskPackages.add(GOOGLE_PACKAGEINSTALLER_PACKAGE);
            sKioskPackages.add(AOSP_PACKAGEINSTALLER_PACKAGE);
        }
        // The name is added unless it matches one of the first seven defaults, ignoring case. The
        // two installer names and LGU_BIPOTA are not checked, so they can appear twice, and
        // repeated calls with any other name also add duplicates.
        if(!packageName.equalsIgnoreCase(EMINSTALLER_PACKAGE) && !packageName.equalsIgnoreCase(EMKITAGENT_PACKAGE) &&
                !packageName.equalsIgnoreCase(JRD_OSUGRADE_PACKAGE)&& !packageName.equalsIgnoreCase(FOTA_OSUPGRADE_PACKAGE) &&
                !packageName.equalsIgnoreCase(EMSYNC_PACKAGE) && !packageName.equalsIgnoreCase(EMBROWSER_PACKAGE)
                && !packageName.equalsIgnoreCase(SCAN2SET_PACKAGE)){

            sKioskPackages.add(packageName);
        }
    }

    public static void setKioskPackages(ArrayList<String> packagesList){
        if(sKioskPackages == null)
            sKioskPackages = new ArrayList<>();

        // The passed list replaces the field by reference, so later changes made by the caller
        // show through getKioskPackages. A null argument leaves the field null.
        sKioskPackages = packagesList;
    }
    public static ArrayList<String> getKioskPackages(){
        // Returns the live list, not a copy; it is null until addKioskPackage or setKioskPackages
        // has run.
        return sKioskPackages;
    }

    public static ArrayList<String> getRestrictedPackageList() {
        ArrayList<String> packagesList = new ArrayList<>();
        // Only the launcher's own package is listed.
        packagesList.add("ex.dev.apps.launcherlock");

        return packagesList;
    }
    //end region

    //region read file from local
    public static String DEFAULT_JANAM_LOCAL_FILE = "/storage/emulated/0/PowerLauncher.json";
    public static String DEFAULT_LOCAL_FILE = "/storage/emulated/0/EmKiosk.json";
    public String readFile(String path) {
        // Returns null when the file is missing. Otherwise it reads into a char buffer sized by
        // the file's byte length; multi-byte characters leave the unused slots as NUL characters,
        // which the final replace strips. A read error is printed and the method returns whatever
        // was appended, possibly an empty string.
        File file = new File(path);

        if(!file.exists())
            return null;

        StringBuilder builder = new StringBuilder();
        char[] buf = new char[(int) file.length()];
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            br.read(buf);
            builder.append(buf);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString().replace("\0", "");
    }

    public void deleteFile(String path){
        File file = new File(path);

        if(!file.exists())
            return;

        // The result of delete is ignored, so a failed deletion is silent.
        file.delete();
    }
    //end region

    // Conversion between gamma-space slider values and linear brightness
    private static final float R_VAL = 0.5f;
    private static final float HLG_A = 0.17883277f;
    private static final float HLG_B = 0.28466892f;
    private static final float HLG_C = 0.5599107f;
    public static final int GAMMA_SPACE_MAX = 1023;
    public  static final int convertGammaToLinear(int value, int min, int max){
        // Normalizes value over 0..1023 and maps it through the inverse of the
        // convertLinearToGamma curve: a square up to 0.5 and an exponential above it. It divides
        // by 12 so the top of the curve lands near 1, then interpolates into min..max. Example:
        // value 511 normalizes to about 0.4995, which squared over 0.5 is about 0.998 and over 12
        // is about 0.083. With min 0 and max 255 the result is 21.
        float brightness = MathUtils.norm(0F , GAMMA_SPACE_MAX, value);
        float mBrightness = brightness <= R_VAL ?
                MathUtils.sq(brightness / R_VAL) :
                MathUtils.exp((brightness - HLG_C) / HLG_A) + HLG_B;
        return Math.round(MathUtils.lerp(min, max, mBrightness / 12));
    }

    public static final int convertLinearToGamma(int value, int min, int max) {
        // Normalizes value over min..max and scales it by 12. It applies the square-root branch up
        // to 1 and the log branch above it, then spreads the result over 0..1023. Example: value
        // 21 with min 0 and max 255 gives 0.0824, times 12 is 0.988, and its root times 0.5 is
        // 0.497, so the result is 508. The round trip from 511 therefore loses a little to
        // rounding.
        float brightness = MathUtils.norm(min, max, value);
        float mBrightness = brightness * 12;
        return Math.round(MathUtils.lerp(0F, GAMMA_SPACE_MAX, mBrightness <= 1F ? R_VAL * MathUtils.sqrt(mBrightness) :
                HLG_A * MathUtils.log(mBrightness - HLG_B) + HLG_C));
    }

    public static float calPercentage(int cur){
        // Scales a 0..255 value to a 0..1 fraction; for example, 128 gives about 0.502.
        return cur/255F;
    }

    public void setUnPinningState(Context context, boolean enable){
        ContentResolver contentResolver = context.getContentResolver();

        // Writes 1 or 0 to the global setting pinning_stop_enable; writing global settings needs a
        // system-level permission.
        if(enable)
            Settings.Global.putInt(contentResolver, "pinning_stop_enable", 1);
        else
            Settings.Global.putInt(contentResolver, "pinning_stop_enable", 0);
    }

    public boolean getMissedCall(Context context){
        String[] strFields = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE};
        StringBuffer strSelection = new StringBuffer();
        // The selection matches calls of type MISSED_TYPE whose IS_READ is 0, with both values
        // bound through the two ? placeholders.
        strSelection.append(CallLog.Calls.TYPE).append("=?").append(" and ").append(CallLog.Calls.IS_READ).append("=?");

        Uri uri = Uri.parse("content://call_log/calls");

        ContentResolver cr = context.getContentResolver();

        Cursor cs = cr.query(uri, strFields, strSelection.toString(),
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "0"},
                CallLog.Calls.DEFAULT_SORT_ORDER);

        // A null cursor counts as no missed call; the cursor is closed right after counting.
        boolean hasMissedCall = cs != null && cs.getCount() > 0;
        if(cs != null)
            cs.close();

        return hasMissedCall;
    }

    public static final int REQUEST_CODE_CONFIRM_EXISTING_FOR_LAUNCHER_LOCK = 2999;
    public static final String KEY_CONFIG_LAUNCHER_LOCK = "config_launcher_lock";

    public static final String ACTION_NAME_LAUNCHER_LOCK_ENABLED =
            "ex.dev.apps.launcherlock.LAUNCHER_LOCK_ENABLED";
    public static final String ACTION_NAME_LAUNCHER_LOCK_DISABLED =
            "ex.dev.apps.launcherlock.LAUNCHER_LOCK_DISABLED";

    //region manage menu's state
    public void setMenuState(ViewGroup viewGroup, boolean enabled){
        // Enables or disables the group and every descendant view, recursing into nested groups.
        // Enabled groups get a light gray background and disabled groups a darker gray; only
        // ViewGroups get a background color.
        if(enabled){
            viewGroup.setEnabled(true);
            viewGroup.setBackgroundColor(0xFFE5E5E5);
            int count = viewGroup.getChildCount();

            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                child.setEnabled(true);

                if(child instanceof ViewGroup)
                    setMenuState( (ViewGroup)child, enabled);
            }
        } else {
            viewGroup.setEnabled(false);
            viewGroup.setBackgroundColor(0xFFB0B0B0);
            int count = viewGroup.getChildCount();

            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                child.setEnabled(false);

                if(child instanceof ViewGroup)
                    setMenuState( (ViewGroup)child, enabled);
            }
        }
    }

    public LauncherLockConfig getLauncherLockConfig() {
        Realm realm = Realm.getDefaultInstance();
        // Uses the default Realm instance and returns the first stored config, or null when none
        // is stored. The Realm instance is left open, which the returned managed object needs.
        return realm.where(LauncherLockConfig.class).findFirst();
    }
    //end region

    //region check is janam device
    public boolean isJanam(){
        try {
            final int IDD87 = 87;

            int major = Information.getInstance().getMajorNumber();

            // Only major numbers 87, 84, 91 and 42 count as true. A RemoteException from the
            // device SDK is printed and yields false.
            return major == IDD87 || major == 84 || major == 91 || major == 42;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }
    //end region

    public static final String AOSP_PACKAGEINSTALLER_PACKAGE = "com.android.packageinstaller";
    public static final String GOOGLE_PACKAGEINSTALLER_PACKAGE = "com.google.android.packageinstaller";
    public static final String LGU_BIPOTA = "device.apps.bipota";

    //region request exit kiosk
        public static final String EXTRA_REQUEST_EXIT_KIOSK = "device.apps.request_exit_kiosk";
    //end region
}
