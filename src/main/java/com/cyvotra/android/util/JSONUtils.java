/*
 * Reads and writes JSONObjects over streams and fetches string or boolean fields, returning a
 * default for missing keys.
 */
package com.cyvotra.android.util;

import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for JSON operations.
 *
 */
public final class JSONUtils {
    /**
     * Read a JSON stream into a returned JSONObject.
     */
    public final static JSONObject read(InputStream is) throws Exception {
	// The whole stream is read as UTF-8 text before parsing; malformed JSON throws JSONException.
	final String json = IOUtils.read(is, "UTF-8");
	final JSONObject data = new JSONObject(json);
	return data;
    }
    /**
     * Write a JSON object to an output stream.
     */
    public final static void write(JSONObject json, OutputStream os) throws Exception {
	String str = json.toString();
	// getBytes uses the platform default charset.
	os.write(str.getBytes());
	os.flush();
    }
    
    public static String getStringValue(JSONObject json, String key) throws JSONException {
        String val = "";
    	// Since isNull is true for absent keys, the empty default is returned only when the key is
    	// missing.
    	if(!json.has(key) && json.isNull(key)) {
            return val;
        }
        val = json.getString(key);
        return val;
    }   
    
    public static boolean getBooleanValue(JSONObject json, String key) throws JSONException {
        boolean val = false;
    	if(!json.has(key) && json.isNull(key)) {
            return val;
        }
        val = json.getBoolean(key);
        return val;
    }
}
