/*
 * Keys map to holders that pair an entry with its absolute expiry time. The holders sit in an
 * access-ordered LinkedHashMap, so each get moves an entry to the most recently used end. Every
 * removal calls the entry's onRemove: expired is true when the entry leaves through expiry or
 * eviction, and false when it is replaced or cleared. get, put, clear, keySet and reap synchronize
 * on the cache, so the reaper thread and callers never change the map at once. Reaping begins only
 * after init.
 */
package com.cyvotra.android.cache;

import android.content.Context;

import com.cyvotra.android.cache.event.ICacheEventListener;
import com.cyvotra.android.error.ErrorHandler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Cache whose entries expire a time-to-live after they are put. A reaper thread removes expired
 * entries every reap cycle, then the least recently used ones until the entries' total size is
 * within the byte limit. Beyond maxCapacity entries the least recently used one is removed at put.
 */
public class TTLCache<K extends Comparable<K>, E extends ICacheable<K>> {

	/**
	 * Every entry callback receives this context, and init replaces the one given at construction.
	 */
	protected Context context;

	/**
	 * Zero or less turns off the entry-count limit in put.
	 */
	private final int maxCapacity;

	/**
	 * In access order, so iteration starts at the least recently used entry.
	 */
	private final LinkedHashMap<K, Holder<E>> entries;

	private ICacheableFactory<K, E> objectFactory;

	private ICacheEventListener<K, E> listener;

	/**
	 * Ten minutes in milliseconds. A change applies only to entries put afterwards.
	 */
	private long defaultTTL = 600000L;

	/**
	 * Zero or less means no byte limit.
	 */
	private long maxCapacityBytes = 0;

	/**
	 * One minute. The field is volatile so the reaper thread sees a value set from another thread.
	 */
	private volatile long reapCycle = 60000L;

	/**
	 * Pausing skips reap calls, but get still removes expired entries.
	 */
	private volatile boolean paused = false;

	private Thread reaper;

	public TTLCache(Context context, int initialCapacity, int maxCapacity) {
		this.context = context;
		this.maxCapacity = maxCapacity;
		// The third argument, true, selects access order. An initial capacity below 1 is raised to
		// 1.
		this.entries = new LinkedHashMap<K, Holder<E>>(Math.max(initialCapacity, 1), 0.75f, true);
	}

	/**
	 * Starts the reaper; a second call keeps the running one.
	 */
	public void init(Context context) {
		this.context = context;
		// The reaper is started at most once per cache. It is a daemon thread, so it does not keep
		// the process alive.
		if (reaper == null) {
			reaper = new Reaper();
			reaper.start();
		}
	}

	/**
	 * Returns the live entry for the key. An expired entry is removed first; a missing one is made
	 * by the object factory, when there is one, and put.
	 */
	public synchronized E get(K key) {
		Holder<E> holder = entries.get(key);
		// An entry expires the moment its expiry time is reached. For example, an entry put at
		// time t with the default TTL is removed by any get at t+600000 ms or later.
		if (holder != null && holder.expires <= System.currentTimeMillis()) {
			entries.remove(key);
			// Entry callbacks run while the cache lock is held.
			holder.value.onRemove(context, true);
			holder = null;
		}
		if (holder == null) {
			if (objectFactory == null) {
				return null;
			}
			// The new entry gets a fresh TTL, and its onPut runs before it is returned. Its onGet
			// and the listener's onGet are not called.
			E created = objectFactory.create(key);
			put(key, created);
			return created;
		}
		// LinkedHashMap.get above has already moved this holder to the most recently used end.
		holder.value.onGet(context);
		if (listener != null) {
			listener.onGet(holder.value);
		}
		return holder.value;
	}

