/*
 * Installs its own WebViewClient at construction and forwards two of its events to a listener that
 * may be set later. Before a url loads, the listener's answer decides whether the WebView loads
 * it, and after a page finishes the listener is told.
 */
package com.cyvotra.android.notifications;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that tells its listener before each page loads (the listener may take the url over)
 * and after each page has loaded.
 */
public class DirectUrlWebView extends WebView {

    private DirectUrlListener listener;

    public DirectUrlWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true keeps the WebView from loading the url. With no listener this returns false
                // and the page loads normally.
                return listener != null && listener.onBeforePageLoaded(DirectUrlWebView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onAfterPageLoaded(DirectUrlWebView.this, url);
                }
            }
        });
    }

    public void setListener(DirectUrlListener listener) {
        this.listener = listener;
    }
}
