package com.cyvotra.android.orm;

import android.content.Context;

import com.j256.ormlite.android.apptools.ClassNameProvidedOpenHelperFactory;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Holds one OpenHelper for the whole process so every caller shares its connection source.
 */
public class SingletonOpenHelperManager {

	/**
	 * Private Constructor to force Singleton pattern for ability to have a single cache of the
	 * connection source over the application context.
	 */
	private SingletonOpenHelperManager() {

	}

	/**
	 * Read only when the helper is first created, so it must be set before the first getHelper
	 * call to take effect.
	 */
	private OpenHelperManager.SqliteOpenHelperFactory factory;

	/**
	 * Singleton instance.
	 */
	private static final SingletonOpenHelperManager instance = new SingletonOpenHelperManager();

	/**
	 * Gets an instance of the SingletonHelperManager. Note that the OpenHelper is managed lazily,
	 * hence you need to call getHelper with a context to get the helper after creation. If using a
	 * factory then creation must occur after setting the factory for correct behavior.
	 *
	 * @see #getHelper(Context)
	 * @see #setFactory(OpenHelperManager.SqliteOpenHelperFactory)
	 */
	public final static SingletonOpenHelperManager getInstance() {
		return instance;
	}

	/**
	 * Sets the factory on the singleton {@link SingletonOpenHelperManager} instance.
	 *
	 * @param factory
	 */
	public final void setFactory(final OpenHelperManager.SqliteOpenHelperFactory factory) {
		this.factory = factory;
	}

	private volatile OrmLiteSqliteOpenHelper helper = null;

	public OrmLiteSqliteOpenHelper getHelper(final Context context) {
		// Double-checked so that the common path after creation takes no lock.
		if (helper == null) {
			synchronized (this) {
				if (helper == null) {
					// With no factory set, ClassNameProvidedOpenHelperFactory is used and stays
					// set for later creations.
					if (this.factory == null) {
						this.setFactory(new ClassNameProvidedOpenHelperFactory());
					}
					// The first caller's context creates the helper; later contexts are ignored
					// until release.
					helper = factory.getHelper(context);
				}
			}
		}
		return helper;
	}

	/**
	 * Release the helper that was previously returned by a call to getHelper(Context).
	 */
	public void release() {
		// Locks the same monitor as creation, so a release cannot interleave with a helper being
		// built.
		synchronized (this) {
			if (helper != null) {
				try {
					helper.close();
				} catch (final NullPointerException npe) {
					// Ignore a failing close.
				}
				// Cleared even after a failed close, so the next getHelper builds a fresh helper
				// through the factory.
				helper = null;
			}
		}
	}
}
