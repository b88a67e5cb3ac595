/*
 * Runs one load command off the UI thread. doInBackground calls loadData, stores the returned code
 * on the cacheable and passes that code to onCompleteImmediate. onPostExecute then passes the same
 * code to onCompleteUI, reaching the command through the field set in the background step.
 */
package com.cyvotra.android.cache.async;

import android.os.AsyncTask;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;

public class AsyncCacheableLoadTask<T extends IAsyncCacheable<K>, K extends Comparable<K>, C extends ICallback<T>> extends
		AsyncTask<CacheableLoadDataTask<T, C, K>, Integer, Integer> {

	private CacheableLoadDataTask<T, C, K> ref;

	@Override
	protected Integer doInBackground(CacheableLoadDataTask<T, C, K>... params) {
		Integer val;

		try {
			ref = params[0];

			int ret = ref.getCacheable().loadData(ref.getContext(), ref.getCallback());

			ref.getCacheable().setLastResult(ret);

			if (ref.getCallback() != null) {
				ref.getCallback().onCompleteImmediate(ref.getCacheable(), ret);
			}

			val = ret;
		} catch (Exception e) {
			ErrorHandler.handleException(e);

			// Any exception from the load or from the immediate callback is logged and becomes
			// this fixed code, which onPostExecute still reports.
			val = 0x10000100;
		}

		return val;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (ref != null && ref.getCallback() != null) {
			ref.getCallback().onCompleteUI(ref.getCacheable(), result);
		}
	}
}
