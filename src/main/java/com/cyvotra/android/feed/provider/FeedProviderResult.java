/*
 * Holds the Feed that FeedUrlProvider.loadFromStream reads; it stays null until that call sets it.
 */
package com.cyvotra.android.feed.provider;

import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.provider.ProviderResult;

/**
 * Provider result carrying a parsed feed.
 */
public final class FeedProviderResult extends ProviderResult<Feed> {

	private Feed feed;

	public Feed getData() {
		return feed;
	}

	public void setData(Feed feed) {
		this.feed = feed;
	}
}
