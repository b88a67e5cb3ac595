/*
 * Starts AlbumImageActivity for the tapped grid item. The image url, the feed url from the grid's
 * adapter and the title are passed as extras.
 */
package com.cyvotra.android.album.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvotra.android.activity.AlbumImageActivity;
import com.cyvotra.android.feed.AbstractFeedAdapter;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.util.StringUtils;

/**
 * Opens the tapped album entry's image full size, with the entry's title as caption.
 */
public class AlbumThumbnailOnClickListener implements AdapterView.OnItemClickListener {

	private Activity activity;

	public AlbumThumbnailOnClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Entity entry = (Entity) parent.getItemAtPosition(position);
		// When StringUtils.isNull reports no full image url, the thumbnail url is used instead, so
		// an entry with only a thumbnail still opens.
		String image = StringUtils.isNull(entry.getImageUrl()) ? entry.getThumbnailUrl() : entry.getImageUrl();
		Intent intent = new Intent(activity, AlbumImageActivity.class);
		intent.putExtra("url", image);
		// This assumes the grid's adapter is a feed adapter; any other adapter fails the cast.
		intent.putExtra("feed_url", ((AbstractFeedAdapter<?>) parent.getAdapter()).getUrl());
		intent.putExtra("caption", entry.getTitle());
		activity.startActivity(intent);
	}
}
