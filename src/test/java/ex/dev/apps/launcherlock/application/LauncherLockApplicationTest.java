/*
 * Covers the application's data store in two steps. The first test shows that a reboot request
 * without a usable config leaves no LauncherLockConfig and no AppAttributeInfo behind. The second
 * builds a dynamic schema for each old store version from 0 to 5, runs the application's Migration
 * up to version 6, and checks that every model then has all the fields its Java class declares.
 * ADDED is the table that tells which fields each version lacks.
 */
package ex.dev.apps.launcherlock.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import ex.dev.apps.launcherlock.KioskDevice;
import ex.dev.apps.launcherlock.LauncherLockActivity;
import ex.dev.apps.launcherlock.data.AppAttributeInfo;
import ex.dev.apps.launcherlock.data.LauncherLockConfig;
import ex.dev.apps.launcherlock.data.PlDisplaySetting;
import ex.dev.apps.launcherlock.data.PlSoundSetting;
import ex.dev.apps.launcherlock.data.PlWifiBluetoothSetting;
import ex.dev.apps.launcherlock.util.Utils;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmObjectSchema;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherLockApplicationTest {
    /** The LauncherLockConfig fields each migration branch N adds: version N lacks those of N to 5. */
    private static final String[] ADDED = {"plDisplaySetting plSoundSetting plWifiBtSetting restScreenCapture"
            + " restDebugFeature restMediaMount restUsbFileTransfer", "hiddenAppinfo screenLockEnable screenLockPassword",
            "colCount", "gpssetting", "wificonfigenable", "restAppRecentKey"};

    /**
     * The running application, cast so that its inner Migration class can be built directly.
     */
    private LauncherLockApplication application;

    @Before
    public void setUp() {
        KioskDevice.reset();
        application = (LauncherLockApplication) KioskDevice.app();
    }

    @Test
    public void rebootRequestStartsFromAnEmptyStore() throws Exception {
        // First a kiosk is started from the sample file so that a config is in the store before
        // the reboot request.
        KioskDevice.provision();
        KioskDevice.followToKiosk(KioskDevice.startFromLauncher(new File("sample/EmKiosk.json").getAbsolutePath()));
        assertNotNull(new Utils().getLauncherLockConfig());

        // A reboot request without a config: LauncherLockActivity calls refreshRealm, then reads
        // the default file, here one that does not exist, and starts the kiosk with no config.
        Intent reboot = new Intent("ex.dev.apps.launcherlock.LAUNCHER_LOCK_ENABLED")
                .putExtra("need_reboot", true).putExtra("path", new File("no-such-config.json").getAbsolutePath());
        // The path names a file that does not exist, so after the wipe nothing is loaded back in.
        LauncherLockActivity activity = Robolectric.buildActivity(LauncherLockActivity.class, reboot).setup().get();
        KioskDevice.followToKiosk(activity);

        // Neither the config nor any app entry survives the reboot request.
        assertNull(new Utils().getLauncherLockConfig());
        assertTrue(Realm.getDefaultInstance().where(AppAttributeInfo.class).findAll().isEmpty());
    }

    @Test
    public void migrationUpgradesEachVersionToTheModel() {
        List<Class<?>> settings = Arrays.asList(PlDisplaySetting.class, PlSoundSetting.class, PlWifiBluetoothSetting.class);
        List<Class<?>> models = new ArrayList<>(settings);
        models.add(AppAttributeInfo.class);
        models.add(LauncherLockConfig.class);
        // The loop stops at 5 because version 6 is the target passed to migrate below.
        for (int version = 0; version <= 5; version++) {
            DynamicRealm realm = new DynamicRealm();
            // Version N lacks every field added by branches N through 5. For version 2,
            // copyOfRange gives the last four entries, so colCount, gpssetting, wificonfigenable
            // and restAppRecentKey are not created.
            List<String> lacks = Arrays.asList(String.join(" ", Arrays.copyOfRange(ADDED, version, 6)).split(" "));
            for (Class<?> model : models) {
                // The three setting classes arrive in branch 0, so for version 0 their schemas are
                // not created at all and migration must build them.
                if (version > 0 || !settings.contains(model)) {
                    RealmObjectSchema schema = realm.getSchema().create(model.getSimpleName());
                    for (Field field : fields(model)) {
                        if (!lacks.contains(field.getName())) {
                            schema.addField(field.getName(), field.getType());
                        }
                    }
                }
            }

            // Migrates from the chosen version straight to 6, running every branch in between.
            application.new Migration().migrate(realm, version, 6);

            for (Class<?> model : models) {
                RealmObjectSchema schema = realm.getSchema().get(model.getSimpleName());
                for (Field field : fields(model)) {
                    // A null schema also fails, so a model that migration never created is
                    // reported with the version and field.
                    assertTrue("version " + version + ": " + field, schema != null && schema.hasField(field.getName()));
                }
            }
        }
    }

    private static List<Field> fields(Class<?> model) {
        List<Field> fields = new ArrayList<>(Arrays.asList(model.getDeclaredFields()));
        // Static fields and synthetic ones that the compiler adds are not stored columns, so they
        // are left out of both the build and the check.
        fields.removeIf(field -> Modifier.isStatic(field.getModifiers()) || field.isSynthetic());
        return fields;
    }
}
