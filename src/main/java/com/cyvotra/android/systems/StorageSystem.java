/*
 * Picks the storage manager on create by platform level: API 8 and up use
 * ExternalStorageManagerAPI8, which relies on getExternalCacheDir, and older levels use the fixed
 * /Android/data path version. Destroy drops the manager, so getManager returns null outside a
 * created cycle.
 */
package com.cyvotra.android.systems;

import android.content.Context;
import android.os.Build;

import com.cyvotra.android.storage.ExternalStorageManager;
import com.cyvotra.android.storage.ExternalStorageManagerAPI8;
import com.cyvotra.android.storage.IStorageManager;

public class StorageSystem extends BaseSystem {

	private IStorageManager manager;

	public StorageSystem() {
	}

	@Override
	protected boolean doOnCreate(Context ctx) throws Exception {
		if (null == manager) {
			if (Build.VERSION.SDK_INT > 7) {
				manager = new ExternalStorageManagerAPI8();
			} else {
				manager = new ExternalStorageManager();
			}
		}
		return true;
	}

	protected void doOnDestroy(Context ctx) throws Exception {
		manager = null;
	}

	public IStorageManager getManager() {
		return manager;
	}
}
