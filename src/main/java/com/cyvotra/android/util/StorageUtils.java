package com.cyvotra.android.util;

import android.os.Environment;

public final class StorageUtils {
    /**
     * Determine if external storage is present or not.
     */
    public final static boolean isExternalStorageAvailable() {
	boolean mExternalStorageWriteable = false;
	String state = Environment.getExternalStorageState();
	// Only MEDIA_MOUNTED counts; read-only mounts and every other state return false.
	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    // We can read and write the media
	    mExternalStorageWriteable = true;
	}
	return mExternalStorageWriteable;
    }
}
