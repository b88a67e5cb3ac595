/*
 * Adds a download step to the asset loader. openConfigStream prefers a local copy that is fresh
 * enough, then the remote config for the build, then the bundled asset. closeConfigStream saves a
 * downloaded config under the app's files directory so it can serve as that local copy later. init
 * and setDownloader must run before openConfigStream, since they supply the state it uses.
 */
package com.cyvotra.android.config;

import android.content.Context;

import com.cyvotra.android.cache.Result;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.net.GetResult;
import com.cyvotra.android.net.IDownloader;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.JSONUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class LiveJSONConfigLoader extends AssetJSONConfigLoader {
	
	/**
	 * At -1, or any value up to 0, the local copy is never used and every load goes to the
	 * network.
	 */
	private long maxLifeMinutes = -1;
	
	private String localConfigPath;

	private String url;
	
	private IDownloader downloader;
	
	private String host;
	
	private String buildID;

	/**
	 * Set when the last opened stream came from the remote config, the only one written locally.
	 */
	private boolean remote;
	
	public LiveJSONConfigLoader(String path, String host, String buildID) {
		super(path);
		this.host = host;
		this.buildID = buildID;
	}
	
	@Override
	public void init(Context context) {
		super.init(context);

		localConfigPath = context.getFilesDir() + System.getProperty("file.separator") + getPath();
		
		// Falls back to the built-in path when config.url.root is missing or empty, so
		// SystemConfig need not be loaded first.
		url = host + SystemConfig.getInstance().getStringProperty("config.url.root", "/app_manager/edit_app/mashup/get_app_config/?build=") + buildID;
	}
	
	@Override
	public InputStream openConfigStream(Context context) throws Exception {
		InputStream stream;
		// Reset on every open so that close rewrites the local copy only after a successful
		// download; open and close share this field and must be called in pairs.
		remote = false;

		try {
		    LogSystem.getLogger().info("Checking local file path for config: " + localConfigPath);
			File local = new File(localConfigPath);
			if (local.exists() && maxLifeMinutes > 0) {
				long now = System.currentTimeMillis();
				long then = local.lastModified();
				
				// With maxLifeMinutes at 30 the limit is 1,800,000 ms, so a file modified ten
				// minutes ago is read and not rewritten.
				if (now - then < maxLifeMinutes * 60 * 1000) {
				    LogSystem.getLogger().info("Using local file path for config: " + localConfigPath);
					return new FileInputStream(local);
				}
			}
			
			LogSystem.getLogger().info("Checking remote file path for config: " + url);
			GetResult result = downloader.get(url, null);
			
			// Only results whose masked bits match this pattern count as success; any other code
			// falls back to the asset.
			if ((result.result & 0x11000000) == 0x01000000) {
			    LogSystem.getLogger().info("Using remote file path for config: " + url);
				stream = result.stream;
				remote = true;
			} else {
				LogSystem.getLogger().warn("Live config download failed with result [" + Result.decode(result.result) + "], reverting to default");
				stream = super.openConfigStream(context);
			}
		} catch (Exception e) {
			// Any failure, including a downloader that was never set, is reported and the asset is
			// opened instead; an exception from that fallback propagates.
			ErrorHandler.handleException(e);
			stream = super.openConfigStream(context);
		}
		
		return stream;
	}
	
	@Override
	public void closeConfigStream(
			Context context, 
			InputStream in, 
			JSONObject json)
					throws Exception
	{
		super.closeConfigStream(context, in, json);

		if (json != null && remote) {
			// rewrite locally
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(localConfigPath);
				JSONUtils.write(json, fout);
			} finally {
				if (fout != null) {
					fout.close();
				}
			}
		}

	}
	
	public final void setDownloader(IDownloader downloader) { this.downloader = downloader; }
	
	public final void setMaxLifeMinutes(long maxLifeMinutes) { this.maxLifeMinutes = maxLifeMinutes; }
	
}
