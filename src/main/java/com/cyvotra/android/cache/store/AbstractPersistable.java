/*
 * Base for persistable types that need no setup, giving init an empty body.
 */
package com.cyvotra.android.cache.store;

import android.content.Context;

public abstract class AbstractPersistable implements IPersistable {

	@Override
	public void init(final Context context) {

	}
}
