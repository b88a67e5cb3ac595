/*
 * Loads key/value settings once from the app.conf asset into a shared Properties object and offers
 * typed lookups with defaults. Until init succeeds, every lookup sees no keys and returns its
 * default.
 */
package com.cyvotra.android.config;

import android.content.Context;

import com.cyvotra.android.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class SystemConfig {

	private final Properties properties;
	
	private boolean initialized;
	
	private static final SystemConfig instance;
	
	static {
		instance = new SystemConfig();
	}
	
	public static final SystemConfig getInstance() { return instance; }
	
	/**
	 * Public, so other instances with their own properties can exist besides the shared one.
	 */
	public SystemConfig() {
		this.properties = new Properties();
		this.initialized = false;
	}

	public String getStringProperty(String key, String defaultValue) {
		String property = properties.getProperty(key);
		// Falls back whenever StringUtils.isEmpty reports the value empty; the typed getters below
		// fall back only when the key is missing.
		if (StringUtils.isEmpty(property)) {
			property = defaultValue;
		}
		return property;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public float getFloatProperty(String key, float defaultValue) {
		float prop = defaultValue;
		String property = getProperty(key);
		if (property != null) {
			// A value that is present but malformed, even an empty string, throws
			// NumberFormatException instead of returning the default.
			prop = Float.parseFloat(property);
		}
		
		return prop;
	}
	public int getIntProperty(String key, int defaultValue) {
		int prop = defaultValue;
		String property = getProperty(key);
		if (property != null) {
			prop = Integer.parseInt(property);
		}
		
		return prop;
	}
	
	public long getLongProperty(String key, long defaultValue) {
		long prop = defaultValue;
		String property = getProperty(key);
		if (property != null) {
			prop = Long.parseLong(property);
		}
		
		return prop;
	}
	
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		boolean prop = defaultValue;
		String property = getProperty(key);
		if (property != null) {
			// parseBoolean yields true only for "true" in any case, so "yes" gives false, not the
			// default.
			prop = Boolean.parseBoolean(property);
		}
		
		return prop;
	}
	
	public synchronized void init(Context context) throws IOException {
		// If opening or loading throws, initialized stays false and the next call tries again.
		if (!this.initialized) {
			InputStream in = null;
			try {
				in = context.getAssets().open("app.conf");
				this.properties.load(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			
			this.initialized = true;
		}
	}
}
