/*
 * Home screen that maps the configured sections onto eight image buttons, two of which open icon
 * context menus, and each choice starts MainActivity with a section URL as the URL extra while
 * reporting a screen name or event to Google Analytics. On creation it also checks Google Play
 * services and, when no usable stored GCM registration exists, registers in a background task.
 * That task posts the ID with device details to a backend and, once the backend answers success,
 * stores the ID together with the app versionCode. The options menu opens the about and front-page
 * screens, a store rating page, a share chooser and a store search.
 */
package com.cyvotra.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyvotra.android.DspApplication;
import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.config.Section;
import com.cyvotra.android.config.SystemConfig;
import com.cyvotra.android.util.StringUtils;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DashboardActivity extends ActionBarActivity {
	/**
	 * Filled in section order in onCreate; the click handlers below read mUrls only at fixed
	 * indices.
	 */
	private String[] mActivityNames;
	private String[] mUrls;

	private List<Section> sections;

	private Resources res;
	/**
	 * Static, so every instance shares one tracker; a screen name set with "&cd" stays on it for
	 * all later hits until it is set again.
	 */
	private static Tracker gaTracker;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	Context context;
	GoogleCloudMessaging gcm;
	/**
	 * Read from preferences in onCreate and overwritten by RegisterBackground on its worker
	 * thread; an empty value means a new registration is needed.
	 */
	String regid;

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on each resume, so while services stay unavailable the recovery dialog or
		// finish() happens again every time the user comes back.
		checkPlayServices();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Assigned first because onStart, every click handler and the options menu all use this
		// tracker.
		gaTracker = DspApplication.getGaTracker();
		gaTracker.set("&cd", "Dashboard");
		context = getApplicationContext();

		// getRegistrationId returns empty both when nothing is stored and when the stored ID
		// belongs to another app version; either case starts a fresh background registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			if (StringUtils.isEmpty(regid)) {
				RegisterBackground rb = new RegisterBackground();
				rb.execute();
			}
		}

		setContentView(R.layout.activity_dashboard);
		ActionBar mActionBar = this.getSupportActionBar();
		mActionBar.show();
		
		res = getResources();

		// The iteration order of the section map's values fixes which URL each choice gets: [0]
		// national news, [1] Sampadakiy, [2] and [3] the lekh menu, [4] to [8] the other buttons
		// and [9] regional news, so at least ten sections are expected.
		this.sections = new ArrayList<Section>(SystemManager.getInstance()
				.getConfigSystem().getAppConfig().getSections().values());

		List<String> urls = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<String> icons = new ArrayList<String>();
		for (Section section : this.sections) {
			urls.add(section.getUrl());
			names.add(section.getSectionName());
			icons.add(section.getIconPath());
		}

		// Both lists gain one entry per section, so names.size() equals the URL count.
		mUrls = urls.toArray(new String[names.size()]);
		mActivityNames = names.toArray(new String[names.size()]);
		ImageButton btn_batmya = (ImageButton) findViewById(R.id.sadbatmya);
		ImageButton btn_sampadakiy = (ImageButton) findViewById(R.id.sampadakiy);
		ImageButton btn_lekh = (ImageButton) findViewById(R.id.lekh);
		ImageButton btn_bodhchitra = (ImageButton) findViewById(R.id.bodhchitra);
		ImageButton btn_ppdr = (ImageButton) findViewById(R.id.ppdr);
		ImageButton btn_sadhana = (ImageButton) findViewById(R.id.sadhana);
		ImageButton btn_jago = (ImageButton) findViewById(R.id.jago);
		ImageButton btn_soochana = (ImageButton) findViewById(R.id.soochana);

		// These are the showDialog ids; onCreateDialog matches the literal values 1 and 2, so the
		// two must stay equal.
		final int NEWS_CONTEXT_MENU_ID = 1;
		final int LEKH_CONTEXT_MENU_ID = 2;

		newsContextMenu = new IconContextMenu(this, NEWS_CONTEXT_MENU_ID);
		// The last argument is the id handed back to onClick, which picks the switch case below.
		newsContextMenu.addItem(res, R.string.news_national,
				R.drawable.ic_launcher, 1);
		newsContextMenu.addItem(res, R.string.news_regional,
				R.drawable.ic_launcher, 2);

		newsContextMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					@Override
					public void onClick(int menuId) {
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						String url = null;
						switch (menuId) {
						case 1:
							// The screen name is set before the event is sent, so this event and
							// later hits carry "National News".
							gaTracker.set("&cd", "National News");
							gaTracker.send(MapBuilder
									.createEvent(
											"DashboardSelection",
											"buttonPress", "National News", null)
									.build());
							url = mUrls[0];
							intent.putExtra("URL", url);
							break;
						case 2:
							gaTracker.set("&cd", "Regional News");
							gaTracker.send(MapBuilder
									.createEvent(
											"DashboardSelection",
											"buttonPress", "Regional News", null)
									.build());
							url = mUrls[9];
							intent.putExtra("URL", url);
							break;
						}

						startActivity(intent);
					}
				});

		btn_batmya.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						// The platform calls onCreateDialog only the first time for an id and then
						// reuses the dialog, so the menu is built once per activity.
						showDialog(NEWS_CONTEXT_MENU_ID);

					}
				});

		btn_sampadakiy.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String url = mUrls[1];
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("URL", url);
						// Here the event is sent before the screen name changes, so it carries the
						// previous screen name and "Sampadakiy" applies only to hits sent
						// afterwards.
						gaTracker.send(MapBuilder
								.createEvent("DashboardSelection", "buttonPress",
										"Sampadakiy", null).build());
						gaTracker.set("&cd", "Sampadakiy");
						startActivity(intent);
					}

				});

		lekhContextMenu = new IconContextMenu(this, LEKH_CONTEXT_MENU_ID);
		lekhContextMenu.addItem(res, R.string.editorial,
				R.drawable.ic_launcher, 1);
		lekhContextMenu.addItem(res, R.string.column, R.drawable.ic_launcher, 2);

		lekhContextMenu
				.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
					@Override
					public void onClick(int menuId) {
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						String url = null;
						switch (menuId) {
						case 1:
							gaTracker.set("&cd", "Lekh");
							gaTracker.send(MapBuilder
									.createEvent("DashboardSelection",
											"buttonPress", "Lekh", null).build());
							url = mUrls[2];
							intent.putExtra("URL", url);
							break;
						case 2:
							gaTracker.set("&cd", "Chaukati");
							gaTracker.send(MapBuilder
									.createEvent("DashboardSelection",
											"buttonPress", "Chaukati", null)
									.build());
							url = mUrls[3];
							intent.putExtra("URL", url);
							break;
						}

						startActivity(intent);
					}
				});

		btn_lekh.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						showDialog(LEKH_CONTEXT_MENU_ID);

					}
				});

		btn_bodhchitra.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String url = mUrls[4];
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("URL", url);
						gaTracker.send(MapBuilder
								.createEvent("DashboardSelection", "buttonPress",
										"Bodhchitra", null).build());
						gaTracker.set("&cd", "Dharmavichar");
						startActivity(intent);

					}
				});
		btn_ppdr.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String url = mUrls[5];
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("URL", url);
						gaTracker.send(MapBuilder
								.createEvent("DashboardSelection", "buttonPress",
										"PPDr", null).build());
						gaTracker.set("&cd", "PPDr");
						startActivity(intent);
					}
				});

		btn_sadhana.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String url = mUrls[6];
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("URL", url);
						gaTracker.send(MapBuilder
								.createEvent("DashboardSelection", "buttonPress",
										"Sadhana", null).build());
						gaTracker.set("&cd", "Sadhana");
						startActivity(intent);
					}
				});

		btn_jago.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String url = mUrls[7];
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("URL", url);
						gaTracker.send(MapBuilder
								.createEvent("DashboardSelection", "buttonPress",
										"Falak", null).build());
						gaTracker.set("&cd", "Falak");
						startActivity(intent);
					}
				});

		btn_soochana.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						String url = mUrls[8];
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						intent.putExtra("URL", url);
						gaTracker.send(MapBuilder
								.createEvent("DashboardSelection", "buttonPress",
										"Soochana", null).build());
						gaTracker.set("&cd", "Soochana");
						startActivity(intent);
					}
				});
	}

	@Override
	public void onStart() {

		// Runs on every start, so each return to the dashboard sends an app view under whichever
		// screen name the shared tracker holds at that moment.
		super.onStart();
		// Report an Analytics app view.
		gaTracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Holds the dialog most recently built by onCreateDialog.
	 */
	private AlertDialog dialog;
	private IconContextMenu newsContextMenu = null;
	private IconContextMenu lekhContextMenu = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Cases 1 and 2 match the context-menu ids used in onCreate; any other id goes to the base
		// class.
		switch (id) {
		case 1:
			dialog = (AlertDialog) newsContextMenu.createMenu(getString(R.string.news));
			return dialog;

		case 2:
			dialog = (AlertDialog) lekhContextMenu.createMenu(getString(R.string.lekh));
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_dashboard, menu);
		return super.onCreateOptionsMenu(menu);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared by the About and First Page cases; every branch, handled or not, then still
		// reaches the base implementation.
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.menu_about:
			intent.setClass(this, AboutUsActivity.class);
			gaTracker.send(MapBuilder.createAppView().set("&cd", "About Us")
					.build());
			startActivity(intent);
			break;
		case R.id.menu_firstpage:
			intent.setClass(this, FrontPageActivity.class);
			gaTracker.send(MapBuilder.createAppView().set("&cd", "First Page")
					.build());
			startActivity(intent);
			break;
		case R.id.menu_rate:
			gaTracker.send(MapBuilder.createEvent("Rate", "&cd", "", null)
					.build());
			final Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			// Tries the store app's market scheme first, then the store web page, and shows a
			// toast only when neither intent can be resolved.
			rateIntent.setData(Uri.parse("market://details?id="
					+ getPackageName()));
			if (!MyStartActivity(rateIntent)) {
				rateIntent
						.setData(Uri
								.parse("http://play.google.com/store/apps/details?id="
										+ getPackageName()));
				if (!MyStartActivity(rateIntent)) {
					Toast.makeText(this, "Could not open Android market, "
							+ "please install the market app.",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.menu_share:
			gaTracker.send(MapBuilder.createEvent("Share", "&cd", "", null)
					.build());
			Intent msg = new Intent(Intent.ACTION_SEND);
			msg.setType("text/plain");
			msg.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
			// The share_message string is formatted with the package name, so the shared text can
			// point to this app's listing.
			msg.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.share_message, getPackageName()));
			msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			startActivity(Intent.createChooser(msg, "Share"));
			break;
		case R.id.menu_moreapps:
			gaTracker.send(MapBuilder.createEvent("Other Apps", "&cd", "", null)
					.build());
			final Intent srchIntent = new Intent(Intent.ACTION_VIEW);
			// Same two-step fallback as the rate case: market scheme first, then the web search
			// page, then a toast.
			srchIntent.setData(Uri.parse("market://search?q=pub:Sample Publisher"));
			if (!MyStartActivity(srchIntent)) {
				srchIntent
						.setData(Uri
								.parse("http://play.google.com/store/search?q=pub:Sample Publisher"));
				if (!MyStartActivity(srchIntent)) {
					Toast.makeText(this, "Could not open Android market, "
							+ "please install the market app.",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Turns ActivityNotFoundException into false so callers can fall back to another intent
	 * instead of crashing.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	private boolean checkPlayServices() {

		// Returns true only when services report SUCCESS; otherwise a recoverable problem shows
		// the platform's error dialog and leaves the activity open, while an unrecoverable one
		// finishes it, and both paths return false.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000)
						.show();
			} else {
				Log.i("DSPBLOG", "This device is not supported.");
				finish();
			}
			return false;
		}

		return true;

	}

	private String getRegistrationId(Context context) {

		final SharedPreferences prefs = getGCMPreferences(context);
		// Both values live in the file from getGCMPreferences and are written together by
		// storeRegistrationId.
		String regId = prefs.getString("registration_id", "");
		if (StringUtils.isEmpty(regId)) {
			Log.i("DSPBLOG", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("DSPBLOG", "App version changed.");
			return "";
		}
		return regId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The file is named after MainActivity's simple class name, so any code opening that name
		// shares these values; the context argument is not used.
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns this package's versionCode; a NameNotFoundException for its own package name is
	 * rethrown unchecked.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers with GCM off the main thread, because register() and the backend POST both block;
	 * it writes the outer regid and gcm fields directly.
	 */
	class RegisterBackground extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			String msg = "";
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				// An IOException from register() skips the backend call, so nothing is stored and
				// the next onCreate tries again.
				regid = gcm.register(SENDER_ID);
				msg = "Device registered, registration ID=" + regid;

				// Send the registration ID to the backend server.
				sendRegistrationIdToBackend();

			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		private void sendRegistrationIdToBackend() {

			// The backend URL comes from the gcm.backend.url property, with the given default when
			// it is not configured.
			String url = SystemConfig.getInstance().getStringProperty(
					"gcm.backend.url",
					"http://backend.example/android/gcm/getdevice.php");

			// Form fields: the registration ID, manufacturer plus model, OS release, app
			// versionCode and package name.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("regid", regid));
			params.add(new BasicNameValuePair("device_model", Build.MANUFACTURER
					+ " " + Build.MODEL));
			params.add(new BasicNameValuePair("os_version",
					Build.VERSION.RELEASE));
			params.add(new BasicNameValuePair("app_version", "" + getAppVersion(context)));
			params.add(new BasicNameValuePair("package", context.getPackageName()));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			final int MAX_ATTEMPTS = 5;
			final int BACKOFF_MILLI_SECONDS = 2000;

			// Generate a random number with an upper limit.
			Random random = new Random();
			// The first wait is 2000 ms plus 0 to 999 ms of random jitter; it doubles after each
			// failed attempt, so with a jitter of 500 the waits run 2500, 5000, 10000, 20000 and
			// 40000 ms.
			long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);

			// Up to five POSTs; the loop exits early only on a success response or an interrupt.
			for (int i = 1; i <= MAX_ATTEMPTS; i++) {
				Log.d("DSPBLOG", "Attempt #" + i + " to register");
				try {
					// The form body is rebuilt before every attempt.
					httpPost.setEntity(new UrlEncodedFormEntity(params));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {

					HttpResponse response = httpClient.execute(httpPost);

					String responseStr = EntityUtils.toString(response
							.getEntity());
					Log.d("DSPBLOG", "Response " + responseStr);
					// The whole response body must equal "success", ignoring case; anything else,
					// including surrounding whitespace, counts as a failure and leads to a retry.
					if (responseStr != null
							&& "success".equalsIgnoreCase(responseStr)) {
						storeRegistrationId(context, regid);
						break;
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A wait follows every failed attempt, the fifth included, before the loop ends.
				try {
					Log.d("DSPBLOG", "Sleeping for " + backoff
							+ " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted - abort the remaining retries.
					Log.d("DSPBLOG",
							"Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag and releases connections before abandoning the
					// remaining attempts.
					Thread.currentThread().interrupt();
					httpClient.getConnectionManager().shutdown();
					return;
				}
				// increase backoff exponentially
				backoff *= 2;
			}

			// Releases the client's connections once the loop ends, whether it succeeded or used
			// all attempts.
			httpClient.getConnectionManager().shutdown();
			return;
		}

		/**
		 * Stores the registration ID and the app versionCode in the application's
		 * {@code SharedPreferences}.
		 * 
		 * @param context
		 *            application's context.
		 * @param regId
		 *            registration ID
		 */
		private void storeRegistrationId(Context context, String regId) {
			// Saving the versionCode alongside the ID lets getRegistrationId treat the ID as stale
			// after an app update; commit() writes synchronously, which suits this background
			// thread.
			final SharedPreferences prefs = getGCMPreferences(context);
			int appVersion = getAppVersion(context);
			Log.i("DSPBLOG", "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registration_id", regId);
			editor.putInt("appVersion", appVersion);
			editor.commit();
		}
	}
}
