/*
 * Refreshes a feed list when its message arrives: the adapter redraws at once if it allows
 * reloading, otherwise it only records that a reload is pending.
 */
package com.cyvotra.android.feed.handler;

import android.os.Message;

import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.feed.AbstractFeedAdapter;
import com.cyvotra.android.message.IMessageHandler;

public class FeedListRefreshHandler implements IMessageHandler {

	private AbstractFeedAdapter<?> adapter;

	public FeedListRefreshHandler(AbstractFeedAdapter<?> adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(BaseActivity activity, Message message) {
		// The message contents are ignored; only the adapter's state picks the branch.
		if (adapter.isCanReload()) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.markReloadPending();
		}
	}

}
