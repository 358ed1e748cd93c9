/*
 * Acts on the intent action that started it, either setting up or tearing down a kiosk home
 * screen. The disable action removes the persistent home preference, the admin and device owner
 * roles and the launcher-lock flag, then starts the stock Launcher3. The enable action passes a
 * JSON config to the lock-task activity; without a config it either shows an error or, when a
 * reboot is requested, loads the default file, deletes it and reboots. Any other action reads the
 * config from the "path" extra or a default file. Setup always follows the same order in
 * startLockTaskModeActivity: lock flag, active admin, device owner, then the persistent home
 * activity and its launch.
 */
package ex.dev.apps.launcherlock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import device.internal.PasswordManager;

import ex.dev.apps.launcherlock.admin.LauncherLockDevAdminReceiver;
import ex.dev.apps.launcherlock.application.LauncherLockApplication;
import ex.dev.apps.launcherlock.data.PowerLauncherEntity;
import ex.dev.apps.launcherlock.data.Scan2StageEntity;
import ex.dev.apps.launcherlock.kiosk.LockTaskModeActivity;
import ex.dev.apps.launcherlock.util.Utils;

import io.realm.Realm;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class LauncherLockActivity extends AppCompatActivity {
	private final String TAG = LauncherLockActivity.class.getSimpleName();

	private Realm realm;
	private LauncherLockApplication application;

	private Utils mUtil;

	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponentName;

	/**
	 * Holds the launcher-lock flag, which is switched on when locking and off when unlocking.
	 */
	private PasswordManager mPasswordManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher_lock);

		application = (LauncherLockApplication)getApplication();
		realm = Realm.getDefaultInstance();
		mUtil = new Utils();

		adminComponentName = LauncherLockDevAdminReceiver.getComponentName(this);
		devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

		// Below API 26 the instance is built through its Context constructor by reflection, and
		// from API 26 on a singleton is used; if reflection fails, onCreate returns and no action
		// is handled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			try {
				Constructor cons = PasswordManager.class.getConstructor(Context.class);
				mPasswordManager = (PasswordManager) cons.newInstance(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else {
			mPasswordManager = device.internal.PasswordManager.getInstance();
		}

		switch (getIntent().getAction()) {
			case "ex.dev.apps.launcherlock.LAUNCHER_LOCK_DISABLED":
				// This has an effect only on API 27, because of the check inside the method.
				setDefaultAppToLauncher3();

				// 기기 관리자 또는 Device Owner 권한이 활성화 되어 있다면 삭제
				if (hasActiveAdminPermissoin()) {
					// The home preference is cleared while the admin is still active, because that
					// DevicePolicyManager call is made for this admin component.
					clearLockTaskModeActivityAsHomeApp();

					removeActiveAdminPermission();
				}

				if (hasDeviceOwnerPermission()) {
					removeDeviceOwnerPermission();
				}

				if (mPasswordManager.isLauncherLock()) {
					mPasswordManager.setLauncherLock(false);
				}


				Intent intentD = new Intent(Intent.ACTION_MAIN);
				intentD.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentD.addCategory(Intent.CATEGORY_HOME);

				// Before API 26 the launcher's Launcher activity is used. From API 26 the
				// subproduct system property picks QuickstepLauncher for the one listed value and
				// SearchLauncher otherwise, which replaces the component set first.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					intentD.setComponent(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher"));
				} else {
					intentD.setComponent(new ComponentName("com.android.launcher3", "com.android.searchlauncher.SearchLauncher"));

					String subproduct = SystemProperties.get("ro.vendor.subproduct", "");

					if (subproduct.equalsIgnoreCase("hansae-special")) {
						intentD.setComponent(new ComponentName("com.android.launcher3", "com.android.launcher3.uioverrides.QuickstepLauncher"));
					} else {
						intentD.setComponent(new ComponentName("com.android.launcher3", "com.android.searchlauncher.SearchLauncher"));
					}
				}
				startActivity(intentD);
				finish();
				break;

			case "ex.dev.apps.launcherlock.LAUNCHER_LOCK_ENABLED":
				String config = getIntent().getStringExtra("config_launcher_lock");
				// A non-empty config string goes straight to setup, with no file read.
				if ((config != null) && !config.isEmpty()) {
					// 설정 파일의 내용이 있는 경우 해당 내용으로 수행
					startLockTaskModeActivity(config);
				} else {
					// 설정 내용이 없으면 재부팅 요청 시 기본 설정 파일로 수행, 아니면 오류 안내
					boolean isRebootRequest = getIntent().getBooleanExtra("need_reboot", false);
					// Without the need_reboot extra, the only result is an error dialog whose
					// button closes the activity.
					if (!isRebootRequest) {
						mUtil.showAlertDialog(LauncherLockActivity.this, R.string.title_error_dialog, R.string.msg_config_no_exist, false, false, -1, null, true, R.string.title_btn_close_app, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								finish();
							}
						});
					} else {
						// Configuration 에 의해 기기 관리자 권한 및 Launcher 등록된 상태에서 Reboot 발생하는 경우
						application.refreshRealm();
						// Takes a new default Realm after the application has refreshed its Realm
						// setup.
						realm = Realm.getDefaultInstance();

						// The default file is deleted after use. The reboot is scheduled 5000 ms
						// later only when setup returns true, which means admin activation worked.
						if (readDefaultConfig(true)) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									PowerManager pwrManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
									pwrManager.reboot(PowerManager.REBOOT_REQUESTED_BY_DEVICE_OWNER);
								}
							}, 5000);
						}
					}
				}
				break;

			default:
				// Any other action uses the file config and keeps the file.
				readDefaultConfig();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (!realm.isClosed()) {
			realm.close();
		}
	}

	private void readDefaultConfig() {
		readDefaultConfig(false);
	}

	/**
	 * A missing or empty "path" extra falls back to the Janam default path on Janam devices and
	 * the generic default otherwise. A null or empty file still locks, using an empty JSON string.
	 */
	private boolean readDefaultConfig(boolean removeFilePrimary) {
		String path = getIntent().getStringExtra("path");
		if (path == null || path.length() < 1) {
			if (mUtil.isJanam()) {
				path = Utils.DEFAULT_JANAM_LOCAL_FILE;
			} else {
				path = Utils.DEFAULT_LOCAL_FILE;
			}
		}

		String configString = mUtil.readFile(path);
		boolean startLockTaskModeActivity = false;

		if (configString == null || configString.length() < 1) {
			startLockTaskModeActivity = startLockTaskModeActivity("");
		} else {
			Gson gson = new Gson();

			// The whole Scan2StageEntity is parsed, only its powerlauncher section is turned back
			// into JSON for the kiosk activity, and a missing section is treated like an empty
			// config.
			Scan2StageEntity config = gson.fromJson(configString, Scan2StageEntity.class);
			PowerLauncherEntity   powerlauncher_config 	= config.getPowerlauncher_config();

			if (powerlauncher_config != null) {
				String powerlauncherEntityJson = gson.toJson(powerlauncher_config);
				startLockTaskModeActivity = startLockTaskModeActivity(powerlauncherEntityJson);
			} else {
				startLockTaskModeActivity = startLockTaskModeActivity("");
			}
		}

		if (removeFilePrimary) {
			mUtil.deleteFile(path);
		}

		// This is false only when admin activation failed inside startLockTaskModeActivity.
		return startLockTaskModeActivity;
	}

	/**
	 * Shows the same missing-config error dialog as the enable branch, and its button closes the
	 * activity.
	 */
	private void finishDialog() {
		mUtil.showAlertDialog(LauncherLockActivity.this, R.string.title_error_dialog, R.string.msg_config_no_exist, false, false, -1, null, true, R.string.title_btn_close_app, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				finish();
			}
		});
	}

	private boolean hasActiveAdminPermissoin() {
		return devicePolicyManager.isAdminActive(adminComponentName);
	}

	/**
	 * Any exception from activating the admin is reported as false instead of being thrown.
	 */
	private boolean requestActiveAdminPermission() {
		try {
			devicePolicyManager.setActiveAdmin(adminComponentName, true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private void removeActiveAdminPermission() {
		devicePolicyManager.removeActiveAdmin(adminComponentName);
	}

	private boolean hasDeviceOwnerPermission() {
		return devicePolicyManager.isDeviceOwnerApp(getPackageName());
	}

	/**
	 * Makes this admin the device owner for the current user id, returning whether that succeeded.
	 */
	private boolean requestDeviceOnwerPermission() {
		return devicePolicyManager.setDeviceOwner(adminComponentName, UserHandle.myUserId());
	}

	private void removeDeviceOwnerPermission() {
		devicePolicyManager.clearDeviceOwnerApp(getPackageName());
	}

	/**
	 * When device owner cannot be obtained, no home activity is set, yet the method still returns
	 * true and the activity stays open.
	 */
	private boolean startLockTaskModeActivity(String json) {
		if (!mPasswordManager.isLauncherLock()) {
			mPasswordManager.setLauncherLock(true);
		}

		if (!requestActiveAdminPermission()) {
			Toast.makeText(this, getString(R.string.device_admin_fail), Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}

		if (!hasDeviceOwnerPermission()) {
			boolean hasDeviceOwnerPermission = requestDeviceOnwerPermission();

			if (hasDeviceOwnerPermission)
				setLockTaskModeActivityAsHomeApp(json);
		} else {
			setLockTaskModeActivityAsHomeApp(json);
		}

		return true;
	}

	/**
	 * After this, every HOME intent resolves to LockTaskModeActivity without a chooser. The JSON
	 * travels in the same "config_launcher_lock" extra this activity reads.
	 */
	private void setLockTaskModeActivityAsHomeApp(String json) {
		ComponentName activity = new ComponentName(this, LockTaskModeActivity.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		ComponentName admin = LauncherLockDevAdminReceiver.getComponentName(this);

		// DONT_KILL_APP keeps this process running while the component state changes.
		getPackageManager().setComponentEnabledSetting(activity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);

		// This sticks only because the app holds the device owner role, which
		// startLockTaskModeActivity obtained first.
		devicePolicyManager.addPersistentPreferredActivity(admin, filter, activity);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setClass(getApplicationContext(), LockTaskModeActivity.class);
		intent.putExtra("config_launcher_lock", json);
		startActivity(intent);
		finish();
	}

	private void clearLockTaskModeActivityAsHomeApp() {
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		ComponentName admin = LauncherLockDevAdminReceiver.getComponentName(this);

		// Removes every persistent preferred activity this admin set for this package, not just
		// the HOME filter.
		devicePolicyManager.clearPackagePersistentPreferredActivities(admin, getPackageName());

		PackageManager pm = getPackageManager();
		// The DEFAULT state returns the component to whatever the manifest declares, undoing the
		// explicit enable.
		pm.setComponentEnabledSetting(new ComponentName(this, LockTaskModeActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
	}

	public void setDefaultAppToLauncher3() {
		// Only API 27 gets the preferred-launcher reset, and every other version returns at once.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
			return;
		}

		final PackageManager pm = this.getPackageManager();

		final ComponentName component = new ComponentName("com.android.launcher3", "com.android.searchlauncher.SearchLauncher");

		List<ResolveInfo> homeActivities = new ArrayList<>();
		// Fills the list with all activities that currently answer HOME intents.
		pm.getHomeActivities(homeActivities);

		final List<ComponentName> priorities = new ArrayList<>();
		for (ResolveInfo info : homeActivities) {
			priorities.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}

		final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
		intentFilter.addCategory(Intent.CATEGORY_HOME);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

		// The current home activities form the choice set, and SearchLauncher becomes the
		// preferred one, so HOME goes there without asking.
		pm.replacePreferredActivity(intentFilter, IntentFilter.MATCH_CATEGORY_EMPTY, priorities.toArray(new ComponentName[0]), component);
	}
}
