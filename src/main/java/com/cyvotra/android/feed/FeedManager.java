/*
 * Coordinates loading and refreshing of feeds through one shared instance. loadFeed and loadAlbum
 * show the loading view and ask the feed store for a feed, which reports back through a
 * FeedLoadCallBack. updateFeedAsync runs getAndMerge on an AsyncTask. That method fetches the
 * remote feed, stores a new feed row, merges the entries, reloads them from the database and
 * notifies the callback. currentCallback and task hold the latest load and refresh, and starting a
 * new one cancels the old one first.
 */
package com.cyvotra.android.feed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.cache.Result;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.feed.callback.FeedLoadCallBack;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.feed.components.FeedEntity;
import com.cyvotra.android.feed.provider.FeedProviderResult;
import com.cyvotra.android.feed.provider.FeedUrlProvider;
import com.cyvotra.android.provider.SimpleUrlProvidable;
import com.cyvotra.android.systems.FeedSystem;
import com.cyvotra.android.systems.LogSystem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Manager for Feeds
 */
public final class FeedManager {
    /**
     * Created when the class loads. Every caller shares its fields, so loads started from
     * different screens replace each other.
     */
    private static final FeedManager instance = new FeedManager();
    private FeedLoadCallBack currentCallback;
    private FeedUpdateTask task;


    public static final FeedManager getInstance() {
        return instance;
    }
    
    /**
     * The activity must contain the loading message, refresh and progress views, because their
     * lookups are used without null checks. The returned callback is the one kept in
     * currentCallback.
     */
    public final FeedLoadCallBack loadFeed(final BaseActivity source, final String key, final String section, final boolean recordHistory) {
        LogSystem.getLogger().info("Loading feed [" + key + "]");

        // setup loading message
        TextView textLoad = (TextView)source.findViewById(R.id.txtloading_message);
        textLoad.setText("Loading...");
        View imgRefresh = source.findViewById(R.id.loading_activity_refresh);
        source.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);

        imgRefresh.setVisibility(View.GONE);

        // The old callback is flagged first so that late events from the previous request are
        // dropped, then the store cancels its last request.
        if (currentCallback != null) {
            currentCallback.cancel();
            SystemManager.getInstance().getFeedSystem().getFeedStore().cancelLast();
        }

        if (task != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old refresh
            // never reaches onCompleteUI.
            task.cancel(true);
            task = null;
        }

        SystemManager.getInstance().getViewSystem().showView(R.id.view_loading);
        currentCallback = new FeedLoadCallBack(source, key, section, R.id.view_list_feed, R.id.txt_list_feednews_section, 
        		10001, 10006, recordHistory);
        SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(key, currentCallback);
        
