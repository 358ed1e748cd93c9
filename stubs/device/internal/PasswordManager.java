/*
 * Stand-in for the vendor's device.internal.PasswordManager, which exists only on the vendor's
 * devices. Like the device's, its state is shared by every instance: the passwords by key id and
 * the launcher-lock flag live in static memory for the life of the process.
 */
package device.internal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PasswordManager {

    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static boolean launcherLock;

    private static final PasswordManager INSTANCE = new PasswordManager();

    private PasswordManager() {
    }

    /** Called by reflection below Android O. */
    public PasswordManager(Context context) {
    }

    public static PasswordManager getInstance() {
        return INSTANCE;
    }

    public boolean isLauncherLock() {
        synchronized (PASSWORDS) {
            return launcherLock;
        }
    }

    public void setLauncherLock(boolean locked) {
        synchronized (PASSWORDS) {
            launcherLock = locked;
        }
    }

    /** Saves the password under keyId, replacing any saved before; null leaves none saved. */
    public void savePassword(String password, String keyId) {
        synchronized (PASSWORDS) {
            PASSWORDS.put(keyId, password);
        }
    }

    /** True only when a password was saved under keyId and equals password. */
    public boolean checkPassword(String password, String keyId) {
        synchronized (PASSWORDS) {
            String saved = PASSWORDS.get(keyId);
            return saved != null && saved.equals(password);
        }
    }
}
