/*
 * Dispatches Android Messages by their what code to handlers registered on create. The feed and
 * album adapters are each shared between a load handler and a list-refresh handler, and the
 * remaining codes map to error handlers.
 */
package com.cyvotra.android.systems;

import android.content.Context;
import android.os.Message;

import com.cyvotra.android.R;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.album.AlbumAdapter;
import com.cyvotra.android.album.callback.AlbumLoadCallBack;
import com.cyvotra.android.feed.FeedAdapter;
import com.cyvotra.android.feed.handler.FeedConnectionErrorMessageHandler;
import com.cyvotra.android.feed.handler.FeedErrorMessageHandler;
import com.cyvotra.android.feed.handler.FeedListRefreshHandler;
import com.cyvotra.android.feed.handler.FeedLoadMessageHandler;
import com.cyvotra.android.feed.handler.FeedReloadErrorMessageHandler;
import com.cyvotra.android.image.callback.ThumbnailLoadCallBack;
import com.cyvotra.android.message.IMessageHandler;

import java.util.Map;
import java.util.TreeMap;

public class MessageSystem extends BaseSystem {

	private Map<Integer, IMessageHandler> handlers;

	public MessageSystem() {
	}

	@Override
	protected boolean doOnCreate(Context ctx) throws Exception {
		// Rebuilt on each create; any code not registered here, such as 10002, makes handleMessage
		// return false.
		this.handlers = new TreeMap<Integer, IMessageHandler>();
		ThumbnailLoadCallBack thumbCallback = new ThumbnailLoadCallBack(ctx);
		AlbumLoadCallBack albumCallback = new AlbumLoadCallBack(ctx);
		FeedAdapter feed = new FeedAdapter(ctx, thumbCallback);
		AlbumAdapter album = new AlbumAdapter(ctx, albumCallback);

		// Codes 10001 and 10004 share the feed adapter, and 10003 and 10005 share the album
		// adapter, so a load and a refresh of the same kind work on the same adapter instance.
		this.handlers.put(10001, new FeedLoadMessageHandler(ctx,
				feed, R.id.rss));
		this.handlers.put(10003, new FeedLoadMessageHandler(ctx,
				album, R.id.album));

		this.handlers.put(10004, new FeedListRefreshHandler(
				feed));
		this.handlers.put(10005, new FeedListRefreshHandler(
				album));

		this.handlers.put(10006, new FeedErrorMessageHandler());

		this.handlers.put(10007,
				new FeedReloadErrorMessageHandler());

		this.handlers.put(10008,
				new FeedConnectionErrorMessageHandler());
		return true;
	}

	/**
	 * Returns true only when a handler exists for msg.what; before create, or for an unknown code,
	 * it returns false without doing anything.
	 */
	public final boolean handleMessage(BaseActivity outer, Message msg) {
		if (this.handlers != null) {
			IMessageHandler handler = this.handlers.get(msg.what);
			if (handler != null) {
				handler.handleMessage(outer, msg);
				return true;
			}
		}
		return false;
	}
}
