/*
 * Captures the default display's metrics and the context's Resources once, at create time. Both
 * getters return null before create, and the metrics are not refreshed afterwards.
 */
package com.cyvotra.android.systems;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceSystem extends BaseSystem {
	
	private DisplayMetrics displayMetrics;

	private Resources resources;

	public DeviceSystem() {
	}

	@Override
	protected boolean doOnCreate(Context ctx) throws Exception {

		this.displayMetrics = new DisplayMetrics();
		WindowManager mgr = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = mgr.getDefaultDisplay();
		// getMetrics fills the supplied object in place, which is why the object is allocated
		// first.
		d.getMetrics(displayMetrics);

		this.resources = ctx.getResources();

		return true;
	}

	public final DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public final Resources getResources() {
		return resources;
	}
}
