/*
 * Disk store whose cache file sits in the app storage path from the storage system, under the file
 * name given to the constructor.
 */
package com.cyvotra.android.cache.store;

import android.content.Context;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.cache.ICacheable;
import com.cyvotra.android.cache.TTLCache;

import java.io.File;

public class AndroidCacheStore<K extends Comparable<K>, T extends IPersistable & ICacheable<K>, C extends TTLCache<K, T>>
		extends DiskCacheStore<K, T, C> {

	public AndroidCacheStore(String fileName) {
		super(fileName);
	}

	@Override
	public File getStorePath(Context context) {
		return SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context);
	}
}
