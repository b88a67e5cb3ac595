/*
 * Starts the app's systems, restores the saved home section, and then shows a splash screen while
 * the first feed preloads. The preload target is the last history entry, or the home section when
 * history is empty. A daemon SplashTimer polls until either the splash.max.ms limit passes or the
 * load's completion message 10001 arrives. Whichever comes first calls goToStart, which opens
 * LoginActivity or DashboardActivity. The synchronized started flag makes sure that hand-off
 * happens once. With no splash URL configured, or if setup throws, goToStart runs at once.
 */
package com.cyvotra.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;

import com.cyvotra.android.DspApplication;
import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.config.Section;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.event.ICallback;
import com.cyvotra.android.feed.IFeedStore;
import com.cyvotra.android.feed.components.Feed;
import com.cyvotra.android.login.LoginActivity;
import com.cyvotra.android.systems.FeedSystem;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.StringUtils;
import com.google.analytics.tracking.android.MapBuilder;

public class SplashActivity extends BaseActivity
{

	/**
	 * Set when the splash is shown; both handleThreadMessage and SplashTimer measure elapsed time
	 * from it.
	 */
	private long				startTime;
	/**
	 * Volatile because the message handler sets it while the timer thread reads it in its loop.
	 */
	private volatile boolean	callbackComplete	= false;
	/**
	 * Read and written only inside the synchronized goToStart.
	 */
	private boolean				started				= false;
	final String				helpScreenShownPref	= "helpScreenShown";

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		callbackComplete = false;
		
		DspApplication.getGaTracker().send(MapBuilder.createAppView().set("&cd", "Dashboard").build());

		try
		{

			// The systems are started in this order, before anything reads configuration or
			// history.
			SystemManager.getInstance().getLogSystem().onCreate(this);
			SystemManager.getInstance().getConfigSystem().onCreate(this);
			SystemManager.getInstance().getHistorySystem().onCreate(this);
			SystemManager.getInstance().getStorageSystem().onCreate(this);
			SystemManager.getInstance().getCacheSystem().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);
			SystemManager.getInstance().getFeedSystem().onCreate(this);

			LogSystem.getLogger().info("Splash Activity Starting");

			getWindow().setWindowAnimations(0);

			// Get the settings from the menu
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// Restore the home section saved in the settings
			if (prefs.contains("key_homesection"))
			{
				// The key was checked first, so the "NULL" default is not used; the saved URL is
				// looked up in the sections map.
				final String homepageurl = prefs.getString("key_homesection", "NULL");
				final Section section = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(homepageurl);
				SystemManager.getInstance().getConfigSystem().getAppConfig().setHomeSection(section);
			}

			final String splashUrl = SystemManager.getInstance().getConfigSystem().getAppConfig().getSplashUrl();

			if (StringUtils.isNull(splashUrl) == false)
			{
				// Display the splash page.

				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.splash);

				startTime = System.currentTimeMillis();

				// The limit is 5000 ms when splash.max.ms is not set.
				final int maxTime = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("splash.max.ms", 5000);

				// Kick off the loads

				String urlToLoad = null;

				if (SystemManager.getInstance().getHistorySystem().getLast() != null)
				{
					urlToLoad = SystemManager.getInstance().getHistorySystem().getLast().url;
				}
				else
				{
					final Section section = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
					urlToLoad = section.getUrl();
				}

				final CancelableLoadCallback callback = new CancelableLoadCallback();
				SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(urlToLoad, callback);

