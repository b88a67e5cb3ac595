/*
 * Plugs a FeedReader into the url data provider. createResult supplies an empty result, and
 * loadFromStream fills it from a stream. The downloader is handed to the base class.
 */
package com.cyvotra.android.feed.provider;

import android.content.Context;

import com.cyvotra.android.feed.FeedReader;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.net.IDownloader;
import com.cyvotra.android.provider.IProvidable;
import com.cyvotra.android.provider.UrlDataProvider;

import java.io.InputStream;

/**
 * Provides feeds: the downloaded bytes are read into a Feed by the given reader.
 */
public class FeedUrlProvider extends UrlDataProvider<Feed, IProvidable, FeedProviderResult> {

	private FeedReader reader;

	public FeedUrlProvider(FeedReader reader, IDownloader downloader) {
		super(downloader);
		this.reader = reader;
	}

	@Override
	public FeedProviderResult createResult() {
		return new FeedProviderResult();
	}

	@Override
	public void loadFromStream(Context context, FeedProviderResult result, IProvidable providable, InputStream is) throws Exception {
		// The providable's url becomes the feed's url. Any exception from the reader propagates to
		// the caller of loadFromStream.
		Feed feed = reader.read(providable.getUrl(), is);
		result.setData(feed);
	}
}
