package com.cyvotra.android.cache.remote;

import android.content.Context;

import com.cyvotra.android.SystemManager;
import com.cyvotra.android.cache.async.IAsyncCacheable;
import com.cyvotra.android.cache.store.AndroidCachePersistable;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.provider.IProvidable;
import com.cyvotra.android.systems.ConnectionSystem;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.HashUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry keyed and file-named by its URL. It loads from the local store first and falls back to the
 * provider.
 */
public abstract class RemoteCachePersistable extends AndroidCachePersistable<String> implements IAsyncCacheable<String>,
		IProvidable {

	protected String url;

	/**
	 * Result reported before any load has run.
	 */
	protected int lastResult = 0x01111111;

	protected int attempts = 0;

	/**
	 * Stays -1 until a provider load returns a result matching the mask in loadData.
	 */
	protected long lastTimeLoadedFromProvider = -1;

	public String getUrl() {
		return url;
	}

	/**
	 * Sets the url
	 * 
	 * @param url the url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public int getLastResult() {
		return lastResult;
	}

	public void setLastResult(final int lastResult) {
		this.lastResult = lastResult;
	}

	@Override
	public String getFileName() {
		// The MD5 hash of the URL, so each URL maps to one fixed file name.
		return HashUtils.getMd5Hash(url);
	}

	@Override
	public void deserialize(Context context, Map<String, String> data) {
		// A missing or non-numeric "result" or "lastTimeLoadedFromProvider" entry throws here. The
		// keys must match serialize below.
		lastResult = Integer.parseInt(data.get("result"));
		lastTimeLoadedFromProvider = Long.parseLong(data.get("lastTimeLoadedFromProvider"));
		url = data.get("url");
	}

	@Override
	public Map<String, String> serialize(Context context) {
		Map<String, String> data = new HashMap<String, String>();

		data.put("result", String.valueOf(lastResult));
		data.put("url", url);
		data.put("lastTimeLoadedFromProvider", String.valueOf(lastTimeLoadedFromProvider));

		return data;
	}

	@Override
	public <T> int loadData(Context context, ICallback<T> callback) {
		int result = loadFromLocalStore(context, callback);

		// Local results matching this masked value go to the provider. The load time is recorded
		// only for provider results matching the other mask.
		if ((result & 0x11000000) == 0x10000000) {
			result = doProviderLoad(context, callback);

			if ((result & 0x11000000) == 0x01000000) {
				lastTimeLoadedFromProvider = System.currentTimeMillis();
			}
		}
		// Expired
		else if (result == 0x00000100) {
			// The provider result replaces the local one only if it matches the mask; otherwise
			// 0x00000100 is returned.
			LogSystem.getLogger().info(url + " has expired, force load from provider...");
			int newResult = doProviderLoad(context, callback);

			if ((newResult & 0x11000000) == 0x01000000) {
				lastTimeLoadedFromProvider = System.currentTimeMillis();
				result = newResult;
			}
		}

		return result;
	}

	/**
	 * Calls the API provider to fetch the data
	 */
	private final <T> int doProviderLoad(Context context, ICallback<T> callback) {
		// Without a connection the provider is not called and a fixed code is returned.
		if (!SystemManager.getInstance().getConnectionSystem().getConnectionState().equals(ConnectionSystem.State.CONNECTED)) {
			return 0x10001110;
		} else {
			return loadFromProvider(context, callback);
		}
	}

	@Override
	public boolean restore(Context context) throws Exception {
		// Reads nothing and reports success; the data arrives through loadData instead.
		return true;
	}

	@Override
	public String getKey() {
		return url;
	}

	@Override
	public final int getAttempts() {
		return attempts;
	}

	@Override
	public final void incrementAttempts() {
		attempts++;
	}

	/**
	 * Loads data from the local store
	 * 
	 * @param context the context
	 * @param doCallback the callback
	 * @return the result of the operation
	 */
	protected abstract <T> int loadFromLocalStore(Context context, ICallback<T> doCallback);

	/**
	 * Loads data from the remote provider
	 * 
	 * @param context the context
	 * @param doCallback the callback
	 * @return the result of the operation
	 */
	protected abstract <T> int loadFromProvider(Context context, ICallback<T> doCallback);
}
