/*
 * Opens a feed entry in WebViewActivity after making sure its feed is available. It starts the
 * shared systems and copies every incoming extra onto an intent for WebViewActivity. If
 * "entry_url" is absent, it uses "id" as the entry_url instead. It then asks the feed store for
 * the feed at the "url" extra, and only the UI-thread completion callback opens the page. A null
 * feed or an error ends the activity without opening anything. If setup itself throws, the error
 * is reported and an AudioServiceClient is bound, released and unbound.
 */
package com.cyvotra.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.media.audio.AudioServiceClient;

public class FeedLaunchActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			setContentView(R.layout.feed_launch);

			// Turns off animation on first page transition
			getWindow().setWindowAnimations(0);

			// SystemManager is started before its ORM system, the same pair and order that
			// MainActivity uses.
			SystemManager.getInstance().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);

			final Intent intent = new Intent(FeedLaunchActivity.this, WebViewActivity.class);
			// Every extra is carried over, so WebViewActivity receives "url" and any other values
			// unchanged.
			intent.putExtras(this.getIntent().getExtras());
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			String id = this.getIntent().getExtras().getString("id");
			String url = this.getIntent().getExtras().getString("entry_url");

			// The fallback applies only when "entry_url" is missing; for example, extras {id:
			// "a1"} send entry_url "a1".
			if(url == null) {
				if (id != null) {
					intent.putExtra("entry_url", id);
				}
			}

			String feedUrl = this.getIntent().getExtras().getString("url");

			// The result arrives only through the callback methods below, so the code after this
			// call does not wait for the load.
			SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(feedUrl, new ICallback<Feed>()
			{


				@Override
				public void onMessage(final String message)
				{
				}

				@Override
				public void onCompleteImmediate(final Feed object, final Integer result)
				{
					// No feed: a failed load that no other call reports, such as no network.
					if (object == null)
					{
						FeedLaunchActivity.this.finish();
					}
				}

				@Override
				public void onCompleteUI(final Feed object, final Integer result)
				{
					// The page opens only here; finishing after startActivity with a zero
					// transition hides this screen without animation.
					FeedLaunchActivity.this.startActivity(intent);
					FeedLaunchActivity.this.finish();
					FeedLaunchActivity.this.overridePendingTransition(0, 0);
				}

				@Override
				public void onError(final Exception e, final Integer result)
				{
					this.onMessage("Error");
					ErrorHandler.handleException(e);
					// On an error this screen is closed and the entry is never opened.
					FeedLaunchActivity.this.finish();
				}
			});

		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);

			try
			{
				// Bind, release and unbind run in this order; their own failures are reported
				// separately so nothing escapes onCreate.
				final AudioServiceClient asc = new AudioServiceClient();
				asc.doBindService();
				asc.release();
				asc.doUnbindService();
			}
			catch (final Exception e2)
			{
				ErrorHandler.handleException(e2);
			}
		}
	}

}
