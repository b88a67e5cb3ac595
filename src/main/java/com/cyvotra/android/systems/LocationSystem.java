/*
 * doOnCreate has no setup and returns true, so creating this system always reports success.
 */
package com.cyvotra.android.systems;

import android.content.Context;

/**
 * Location system: registered with the others so that it follows the same lifecycle; it holds no
 * state of its own.
 */
public class LocationSystem extends BaseSystem {

	public LocationSystem() {
	}

	@Override
	protected boolean doOnCreate(Context ctx) throws Exception {
		return true;
	}
}
