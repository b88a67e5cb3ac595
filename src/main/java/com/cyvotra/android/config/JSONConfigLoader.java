/*
 * Builds an AppConfig from a JSON document whose source is chosen by subclasses. loadConfig opens
 * the stream, parses it, copies required and optional values, builds the theme and the sections,
 * and calls closeConfigStream in every case. Required keys throw and abort the load. Optional keys
 * are each wrapped so that a JSONException leaves the field at its default. The parsed JSONObject
 * goes to the close hook so a subclass can keep a copy.
 */
package com.cyvotra.android.config;

import android.content.Context;
import android.graphics.Color;
import android.telephony.TelephonyManager;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.util.JSONUtils;
import com.cyvotra.android.util.StringUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONConfigLoader {

    /**
     * No-op hook that subclasses override for setup needing the Context before loadConfig runs.
     */
    public void init(Context context) {
        
    }

    public AppConfig loadConfig(Context context) throws Exception {

        JSONObject json;
        
        AppConfig config = new AppConfig();

        //sets device specific stuff here
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id comes from the platform, not from the JSON.
        config.setDeviceID(tm.getDeviceId());

        /**
         * Reads config, deserialize it into json, then fill the AppConfig
         * object out with the data. Any exceptions will probably cause a
         * fatal error
         */
        InputStream in = null;
        // json stays null if opening or reading fails, which tells closeConfigStream there is
        // nothing to keep. Once read, it is passed on even if a later required key is missing.
        json = null;
        try {
            in = openConfigStream(context);
            json = JSONUtils.read(in);
            
            // "application" is required; if it is missing, a JSONException aborts the load.
            JSONObject application = json.getJSONObject("application");
            
            //these should be a part of the core app definition
            config.setDspHost(JSONUtils.getStringValue(json, "dsp_host").trim());
            // pk must be an integer string after trimming, or a NumberFormatException ends the
            // load; for example " 42 " becomes 42.
            config.setAppID(Integer.parseInt(JSONUtils.getStringValue(application, "pk").trim()));
            config.setAppName(JSONUtils.getStringValue(application, "display_name").trim());
            config.setVersion(JSONUtils.getStringValue(application, "version_no").trim());
            config.setUser(JSONUtils.getStringValue(application, "user").trim());
            config.setSocializeEnabled(JSONUtils.getBooleanValue(application, "socialize_enabled"));
            // getString gives null for absent or JSON-null keys, so these two values are optional.
            config.setSocializeConsumerKey(getString(application, "socialize_consumer_key"));
            config.setSocializeConsumerSecret(getString(application, "socialize_consumer_secret"));
            
            // Optional array; in each entry, fields.company selects which credential to take.
            if (json.has("third_party_auths") && !json.isNull("third_party_auths")) {
                JSONArray thirdPartyAuthsArray = json.getJSONArray("third_party_auths");
                if (thirdPartyAuthsArray.length() > 0) {
                    for (int i = 0; i < thirdPartyAuthsArray.length(); i++) {
                    	JSONObject thirdPartyAuths = thirdPartyAuthsArray.getJSONObject(i);
                        if (thirdPartyAuths.has("fields") && !thirdPartyAuths.isNull("fields")) {
	                        JSONObject fields = thirdPartyAuths.getJSONObject("fields");
	                        if (fields.has("company") && !fields.isNull("company")) {
	                        	String strCompany = JSONUtils.getStringValue(fields, "company").trim();
	                        	if (strCompany.length() > 0) {
		                        	// A non-numeric company throws NumberFormatException out of
		                        	// loadConfig. Only value 1 is handled and other codes are
		                        	// ignored; if several entries match, the last one's key wins.
		                        	int company = Integer.parseInt(strCompany);
		                        	switch (company) {
		                        	case 1: // facebook
		                        		config.setFacebookAppId(getString(fields, "key"));
		                        }
	                        	}
                	        }
                        }
                    }
                }
            }
            
            JSONObject configuration = json.getJSONObject("configuration");
            
            // All the theme colors are required; see initTheme.
            config.setTheme(initTheme(configuration));
            
            //attempt to parse an optional splash screen attribute
            try {
                // Each optional value below has its own try, so one missing key doesn't stop the
                // rest; the field keeps its default, null or false.
                config.setSplashUrl(JSONUtils.getStringValue(application, "splash_url"));
            } catch (JSONException e) {
                
            }

            try {
                config.setAdTag(JSONUtils.getStringValue(configuration, "ad_tag"));
            } catch (JSONException e) {
                
            }

            try {
                config.setAdType(JSONUtils.getStringValue(configuration, "ad_type"));
            } catch (JSONException e) {
                
            }

            try {
                // This one is read from application, while ad_tag and ad_type come from
                // configuration.
                config.setAdUponDisplayType(JSONUtils.getStringValue(application, "adupon_display_type"));
            } catch (JSONException e) {
                
            }

            //attempt to parse an optional login attribute
            try {
                // getBoolean accepts a JSON boolean or the strings "true"/"false"; anything else
                // throws, and login stays false.
                config.setLogin(configuration.getBoolean("login"));
            } catch (JSONException e) {
                
            }

            //attempt to parse an optional login url attribute
            try {
                config.setLoginUrl(JSONUtils.getStringValue(configuration, "login_url"));
            } catch (JSONException e) {
                
            }
            
            //attempt to parse an optional ssl cert attribute
            try {
                config.setAllowUntrustedSslCertificates(application.getBoolean("allow_untrusted_ssl_certificates"));
            } catch (JSONException e) {
                
            }
            
            //attempt to parse an optional attribute
            try {
                config.setUrbanAirshipKey(JSONUtils.getStringValue(application, "urbanairship_app_key"));
            } catch (JSONException e) {
                
            }
            
            //attempt to parse an optional attribute
            try {
                config.setUrbanAirshipSecret(JSONUtils.getStringValue(application, "urbanairship_app_secret"));
            } catch (JSONException e) {
                
            }       
            
            JSONObject build = json.getJSONObject("build");
            // build.pk is required and kept as a trimmed string, unlike application.pk, which is
            // parsed to an int.
            config.setBuildID(build.getString("pk").trim());
            
            Map<String, Section> sections = initSections(json);
            config.setSections(sections);
            
            if (sections.size() > 0 ) {
                // sections is a LinkedHashMap, so the home section is the first module that
                // parsed, in array order.
                config.setHomeSection(sections.values().iterator().next());
            }
        } finally {
            // Runs on success and on failure, so in and json may both be null here.
            closeConfigStream(context, in, json);
        }

        return config;
    }
    
    /**
     * Returns null instead of throwing when the key is missing or holds JSON null; any other value
     * is read through getString.
     */
    protected String getString(JSONObject object, String key) throws JSONException {
        return object.has(key) && !object.isNull(key) ? object.getString(key) : null;
    }
    
    public abstract InputStream openConfigStream(Context context) throws Exception;
    
    public abstract void closeConfigStream(
            Context context, 
            InputStream in, 
            JSONObject json)
                    throws Exception;

    /**
     * Builds the theme from five required RGB triples, and any missing or non-numeric component
     * aborts loadConfig. Color.rgb packs the components with full alpha, so 255, 128, 0 becomes
     * 0xFFFF8000.
     */
    private Theme initTheme(JSONObject configuration) throws Exception {
        Theme theme = new Theme();
        
        //header_bg_*
        int r = Integer.parseInt(JSONUtils.getStringValue(configuration, "header_bg_red").trim());
        int g = Integer.parseInt(JSONUtils.getStringValue(configuration, "header_bg_green").trim());
        int b = Integer.parseInt(JSONUtils.getStringValue(configuration, "header_bg_blue").trim());
        theme.setHeaderBGColor(Color.rgb(r,g,b));
        
        //header title
        r = Integer.parseInt(JSONUtils.getStringValue(configuration, "header_title_bg_red").trim());
        g = Integer.parseInt(JSONUtils.getStringValue(configuration, "header_title_bg_green").trim());
        b = Integer.parseInt(JSONUtils.getStringValue(configuration, "header_title_bg_blue").trim());
        theme.setHeaderTitleColor(Color.rgb(r,g,b)); 
        
        //section header
        r = Integer.parseInt(JSONUtils.getStringValue(configuration, "section_header_bg_red").trim());
        g = Integer.parseInt(JSONUtils.getStringValue(configuration, "section_header_bg_green").trim());
        b = Integer.parseInt(JSONUtils.getStringValue(configuration, "section_header_bg_blue").trim());
        theme.setSectionHeaderBGColor(Color.rgb(r,g,b)); 
        
        //description
        r = Integer.parseInt(JSONUtils.getStringValue(configuration, "row_desc_red").trim());
        g = Integer.parseInt(JSONUtils.getStringValue(configuration, "row_desc_green").trim());
        b = Integer.parseInt(JSONUtils.getStringValue(configuration, "row_desc_blue").trim());
        theme.setDescriptionColor(Color.rgb(r,g,b)); 
        
        //description title
        r = Integer.parseInt(JSONUtils.getStringValue(configuration, "row_title_red").trim());
        g = Integer.parseInt(JSONUtils.getStringValue(configuration, "row_title_green").trim());
        b = Integer.parseInt(JSONUtils.getStringValue(configuration, "row_title_blue").trim());
        theme.setDescriptionTitleColor(Color.rgb(r,g,b));
        
        // Uses the row_title values still held in r, g and b, so 10, 20, 30 gives "rgb(10,20,30)";
        // this line must stay right after that block.
        theme.setDescriptionTitleColorHTMLRGB("rgb("+r+","+g+","+b+")");
        
        
        String header_image = null;
        try {
            //optional attr
            header_image = JSONUtils.getStringValue(configuration, "header_image");
        } catch (JSONException e) {
            
        }

        boolean hasHeader = false;
        // hasHeader becomes true only when StringUtils.isNull reports the header_image value as
        // not null.
        if (!StringUtils.isNull(header_image)) {
            theme.setHeaderImageUrl(header_image);
            hasHeader = true;
        }
        theme.setHasHeader(hasHeader);

        return theme;
    }

    /**
     * Turns each entry of the required modules array into a Section keyed by its url. A module
     * that throws, for example one without a fields object, is passed to ErrorHandler and skipped,
     * so the map can be smaller than the array.
     */
    private Map<String, Section> initSections(JSONObject json) throws Exception
    {
        JSONArray modules = json.getJSONArray("modules");
        int num = modules.length();
        Map<String, Section> sections = new LinkedHashMap<String, Section>();

        for (int i = 0; i < num; i++)
        {
            try
            {
                JSONObject module = modules.getJSONObject(i);
                module = module.getJSONObject("fields");

                String name = getValue(module, "name");

                String url = getValue(module, "url");

                String type = getValue(module, "type");
                
                String cssSnippet = getValue(module, "css_snippet");
                
                String jsSnippet = getValue(module, "js_snippet");

                // icon path is reduced to its last path segment
                String icon = null;
                String iconPath = getValue(module, "icon");
                // split drops trailing empty strings, so "img/icons/home.png" yields "home.png"
                // and "a/" yields "a", while "/" yields no tokens and leaves the icon null.
                String[] tokens = iconPath == null ? new String[0] : iconPath.split("/");
                if (tokens.length > 0)
                {
                    icon = tokens[tokens.length - 1];
                }

                String header = getValue(module, "header_image");

                Section section = new Section();
                section.setIconPath(icon);
                section.setHeaderPath(header);
                section.setUrl(url);
                section.setSectionName(name);
                section.setSectionType(type);
                section.setCssSnippet(cssSnippet);
                section.setJsSnippet(jsSnippet);

                // A later module with the same url replaces the earlier section but keeps its
                // place in iteration order; a null url is a valid key.
                sections.put(url, section);
            }
            catch (Exception e)
            {
                ErrorHandler.handleException(e);
            }
        }

        return sections;
    }

    /**
     * Returns the value's toString, or null when module is null or the key is absent. A JSON null
     * comes back as the string "null", not as null.
     */
    private String getValue(JSONObject module, String key)
    {
        if (module != null) {
            try {
                Object object = module.get(key);
                if (object != null) {
                    return object.toString();
                }
            } catch (JSONException e) {

            }
        }

        return null;
    }
}
