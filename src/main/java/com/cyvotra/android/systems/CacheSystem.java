/*
 * Builds the image-loading chain on create: two downloaders with a shared size limit wrapped in a
 * FallbackDownloader, an ImageProvider on top of that, and an ImageCache that uses the provider.
 * The cache's contents are restored through an AndroidCacheStore at the end of create and saved on
 * destroy, and pause and resume are passed on to the cache.
 */
package com.cyvotra.android.systems;

import android.content.Context;

import com.cyvotra.android.cache.store.AndroidCacheStore;
import com.cyvotra.android.config.SystemConfig;
import com.cyvotra.android.image.cache.ImageCache;
import com.cyvotra.android.image.cache.ImageCacheRef;
import com.cyvotra.android.image.cache.ImageCacheRefFactory;
import com.cyvotra.android.image.provider.ImageProvider;
import com.cyvotra.android.net.FallbackDownloader;
import com.cyvotra.android.net.HttpClientDownloader;
import com.cyvotra.android.net.IDownloader;
import com.cyvotra.android.net.URLDownloader;

public class CacheSystem extends BaseSystem {

    private ImageCache imageCache;
    private IDownloader imageDownloader;
    private ImageProvider imageProvider;
    private AndroidCacheStore<String, ImageCacheRef, ImageCache> imageStore;

    public CacheSystem() {
    }

    @Override
    protected synchronized boolean doOnCreate(Context ctx) throws Exception {

        HttpClientDownloader http = new HttpClientDownloader(ctx);
        URLDownloader url = new URLDownloader(ctx);

        // limit the max data size
        http.setMaxDataSizeBytes(SystemConfig.getInstance()
                .getLongProperty("image.provider.maxDataSizeBytes",
                        5242880L));
        // The URL downloader copies the value just set, so both downloaders get the same limit:
        // 5242880 bytes (5 MiB) unless image.provider.maxDataSizeBytes overrides it.
        url.setMaxDataSizeBytes(http.getMaxDataSizeBytes());

        // The HTTP client downloader is passed first here, which is the reverse of the order
        // FeedSystem uses.
        this.imageDownloader = new FallbackDownloader(http, url);
        this.imageDownloader.init(ctx);

        this.imageProvider = new ImageProvider(this.imageDownloader);

        this.imageCache = new ImageCache(ctx);
        this.imageCache.setImageProvider(this.imageProvider);
        this.imageCache.setObjectFactory(new ImageCacheRefFactory(
                this.imageCache));
        this.imageCache.setMaxAttempts(SystemConfig.getInstance()
                .getIntProperty("image.cache.maxAttempts", 5));
        this.imageCache.init(ctx);
        this.imageStore = new AndroidCacheStore<String, ImageCacheRef, ImageCache>(
                "image.cache");
        // Restore must come last, because it needs both imageStore and the fully initialised
        // imageCache.
        this.restore(ctx);

        return true;
    }

    protected void doOnDestroy(Context ctx) throws Exception {

        save(ctx);
    }

    public void onPause(Context ctx) throws Exception {

        // The null check is needed because a pause can arrive before doOnCreate has built the
        // cache.
        if (this.imageCache != null) {
            this.imageCache.pause();
        }
        super.onPause(ctx);
    }

    @Override
    public void onResume(Context ctx) throws Exception {
        if (this.imageCache != null) {
            this.imageCache.resume();
        }
        super.onResume(ctx);
    }

    public ImageCache getImageCache() {
        return this.imageCache;
    }

    /**
     * Only valid after doOnCreate, since imageStore and imageCache are both set there.
     */
    public void save(Context ctx) throws Exception {
        this.imageStore.save(ctx, imageCache);
    }

    public void restore(Context ctx) throws Exception {
        this.imageStore.restore(ctx, imageCache);
    }
}
