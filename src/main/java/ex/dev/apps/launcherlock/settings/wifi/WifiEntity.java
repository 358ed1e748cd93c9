/*
 * Plain holder of one network's Wi-Fi values, all as strings, each in a private field reached
 * through a getter, a setter or both. Setters store exactly what they get, null included, and
 * getters return the same reference; nothing is trimmed, parsed or checked here.
 */
package ex.dev.apps.launcherlock.settings.wifi;

/**
 * The values of one network as the Wi-Fi dialog collects them for saving. Values that the dialog
 * does not set stay null and are skipped when the configuration is built.
 */
public class WifiEntity {
    private String ssid;
    private String security;
    private String password;
    private String eap;
    private String phase2;
    private String identity;
    private String anonymous_identity;
    private String ca_cer;
    private String user_cer;
    /**
     * ipaddr, gateway, subnetmask and dns are kept as text, so their format is not checked in this
     * class.
     */
    private String ipaddr;
    private String gateway;
    private String subnetmask;
    private String dns;
    /**
     * proxy_mode and proxy_port are text too, while ProxySettingHelper.setProxySetting takes its
     * mode and port as ints, so a value bound for it has to be parsed first.
     */
    private String proxy_mode;
    private String proxy_ad;
    private String proxy_port;
    private String bypassurl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is held as plain text in this object.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getEap() {
        return eap;
    }

    public void setEap(String eap) {
        this.eap = eap;
    }

    public String getPhase2() {
        return phase2;
    }

    public void setPhase2(String phase2) {
        this.phase2 = phase2;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setAnonymous_identity(String anonymous_identity) {
        this.anonymous_identity = anonymous_identity;
    }

    public String getCa_cer() {
        return ca_cer;
    }

    public String getUser_cer() {
        return user_cer;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public String getGateway() {
        return gateway;
    }

    public String getSubnetmask() {
        return subnetmask;
    }

    public String getDns() {
        return dns;
    }

    public String getProxy_mode() {
        return proxy_mode;
    }

    public String getProxy_ad() {
        return proxy_ad;
    }

    public String getProxy_port() {
        return proxy_port;
    }

    public String getBypassurl() {
        return bypassurl;
    }
}
