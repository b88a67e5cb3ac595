/*
 * The adapter's feed url and the entry's url go out as the url and entry_url extras, which
 * WebViewActivity uses to find the same entry in the feed store. The title goes along as its
 * caption.
 */
package com.cyvotra.android.feed.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotra.android.activity.WebViewActivity;
import com.cyvotra.android.feed.AbstractFeedAdapter;
import com.cyvotra.android.feed.components.Entity;

/**
 * Opens the tapped feed entry in the article screen.
 */
public class FeedEntryOnClickListener implements AdapterView.OnItemClickListener {

	private Activity activity;

	public FeedEntryOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity entry = (Entity) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, WebViewActivity.class);
		// The list's adapter must be a feed adapter; the cast fails for any other.
		intent.putExtra("url", ((AbstractFeedAdapter<?>) parent.getAdapter()).getUrl());
		intent.putExtra("entry_url", entry.getUrl());
		intent.putExtra("caption", entry.getTitle());
		activity.startActivity(intent);
	}
}
