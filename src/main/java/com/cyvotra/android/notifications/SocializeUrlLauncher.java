/*
 * Parses the notification message as JSON, builds a listener-driven web view, wraps it in a dialog
 * from FullScreenDialogFactory and loads the url. It then shows the dialog and returns it so the
 * caller can dismiss it. Dismissing the dialog reaches the activity's onBackPressed through the
 * listener's onDialogClose.
 */
package com.cyvotra.android.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cyvotra.android.systems.LogSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the "url" of a notification message in a full-screen web dialog with a close button;
 * closing it goes back from the launching activity.
 */
public class SocializeUrlLauncher {

    public Dialog launch(final Activity context, final String message) throws JSONException {
        // Throws JSONException when the message is not a JSON object or has no "url" key, before
        // any view is built.
        final String url = new JSONObject(message).getString("url");

        final DirectUrlWebView webView = new DirectUrlWebView(context);
        final DirectUrlListener listener = new DirectUrlListener() {
            @Override
            public boolean onBeforePageLoaded(DirectUrlWebView view, String pageUrl) {
                LogSystem.getLogger().info("Loading notification page [" + pageUrl + "]");
                // false lets the web view load every page itself; the listener only logs.
                return false;
            }

            @Override
            public void onAfterPageLoaded(DirectUrlWebView view, String pageUrl) {
                LogSystem.getLogger().info("Loaded notification page [" + pageUrl + "]");
            }

            @Override
            public void onDialogClose() {
                context.onBackPressed();
            }
        };
        webView.setListener(listener);

        final Dialog dialog = new FullScreenDialogFactory().build(context, webView, true);
        // Every dismissal, by the close button or otherwise, goes through onDialogClose and so
        // ends in onBackPressed on the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDialogClose();
            }
        });
        webView.loadUrl(url);
        dialog.show();
        return dialog;
    }
}
