/*
 * Collects a username and password, sends them through LoginAsyncTask to the URL given by the
 * launching intent or restored from saved state, and on success replaces itself with MainActivity.
 * The submit button is enabled only while both fields hold non-blank text. While the task runs,
 * dialog 0 shows a non-cancelable progress spinner. On failure the callback stores the error code
 * in a field before rebuilding dialog 1, so onCreateDialog can turn that code into a message.
 */
package com.cyvotra.android.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvotra.android.IOperationCallback;
import com.cyvotra.android.R;
import com.cyvotra.android.SystemManager;
import com.cyvotra.android.activity.BaseActivity;
import com.cyvotra.android.activity.MainActivity;

import java.security.InvalidParameterException;

public class LoginActivity extends BaseActivity {
	private String url;
	private boolean allowUntrustedSslCertificates;
	private Button submissionButton;
	private EditText usernameField;
	private EditText passwordField;
	private int errorCode;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first launch the URL must come from the intent extra; after recreation it is read
		// back from the bundle written by onSaveInstanceState under the same key.
		if (savedInstanceState == null) {
			final Intent receivedIntent = getIntent();
			if (receivedIntent.hasExtra("com.cyvotra.android.UiExtra.URL")) {
				url = receivedIntent.getStringExtra("com.cyvotra.android.UiExtra.URL");
			} else {
				throw new InvalidParameterException();
			}
		} else {
			url = savedInstanceState.getString("com.cyvotra.android.UiExtra.URL");
		}

		// A missing or blank URL stops creation, e.g. "  " trims to length 0 and throws.
		if (url == null || url.trim().length() == 0) {
			throw new InvalidParameterException();
		}

		allowUntrustedSslCertificates = SystemManager.getInstance()
				.getConfigSystem().getAppConfig()
				.getAllowUntrustedSslCertificates();

		setContentView(R.layout.login);

		usernameField = (EditText) this.findViewById(R.id.username);
		passwordField = (EditText) this.findViewById(R.id.password);
		submissionButton = (Button) this.findViewById(R.id.login_button);

		// enable the submission button only when both fields are filled in
		final TextWatcher watcher = new TextWatcher() {
			// One watcher serves both fields, so an edit to either re-checks both; username "a"
			// with password "   " leaves the button disabled because the password trims to empty.
			public void afterTextChanged(final Editable s) {
				final String username = LoginActivity.this.usernameField
						.getText().toString();
				final String password = LoginActivity.this.passwordField
						.getText().toString();
				if (username == null || username.trim().length() == 0
						|| password == null || password.trim().length() == 0) {
					LoginActivity.this.submissionButton.setEnabled(false);
				} else {
					LoginActivity.this.submissionButton.setEnabled(true);
				}
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
				/* no implementation */
			}

			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				/* no implementation */
			}
		};
		usernameField.addTextChangedListener(watcher);
		passwordField.addTextChangedListener(watcher);

		submissionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final IOperationCallback callback = new IOperationCallback() {
					// Opens MainActivity at the home section URL and finishes this activity, so
					// Back does not return to the login screen; the zero transition after finish,
					// with FLAG_ACTIVITY_NO_ANIMATION, suppresses the switch animation.
					public void onOperationSucceeded() {
						final Intent i = new Intent(LoginActivity.this,
								MainActivity.class);
						i.putExtra("URL", SystemManager.getInstance().getConfigSystem()
								.getAppConfig().getHomeSection().getUrl());
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						LoginActivity.this.startActivity(i);
						LoginActivity.this.finish();
						LoginActivity.this.overridePendingTransition(0, 0);
					}

					public void onOperationFailed(final int errorCode) {
						// Code 1 means rejected credentials: only the password is cleared and the
						// username is kept, and the empty password also disables the button
						// through the watcher.
						if (errorCode == 1) {
							LoginActivity.this.passwordField.setText("");
						}
						LoginActivity.this.errorCode = errorCode;
						// The error code must be stored first; removing dialog 1 drops the cached
						// alert so showDialog rebuilds it with the new message instead of reusing
						// the old one.
						removeDialog(0);
						removeDialog(1);
						LoginActivity.this.showDialog(1);
					}
				};

				// The progress dialog stays up until the failure callback removes it or the
				// activity finishes on success.
				showDialog(0);

				final String username = LoginActivity.this.usernameField
						.getText().toString();
				final String password = LoginActivity.this.passwordField
						.getText().toString();
				// The task constructor throws on blank credentials, which the watcher guards
				// against by disabling the button when either field trims to empty.
				final LoginAsyncTask task = new LoginAsyncTask(url, username,
						password, callback);

				task.execute();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("com.cyvotra.android.UiExtra.URL", url);
	}

	@Override
	protected Dialog onCreateDialog(final int dialog) {
		Dialog dlg;

		// Id 0 is the progress dialog and id 1 the error alert; any other id yields null.
		switch (dialog) {
		case 0:
			final ProgressDialog progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(getString(R.string.msg_status_processing));
			progressDlg.setCancelable(false);
			progressDlg.setIndeterminate(true);
			dlg = progressDlg;
			break;
		case 1:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
					.setMessage(convertToNotification(errorCode))
					.setNeutralButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dlg = builder.create();
			break;
		default:
			dlg = null;
			break;
		}

		return dlg;
	}

	private String convertToNotification(final int errorCode) {
		String notification;

		// Codes 1 to 4 are the values LoginAsyncTask sets; any other value, e.g. 0, gets the
		// generic unknown-error text.
		switch (errorCode) {
		case 1:
			notification = getString(R.string.err_login_invalid_username_or_password);
			break;
		case 2:
			notification = getString(R.string.err_login_server);
			break;
		case 3:
			notification = getString(R.string.err_login_ssl);
			break;
		case 4:
			notification = getString(R.string.err_login_general);
			break;
		default:
			notification = getString(R.string.err_login_unknown);
			break;
		}

		return notification;
	}
}
