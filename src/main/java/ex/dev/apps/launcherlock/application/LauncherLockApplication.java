/*
 * Sets up the Realm database when the app process starts, and can wipe and recreate it on demand.
 * onCreate calls initRealm, which builds a configuration at schema version 6 with the nested
 * Migration, makes it the default and opens one Realm instance that is kept in a field.
 * refreshRealm closes that instance, deletes the database file for the stored configuration and
 * runs initRealm again, so configuration and realm are replaced together. Migration upgrades an
 * existing file from an older schema version by adding the classes and LauncherLockConfig fields
 * that version lacks.
 */
package ex.dev.apps.launcherlock.application;

import android.app.Application;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class LauncherLockApplication extends Application
{
    private final String TAG = LauncherLockApplication.class.getSimpleName();

    /**
     * Opened in initRealm and kept open for the app's lifetime; refreshRealm dereferences it, so
     * initRealm must have run before refreshRealm is called.
     */
    private Realm realm;
    private RealmConfiguration configuration;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Application.onCreate runs before any activity or service of the process, so the default
        // configuration is in place before other components start.
        this.initRealm();
    }

    public void initRealm()
    {
        // Realm must be initialised with a context before the builder or getInstance can be used.
        Realm.init(this);

        //Create realm configuration and set databases/files properties
        //schemaVersion set to db version
        //migration include db migration class
        configuration = new RealmConfiguration
                                .Builder()
                                .schemaVersion(6)
                                .migration(new Migration())
                                .build();
        // Makes this configuration the one every default Realm instance uses, so they all share
        // the same schema version and migration.
        Realm.setDefaultConfiguration(configuration);



        //Realm instance
        realm = Realm.getInstance(configuration);
    }

    /**
     * Wipes all stored data and starts again with an empty database at the current schema. Realm
     * instances are reference counted per thread, so close is repeated until this instance reports
     * closed. deleteRealm needs every instance on the file closed. Instances opened elsewhere are
     * not closed here.
     */
    public void refreshRealm()
    {
        while (!realm.isClosed())
            realm.close();

        if(configuration!=null)
            Realm.deleteRealm(configuration);

        this.initRealm();
    }



    //Migration class: needed when your database already exist and you want change his schema or content
    class Migration implements RealmMigration
    {
        /**
         * Realm calls this once when the file on disk has a schema version below 6, passing that
         * stored version as oldVersion. Each branch takes one starting version straight to version
         * 6 in a single step instead of chaining version by version. A new schema version
         * therefore needs a new branch and an addition to every existing branch. A file already at
         * version 6 matches no branch and is left unchanged.
         */
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
        {
            RealmSchema schema = realm.getSchema();

            //migrate set new schema and new classes, because RealmList need a new RealmObject class when you link it (in LauncherLockConfig)
            if(oldVersion == 0)
            {
                // Version 0 has none of the three settings classes, so they are created here
                // before LauncherLockConfig can link to them; each flag is a boolean that is false
                // on existing rows.
                RealmObjectSchema plDisplaySettingSchema = schema.create("PlDisplaySetting")
                        .addField("brightnesssetting",boolean.class)
                        .addField("adaptivebrightnesssetting",boolean.class)
                        .addField("screenrotationsetting",boolean.class)
                        .addField("screentimeoutsetting",boolean.class);

                RealmObjectSchema plSoundSettingSchema = schema.create("PlSoundSetting")
                        .addField("ringtonevolumesetting",boolean.class)
                        .addField("mediavolumesetting",boolean.class)
                        .addField("alarmvolumesetting",boolean.class);

                RealmObjectSchema plWifiBluetoothSettingSchema = schema.create("PlWifiBluetoothSetting")
                                    .addField("wifienablesetting",boolean.class)
                                    .addField("bluetoothsetting",boolean.class);



                // LauncherLockConfig and AppAttributeInfo are looked up rather than created, so a
                // version 0 file must already contain both.
                RealmObjectSchema launcherLockConfigSchema = schema.get("LauncherLockConfig");

                launcherLockConfigSchema.addRealmObjectField("plDisplaySetting",plDisplaySettingSchema);
                launcherLockConfigSchema.addRealmObjectField("plSoundSetting",plSoundSettingSchema);
                launcherLockConfigSchema.addRealmObjectField("plWifiBtSetting",plWifiBluetoothSettingSchema);
                // hiddenAppinfo is a list of AppAttributeInfo rows, the same class the appinfo
                // list holds.
                launcherLockConfigSchema.addRealmListField("hiddenAppinfo",schema.get("AppAttributeInfo"));


                // These restriction fields are added only when missing, so a version 0 file that
                // already has some of them still migrates; the fields added after them are
                // unconditional and must be absent.
                if(!launcherLockConfigSchema.hasField("restScreenCapture"))
                    launcherLockConfigSchema.addField("restScreenCapture",String.class);

                if(!launcherLockConfigSchema.hasField("restDebugFeature"))
                    launcherLockConfigSchema.addField("restDebugFeature",String.class);

                if(!launcherLockConfigSchema.hasField("restMediaMount"))
                    launcherLockConfigSchema.addField("restMediaMount",String.class);

                if(!launcherLockConfigSchema.hasField("restUsbFileTransfer"))
                    launcherLockConfigSchema.addField("restUsbFileTransfer",String.class);

                if(!launcherLockConfigSchema.hasField("restAppRecentKey"))
                    launcherLockConfigSchema.addField("restAppRecentKey",String.class);



                launcherLockConfigSchema.addField("screenLockEnable",boolean.class);
                launcherLockConfigSchema.addField("screenLockPassword",String.class);
                launcherLockConfigSchema.addField("colCount",int.class);
                launcherLockConfigSchema.addField("gpssetting",boolean.class);
                launcherLockConfigSchema.addField("wificonfigenable",boolean.class);


            }
            else if(oldVersion == 1)
            {
                // Each later branch drops the fields the previous one added: from version 2 the
                // screen lock pair is assumed present, from 3 colCount, from 4 gpssetting, from 5
                // wificonfigenable.
                RealmObjectSchema launcherLockConfigSchema = schema.get("LauncherLockConfig");

                if(!launcherLockConfigSchema.hasField("hiddenAppinfo"))
                    launcherLockConfigSchema.addRealmListField("hiddenAppinfo",schema.get("AppAttributeInfo"));

                launcherLockConfigSchema.addField("screenLockEnable",boolean.class);
                launcherLockConfigSchema.addField("screenLockPassword",String.class);
                launcherLockConfigSchema.addField("colCount",int.class);
                launcherLockConfigSchema.addField("gpssetting",boolean.class);
                launcherLockConfigSchema.addField("wificonfigenable",boolean.class);

                if(!launcherLockConfigSchema.hasField("restAppRecentKey"))
                    launcherLockConfigSchema.addField("restAppRecentKey",String.class);
            }
            else if(oldVersion == 2)
            {
                RealmObjectSchema launcherLockConfigSchema = schema.get("LauncherLockConfig");

                launcherLockConfigSchema.addField("colCount",int.class);
                launcherLockConfigSchema.addField("gpssetting",boolean.class);
                launcherLockConfigSchema.addField("wificonfigenable",boolean.class);

                if(!launcherLockConfigSchema.hasField("restAppRecentKey"))
                    launcherLockConfigSchema.addField("restAppRecentKey",String.class);
            }
            else if(oldVersion == 3)
            {
                RealmObjectSchema launcherLockConfigSchema = schema.get("LauncherLockConfig");

                launcherLockConfigSchema.addField("gpssetting",boolean.class);
                launcherLockConfigSchema.addField("wificonfigenable",boolean.class);

                if(!launcherLockConfigSchema.hasField("restAppRecentKey"))
                    launcherLockConfigSchema.addField("restAppRecentKey",String.class);
            }
            else if(oldVersion == 4)
            {
                RealmObjectSchema launcherLockConfigSchema = schema.get("LauncherLockConfig");

                launcherLockConfigSchema.addField("wificonfigenable",boolean.class);

                if(!launcherLockConfigSchema.hasField("restAppRecentKey"))
                    launcherLockConfigSchema.addField("restAppRecentKey",String.class);
            }
            else if(oldVersion == 5)
            {
                RealmObjectSchema launcherLockConfigSchema = schema.get("LauncherLockConfig");

                // restAppRecentKey is guarded with hasField in every branch, so a file that
                // already has that column still migrates.
                if(!launcherLockConfigSchema.hasField("restAppRecentKey"))
                    launcherLockConfigSchema.addField("restAppRecentKey",String.class);
            }
        }

    }


}
