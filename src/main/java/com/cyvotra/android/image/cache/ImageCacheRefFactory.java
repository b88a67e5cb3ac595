/*
 * Builds cache entries keyed by URL: each new ImageCacheRef gets the key as its URL, a thumbnail
 * size from config (100 by 100 unless overridden) and a link to the given cache, so its provider
 * loads can run.
 */
package com.cyvotra.android.image.cache;

import com.cyvotra.android.cache.ICacheableFactory;
import com.cyvotra.android.config.SystemConfig;

public class ImageCacheRefFactory implements ICacheableFactory<String, ImageCacheRef> {
	private ImageCache imageCache;
	
	public ImageCacheRefFactory (ImageCache imageCache) {
		this.imageCache = imageCache;
	}
	
	@Override
	public ImageCacheRef create (String key) {
		ImageCacheRef ref = new ImageCacheRef();
		ref.setUrl(key);
		ref.setThumbnailWidth(SystemConfig.getInstance().getIntProperty("image.thumbnail.width", 100));
		ref.setThumbnailHeight(SystemConfig.getInstance().getIntProperty("image.thumbnail.height", 100));
		ref.setCache(imageCache);
		
		return ref;
	}
}
