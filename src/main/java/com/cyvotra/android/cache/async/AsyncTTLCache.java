/*
 * Adds asynchronous loading to the TTL cache. get finds the entry and decides from its last result
 * code and attempt count whether to load it. It then either calls back at once or queues a load
 * task that calls back later. init must run before get, since init creates and starts that queue.
 */
package com.cyvotra.android.cache.async;

import android.content.Context;

import com.cyvotra.android.cache.TTLCache;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.systems.LogSystem;

public class AsyncTTLCache<K extends Comparable<K>, E extends IAsyncCacheable<K>> extends TTLCache<K, E> {

	private int maxAttempts = 5;

	/**
	 * The queue of data load requests
	 */
	private CacheableLoadDataTaskQueue<E, ICallback<E>, K> queue;

	public AsyncTTLCache(Context context, int cleanerInterval, int timeToLiveInterval) {
		super(context, cleanerInterval, timeToLiveInterval);
	}

	@Override
	public void init(Context context) {
		super.init(context);

		queue = new CacheableLoadDataTaskQueue<E, ICallback<E>, K>();
		queue.start();
	}

	/**
	 * Cancels the last async task
	 */
	public final void cancelLast() {
		if (queue != null) {
			queue.cancelLast();
		}
	}

	/**
	 * Returns an async response
	 */
	public void get(K key, ICallback<E> callback) {
		boolean load;

		E ret = super.get(key);

		if (ret != null) {
			int lastResult = ret.getLastResult();

			load = ignoreLastResult();

			// Through the mask, a last result of 0x01000010 becomes 0x01000000 and loads again,
			// while 0x10000001 becomes 0x10000000 and goes on to the attempt check.
			if (!load) {
				// A successful last result may load again, otherwise
				// retries are limited by maxAttempts
				load = (ret.getLastResult() & 0x11000000) == 0x01000000;

				if (!load) {
					// A maxAttempts of zero or less removes the limit. With the default 5, loading
					// stops once the count reaches 6, and the count grows only when a load is
					// actually queued.
					if (maxAttempts > 0 && ret.getAttempts() > maxAttempts) {
						load = false;

						LogSystem.getLogger().info("Max attempts for [" + key + "] of [" + maxAttempts + "] exceeded");
					} else {
						load = true;
					}
				}
			}

			if (load) {
				if (ret.isDataLoaded(context)) {
					callback.onCompleteImmediate(ret, 0x01000010);
					callback.onCompleteUI(ret, 0x01000010);
				} else {
					ret.incrementAttempts();

					// A runner thread that has ended is replaced before enqueueing, so the new
					// task is still processed.
					if (queue.isDead()) {
						LogSystem.getLogger().error("CacheableLoadDataTaskQueue is dead!  Restarting");

						queue.start();
					}

					queue.enqueue(new CacheableLoadDataTask<E, ICallback<E>, K>(ret, callback, context));
				}
			} else {
				callback.onCompleteImmediate(ret, lastResult);
				callback.onCompleteUI(ret, lastResult);
			}
		} else {
			// A missing key still answers both callbacks, with a null entry and a fixed code.
			callback.onCompleteImmediate(null, 0x10000001);
			callback.onCompleteUI(null, 0x10000001);
		}
	}

	protected boolean ignoreLastResult() {
		return false;
	}

	public final void setMaxAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}
}
