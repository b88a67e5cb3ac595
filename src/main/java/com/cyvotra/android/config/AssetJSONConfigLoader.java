/*
 * Reads the configuration from a file bundled in the app's assets at the given path; closing only
 * closes the stream and ignores the parsed JSON.
 */
package com.cyvotra.android.config;

import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

public class AssetJSONConfigLoader extends JSONConfigLoader {

	private String path;
	
	public AssetJSONConfigLoader(String path) {
		this.path = path;
	}
	
	public InputStream openConfigStream(Context context) throws Exception
	{
		return context.getAssets().open(path); 
	}
	
	public void closeConfigStream(
			Context context, 
			InputStream in, 
			JSONObject json)
					throws Exception
	{
				
		if (in != null) {
			in.close();
		}
	}
	
	protected final String getPath() { return path; }
	
}
