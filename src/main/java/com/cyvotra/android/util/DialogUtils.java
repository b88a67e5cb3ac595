/*
 * Builds and shows an error alert whose title and button text come from resources, and returns the
 * dialog already on screen.
 */
package com.cyvotra.android.util;

import android.app.AlertDialog;
import android.content.Context;

import com.cyvotra.android.R;

/**
 * Dialog helpers.
 */
public final class DialogUtils {
    /**
     * Shows the message in an alert with an OK button that closes it.
     */
    public static AlertDialog errorDialog(final Context context, final CharSequence message) {
	return new AlertDialog.Builder(context)
		.setTitle(R.string.error)
		.setMessage(message)
		.setNeutralButton(R.string.ok, null)
		.show();
    }
}
