/*
 * Holds the cacheable, callback and context of one load command, which the queue hands to an async
 * task that calls loadData with them.
 */
package com.cyvotra.android.cache.async;

import android.content.Context;

import com.cyvotra.android.event.ICallback;

/**
 * Represents a task command to load asynchronous data
 */
public class CacheableLoadDataTask<T extends IAsyncCacheable<K>, C extends ICallback<T>, K extends Comparable<K>> {

	private C callback;

	private T cacheable;

	private Context context;

	/**
	 * Arguments are not checked; a null cacheable makes the async load end in its fixed failure
	 * code.
	 */
	public CacheableLoadDataTask(T cacheable, C callback, Context context) {
		this();

		this.callback = callback;
		this.cacheable = cacheable;
		this.context = context;
	}

	public CacheableLoadDataTask() {
	}

	public C getCallback() {
		return callback;
	}

	public T getCacheable() {
		return cacheable;
	}

	public Context getContext() {
		return context;
	}
}
