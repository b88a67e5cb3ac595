/*
 * Backs a cache entry with one file in the app storage path, named by the subclass's getFileName.
 * Cache events map onto that file: a put saves, a get restores, and an expired removal deletes it.
 * getOut and getIn open streams on the same file.
 */
package com.cyvotra.android.cache.store;

import android.content.Context;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.cache.ICacheable;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.systems.LogSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AndroidCachePersistable<K extends Comparable<K>> extends FilePersistable implements ICacheable<K> {

	private File file;

	public final File getFile(Context context) {
		// The file is resolved on the first call and reused afterwards, so later changes to the
		// storage path or to getFileName's result do not move it.
		if (file == null) {
			File path = getFilePath(context);
			file = new File(path.getAbsolutePath() + System.getProperty("file.separator") + getFileName());
		}

		return file;
	}

	protected final File getFilePath(Context context) {
		return new File(SystemManager.getInstance().getStorageSystem().getManager().getAppStoragePath(context)
				.getAbsolutePath());
	}

	@Override
	public long getSizeInBytes(Context context) {
		File f = getFile(context);

		// Reports zero until the file has been written.
		return (f == null || !f.exists()) ? 0 : f.length();
	}

	@Override
	public boolean onRemove(Context context, boolean expired) {
		boolean ret = true;

		// Only an expired removal deletes the file; any other removal leaves it on disk and
		// reports success.
		if (expired) {
			File f = getFile(context);

			if (f != null && f.exists()) {
				LogSystem.getLogger().debug("Deleting file " + f.getAbsolutePath() + " in onRemove()");

				ret = f.delete();
			}
		}

		return ret;
	}

	@Override
	public boolean onPut(Context context, K key) {
		boolean ret;

		// Save failures are logged and returned as false instead of being thrown to the caller;
		// onGet below treats restore failures the same way.
		try {
			ret = this.save(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);

			ret = false;
		}

		return ret;
	}

	@Override
	public boolean onGet(Context context) {
		boolean ret;

		try {
			ret = this.restore(context);
		} catch (Exception e) {
			ErrorHandler.handleException(e);

			ret = false;
		}

		return ret;
	}

	@Override
	protected OutputStream getOut(Context context) throws IOException {
		return new FileOutputStream(getFile(context));
	}

	@Override
	protected InputStream getIn(Context context) throws IOException {
		return new FileInputStream(getFile(context));
	}

	/**
	 * Returns a unique file name for this object's data
	 * 
	 * @return a unique file name
	 */
	public abstract String getFileName();
}
