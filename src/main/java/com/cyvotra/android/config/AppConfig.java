/*
 * Holds the application configuration that JSONConfigLoader builds: identity, device and build
 * ids, theme, sections keyed by url with a home section, and optional login, ad and third-party
 * settings. Most setters are protected, so only code in this package fills it in. Several values
 * have setters but no getters here.
 */
package com.cyvotra.android.config;

import java.util.Map;

/**
 * Contains the application configuration
 */
public final class AppConfig {
    
    private Theme theme;
    
    private Section homeSection;

    private String appName;
    
    /**
     * Starts as an empty string rather than null, so getBuildID returns "" until a build id is
     * set.
     */
    private String buildID = "";
    
    /**
     * Filled from the telephony service's device id when the config is loaded, not from the JSON.
     */
    private String deviceID;
    
    private String dspHost;
    
    private int appID;
    
    private boolean login;
    
    private String loginUrl;
    
    private String splashUrl;
    
    private String adType;
    
    private String adTag;
    
	private String adUponDisplayType;
    
    /**
     * Insertion-ordered when JSONConfigLoader fills it; the map is stored and returned as given,
     * without copying.
     */
    private Map<String, Section> sections;
    
    /**
     * Taken from the optional allow_untrusted_ssl_certificates flag; it stays false when that key
     * is absent.
     */
    private boolean allowUntrustedSslCertificates;
    
    /**
     * Defaults to true; loadConfig overwrites it from socialize_enabled.
     */
    private boolean socializeEnabled = true;
    
    private String socializeConsumerKey;
    
    private String socializeConsumerSecret;
    
    private String version;
    
    private String user;
    
    private String facebookAppId;   
    
	/**
	 * This key and the secret below have setters only; nothing in this class reads them back.
	 */
	private String urbanAirshipKey;
   
	private String urbanAirshipSecret;

    public final Theme getTheme() { return this.theme; }

    protected final void setTheme(Theme theme) { this.theme = theme; }
    
    /**
     * Set by the loader to the first section in map order, or left null when no module parsed.
     */
    public final Section getHomeSection() { return homeSection; }

    public final void setHomeSection(Section home) { this.homeSection = home; }

    public final String getAppName() { return this.appName; }

    protected final void setAppName(String appName) { this.appName = appName; }

    public final int getAppID() { return this.appID; }

    protected final void setAppID(int appID) { this.appID = appID; }
    
    public final String getBuildID() { return this.buildID; }
    
    protected final void setBuildID(String buildID) { this.buildID = buildID; }
    
    public final String getDeviceID() { return this.deviceID; }
    
    protected final void setDeviceID(String deviceID) { this.deviceID = deviceID; }
    
    public final String getDspHost() { return this.dspHost; }
    
    protected final void setDspHost(String dspHost) { this.dspHost = dspHost; }
    
    protected final void setAdType(String val) { this.adType = val; }
    
    protected final void setAdTag(String val) { this.adTag = val; }
    
    /**
     * Autoboxes the primitive field, so the result is never null.
     */
    public final Boolean getLogin() { return this.login; }
    
    protected final void setLogin(boolean login) { this.login = login; }
    
    public final String getLoginUrl() { return this.loginUrl; }
    
    protected final void setLoginUrl(String loginUrl) { this.loginUrl = loginUrl; }
    
    /**
     * Likewise never null, and false unless the config set it.
     */
    public final Boolean getAllowUntrustedSslCertificates() { return this.allowUntrustedSslCertificates; }

    protected final void setAllowUntrustedSslCertificates(boolean allow) { this.allowUntrustedSslCertificates = allow; }
    
    public final Map<String, Section> getSections() { return sections; }

    protected final void setSections(Map<String, Section> sections) { this.sections = sections; }

    public final String getSplashUrl() { return splashUrl; }

    protected final void setSplashUrl(String splashUrl) { this.splashUrl = splashUrl; }
    
    public void setSocializeConsumerKey(String socializeConsumerKey) { this.socializeConsumerKey = socializeConsumerKey; }
    
    public void setSocializeConsumerSecret(String socializeConsumerSecret) { this.socializeConsumerSecret = socializeConsumerSecret; }
    
    public void setFacebookAppId(String facebookAppId) {this.facebookAppId = facebookAppId; }
    
    public void setSocializeEnabled(boolean socializeEnabled) { this.socializeEnabled = socializeEnabled; }
    
    public void setVersion(String version) {this.version = version; }
    
    public void setUser(String user) { this.user = user; }
    
	protected void setAdUponDisplayType(String val) { this.adUponDisplayType = val; }
    
	protected void setUrbanAirshipKey(String val) { this.urbanAirshipKey = val; }
    
	protected void setUrbanAirshipSecret(String val) { this.urbanAirshipSecret = val; }
	

}
