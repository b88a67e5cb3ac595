/*
 * Listener contract for cache puts and gets and for reap passes, with the reaped count given at
 * the end.
 */
package com.cyvotra.android.cache.event;

import com.cyvotra.android.cache.ICacheable;

public interface ICacheEventListener<K extends Comparable<K>, E extends ICacheable<K>> {
	public void onPut(E event);

	public void onGet(E event);

	public void onReapStart();

	public void onReapEnd(int numReaped);
}
