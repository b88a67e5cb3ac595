package com.cyvotra.android.storage;

import android.content.Context;

import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.StorageUtils;

import java.io.File;

/**
 * 
 * This storage manager uses the context.getExternalCacheDir() path API for API
 * 8 and up - if failure, will return the internal cache path
 * 
 */
public class ExternalStorageManagerAPI8 extends ExternalStorageManager {

	@Override
	public File getAppStoragePath(Context context) {

		if (null == path) {

			if (StorageUtils.isExternalStorageAvailable()) {
				// getExternalCacheDir can return null.
				path = context.getExternalCacheDir();

				if (null != path && !path.exists()) {
					if (!path.mkdirs()) {
						LogSystem.getLogger().warn(
								"Failed to create cache path [" + path
										+ "]");
						path = super.getAppStoragePath(context);
					}
				} else if (null == path) {
					// On null, the parent builds the /Android/data path by hand and may fall back
					// to the internal cache.
					path = super.getAppStoragePath(context);
				}

			} else {
				path = super.getAppStoragePath(context);
			}

		}
		return path;
	}

}
