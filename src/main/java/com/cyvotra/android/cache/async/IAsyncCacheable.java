package com.cyvotra.android.cache.async;

import android.content.Context;

import com.cyvotra.android.cache.ICacheable;
import com.cyvotra.android.event.ICallback;

/**
 * Entry whose data loads later. It tracks the last result code and the attempt count, which
 * AsyncTTLCache uses to decide whether to load again.
 */
public interface IAsyncCacheable<K extends Comparable<K>> extends ICacheable<K> {

	/**
	 * Determines if the remote data been loaded
	 * 
	 * @return true if the data has been loaded from the remote location
	 */
	public boolean isDataLoaded(Context context);

	/**
	 * Loads the data of this object
	 * 
	 * @param callback the static callback
	 * @return the result code
	 */
	public <T> int loadData(Context context, final ICallback<T> callback);

	/**
	 * Sets the result of the last load attempt
	 * 
	 * @param result the result
	 */
	public void setLastResult(int result);

	/**
	 * The result of the last call to {@link #loadData(Context, ICallback)}
	 * 
	 * @return the result
	 */
	public int getLastResult();
	
	/**
	 * Returns the number of calls to {@link #loadData}
	 * 
	 * @return the number of load attempts
	 */
	public int getAttempts();
	
	/**
	 * Increments the number of attempts
	 */
	public void incrementAttempts();
}
