package com.cyvotra.android.log;

/**
 * Utility logging class that can be used to output messages at different log levels.
 * 
 */
public abstract class Logger {
	/**
	 * Determine whether or not DEBUG logging is enabled.
	 * 
	 * @return true if DEBUG logging is enabled
	 */
	public abstract boolean isDebugEnabled();

	/**
	 * Generate debug message.
	 * 
	 * @param message
	 *            The debug message
	 */
	public abstract void debug(String message);

	/**
	 * Generate error message.
	 * 
	 * @param message
	 *            The error message
	 */
	public abstract void error(String message);

	/**
	 * Generate error message.
	 * 
	 * @param message
	 *            The error message
	 * @param throwable
	 *            The exception to output
	 */
	public abstract void error(String message, Throwable throwable);

	/**
	 * Generate information message.
	 * 
	 * @param message
	 *            The information message
	 */
	public abstract void info(String message);

	/**
	 * Generate warning message.
	 * 
	 * @param message
	 *            The warning message
	 */
	public abstract void warn(String message);

	/**
	 * Generate warning message.
	 * 
	 * @param message
	 *            The warning message
	 * @param throwable
	 *            The exception to output
	 */
	public abstract void warn(String message, Throwable throwable);
}
