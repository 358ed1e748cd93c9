/*
 * Wraps one PowerLauncherEntity under the JSON key powerlauncher_config, so Gson can parse a
 * document whose top-level object holds that key; the field stays null when the key is absent.
 */
package ex.dev.apps.launcherlock.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Scan2StageEntity {
    @SerializedName("powerlauncher_config")
    @Expose
    private PowerLauncherEntity powerlauncher_config;

    public PowerLauncherEntity getPowerlauncher_config() {
        return powerlauncher_config;
    }

    public void setPowerlauncher_config(PowerLauncherEntity powerlauncher_config) {
        this.powerlauncher_config = powerlauncher_config;
    }
}
