/*
 * Handles a tapped notification whose "message" extra is a JSON object with notification_type,
 * url, entry_url and caption. It logs an analytics "Open" event using the caption. Type "story"
 * opens the entry in WebViewActivity, and type "url" passes the whole JSON text to
 * SocializeUrlLauncher. Any other type renders the "text" field as HTML, styled with the
 * message.css asset.
 */
package com.cyvotra.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvotra.android.DspApplication;
import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.error.ErrorHandler;
import com.cyvotra.android.notifications.SocializeUrlLauncher;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveActivity extends Activity
{
	/**
	 * Holds the parsed notification so later steps read the same fields.
	 */
	JSONObject	json;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent mIntent = this.getIntent();
		String messageNotify = "";
		try
		{
			messageNotify = mIntent.getExtras().getString("message");

			try
			{

				json = new JSONObject(messageNotify);
				// All four keys are read before the type check, so any missing key throws
				// JSONException. That exception is only printed, and the screen is left empty.
				final String notification_type = json.getString("notification_type");
				final String url = json.getString("url");
				final String entry_url = json.getString("entry_url");
				final String caption = json.getString("caption");

				// The event is sent before dispatch, so each notification type is counted the same
				// way.
				DspApplication.getGaTracker().send(MapBuilder.createEvent("Notification", "Open", caption, null).build());

				if (notification_type.equalsIgnoreCase("story"))
				{
					loadEntity(this, url, entry_url, caption);
				}
				else if (notification_type.equalsIgnoreCase("url"))
				{
					// Only this branch starts SystemManager and its ORM system before handing the
					// message to the launcher.
					SystemManager.getInstance().onCreate(this);
					SystemManager.getInstance().getORMSystem().onCreate(this);

					final SocializeUrlLauncher urlLauncher = new SocializeUrlLauncher();
					urlLauncher.launch(this, messageNotify);
				}
				else
				{
					setContentView(R.layout.message_webview);

					final String message = json.getString("text");

					final WebView webview = (WebView) this.findViewById(R.id.webview);

					final WebSettings mSettings = webview.getSettings();
					mSettings.setBuiltInZoomControls(true);

					// The asset text is wrapped in a style tag and placed ahead of the body in the
					// page.
					final String cssPath = "message.css";
					String css = this.LoadData(cssPath);
					css = "<style>" + css + "</style>";

					// The "text" field goes into the body as-is, and the base URL is null.
					webview.loadDataWithBaseURL(null, "<html>" + css + "<body>" + message + "</body></html>", "text/html", "UTF-8", null);

				}

			}
			catch (final JSONException e)
			{
				e.printStackTrace();
			}
		}
		catch (final Exception e)
		{
			ErrorHandler.handleException(e);
		}

	};

	private void loadEntity(Activity context, String url, String entry_url, String caption)
	{
		// The notification's url, entry_url and caption become the extras WebViewActivity reads;
		// this activity finishes after starting it.
		final Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("entry_url", entry_url);
		intent.putExtra("caption", caption);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		super.overridePendingTransition(0, 0);

		context.startActivity(intent);
		this.finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back always goes to DashboardActivity without animation and finishes this screen.
		final Intent i = new Intent(this, DashboardActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		super.overridePendingTransition(0, 0);
		this.startActivity(i);
		this.finish();
	}

	/**
	 * Returns the named asset's content decoded with the platform default charset, or an empty
	 * string if opening or reading throws IOException.
	 */
	public String LoadData(final String inFile)
	{
		String tContents = "";

		try
		{
			final InputStream stream = this.getAssets().open(inFile);

			final int size = stream.available();
			final byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();

			// byte buffer into a string
			tContents = new String(buffer);

		}
		catch (final IOException e)
		{
		}

		return tContents;
	}
}
