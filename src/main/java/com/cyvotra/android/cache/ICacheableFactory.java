/*
 * Lets TTLCache.get fill misses on demand; the new entry is put under the key it was made for.
 */
package com.cyvotra.android.cache;

/**
 * Makes the entry for a key that the cache does not hold yet.
 */
public interface ICacheableFactory<K, E> {
	public E create(K key);
}
