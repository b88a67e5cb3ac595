/*
 * Builds the feed pipeline on create: a FallbackDownloader over URL and HTTP downloaders that
 * share one size limit, a FeedUrlProvider that reads feeds through it, and a database-backed feed
 * store. Destroy releases only the downloader.
 */
package com.cyvotra.android.systems;

import android.content.Context;

import com.cyvotra.android.config.SystemConfig;
import com.cyvotra.android.feed.IFeedStore;
import com.cyvotra.android.feed.provider.FeedUrlProvider;
import com.cyvotra.android.feed.reader.AppMakrFeedReader;
import com.cyvotra.android.net.FallbackDownloader;
import com.cyvotra.android.net.HttpClientDownloader;
import com.cyvotra.android.net.IDownloader;
import com.cyvotra.android.net.URLDownloader;
import com.cyvotra.android.orm.DBFeedStore;

public class FeedSystem extends BaseSystem {

    private IDownloader feedDownloader;
    private IFeedStore feedStore;
    private FeedUrlProvider provider;

    public FeedSystem() {
    }

    @Override
    protected boolean doOnCreate(Context ctx) throws Exception {

        HttpClientDownloader http = new HttpClientDownloader(ctx);
        URLDownloader url = new URLDownloader(ctx);

        // limit the max data size
        http.setMaxDataSizeBytes(SystemConfig.getInstance()
                .getLongProperty("feed.provider.maxDataSizeBytes",
                        5242880L));
        // Copies the HTTP limit so both downloaders stop at the same size: 5242880 bytes (5 MiB)
        // unless feed.provider.maxDataSizeBytes is set.
        url.setMaxDataSizeBytes(http.getMaxDataSizeBytes());

        // the URL downloader is tried first, the HTTP client is the fallback
        this.feedDownloader = new FallbackDownloader(url, http);
        this.feedDownloader.init(ctx);

        this.provider = new FeedUrlProvider(new AppMakrFeedReader(),
                this.feedDownloader);

        // add the default feed store
        this.feedStore = new DBFeedStore(ctx);

        return true;
    }

    /**
     * This is an unchecked cast. The caller picks S, so asking for any type other than the stored
     * DBFeedStore fails with a ClassCastException at the caller's assignment; before create the
     * method returns null.
     */
    public <S extends IFeedStore> S getFeedStore() {
        return (S) this.feedStore;
    }

    public final FeedUrlProvider getProvider() {
        return provider;
    }

    @Override
    protected void doOnDestroy(Context ctx) throws Exception {

        if (this.feedDownloader != null) {
            this.feedDownloader.destroy(ctx);
        }
        super.doOnDestroy(ctx);
    }

}
