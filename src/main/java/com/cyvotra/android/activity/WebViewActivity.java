/*
 * Looks up one stored feed entry by the feed and entry keys in the intent extras and shows it in a
 * WebView as an HTML page with main.css inlined. Four handlers go to the link interceptor, in the
 * order audio, video, map and other links. The first three act on the entry captured at create
 * time rather than on the tapped url. Any failure during setup, from missing extras to an
 * unreadable asset, goes to ErrorHandler and leaves the screen as far as it got.
 */
package com.cyvotra.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.feed.FeedFormatter;
import com.cyvotra.android.feed.components.Entity;
import com.cyvotra.android.media.audio.AudioServiceClient;
import com.cyvotra.android.media.audio.IAudioServiceClientCallback;
import com.cyvotra.android.util.IOUtils;
import com.cyvotra.android.util.WebViewFixer;
import com.cyvotra.android.web.WebUtils;
import com.cyvotra.android.web.WebViewMediaLinkInterceptor;

import java.io.InputStream;

/**
 * Article screen: the feed entry named by the "url" (feed) and "entry_url" extras, formatted with
 * main.css. Its media links play the audio, open the video player or the map; other links go to
 * the browser.
 */
public class WebViewActivity extends BaseActivity
{
	/**
	 * This is the only audio connection the screen holds. It is replaced on every audio request
	 * and unbound in onDestroy.
	 */
	private AudioServiceClient audioClient;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_webview);

		try
		{
			// Both system setups run before the feed store is read below.
			SystemManager.getInstance().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);

			// getExtras returns null when the intent carries none, and the exception that follows
			// lands in the catch below.
			final Bundle extras = getIntent().getExtras();
			final Entity entry = SystemManager.getInstance().getFeedSystem().getFeedStore()
					.getFeedEntry(extras.getString("url"), extras.getString("entry_url"));
			setTitle(extras.getString("caption"));

			final WebView webview = (WebView) findViewById(R.id.webview);
			WebViewFixer.fix(webview);
			webview.setWebViewClient(new WebViewMediaLinkInterceptor(new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler()
			{
				public void handleUrl(final String url)
				{
					// The previous client is unbound first, so the screen holds at most one
					// connection even though each audio tap makes a new client.
					if (audioClient != null)
					{
						audioClient.unbind();
					}
					audioClient = new AudioServiceClient();
					// This plays the entry's own audio url; the tapped url is not used.
					audioClient.init(WebViewActivity.this, entry.getPlayableAudioUrl(), entry.getTitle(), entry.getAuthorName(),
							entry.getThumbnailUrl(), new AudioCallback());
				}
			}, new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler()
			{
				public void handleUrl(final String url)
				{
					final Intent intent = new Intent(WebViewActivity.this, VideoViewActivityNew.class);
					// The video player is given the entry's video url, not the link that was
					// tapped.
					intent.putExtra("url", entry.getPlayableVideoUrl());
					startActivity(intent);
				}
			}, new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler()
			{
				public void handleUrl(final String url)
				{
					final Intent intent = new Intent(WebViewActivity.this, MapViewActivity.class);
					intent.putExtra("lat", entry.getGeoPointLat());
					intent.putExtra("long", entry.getGeoPointLong());
					intent.putExtra("caption", entry.getTitle());
					startActivity(intent);
				}
			}, new WebViewMediaLinkInterceptor.MediaLinkInterceptorHandler()
			{
				public void handleUrl(final String url)
				{
					// Only this handler acts on the tapped url itself.
					new WebUtils().goToLink(WebViewActivity.this, url);
				}
			}));

			// The stylesheet is inlined as a style element because the page is loaded with no base
			// url that a stylesheet link could resolve against.
			final InputStream css = getAssets().open("main.css");
			final String style;
			try
			{
				style = "<style>" + IOUtils.read(css) + "</style>";
			}
			finally
			{
				// The asset is closed even when reading fails, and the exception still reaches the
				// outer catch.
				css.close();
			}
			final String body = new FeedFormatter().format(this, entry);
			// Both the base url and the history url are null, and the text is declared as UTF-8
			// HTML.
			webview.loadDataWithBaseURL(null, "<html><head>" + style + "</head><body>" + body + "</body></html>", "text/html", "UTF-8", null);
		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
		}
	}

	@Override
	protected void onDestroy()
	{
		// the audio goes on playing after the article is closed
		if (audioClient != null)
		{
			audioClient.unbind();
		}
		super.onDestroy();
	}

	/**
	 * Reports audio failures on this screen.
	 */
	private final class AudioCallback implements IAudioServiceClientCallback
	{
		/**
		 * Only errors are acted on; every state and progress event is ignored.
		 */
		public void onReady() {}
		public void onPrepared() {}
		public void onStart() {}
		public void onPause() {}
		public void onResume() {}
		public void onSeekComplete() {}
		public void onProgressUpdate(float flPercent) {}
		public void onBufferUpdate(float flPercent) {}
		public void onComplete() {}
		public void onRelease() {}

		public void onError(final String message)
		{
			ErrorHandler.handleSimpleWarning(message, null);
		}
	}
}
