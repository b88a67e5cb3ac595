/*
 * Lifecycle contract for app systems, with callbacks named after the Android activity stages plus
 * isAutoInit, which BaseSystem answers true and ORMSystem false.
 */
package com.cyvotra.android.systems;

import android.content.Context;

public interface IAppSystem {

	public abstract void onCreate(Context ctx) throws Exception;

	public abstract void onStart(Context ctx) throws Exception;

	public abstract void onResume(Context ctx) throws Exception;

	public abstract void onPause(Context ctx) throws Exception;

	public abstract void onStop(Context ctx) throws Exception;

	public abstract boolean isAutoInit();

	public abstract void onDestroy(Context ctx) throws Exception;
}
