/*
 * Sets up an asynchronous TTL cache of image references keyed by string, reading its capacities,
 * lifetime, byte limit and reap interval from system config. It also holds the image provider that
 * entries use to fetch images not yet on disk. put links each entry back to this cache before
 * storing it.
 */
package com.cyvotra.android.image.cache;

import android.content.Context;

import com.cyvotra.android.cache.async.AsyncTTLCache;
import com.cyvotra.android.config.SystemConfig;
import com.cyvotra.android.image.provider.ImageProvider;
import com.cyvotra.android.util.StorageUtils;

public class ImageCache extends AsyncTTLCache<String, ImageCacheRef> {

	private ImageProvider imageProvider;

	/**
	 * Constructor. Reads initial and maximum capacity from system
	 * configuration.
	 * 
	 * @param context Parent context.
	 */
	public ImageCache (Context context) {
		super(context, 
				SystemConfig.getInstance().getIntProperty("image.cache.initialCapacity", 1),
				SystemConfig.getInstance().getIntProperty("image.cache.maxCapacity", 200));
	}

	/**
	 * Init.
	 */
	@Override
	public final void init (Context context) {
		super.init(context);
		
		// Entries expire after 600000 ms (ten minutes) unless config overrides it; the reap cycle
		// below defaults to 60000 ms.
		setDefaultTTL(SystemConfig.getInstance().getLongProperty("image.cache.defaultTTL", 600000L));
		
		if ( StorageUtils.isExternalStorageAvailable() )
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxSDCapacityBytes", 5242880L));
		else 
			setMaxCapacityBytes(SystemConfig.getInstance().getLongProperty("image.cache.maxCapacityBytes", 5242880L));
		
		setReapCycle(SystemConfig.getInstance().getLongProperty("image.cache.reapCycle", 60000L));
	}
		
	public final ImageProvider getImageProvider() {
		return imageProvider;
	}

	public final void setImageProvider (ImageProvider imageProvider) {
		this.imageProvider = imageProvider;
	}

	@Override
	public boolean put(String key, ImageCacheRef object) {
		// Set before storing so the entry's loadFromProvider can reach getImageProvider through
		// this cache.
		object.setCache(this);
		
		return super.put(key, object);
	}
}