	public synchronized boolean put(K key, E value) {
		// Every put restarts the TTL, even when the same entry is put again.
		Holder<E> old = entries.put(key, new Holder<E>(value, System.currentTimeMillis() + defaultTTL));
		// Putting the same object again skips its onRemove. A different object under the key is
		// told it was replaced, not expired.
		if (old != null && old.value != value) {
			old.value.onRemove(context, false);
		}
		value.onPut(context, key);
		if (listener != null) {
			listener.onPut(value);
		}
		// Values iterate from least to most recently used, and the new entry sits at the most
		// recent end. For example, with maxCapacity 2 and a used before b, putting c removes a.
		Iterator<Holder<E>> eldest = entries.values().iterator();
		while (maxCapacity > 0 && entries.size() > maxCapacity && eldest.hasNext()) {
			Holder<E> removed = eldest.next();
			eldest.remove();
			removed.value.onRemove(context, true);
		}
		return true;
	}

	/**
	 * Empties the cache; the entries keep their stored data.
	 */
	public synchronized void clear() {
		for (Holder<E> holder : entries.values()) {
			holder.value.onRemove(context, false);
		}
		entries.clear();
	}

	/**
	 * Returns a copy, so callers can iterate it while the cache changes; the order runs from least
	 * to most recently used.
	 */
	public synchronized Set<K> keySet() {
		return new LinkedHashSet<K>(entries.keySet());
	}

	/**
	 * Removes the expired entries, then the least recently used ones while the total size is over
	 * the byte limit.
	 * 
	 * @return the number of entries removed
	 */
	protected synchronized int reap() {
		if (listener != null) {
			listener.onReapStart();
		}
		int reaped = 0;
		long now = System.currentTimeMillis();
		long total = 0;
		// The first pass removes expired entries and sums the sizes of the rest.
		Iterator<Holder<E>> it = entries.values().iterator();
		while (it.hasNext()) {
			Holder<E> holder = it.next();
			if (holder.expires <= now) {
				it.remove();
				holder.value.onRemove(context, true);
				reaped++;
			} else {
				total += holder.value.getSizeInBytes(context);
			}
		}
		// The second pass walks the surviving entries from least recently used, removing them
		// until the total fits. For example, with a 100-byte limit and sizes 60, 30 and 40 in that
		// order, removing the first entry drops the total from 130 to 70 and the pass stops.
		it = entries.values().iterator();
		while (maxCapacityBytes > 0 && total > maxCapacityBytes && it.hasNext()) {
			Holder<E> holder = it.next();
			total -= holder.value.getSizeInBytes(context);
			it.remove();
			holder.value.onRemove(context, true);
			reaped++;
		}
		if (listener != null) {
			listener.onReapEnd(reaped);
		}
		return reaped;
	}

	public final void setObjectFactory(ICacheableFactory<K, E> objectFactory) {
		this.objectFactory = objectFactory;
	}

	public final void setCacheEventListener(ICacheEventListener<K, E> listener) {
		this.listener = listener;
	}

	public final void setDefaultTTL(long defaultTTL) {
		this.defaultTTL = defaultTTL;
	}

	public final void setMaxCapacityBytes(long maxCapacityBytes) {
		this.maxCapacityBytes = maxCapacityBytes;
	}

	/**
	 * Takes effect at once: a running reaper starts its wait again with the new cycle.
	 */
	public final void setReapCycle(long reapCycle) {
		this.reapCycle = reapCycle;
		if (reaper != null) {
			// The interrupt wakes a sleeping reaper so that its next sleep uses the new cycle.
			reaper.interrupt();
		}
	}

	/**
	 * Stops reaping until resume.
	 */
	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}

	private static final class Holder<E> {
		final E value;
		final long expires;

		Holder(E value, long expires) {
			this.value = value;
			this.expires = expires;
		}
	}

	private final class Reaper extends Thread {
		Reaper() {
			super("TTLCacheReaper");
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(reapCycle);
				} catch (InterruptedException e) {
					// An interrupt only restarts the sleep and does not end the thread.
					continue;
				}
				if (!paused) {
					try {
						// Exceptions from reap are reported and the loop continues, so a failing
						// reap does not end the thread.
						reap();
					} catch (Exception e) {
						ErrorHandler.handleException(e);
					}
				}
			}
		}
	}
}
