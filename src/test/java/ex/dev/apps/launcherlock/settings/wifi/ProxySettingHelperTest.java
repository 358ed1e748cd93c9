/*
 * Robolectric tests of ProxySettingHelper.setProxySetting on one WifiConfiguration. Mode 1 sets a
 * static host, port and comma-separated exclusion list, mode 2 sets a PAC URL passed in the host
 * argument, and mode 0 sets no proxy. Each call returns whether it applied.
 */
package ex.dev.apps.launcherlock.settings.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxySettingHelperTest {
    private final ProxySettingHelper helper = new ProxySettingHelper();
    private final WifiConfiguration config = new WifiConfiguration();

    @Test
    public void modesSetStaticPacOrNoProxy() {
        assertTrue(helper.setProxySetting(config, 1, "proxy.lan", 3128, "localhost,*.lan"));
        ProxyInfo proxy = config.getHttpProxy();
        assertEquals("proxy.lan", proxy.getHost());
        assertEquals(3128, proxy.getPort());
        // The exclusion string "localhost,*.lan" is split at commas into two entries.
        assertArrayEquals(new String[]{"localhost", "*.lan"}, proxy.getExclusionList());

        assertTrue(helper.setProxySetting(config, 2, "http://proxy.lan/proxy.pac", 0, ""));
        assertEquals("http://proxy.lan/proxy.pac", config.getHttpProxy().getPacFileUrl().toString());

        // Mode 0 clears the proxy, so getHttpProxy returns null.
        assertTrue(helper.setProxySetting(config, 0, "", 0, ""));
        assertNull(config.getHttpProxy());
    }

    @Test
    public void invalidProxyOrUnknownModeLeavesTheConfigurationAsItWas() {
        // A valid static proxy is set first, so the rejected calls can be checked against it.
        helper.setProxySetting(config, 1, "proxy.lan", 3128, "");
        // Port 70000 is above 65535, the host contains a space and a !, and mode 3 is unknown;
        // each of these calls returns false.
        assertFalse(helper.setProxySetting(config, 1, "proxy.lan", 70000, ""));
        assertFalse(helper.setProxySetting(config, 1, "bad host!", 3128, ""));
        assertFalse(helper.setProxySetting(config, 3, "other.lan", 8080, ""));
        // After the rejected calls the earlier proxy is still proxy.lan:3128.
        assertEquals("proxy.lan", config.getHttpProxy().getHost());
        assertEquals(3128, config.getHttpProxy().getPort());
    }
}
