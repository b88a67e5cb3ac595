/*
 * Reports an operation's outcome: success, or failure with an integer error code.
 */
package com.cyvotra.android;

public interface IOperationCallback {
	public void onOperationSucceeded();
	public void onOperationFailed(int errorCode);
}
