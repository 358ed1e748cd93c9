/*
 * Robolectric tests of how EmKioskBackupAgentHelper handles the config file at
 * Utils.DEFAULT_LOCAL_FILE. Full backup must send the file's content as configBackup in domain "f"
 * and leave no configBackup copy in the files dir. Restoring configBackup must write the content
 * back to the config path, creating its folder when needed. Each test points DEFAULT_LOCAL_FILE at
 * its own temp file and puts the default back afterwards.
 */
package ex.dev.apps.launcherlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.LoadedApk;
import android.app.backup.BackupAgent;
import android.app.backup.FullBackup;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;

import ex.dev.apps.launcherlock.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLoadedApk;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmKioskBackupAgentHelperTest.ShadowFullBackup.class,
        EmKioskBackupAgentHelperTest.ShadowDeviceLoadedApk.class})
public class EmKioskBackupAgentHelperTest {
    // The trailing newline is part of the expected text, so the checks prove the bytes pass
    // through unchanged, not just the JSON.
    private static final String CONFIG = "{\"powerlauncher_config\": {\"company\": \"Acme\"}}\n";

    /** Stands in for the native tar writer, a no-op under Robolectric: keeps each file's content. */
    @Implements(FullBackup.class)
    public static class ShadowFullBackup {
        /**
         * Static, so it outlives a test; setUp clears it. Keys are domain + "/" + file name, such
         * as "f/configBackup".
         */
        static final Map<String, String> tarred = new HashMap<>();

        @Implementation
        protected static int backupToTar(String packageName, String domain, String linkdomain,
                String rootpath, String path, FullBackupDataOutput output) throws IOException {
            File file = new File(path);
            // Only regular files are recorded; directory entries pass through without a record.
            if (file.isFile()) {
                tarred.put(domain + "/" + file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            return 0;
        }
    }

    /** As on a device, the app's data dir is the credential-protected one that full backup walks. */
    @Implements(LoadedApk.class)
    public static class ShadowDeviceLoadedApk extends ShadowLoadedApk {
        @RealObject
        private LoadedApk loadedApk;

        @Implementation
        public File getCredentialProtectedDataDirFile() {
            return loadedApk.getDataDirFile();
        }
    }

    // DEFAULT_LOCAL_FILE is a static field shared by every test in the process, so its value is
    // saved here and put back in tearDown.
    private final String defaultFile = Utils.DEFAULT_LOCAL_FILE;
    private File configFile;

    @Before
    public void setUp() throws IOException {
        ShadowFullBackup.tarred.clear();
        // FullBackup keeps each package's backup dirs for the process: here, the last test's dirs.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FullBackup.class, "kPackageBackupSchemeMap").clear();
        configFile = File.createTempFile("EmKiosk", ".json");
        configFile.deleteOnExit();
        // Points the agent at this test's temp file.
        Utils.DEFAULT_LOCAL_FILE = configFile.getAbsolutePath();
    }

    @After
    public void tearDown() {
        Utils.DEFAULT_LOCAL_FILE = defaultFile;
    }

    @Test
    public void fullBackupCarriesTheConfigFileAsConfigBackup() throws Exception {
        Files.write(configFile.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        EmKioskBackupAgentHelper agent = Robolectric.setupBackupAgent(EmKioskBackupAgentHelper.class);

        // A quota of Long.MAX_VALUE keeps any size limit from skipping the file.
        agent.onFullBackup(new FullBackupDataOutput(Long.MAX_VALUE));

        assertEquals(CONFIG, ShadowFullBackup.tarred.get("f/configBackup"));
        // The copy made for the backup is removed once the backup ends.
        assertFalse(agent.getFileStreamPath("configBackup").exists());
    }

    @Test
    public void restoringConfigBackupWritesTheConfigFileBack() throws Exception {
        // Deleted first so the restore has to create the file, not just rewrite it.
        configFile.delete();
        restore();
        assertEquals(CONFIG, new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));

        // Onto a device where the config file's folder does not exist yet.
        configFile = new File(configFile.getPath() + ".d", "EmKiosk.json");
        Utils.DEFAULT_LOCAL_FILE = configFile.getAbsolutePath();
        restore();
        assertEquals(CONFIG, new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
    }

    private static void restore() throws IOException {
        EmKioskBackupAgentHelper agent = Robolectric.setupBackupAgent(EmKioskBackupAgentHelper.class);
        // The "tar" file holds only the raw config bytes, and onRestoreFile is given their length
        // as the size.
        File backup = new File(agent.getCacheDir(), "configBackup.tar");
        Files.write(backup.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));

        // Not closed: ParcelFileDescriptor.close needs java.io opened to Robolectric on Java 17.
        ParcelFileDescriptor data = ParcelFileDescriptor.open(backup, ParcelFileDescriptor.MODE_READ_ONLY);
        // The destination is configBackup in the files dir, restored as a regular file with mode
        // 0600 and the current time as its modification time.
        agent.onRestoreFile(data, backup.length(), agent.getFileStreamPath("configBackup"),
                BackupAgent.TYPE_FILE, 0600, System.currentTimeMillis());
        assertFalse(agent.getFileStreamPath("configBackup").exists());
    }
}
