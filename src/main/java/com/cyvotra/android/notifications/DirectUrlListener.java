package com.cyvotra.android.notifications;

/**
 * Page-load and close callbacks raised by a DirectUrlWebView.
 */
public interface DirectUrlListener {

    /**
     * Call just before the given url is loaded.
     *
     * @param url
     */
    public abstract boolean onBeforePageLoaded(DirectUrlWebView view, String url);

    /**
     * Callback from DirectUrlWebView for when the browsing page is closed.
     */
    public abstract void onDialogClose();

    /**
     * Callback from DirectUrlWebView for when a page is fully loaded.
     */
    public abstract void onAfterPageLoaded(DirectUrlWebView view, String url);
}