				// As a daemon thread, the timer does not keep the process alive once the app's
				// other threads end.
				final SplashTimer timer = new SplashTimer(maxTime, callback);
				timer.setDaemon(true);
				timer.start();
			}
			else
			{
				// No splash page, go directly
				goToStart();
			}

		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
			// A setup failure still leaves the splash screen by going straight on.
			goToStart();
		}
	}

	private synchronized void goToStart()
	{
		// The timer and the preload may both end here; only the first moves on.
		if (started)
		{
			return;
		}
		started = true;

		LogSystem.getLogger().info("Splash screen going to main...");

		final boolean login = SystemManager.getInstance().getConfigSystem().getAppConfig().getLogin();
		if (login)
		{
			final String loginUrl = SystemManager.getInstance().getConfigSystem().getAppConfig().getLoginUrl();

			final Intent intentToPass = new Intent(this, LoginActivity.class);
			// The login page URL is passed under this extra key.
			intentToPass.putExtra("com.cyvotra.android.UiExtra.URL", loginUrl);
			intentToPass.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			this.startActivity(intentToPass);
			this.finish();
			super.overridePendingTransition(0, 0);
		}
		else
		{
			final Intent i = new Intent(this, DashboardActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// DashboardActivity receives ShowSections = 1 on this path only.
			i.putExtra("ShowSections", 1);
			this.startActivity(i);
			this.finish();
			super.overridePendingTransition(0, 0);

		}

	}

	@Override
	protected void handleThreadMessage(final Message msg)
	{
		if (msg.what == 10001)
		{
			try
			{
				// The flag is set first so the timer loop stops and does not cancel the load.
				callbackComplete = true;
				final int minTime = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("splash.min.ms", 3000);

				final long current = System.currentTimeMillis();

				final long diff = current - startTime;

				// The splash stays up for at least splash.min.ms (3000 by default). For example,
				// if the load finished after 1200 ms, the thread sleeps 1800 ms.
				if (diff < minTime)
				{
					// Sleep till min time hits
					try
					{
						Thread.sleep(minTime - diff);
					}
					catch (final InterruptedException ex)
					{

					}

				}
			}
			catch (final Exception e)
			{
				ErrorHandler.handleException(e);
			}
			finally
			{
				// finally makes sure goToStart runs even if reading the configuration throws.
				goToStart();
			}
		}
	}

	private final class SplashTimer extends Thread
	{
		int	maxTime;
		CancelableLoadCallback callback;

		public SplashTimer(final int maxTime, final CancelableLoadCallback callback)
		{
			super();
			this.maxTime = maxTime;
			this.callback = callback;
		}

		@Override
		public void run()
		{
			long current = System.currentTimeMillis();

			// Checks every 100 ms; with a 5000 ms limit, that is about 50 checks before giving up.
			while (((current - startTime) < this.maxTime) && (callbackComplete == false))
			{
				try
				{
					Thread.sleep(100);
					current = System.currentTimeMillis();
				}
				catch (final InterruptedException e)
				{

				}
			}

			// On a timeout, the feed store's last request is cancelled and the callback is marked
			// cancelled, so a late completion posts no message.
			if (!callbackComplete)
			{
				// Load of the current page did not complete in time
				final FeedSystem fs = SystemManager.getInstance().getFeedSystem();
				if (fs != null)
				{
					final IFeedStore store = fs.getFeedStore();
					if (store != null)
					{
						store.cancelLast();
					}
				}
				callback.cancelled = true;
				goToStart();
			}
		}
	}

	private class CancelableLoadCallback implements ICallback<Feed>
	{
		boolean	cancelled	= false;

		@Override
		public void onCompleteUI(final Feed object, final Integer result)
		{
			// Only a completion that was not cancelled posts 10001 to start the minimum-time wait.
			if (!cancelled)
			{
				getMessageHandler().sendEmptyMessage(10001);
			}
		}

		@Override
		public void onMessage(final String message)
		{

		}

		/**
		 * An error posts no message, so the timer moves on once the maximum time has passed.
		 */
		@Override
		public void onError(final Exception e, final Integer result)
		{
			this.onMessage("Error");
			ErrorHandler.handleException(e);
		}

		/**
		 * Only onCompleteUI ends the wait; the immediate completion is ignored.
		 */
		@Override
		public void onCompleteImmediate(final Feed object, final Integer result)
		{
		}
	}

}
