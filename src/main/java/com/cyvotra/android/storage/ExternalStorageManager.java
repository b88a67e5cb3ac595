package com.cyvotra.android.storage;

import android.content.Context;
import android.os.Environment;

import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.StorageUtils;

import java.io.File;

/**
 * 
 * This class will return the app storage path on the external storage <br>
 * <br>
 * path: /Android/data/{app.package.name}/cache/ - if failure, will return the
 * internal cache path
 * 
 * 
 */
public class ExternalStorageManager extends InternalCacheStorageManager {

	/**
	 * Cached after the first call and never recomputed, so a later change in external storage
	 * state is not picked up.
	 */
	protected File path = null;

	@Override
	public File getAppStoragePath(Context context) {
		if (null == path) {
			if (StorageUtils.isExternalStorageAvailable()) {
				// Builds {external root}/Android/data/{package}/cache/ by hand.
				path = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Android/data/"
						+ context.getPackageName() + "/cache/");

				if (!path.exists()) {
					if (!path.mkdirs()) {
						LogSystem.getLogger().warn(
								"Failed to create cache path [" + path + "]");
						// A failed mkdirs falls back to the internal cache dir, which is then
						// cached too.
						path = super.getAppStoragePath(context);
					}
				}
			} else {
				// fall back to internal cache
				path = super.getAppStoragePath(context);
			}
		}
		return path;
	}

}
