/*
 * Abstracts where the app's cache directory lives for a given context.
 */
package com.cyvotra.android.storage;

import android.content.Context;

import java.io.File;

public interface IStorageManager {

	File getAppStoragePath(Context context);
}
