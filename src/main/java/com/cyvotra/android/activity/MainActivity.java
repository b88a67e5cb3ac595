/*
 * Shows one configured section as a grid of albums or a list of feed entries. onCreate applies the
 * theme, sets click listeners, and makes the refresh icon's hit area on the slider touchable. It
 * then looks up the section for the "URL" extra, stores it as the home section and navigates there
 * through the history system. Each lifecycle callback forwards to SystemManager and its ORM system
 * and reports failures through ErrorHandler. A refresh, from a touch or the menu, reloads the last
 * visited feed asynchronously. Worker messages come back through handleThreadMessage.
 */
package com.cyvotra.android.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.album.listener.AlbumThumbnailOnClickListener;
import com.cyvotra.android.config.AppConfig;
import com.cyvotra.android.config.Section;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.feed.FeedManager;
import com.cyvotra.android.feed.callback.FeedLoadCallBack;
import com.cyvotra.android.feed.listener.FeedEntryOnClickListener;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.ui.CustomImageView;
import com.cyvotra.android.util.ConnectionUtils;
import com.cyvotra.android.util.DialogUtils;
import com.cyvotra.android.util.StringUtils;

public class MainActivity extends BaseActivity
{
	private long		DOUBLE_PRESS_INTERVAL	= 250;
	private TextView	statusBar;
	/**
	 * Released in onDestroy: it is detached from its parent and, if it is a WebView, destroyed.
	 */
	private View		adView;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.main);

			SystemManager.getInstance().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);

			final AppConfig config = SystemManager.getInstance().getConfigSystem().getAppConfig();
			config.getTheme().apply(this, config.getAppName());

			final View statusText = findViewById(R.id.slider_message_status);
			final CustomImageView refresh = (CustomImageView) findViewById(R.id.slider_message_refresh);

			final TableLayout mainView = (TableLayout) findViewById(R.id.slider_message_table);

			// The layout listener and the touch listener share this rect; it stays empty until the
			// refresh icon is laid out, so earlier touches match nothing.
			final Rect imageRect = new Rect();

			refresh.setOnLayoutListener(new CustomImageView.OnLayoutListener()
			{

				@Override
				public void onLayout(final Rect bounds)
				{
					// The rect is recomputed on every layout, so the hit area follows the icon
					// when it moves.
					getRefreshRect(refresh, imageRect);
				}
			});

			mainView.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(final View view, final MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{

						if (LogSystem.getLogger().isDebugEnabled())
						{
							LogSystem.getLogger().debug("Slider touch at [" + (int) event.getRawX() + "," + (int) event.getRawY() + "]");
						}

						// Raw screen coordinates are used because imageRect comes from
						// getGlobalVisibleRect, which is also in screen coordinates.
						if (imageRect.contains((int) event.getRawX(), (int) event.getRawY()))
						{
							if (LogSystem.getLogger().isDebugEnabled())
							{
								LogSystem.getLogger().debug("Refresh touched");
							}

							MainActivity.this.doRefresh();
							// Returning true consumes the touch; any other touch returns false so
							// the table handles it as usual.
							return true;
						}
					}

					return false;
				}
			});

			this.statusBar = (TextView) statusText;

			// Grid view in page main
			final GridView gridView = (GridView) findViewById(R.id.view_list_album);
			gridView.setOnItemClickListener(new AlbumThumbnailOnClickListener(this));

			// List view in page main.
			final ListView listView = (ListView) findViewById(R.id.view_list_feed);
			listView.setOnItemClickListener(new FeedEntryOnClickListener(this));

			final String url = getIntent().getExtras().getString("URL");
			// Sections are keyed by URL; the section found here also becomes the home section that
			// doRefresh falls back to when history is empty.
			final Section section = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(url);
			SystemManager.getInstance().getConfigSystem().getAppConfig().setHomeSection(section);

			// The section type selects a view id, which the history system receives along with the
			// section's URL and name.
			final int view = SystemManager.getInstance().getViewSystem().getViewForType(section.getSectionType());
			SystemManager.getInstance().getHistorySystem().go(this, section.getUrl(), section.getSectionName(), view);

			getSupportActionBar();
		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
		}
	}

	@Override
	protected void handleThreadMessage(final Message msg)
	{
		// Message 10099 carries status text under "text"; null or empty text leaves the status bar
		// unchanged. All other codes go to the message system.
		if (msg.what == 10099)
		{
			final Bundle bundle = msg.getData();
			final String text = bundle.getString("text");

			if (StringUtils.isEmpty(text) == false)
			{
				this.statusBar.setText(text);
			}
		}
		else
		{
			SystemManager.getInstance().getMessageSystem().handleMessage(this, msg);
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Teardown stops ORM before SystemManager, the reverse of onCreate, and
			// super.onDestroy runs last even if this throws.
			SystemManager.getInstance().getORMSystem().onDestroy(this);
			SystemManager.getInstance().onDestroy(this);

			if (this.adView != null)
			{
				final ViewGroup vG = (ViewGroup) this.adView.getParent();

				if (vG != null)
				{
					vG.removeView(this.adView);
					if (this.adView instanceof WebView)
					{
						((WebView) this.adView).destroy();
					}
				}

				this.adView = null;
			}

		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		try
		{
			// SystemManager is paused before its ORM system; a failure is reported and
			// super.onPause still runs.
			SystemManager.getInstance().onPause(this);
			SystemManager.getInstance().getORMSystem().onPause(this);
		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		try
		{
			// SystemManager resumes before its ORM system; failures are reported and
			// super.onResume still runs.
			SystemManager.getInstance().onResume(this);
			SystemManager.getInstance().getORMSystem().onResume(this);
		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
		}

		super.onResume();
	}

	@Override
	protected void onStart()
	{
		try
		{
			// SystemManager starts before its ORM system; failures are reported and super.onStart
			// still runs.
			SystemManager.getInstance().onStart(this);
			SystemManager.getInstance().getORMSystem().onStart(this);
		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);

		}

		super.onStart();
	}

	@Override
	protected void onStop()
	{
		try
		{
			// SystemManager stops before its ORM system; failures are reported and super.onStop
			// still runs.
			SystemManager.getInstance().onStop(this);
			SystemManager.getInstance().getORMSystem().onStop(this);
		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
		}

		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// Back always opens DashboardActivity and finishes this screen instead of returning to the
		// previous activity.
		final Intent i = new Intent(this, DashboardActivity.class);
		super.overridePendingTransition(0, 0);
		this.startActivity(i);
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void overridePendingTransition(final int enterAnim, final int exitAnim)
	{
		// Any requested animation ids are ignored, so every transition started from this activity
		// runs without animation.
		super.overridePendingTransition(0, 0);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result = false;

		switch (item.getItemId())
		{
			case R.id.menu_refresh:
				doRefresh();
				result = true;
				break;
		}

		return result;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doRefresh()
	{
		// A refresh starts only with a network connection; otherwise an error dialog is shown and
		// nothing is loaded.
		if (ConnectionUtils.isNetworkAvailable(this))
		{
			showSliderProgress();
			
			String url;
			String section;
			FeedLoadCallBack fileLoader;

			// get the last history location
			if (SystemManager.getInstance().getHistorySystem().getLast() != null)
			{
				url = SystemManager.getInstance().getHistorySystem().getLast().url;
				section = SystemManager.getInstance().getHistorySystem().getLast().section;
			}
			else
			{
				final Section section_home = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
				url = section_home.getUrl();
				section = section_home.getSectionName();
			}
			
			//check the type of feed
			Section section_new = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(url);
			String Section_type = section_new.getSectionType();
	
			if(Section_type.equals("album"))
			{
				fileLoader = new FeedLoadCallBack(this, url, section,  R.id.view_list_album, R.id.slider_message_table, 10003, 10007, false);
			} else
			{
				fileLoader = new FeedLoadCallBack(this, url, section,  R.id.view_list_feed, R.id.slider_message_table, 10001, 10007, false);
			}

			// The update runs asynchronously; the FeedLoadCallBack receives the results for the
			// chosen view.
			FeedManager.getInstance().updateFeedAsync(this, url, fileLoader);
		}
		else
		{
			DialogUtils.errorDialog(this, "No Internet Connection");
		}

	}

	private final void showSliderProgress()
	{
		final View image = findViewById(R.id.slider_message_refresh);
		final View progress = findViewById(R.id.slider_message_progress);
		// The progress indicator replaces the refresh icon while a refresh is running.
		progress.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
	}

	private final void getRefreshRect(final CustomImageView img, final Rect outRect)
	{
		img.getGlobalVisibleRect(outRect);

		// Negative insets enlarge the rect by 300 px on each side and 4 px above and below. For
		// example, an icon at (500,20)-(540,60) becomes (200,16)-(840,64).
		outRect.inset(-300, -4);
	}
}
