/*
 * Reads feeds and entries from the local database through the FeedManager singleton, either
 * directly or in a background task that can also fetch from the network. The direct getters hand
 * exceptions to ErrorHandler and return null. The callback form keeps one LoadDBFeedTask and
 * cancels the previous one first. The task loads the stored feed, fetches it with updateFeed when
 * it is absent and the network is up, or starts updateFeedAsync when the stored copy is over 12
 * hours old. It then reports through onCompleteImmediate on the worker thread, and later through
 * onCompleteUI or onError, chosen by the returned code and any stored error.
 */
package com.cyvotra.android.orm;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.feed.FeedManager;
import com.cyvotra.android.feed.IFeedStore;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.feed.provider.FeedProviderResult;
import com.cyvotra.android.util.ConnectionUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * A FeedStore that loads feeds from a local SQLite Database using {@link FeedManager}.
 *
 */
public class DBFeedStore implements IFeedStore {
    private Context context;
    /**
     * The last task started, or null after cancelLast.
     */
    private LoadDBFeedTask task;

    public DBFeedStore(Context context) {
        this.context = context;
    }

    /**
     * Returns null both when no feed matches and when loading throws, so callers cannot tell the
     * two apart.
     */
    @Override
    public Feed getFeed(String url) {
        Feed data = null;
        try {
            data = loadFeedFromDB(url, false);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return data;
    }

    /**
     * Returns only the feed row; its entries are not loaded.
     */
    @Override
    public Feed getFeedShallow(String url) {
        Feed data = null;
        try {
            data = loadFeedFromDB(url, true);
        } catch (Exception e) {
            ErrorHandler.handleException(e);
        }
        return data;
    }

    /**
     * The feedUrl argument is ignored, and the entry is looked up by entryUrl alone.
     */
    @Override
    public Entity getFeedEntry(String feedUrl, String entryUrl) {

        Entity entity = null;
        try {
            entity = FeedManager.getInstance().loadEntryByUrl(entryUrl);
        } catch (SQLException e) {
            ErrorHandler.handleException(e);
        }
        return entity;
    }

    @Override
    public void getFeed(String url, ICallback<Feed> callback) {

        // Cancelling means AsyncTask skips the old task's onPostExecute, but its
        // onCompleteImmediate may already have run.
        if (task != null) {
            cancelLast();
        }

        task = new LoadDBFeedTask(context, callback);
        task.execute(url);
    }

    /**
     * When the feed is found and shallow is false, its entries are attached from loadByFeed; an
     * unknown URL gives null.
     */
    private final Feed loadFeedFromDB(String url, boolean shallow) throws Exception {
        Feed feed = FeedManager.getInstance().loadFeedByUrl(url);

        if (feed != null && !shallow) {
            List<Entity> entries = FeedManager.getInstance().loadByFeed(feed);
            feed.setEntries(entries);
        }

        return feed;
    }

    /**
     * A AsyncTask where a single Feed is loaded by URL.
     *
     */
    private final class LoadDBFeedTask extends AsyncTask<String, Void, Integer> {

        private ICallback<Feed> callback;
        /**
         * Set by doInBackground on the worker thread and read in onPostExecute.
         */
        private Feed feed;
        private Exception error;
        private Context context;

        public LoadDBFeedTask(Context context, ICallback<Feed> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected Integer doInBackground(final String... params) {
            // Default code, kept when updateFeed returns null.
            int feedResult = 0x10000001;

            try {
                feed = loadFeedFromDB(params[0], false);
                FeedProviderResult providerResult = null;

                if (feed == null) {
                    if (ConnectionUtils.isNetworkAvailable(context)) {

                        // Stays null when the caller passed no callback, so updateFeed then gets
                        // no callback either.
                        ICallback<Feed> feedLoadCallback = null;

                        if (callback != null) {
                            feedLoadCallback = new ICallback<Feed>() {

                                @Override
                                public void onError(Exception error, Integer result) {
                                    // Stored instead of forwarded, so onPostExecute reports it
                                    // once.
                                    LoadDBFeedTask.this.error = error;
                                }

                                @Override
                                public void onMessage(String message) {
                                    LoadDBFeedTask.this.callback.onMessage(message);
                                }

                                @Override
                                public void onCompleteImmediate(Feed object, Integer result) {
                                }

                                @Override
                                public void onCompleteUI(Feed object, Integer result) {
                                }
                            };
                        }

                        providerResult = FeedManager.getInstance().updateFeed(context, params[0],
                                feedLoadCallback);

                        if (providerResult != null) {
                            feedResult = providerResult.getResult();
                        }

                    } else {
                        // Offline with nothing stored: 0x10001110 masks to 0x10000000 and fails
                        // the check in onPostExecute, so the caller sees only
                        // onCompleteImmediate(null, 0x10001110).
                        feedResult = 0x10001110;
                    }
                } else {
                    feedResult = 0x01000000;
                    if (ConnectionUtils.isNetworkAvailable(context)) {

                        // If the Feed is over 12 hours old do an asynchronous update.
                        final long MAX_FEED_LIFE_MS = 12 * 60 * 60 * 1000;

                        long last = feed.getLastUpdated().getTime();
                        long now = System.currentTimeMillis();
                        // Age in ms against 43,200,000; a feed updated 13 hours ago gives
                        // 46,800,000, so a refresh starts while the stored feed is still reported
                        // now.
                        long diff = now - last;

                        if (diff > MAX_FEED_LIFE_MS) {
                            // The caller's own callback is passed on unchanged.
                            FeedManager.getInstance().updateFeedAsync(context, params[0], callback);
                        }
                    }
                }

                if (callback != null) {
                    if (feed != null) {
                        callback.onCompleteImmediate(feed, 0x01000000);
                    } else if (providerResult != null) {
                        // Kept in the field so onPostExecute can pass the fetched feed to
                        // onCompleteUI.
                        feed = providerResult.getData();

                        if (feed != null) {
                            callback.onCompleteImmediate(feed, 0x01000000);
                        } else {
                            // Don't double report an error.
                            if (error == null) {
                                callback.onCompleteImmediate(null, providerResult.getResult());
                            }
                        }
                    } else {
                        // Reached when nothing is stored and updateFeed returned null, or when
                        // offline.
                        callback.onCompleteImmediate(null, feedResult);
                    }
                }
            } catch (Exception e) {
                // Reported through onError only if the returned code fails the mask check.
                error = e;
            }

            return feedResult;
        }

        @Override
        protected void onPostExecute(final Integer result) {

            // The test passes only when bit 24 is set and bit 28 is clear.
            if ((result & 0x11000000) == 0x01000000) {
                if (callback != null) {
                    if (feed != null) {
                        callback.onCompleteUI(feed, 0x01000000);
                    } else {
                        // A passing code with no feed is reported as null with 0x10000001.
                        callback.onCompleteUI(null, 0x10000001);
                    }
                }
            }
            // Report an error.
            else if (error != null) {
                if (callback != null) {
                    callback.onError(error, result);
                }
            }
        }
    }

    @Override
    public void cancelLast() {
        if (task != null) {
            // Passing true may interrupt doInBackground, and AsyncTask then skips onPostExecute.
            task.cancel(true);
            task = null;
        }
    }
}