        return currentCallback;
    }
    
    /**
     * Unlike loadFeed, this neither cancels earlier requests nor keeps its callback, so a later
     * loadFeed cannot cancel an album load.
     */
    public final void loadAlbum(final BaseActivity source, final String url, final String section, final boolean recordHistory) {
        LogSystem.getLogger().info("Loading album [" + url + "]");

        // setup loading message
        TextView textLoad = (TextView)source.findViewById(R.id.txtloading_message);
        textLoad.setText("Loading...");
 
        SystemManager.getInstance().getViewSystem().showView(R.id.view_loading);
        FeedLoadCallBack callback = new FeedLoadCallBack(source, url, section, R.id.view_list_album, R.id.txt_list_feednews_section, 
        		10003, 10006, recordHistory);
        SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, callback);
    }
    
    public final Feed loadFeedByUrl(final String url) throws SQLException {
        Dao<Feed, String> feedDao = getFeedDao();
        return feedDao.queryForFirst(feedDao.queryBuilder().where().eq("url", url).prepare());
    }
    
    public final Entity loadEntryByUrl(final String url) throws SQLException {
        Dao<Entity, String> feedEntryDao = getFeedEntryDao();
        return feedEntryDao.queryForFirst(feedEntryDao.queryBuilder().where().eq("url", url).prepare());
    }
    
    public final Dao<Feed, String> getFeedDao() throws SQLException {
        OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
        return helper.getDao(Feed.class);
    }
    
    public final Dao<Entity, String> getFeedEntryDao() throws SQLException {
    	OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
        return helper.getDao(Entity.class);
    }
     
    /**
     * The inner builder picks entity_id values from the FeedEntity rows for this feed. The outer
     * builder keeps the Entity rows whose url is in that set and whose status is not 1.
     */
    public final List<Entity> loadByFeed(final Feed feed) throws SQLException {   
        OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
        Dao<Entity, String> feDao = helper.getDao(Entity.class);
        Dao<FeedEntity, Integer> feFeDao = helper.getDao(FeedEntity.class);

        QueryBuilder<FeedEntity, Integer> feQB = feFeDao.queryBuilder();
        feQB.selectColumns("entity_id");
        feQB.where().eq("feed_id", feed.getId());

        QueryBuilder<Entity, String> feQ = feDao.queryBuilder();
        feQ.where().in("url", feQB).and().ne("status", 1);
        
        // Newest pubdate comes first, and entries with the same pubdate are ordered by
        // dateCreated, oldest first.
        feQ.orderBy("pubdate", false);
        feQ.orderBy("dateCreated", true);

        List<Entity> results = feDao.query(feQ.prepare());
        return results;
    }
    
    /**
     * The callback must be a FeedLoadCallBack, or the cast throws before any task starts.
     */
    public final void updateFeedAsync(final Context context, final String url, final ICallback<Feed> callback) {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        currentCallback = (FeedLoadCallBack) callback;
        this.task = new FeedUpdateTask(context, callback);
        task.execute(url);
    }
    
    public final FeedProviderResult updateFeed(final Context context, final String url, final ICallback<Feed> callback) {
        return getAndMerge(context, url, callback);
    }
    
    /**
     * Runs both refresh paths on the calling thread. On success the returned data is the locally
     * stored feed with merged entries; failures go to the callback's onError.
     */
    private FeedProviderResult getAndMerge(final Context context, String url, final ICallback<Feed> callback) {
        Feed feed = null;
        FeedProviderResult presult = null;
        try {
                feed = loadFeedByUrl(url);
                if (feed != null) {
                    // The stored update time is sent in seconds. getTime() / 1000L is integer
                    // division, so 1234567 ms gives 1234, and Math.round leaves a long unchanged.
                    // The parameter is joined with '&', and getLastUpdated() must be non-null.
                    url += "&lastupdated=" + Math.round(feed.getLastUpdated().getTime() / 1000L);
                    Log.d("URL", "URL is : "+url);
                }
            
                SimpleUrlProvidable providable = new SimpleUrlProvidable(url);
                FeedSystem system = SystemManager.getInstance().getFeedSystem();
                FeedUrlProvider provider = system.getProvider();
                presult = provider.getData(context, providable, callback);
                // Passes only when bit 0x01000000 is set and bit 0x10000000 is clear: 0x01000000
                // passes, but 0x10000001 does not.
                if ((presult.getResult() & 0x11000000) == 0x01000000) {
                    if (callback != null) {
                    	callback.onMessage("Saving...");
                    }
                    Feed fremote = presult.getData();
                    if (fremote != null) {
                        // A feed not yet stored is saved as received so the merger has a row to
                        // link entries to. An existing feed keeps its own fields and only gains
                        // entries.
                        if (feed == null) {
                            feed = fremote;
                            OrmLiteSqliteOpenHelper helper = SystemManager.getInstance().getORMSystem().getHelper();
                            Dao<Feed, String> feeddao = helper.getDao(Feed.class);
                            feeddao.create(feed);
                        }
                        List<Entity> entries = fremote.getEntries();
                        FeedEntryMerger merger = new FeedEntryMerger(context, feed);
                        if (entries != null) {
                            merger.merge(entries, callback);
                        }
                    }
                    if (feed != null) {
                         // Entries are read back from the database so the feed holds the merged,
                         // filtered and ordered list. The new lastUpdated is what the next refresh
                         // sends.
                         feed.setEntries(loadByFeed(feed));
                         feed.setLastUpdated(new Date());

                         Dao<Feed, String> feedDao = getFeedDao();
                         feedDao.update(feed);
                    }
                    if (callback != null) {
                        // This runs on whatever thread runs getAndMerge, which is the background
                        // thread when the call comes from updateFeedAsync.
                        callback.onCompleteImmediate(feed, presult.getResult());
                    }
                } else {
                    if (callback != null) {
                    	callback.onError(new Exception("Feed download failed with result [" + Result.decode(presult.getResult()) + "]"), presult.getResult());
                    }
                } 
        } catch (SQLException e) {
            ErrorHandler.handleException(e);
            if (callback != null) {
            	// If the provider had already answered, presult keeps the provider's code, so the
            	// caller and the callback can see different codes.
            	callback.onError(e, 0x10001011);
            }
        }
        
        // presult is null only when an SQLException came before the provider answered. The
        // fallback code 0x10000001 fails the mask test above.
        if (presult != null) {
           presult.setData(feed);   
        } else {
            presult = new FeedProviderResult();
            presult.setResult(0x10000001);
        }

        return presult; 
    }
    
    private final class FeedUpdateTask extends AsyncTask<String, Void, Feed> {       
        private ICallback<Feed> callback;
        private FeedProviderResult presult;
        private Context context;
        
        public FeedUpdateTask(final Context context, final ICallback<Feed> callback) {
        	this.callback = callback;
            this.context = context;
        }
        
        @Override
        protected Feed doInBackground(final String ... params) {
            try  {
            	// Unlike getAndMerge, this path calls the callback without a null check.
            	callback.onMessage("Refreshing...");
                presult = getAndMerge(context, params[0], callback);
                return presult.getData();
            } catch (Exception e) {
                LogSystem.getLogger().info("Error in Async Loading feed [" + e.toString() + "]");
                // Any exception leaves a failure result, so onPostExecute still has a code to pass
                // on.
                presult = new FeedProviderResult();
                presult.setResult(0x10000001);
                callback.onError(e, presult.getResult());
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(final Feed result) {
            // Runs on the UI thread with the feed from doInBackground, which is null after a
            // caught exception.
            try {
                if (callback != null) {
                	callback.onCompleteUI(result, presult.getResult());
                }
            } catch (Exception e) {
                LogSystem.getLogger().info("Error in Async Loading feed [" + e.toString() + "]");
            }       
        }     
    }
}
