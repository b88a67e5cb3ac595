/*
 * Posts the credentials as form fields "username" and "password" to the given URL on a background
 * thread, then reads a JSON body whose boolean "authenticated" decides success. Each failure sets
 * errorCode: 1 for rejected credentials, 2 for a non-success status or an unreadable or unparsable
 * body, 3 for an SSL failure, and 4 for other protocol or I/O failures. doInBackground writes the
 * code to a field that onPostExecute reads on the UI thread before calling the callback.
 */
package com.cyvotra.android.login;

import android.os.AsyncTask;

import com.cyvotra.android.IOperationCallback;
import com.cyvotra.android.systems.LogSystem;
import com.cyvotra.android.util.ConnectionUtils;
import com.cyvotra.android.util.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private HttpClient client;
	private final String url;
	private final String username;
	private final String password;
	private final IOperationCallback callback;
	private int errorCode;

	/**
	 * Any null or blank url, username or password throws; the callback may be null, and the result
	 * is then dropped.
	 */
	public LoginAsyncTask(final String url, final String username,
			final String password, final IOperationCallback callback) {
		super();
		client = new DefaultHttpClient();
		if (url == null || url.trim().length() == 0 || username == null
				|| username.trim().length() == 0 || password == null
				|| password.trim().length() == 0) {
			throw new InvalidParameterException();
		}
		this.url = url;
		this.username = username;
		this.password = password;
		this.callback = callback;
	}

	/**
	 * Contact the server to check the user credentials.
	 * 
	 * The credentials are sent through HTTP POST.
	 */
	@Override
	protected Boolean doInBackground(final Void... unused) {
		Boolean didLoginSucceed;

		try {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));

			final HttpPost post = new HttpPost(url);
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs);
			post.setEntity(entity);

			LogSystem
					.getLogger()
					.debug(String
							.format("started submitting login credentials through HTTP POST (URL=%s)",
									url));

			// Network failures from execute are handled by the outer catch blocks, which map them
			// to codes 3 or 4.
			final HttpResponse response = client.execute(post);
			final int statusCode = response.getStatusLine().getStatusCode();
			// A status rejected by ConnectionUtils gives code 2 without reading the body.
			if (!ConnectionUtils.verifyRawResponseSuccess(statusCode)) {
				didLoginSucceed = false;
				errorCode = 2;
				LogSystem
						.getLogger()
						.debug(String
								.format("login failed because of a non-success HTTP status code received from the server (StatusCode=%s)",
										statusCode));
			} else {
				LogSystem
						.getLogger()
						.debug(String
								.format("login credentials were successfully delivered (StatusCode=%s)",
										statusCode));
				// IOException and every other exception from reading or parsing the body map to
				// the same code 2; only the debug log text differs.
				try {
					final InputStream inStream = response.getEntity()
							.getContent();
					final boolean didAuthenticationSucceed = JSONUtils.read(
							inStream).getBoolean("authenticated");
					if (didAuthenticationSucceed) {
						didLoginSucceed = true;
						LogSystem.getLogger().debug("login succeeded");
					} else {
						didLoginSucceed = false;
						errorCode = 1;
						LogSystem.getLogger().debug(
								"login failed due to invalid credentials");
					}
				} catch (IOException exception) {
					didLoginSucceed = false;
					errorCode = 2;
					LogSystem
							.getLogger()
							.debug("login failed because the server response content could not be represented as a stream of data");
				} catch (Exception exception) {
					didLoginSucceed = false;
					errorCode = 2;
					LogSystem
							.getLogger()
							.debug("login failed because the server response is not in the correct JSON format");
				}
			}
		} catch (ClientProtocolException exception) {
			// ClientProtocolException is a subclass of IOException, so it has to be caught before
			// the broader IOException handler to get its own log message.
			didLoginSucceed = false;
			errorCode = 4;
			LogSystem
					.getLogger()
					.debug(String
							.format("a ClientProtocolException occurred while sending login credentials: %s",
									exception.getMessage()));
		} catch (IOException exception) {
			didLoginSucceed = false;
			// SSLException is also an IOException; it is split out here so the user sees code 3,
			// the SSL message, rather than the general code 4.
			if (exception instanceof SSLException) {
				errorCode = 3;
				LogSystem
						.getLogger()
						.debug(String
								.format("an SSLException occurred while sending login credentials: %s",
										exception.getMessage()));
			} else {
				errorCode = 4;
				LogSystem
						.getLogger()
						.debug(String
								.format("an IOException occurred while sending login credentials: %s",
										exception.getMessage()));
			}
		}

		// Each path that reaches this line has set the flag, and each false outcome has also set
		// errorCode.
		return didLoginSucceed;
	}

	/**
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Boolean didLoginSucceed) {
		// With a null callback the outcome is discarded; otherwise the stored errorCode is passed
		// on only when the flag is false.
		if (callback != null) {
			if (didLoginSucceed) {
				callback.onOperationSucceeded();
			} else {
				callback.onOperationFailed(errorCode);
			}
		}
	}
}
