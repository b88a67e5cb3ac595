/*
 * Returns the context's internal cache directory and creates it when it is missing; a failed
 * mkdirs is only logged, and the path is still returned.
 */
package com.cyvotra.android.storage;

import android.content.Context;

import com.cyvotra.android.systems.LogSystem;

import java.io.File;

public class InternalCacheStorageManager implements IStorageManager {

	@Override
	public File getAppStoragePath(Context context) {
		File path = context.getCacheDir();
		if (!path.exists()) {
			if (!path.mkdirs()) {
				LogSystem.getLogger().warn(
						"Failed to create cache path [" + path + "]");
			}

		}
		return path;
	}

}
