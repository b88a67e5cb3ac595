package com.cyvotra.android.feed;

import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;

/**
 * IFeedStore allows for a data structure to implement a method for getting Feed objects from a URL.
 */
public interface IFeedStore {
    
    /**
     * Get a feed given a URL
     * @param url RSS feed URL
     * @return Feed assoociated with the URL, or null if it doesn't exist
     */
    Feed getFeed(final String url);
    
    /**
     * Get a feed shallow given a URL
     * @param url RSS feed URL
     * @return Feed assoociated with the URL, or null if it doesn't exist
     */
    Feed getFeedShallow(final String url);

    
    /**
     * Get a feed entry given the parent Feed URL and Entry URL
     * @param feedUrl RSS feed URL
     * @param entryUrl RSS entry URL
     * @return Entity assoociated with the URLs, or null if it doesn't exist
     */
    Entity getFeedEntry(final String feedUrl, final String entryUrl);
    
    /**
     * Get a feed given a URL async
     * @param url RSS feed URL
     */
    void getFeed(final String url, final ICallback<Feed> callback);
    
    /**
     * Cancel any active requests
     */
    void cancelLast();
}
