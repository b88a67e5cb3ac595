package com.cyvotra.android.log;

import android.util.Log;

/**
 * Android-specific implementation of the {@link Logger} abstract class. This implementation
 * provides output to LogCat.
 * 
 */
public class AndroidLogger extends Logger {

	/**
	 * Levels are 1 debug, 2 info, 3 warn and 4 error. A message is written when logLevel is at or
	 * below its level, so the default of 1 lets every message through.
	 */
	private int logLevel = 1;

	@Override
	public boolean isDebugEnabled() {
		return logLevel <= 1;
	}

	@Override
	public void debug(String message) {
		if (logLevel <= 1) {
			Log.d("AppMakr", message);
		}
	}

	@Override
	public void error(String message) {
		if (logLevel <= 4) {
			Log.e("AppMakr", message);
		}
	}

	@Override
	public void error(String message, Throwable throwable) {
		if (logLevel <= 4) {
			Log.e("AppMakr", message, throwable);
		}
	}

	@Override
	public void info(String message) {
		if (logLevel <= 2) {
			Log.i("AppMakr", message);
		}
	}

	@Override
	public void warn(String message) {
		if (logLevel <= 3) {
			Log.w("AppMakr", message);
		}
	}

	@Override
	public void warn(String message, Throwable throwable) {
		if (logLevel <= 3) {
			Log.w("AppMakr", message, throwable);
		}
	}

	/**
	 * Configure the logging level.
	 * 
	 * @param logLevel
	 *            The desired logging level
	 */
	public final void setLogLevel(final int logLevel) {
		// Any value above 4 silences all output, including errors.
		this.logLevel = logLevel;
	}
}
