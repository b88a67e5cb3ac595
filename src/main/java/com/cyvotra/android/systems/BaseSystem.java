/*
 * Base for app systems whose setup and teardown run at most once per cycle: the final onCreate and
 * onDestroy wrap the subclass hooks behind a created flag, and the other lifecycle hooks do
 * nothing.
 */
package com.cyvotra.android.systems;

import android.content.Context;

public abstract class BaseSystem implements IAppSystem {

	boolean created = false;

	public BaseSystem() {
	}

	protected abstract boolean doOnCreate(Context ctx) throws Exception;

	@Override
	public boolean isAutoInit() {
		return true;
	}
	
	@Override
	public final void onCreate(Context ctx) throws Exception {
		if (!created) {
			// If doOnCreate returns false or throws, created stays false and the next onCreate
			// tries again.
			created = doOnCreate(ctx);
		}
	}

	@Override
	public void onStart(Context ctx) throws Exception {
	}

	@Override
	public void onStop(Context ctx) throws Exception {
	}

	@Override
	public void onPause(Context ctx) throws Exception {
	}

	protected void doOnDestroy(Context ctx) throws Exception {
	}

	@Override
	public final void onDestroy(Context ctx) throws Exception {
		if (created) {
			created = false;
			doOnDestroy(ctx);
		}
	}

	@Override
	public void onResume(Context ctx) throws Exception {
	}
}
