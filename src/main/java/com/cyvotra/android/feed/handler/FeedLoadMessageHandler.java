package com.cyvotra.android.feed.handler;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.feed.AbstractFeedAdapter;
import com.cyvotra.android.feed.FeedListScrollListener;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.message.IMessageHandler;
import com.cyvotra.android.systems.LogSystem;

import java.util.List;

/**
 * The FeedLoadMessageHandler handles loading new feed results by setting the 
 * entries list in the FeedAdapter prior to setting the adapter for the list view 
 *    
 *
 */
public class FeedLoadMessageHandler 
				implements IMessageHandler {

	private AbstractFeedAdapter<?> feedAdapter;
	
	private FeedListScrollListener listener;
	
	private int viewId;
	
	/**
	 * A negative view id makes this handler skip switching views after a load.
	 */
	public FeedLoadMessageHandler(Context context, 
			AbstractFeedAdapter<?> feedAdapter, 
			int view) {
		this.feedAdapter = feedAdapter;
		this.viewId = view;
	}
	
	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		
		Bundle data = message.getData();
		
		// Message keys are "url", "view" and "section_view"; missing ints read as 0.
		String url 			= data.getString("url");
		int listView		= data.getInt("view");
		int sectionViewId 	= data.getInt("section_view");
		
		LogSystem.getLogger().info("Feed [" + url + "] loaded");		
		
		// TODO: make decision on whether to invalidate existing view here 
		AbsListView view = (AbsListView) activity.findViewById(listView);
		
		/*
		 * Post processing of results or notification to user
		 */
		
		View sectionView = activity.findViewById(sectionViewId);
		
		// FIXME: don't use a hard-coded reference
		View imgRefresh = sectionView.findViewById(R.id.slider_message_refresh);
		// The section view may not contain these controls, so each one is checked for null.
		if (imgRefresh != null) {
			imgRefresh.setVisibility(View.VISIBLE);
		}
		View progress = sectionView.findViewById(R.id.slider_message_progress);
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		// get the entities for this feed if any have been cached
		Feed feed = SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url);

		// A new listener is made on every load and replaces the one set earlier on this list.
		listener = new FeedListScrollListener(feedAdapter);
		view.setOnScrollListener(listener);
		
		// Without a cached feed, the list is left as it was and the message container is shown
		// instead.
		if (feed != null) {
			
			feedAdapter.setFeed(feed);
			feedAdapter.setUrl(url);
			
			// add items to the feed adapter
			List<Entity> entries = feed.getEntries();

			// An empty or null entry list is only logged; it is still handed to the adapter.
			if ((entries == null)
				|| (entries.size() == 0)) {
				LogSystem.getLogger().warn("No entries for feed [" + url + "]");
			}
			
			//TODO: make this a filterable list so that we can switch between 'view states' (e.g. saved / read)
			feedAdapter.setEntries(entries);
			
			// Reset before the redraw and before attaching, so the list starts from the new feed's
			// state.
			feedAdapter.reset();
			
			// clear previously presented data and force a redraw
			feedAdapter.notifyDataSetChanged();
			
			// attach the adapter to the list view
			view.setAdapter(feedAdapter);
		
			// A negative viewId skips the view switch.
			if (viewId >= 0) {
				SystemManager.getInstance().getViewSystem().showView(viewId);
			}
		} else {
			// TODO: we should have ourselves a NullObject here
			LogSystem.getLogger().error("No reference for feed [" + url + "]");
			if (viewId >= 0) {
				SystemManager.getInstance().getViewSystem().showView(R.id.slider_message_container);
			}
		}
	}
}
