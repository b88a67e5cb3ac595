/*
 * Static checks over the connectivity service, the global airplane-mode setting and an HTTP status
 * number.
 */
package com.cyvotra.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Network state and HTTP status checks.
 */
public final class ConnectionUtils {
    public static boolean isNetworkAvailable(final Context context) {
	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	// A missing service and no active network both count as unavailable, so this returns false
	// rather than throwing.
	NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
	return info != null && info.isConnected();
    }

    public static boolean isAirplaneModeOn(final Context context) {
	// An unset setting reads as 0, which counts as off.
	return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Any 2xx status counts as success.
     */
    public static boolean verifyRawResponseSuccess(final int status) {
	// For example, 204 passes while 199 and 304 fail.
	return status >= 200 && status < 300;
    }
}
