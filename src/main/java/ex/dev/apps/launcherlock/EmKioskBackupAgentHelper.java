/*
 * Carries the kiosk configuration file through Android full backup and restore. Before a full
 * backup, the file at Utils.DEFAULT_LOCAL_FILE is copied into the app's private files under the
 * name "configBackup" so the base class includes it, and that copy is deleted afterwards. On
 * restore, the base class writes each file first, and a file with that name is copied back to the
 * local path line by line and then removed. The static paths are filled in onCreate, which must
 * run before either callback.
 */
package ex.dev.apps.launcherlock;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import ex.dev.apps.launcherlock.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class EmKioskBackupAgentHelper extends BackupAgentHelper {

	private static final String EMKIOSK_CONFIG_FILE = "configBackup";

	private static String EMKIOSK_CONFIG_PATH;
	private static String EMKIOSK_CONFIG_TARGET_PATH;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both callbacks read these statics, so a null here would break every later File or stream
		// construction.
		EMKIOSK_CONFIG_PATH = Utils.DEFAULT_LOCAL_FILE;
		EMKIOSK_CONFIG_TARGET_PATH = getApplicationContext().getExternalCacheDir().getAbsolutePath() + File.separator + "EmKiosk.json";

	}

	@Override
	public void onFullBackup(FullBackupDataOutput data) throws IOException {
		Log.d("AAAA", "1 onFullBackup : " + data.toString());
		boolean validFile = false;
		File configFile = new File(EMKIOSK_CONFIG_PATH);
		if (configFile.exists()) {
			validFile = true;
		}
		if (validFile) {
			Log.d("AAAA", "2 onFullBackup : " + data.toString());
			// Copying into private storage puts the config where super.onFullBackup collects app
			// files.
			copyFile(true, EMKIOSK_CONFIG_PATH, EMKIOSK_CONFIG_FILE);
		}

		super.onFullBackup(data);

		// The temporary private copy is only needed while the base class streams the backup.
		deleteFile(EMKIOSK_CONFIG_FILE);
	}

	@Override
	public void onRestoreFile(ParcelFileDescriptor data, long size, File destination, int type, long mode, long mtime) throws IOException {
		// The base class writes the restored bytes to destination before performResotre looks at
		// the file name.
		super.onRestoreFile(data, size, destination, type, mode, mtime);
		performResotre(destination);
	}

	private void performResotre(File backupFile) {
		// The name check ignores case, so only the copy made during backup is moved back.
		if (backupFile.getName().equalsIgnoreCase(EMKIOSK_CONFIG_FILE)) {
			copyFile(backupFile, EMKIOSK_CONFIG_PATH);
			deleteFile(EMKIOSK_CONFIG_FILE);
		}
	}

	// Local path -> app-private file, or app-private file -> local path
	private void copyFile(boolean fromLocal, String source, String target) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		int readLen = -1;
		byte[] readBuffer = new byte[1024];

		try {
			if (fromLocal) {
				fis = new FileInputStream (source);
				fos = openFileOutput(target, MODE_PRIVATE);
			} else {
				fis = openFileInput(source);
				fos = new FileOutputStream(target);
			}

			// A read of 2500 bytes goes 1024, 1024, 452, and then -1 ends the loop.
			while ((readLen = fis.read(readBuffer)) > 0) {
				fos.write(readBuffer, 0, readLen);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void copyFile(File previousFile, String targetPath) {
		FileWriter fwObj = null;
		BufferedReader br = null;

		try {
			// Creates any missing parent folders so the writer can open the local path.
			new File(targetPath).getParentFile().mkdirs();
			fwObj = new FileWriter(targetPath, false);
			br = new BufferedReader(new FileReader(previousFile));

			String line;
			String text = "";
			while ((line = br.readLine()) != null) {
				// readLine drops line endings, so every line is rewritten with "\n": CRLF input
				// becomes LF, the output always ends in a newline, and an empty file writes
				// nothing.
				text += line + "\n";
			}
			fwObj.write(text);
			fwObj.close();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fwObj != null) fwObj.close();
				if (br != null) br.close();
			} catch (IOException e) {
			}
		}
	}
}
