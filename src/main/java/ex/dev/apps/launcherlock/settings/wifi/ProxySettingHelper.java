package ex.dev.apps.launcherlock.settings.wifi;

import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;

/**
 * Sets the proxy of a Wi-Fi configuration.
 */
public class ProxySettingHelper {
    /**
     * mode 0 removes the proxy, 1 sets host:port with a comma-separated exclusion list, and 2 sets
     * proxy auto-config from the URL given as host. Returns false, leaving the configuration as it
     * was, for an unknown mode or a proxy that is not valid.
     */
    public boolean setProxySetting(WifiConfiguration config, int mode, String host, int port, String exclusion) {
        ProxyInfo proxy;
        if (mode == 0) {
            proxy = null;
        } else if (mode == 1) {
            proxy = new ProxyInfo(host, port, exclusion);
        } else if (mode == 2) {
            proxy = ProxyInfo.buildPacProxy(Uri.parse(host));
        } else {
            return false;
        }

        if (proxy != null && !proxy.isValid()) {
            return false;
        }
        config.setHttpProxy(proxy);
        return true;
    }
}
