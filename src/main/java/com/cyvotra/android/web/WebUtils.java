package com.cyvotra.android.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Link navigation utilities.
 *
 */
public class WebUtils {
    /**
     * Navigate to some url using the default handler through a computed
     * intent.
     */
    public boolean goToLink(Context ctx, String url) {
	// True only when a matching activity was found and started.
	boolean canHandle = false;
	Intent okIntent = getIntentForLink(ctx, url);
	if (okIntent != null) {
	    canHandle = true;
	    ctx.startActivity(okIntent);
	}
	return canHandle;
    }
    
    /**
     * Navigate to some url using the default handler through a computed
     * intent, and wait for the result.
     */
    public boolean goToLinkForResult(Activity source, String url, int requestCode) {
	boolean canHandle = false;
	Intent okIntent = getIntentForLink(source, url);
	if (okIntent != null) {
	    canHandle = true;
	    source.startActivityForResult(okIntent, requestCode);
	}
	return canHandle;
    }
    
    /**
     * Compute an intent for a supplied url.  Can be either a URL for a page
     * in a browser or some native URI.
     */
    public Intent getIntentForLink(Context ctx, String url) {
	Uri uri = Uri.parse(url);
	Intent okIntent = new Intent();
	okIntent.setAction(Intent.ACTION_VIEW);
	okIntent.setData(uri);
	// Null when no installed activity resolves the URI, so callers never start an intent that
	// would throw ActivityNotFoundException.
	return okIntent.resolveActivity(ctx.getPackageManager()) == null ? null : okIntent;
    }
}
