/*
 * Hooks through which TTLCache lets each entry set up, keep or delete its own data. Entries also
 * report their size so the cache can apply its byte limit.
 */
package com.cyvotra.android.cache;

import android.content.Context;

/**
 * An entry of a {@link TTLCache}, told when it is put, got and removed.
 */
public interface ICacheable<K extends Comparable<K>> {

	public K getKey();

	/**
	 * TTLCache.put calls this after storing the entry under key, including when a factory made the
	 * entry.
	 */
	public boolean onPut(Context context, K key);

	public boolean onGet(Context context);

	/**
	 * @param expired true when the entry leaves the cache for good and its stored data can go
	 */
	public boolean onRemove(Context context, boolean expired);

	/**
	 * TTLCache.reap sums this over the live entries to enforce its byte limit.
	 */
	public long getSizeInBytes(Context context);
}
